package ru.drarilix.multiversion.communication;

import android.view.View;
import android.widget.TextView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.database.DatabaseParams;

public final class ServerSettingsActivity$DeleteServerItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity this$0;
	
	/**
	 * Конструктор
	 */
	public ServerSettingsActivity$DeleteServerItem(ServerSettingsActivity owner)
	{
		this.this$0 = owner;
	}
	
	@Override
	public final View getView()
	{
		TextView textView = (TextView)this$0.getLayoutInflater().inflate(R.layout.settings_list_item, null);
		textView.setText(R.string.deleteServer);
		return textView;
	}
	
	@Override
	public final void onClick()
	{
		ServerSettingsActivity owner = this.this$0;
		
		DatabaseParams params = DatabaseParams.getParamsByName(owner.databaseName);
		// The server is identified by descr, the same value the name item shows.
		params.deleteServer(owner.server.descr);
		
		// Closing returns to the previous screen, since the server this activity edits no longer
		// exists in the params.
		owner.finish();
	}
}
