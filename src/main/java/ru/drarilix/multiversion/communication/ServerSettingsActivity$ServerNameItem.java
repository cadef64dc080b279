package ru.drarilix.multiversion.communication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.impl.StartStopTokens;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity;
import ru.belrorex.app.ReportViewer$4;

/**
 * One item class with two roles chosen by $r8$classId. The types of the owner and of serverName
 * differ per role.
 */
public final class ServerSettingsActivity$ServerNameItem extends ViewItem
{
	/**
	 * Вид элемента: 0 - название сервера, иначе - создание базы данных
	 * (тогда serverName содержит DatabasesSettingsActivity)
	 */
	public final int $r8$classId;
	
	/**
	 * Ссылка на основную активити
	 */
	public final DrariLixListActivity this$0;
	
	/**
	 * Название сервера
	 */
	public final Object serverName;
	
	/**
	 * Конструктор
	 */
	public ServerSettingsActivity$ServerNameItem(DrariLixListActivity owner, Object serverName, int classId)
	{
		this.$r8$classId = classId;
		this.this$0 = owner;
		this.serverName = serverName;
	}
	
	@Override
	public final View getView()
	{
		switch ($r8$classId)
		{
			case 0:
			{
				// In role 0 the owner must be a ServerSettingsActivity and serverName a String,
				// otherwise these casts throw.
				ViewGroup layout = (ViewGroup)((ServerSettingsActivity)this$0).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
				TextView textView1 = (TextView)layout.findViewById(android.R.id.text1);
				TextView textView2 = (TextView)layout.findViewById(android.R.id.text2);
				
				textView1.setText(R.string.serverName);
				textView2.setText((String)serverName);
				
				return layout;
			}
			default:
			{
				TextView textView = (TextView)((DatabasesSettingsActivity)serverName).getLayoutInflater().inflate(R.layout.settings_list_item, null);
				textView.setText(R.string.createDatabase);
				return textView;
			}
		}
	}
	
	@Override
	public final void onClick()
	{
		switch ($r8$classId)
		{
			// Clicking the server name does nothing, so the name is shown read-only.
			case 0:
				break;
			default:
			{
				DatabasesSettingsActivity activity = (DatabasesSettingsActivity)serverName;
				StartStopTokens builder = new StartStopTokens(activity);
				final TextView input = new EditText(activity);
				input.setSingleLine();
				builder.setView(input);
				builder.setTitle(R.string.databaseName);
				// Unlike the address and port items, the OK listener is set before show, so the
				// default dismiss on click is kept.
				builder.setPositiveButton(R.string.ok, new ReportViewer$4(this, 1, input));
				builder.show();
				break;
			}
		}
	}
}
