package ru.drarilix.multiversion.communication;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.database.DatabaseParams;

public final class ServerSettingsActivity$ServerPortItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity this$0;
	
	/**
	 * Порт сервера
	 */
	public final int serverPort;
	
	/**
	 * Конструктор
	 */
	public ServerSettingsActivity$ServerPortItem(ServerSettingsActivity owner, int serverPort)
	{
		this.this$0 = owner;
		this.serverPort = serverPort;
	}
	
	@Override
	public final View getView()
	{
		ViewGroup layout = (ViewGroup)this$0.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
		TextView textView1 = (TextView)layout.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)layout.findViewById(android.R.id.text2);
		
		textView1.setText(R.string.serverPort);
		// The port is printed as is, 0 included, with no placeholder as the address has.
		textView2.setText(Integer.toString(serverPort));
		
		return layout;
	}
	
	@Override
	public final void onClick()
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this$0);
		final TextView input = new EditText(this$0);
		input.setSingleLine();
		// Restricts entry to digits, but an empty field is still possible.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(Integer.toString(serverPort));
		builder.setView(input);
		builder.setTitle(R.string.serverPort);
		
		// обработчик кнопки назначается после показа, чтобы диалог не закрывался сам
		builder.setPositiveButton(R.string.ok, null);
		
		// getButton yields null until the dialog is shown, so the button is looked up afterwards.
		final Dialog dialog = builder.show();
		
		View okBtn = null;
		
		// Both AlertDialog classes are handled because show may return either.
		if (dialog instanceof androidx.appcompat.app.AlertDialog)
			okBtn = ((androidx.appcompat.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		else if (dialog instanceof android.app.AlertDialog)
			okBtn = ((android.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		
		// Overriding the click listener keeps the dialog open until the handler dismisses it
		// through the passed dialog.
		okBtn.setOnClickListener(v -> {
			// A port outside 1..65535 (or an empty field) keeps the dialog open with a message.
			int port;
			try {
				port = Integer.parseInt(input.getText().toString().trim());
			} catch (NumberFormatException e) {
				port = 0;
			}
			if (port <= 0 || port > 65535) {
				input.setError(this$0.getString(R.string.msgInvalidServerPort));
				return;
			}
			this$0.server.port = port;
			DatabaseParams.getParamsByName(this$0.databaseName).setServer(this$0.server);
			dialog.dismiss();
			this$0.updateList();
		});
	}
}
