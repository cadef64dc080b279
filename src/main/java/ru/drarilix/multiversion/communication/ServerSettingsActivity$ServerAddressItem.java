package ru.drarilix.multiversion.communication;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.database.DatabaseParams;

public final class ServerSettingsActivity$ServerAddressItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity this$0;
	
	/**
	 * Адрес сервера
	 */
	public final String serverAddress;
	
	/**
	 * Конструктор
	 */
	public ServerSettingsActivity$ServerAddressItem(ServerSettingsActivity owner, String serverAddress)
	{
		this.this$0 = owner;
		// Captured at construction, so a later edit shows only after the list is rebuilt.
		this.serverAddress = serverAddress;
	}
	
	@Override
	public final View getView()
	{
		ViewGroup layout = (ViewGroup)this$0.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
		TextView textView1 = (TextView)layout.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)layout.findViewById(android.R.id.text2);
		
		textView1.setText(R.string.serverAddress);
		
		String serverAddress = this.serverAddress;
		
		// An empty address shows a placeholder string instead of a blank line.
		if (serverAddress.length() == 0)
			textView2.setText(R.string.noServerAddress);
		else
			textView2.setText(serverAddress);
		
		return layout;
	}
	
	@Override
	public final void onClick()
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this$0);
		final TextView input = new EditText(this$0);
		input.setSingleLine();
		input.setText(serverAddress);
		builder.setView(input);
		builder.setTitle(R.string.serverAddress);
		
		// обработчик кнопки назначается после показа, чтобы диалог не закрывался сам
		builder.setPositiveButton(R.string.ok, null);
		
		// getButton returns null before the dialog is shown, so the button is looked up only after
		// show.
		final Dialog dialog = builder.show();
		
		View okBtn = null;
		
		// show may return either AlertDialog class, so both are checked for the positive button.
		if (dialog instanceof androidx.appcompat.app.AlertDialog)
			okBtn = ((androidx.appcompat.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		else if (dialog instanceof android.app.AlertDialog)
			okBtn = ((android.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		
		// Replacing the listener removes the automatic dismissal, so only this handler decides
		// when the dialog closes. The handler receives the input and the dialog.
		okBtn.setOnClickListener(v -> {
			// The new address is stored with the server's name and port, and the list is rebuilt.
			this$0.server.address = input.getText().toString().trim();
			DatabaseParams.getParamsByName(this$0.databaseName).setServer(this$0.server);
			dialog.dismiss();
			this$0.updateList();
		});
	}
}
