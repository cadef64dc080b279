package ru.drarilix.multiversion.communication;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.impl.StartStopTokens;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.ViewItem;
import ru.pelsatro.dbwidgets.TaskAdapter$$ExternalSyntheticLambda2;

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
		StartStopTokens builder = new StartStopTokens(this$0);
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
		okBtn.setOnClickListener(new TaskAdapter$$ExternalSyntheticLambda2(this, input, dialog, 2));
	}
}
