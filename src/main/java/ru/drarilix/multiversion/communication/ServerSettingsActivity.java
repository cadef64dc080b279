/*
 * Settings screen for one server of one database, built as a list of clickable rows. updateList
 * reads the DatabaseName and ServerName extras, loads the server from DatabaseParams and fills the
 * list with name, address, port and delete rows; it runs on every resume. The address and port
 * rows open dialogs that change the shared server field, write it back through setServer and
 * rebuild the list, while the delete row removes the server and closes the screen. ServerNameItem
 * has a second role for DatabasesSettingsActivity, where it shows a row that creates a database.
 */
package ru.drarilix.multiversion.communication;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.util.ArrayList;
import java.util.List;
import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.communication.Communication;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.ViewAdapter;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity;

public class ServerSettingsActivity extends DrariLixListActivity {
    /**
     * Set from the intent in updateList and used by the address, port and delete rows to look up
     * DatabaseParams.
     */
    public String databaseName = "";
    /**
     * Server being edited; it starts as a fresh Server and is replaced by the stored one when the
     * lookup in updateList finds it, and edit dialogs mutate it in place before saving it.
     */
    public Communication.Server server = new Communication.Server();

    public ServerSettingsActivity() {
        super(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding here makes the rows reflect DatabaseParams each time the screen comes back to
        // the foreground.
        this.updateList();
    }

    public final void updateList() {
        final Intent intent = getIntent();
        var databaseName = getIntent().getStringExtra("DatabaseName");
        // Without a DatabaseName extra nothing is loaded and no adapter is set in this call.
        if (databaseName == null) {
            return;
        }

        this.databaseName = databaseName;

        var serverNameResult = intent.getStringExtra("ServerName");
        // Without a ServerName extra the list is not built either, although databaseName has
        // already been stored.
        if (serverNameResult == null) {
            return;
        }

        var findServer = DatabaseParams.getParamsByName(this.databaseName).getServer(serverNameResult);
        // If no stored server has that name, the current server object is kept, which on the first
        // call is the empty default.
        if (findServer != null) {
            this.server = findServer;
        }

        // Rows are added in the order name, address, port, delete; kind 0 makes the first row show
        // the server description.
        List<ViewItem> items = new ArrayList<>();
        items.add(new ServerNameItem(this, server.descr, 0));
        items.add(new ServerAddressItem(this, server.address));
        items.add(new ServerPortItem(this, server.port));
        items.add(new DeleteServerItem(this));

        ViewAdapter adapter = new ViewAdapter(items.toArray(new ViewItem[items.size()]));
        // The same adapter also receives item clicks, so taps are handled by the adapter built
        // from these rows.
        this.setListAdapter(adapter);
        this.getListView().setOnItemClickListener(adapter);
    }

/**
 * One item class with two roles chosen by kind. The types of the owner and of serverName
 * differ per role.
 */
public static final class ServerNameItem extends ViewItem
{
	/**
	 * Вид элемента: 0 - название сервера, иначе - создание базы данных
	 * (тогда serverName содержит DatabasesSettingsActivity)
	 */
	public final int kind;
	
	/**
	 * Ссылка на основную активити
	 */
	public final DrariLixListActivity owner;
	
	/**
	 * Название сервера
	 */
	public final Object serverName;
	
	/**
	 * Конструктор
	 */
	public ServerNameItem(DrariLixListActivity owner, Object serverName, int kind)
	{
		this.kind = kind;
		this.owner = owner;
		this.serverName = serverName;
	}
	
	@Override
	public final View getView()
	{
		// Kind 0 needs owner to be a ServerSettingsActivity and serverName a String; any other
		// kind needs serverName to be a DatabasesSettingsActivity, or the casts below throw
		// ClassCastException.
		switch (kind)
		{
			case 0:
			{
				ViewGroup layout = (ViewGroup)((ServerSettingsActivity)owner).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
				TextView textView1 = (TextView)layout.findViewById(android.R.id.text1);
				TextView textView2 = (TextView)layout.findViewById(android.R.id.text2);
				
				textView1.setText(R.string.serverName);
				textView2.setText((String)serverName);
				
				return layout;
			}
			default:
			{
				// In this role the activity travels in serverName and its inflater builds a single
				// text row; owner is not used.
				TextView textView = (TextView)((DatabasesSettingsActivity)serverName).getLayoutInflater().inflate(R.layout.settings_list_item, null);
				textView.setText(R.string.createDatabase);
				return textView;
			}
		}
	}
	
	@Override
	public final void onClick()
	{
		switch (kind)
		{
			// The name row is display only, so tapping it does nothing.
			case 0:
				break;
			default:
			{
				DatabasesSettingsActivity activity = (DatabasesSettingsActivity)serverName;
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
				// The dialog starts empty, and the typed text becomes the new database name.
				final TextView input = new EditText(activity);
				input.setSingleLine();
				builder.setView(input);
				builder.setTitle(R.string.databaseName);
				builder.setPositiveButton(R.string.ok, (d, w) -> {
					try {
						// The name is passed untrimmed; if registration throws, the error is shown
						// and the list is not refreshed.
						DatabaseParams.RegisterNewDatabase(input.getText().toString());
						activity.updateList();
					} catch (Exception e) {
						Log.alertError(activity, e);
					}
				});
				builder.show();
				break;
			}
		}
	}
}

public static final class ServerAddressItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity owner;
	
	/**
	 * Адрес сервера
	 */
	public final String serverAddress;
	
	/**
	 * Конструктор
	 */
	public ServerAddressItem(ServerSettingsActivity owner, String serverAddress)
	{
		this.owner = owner;
		this.serverAddress = serverAddress;
	}
	
	@Override
	public final View getView()
	{
		ViewGroup layout = (ViewGroup)owner.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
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
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(owner);
		final TextView input = new EditText(owner);
		input.setSingleLine();
		input.setText(serverAddress);
		builder.setView(input);
		builder.setTitle(R.string.serverAddress);
		
		// обработчик кнопки назначается после показа, чтобы диалог не закрывался сам
		builder.setPositiveButton(R.string.ok, null);
		
		final Dialog dialog = builder.show();
		
		View okBtn = null;
		
		// show() may return either the AndroidX or the framework AlertDialog, so both types are
		// checked to reach the positive button.
		if (dialog instanceof androidx.appcompat.app.AlertDialog)
			okBtn = ((androidx.appcompat.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		else if (dialog instanceof android.app.AlertDialog)
			okBtn = ((android.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		
		okBtn.setOnClickListener(v -> {
			// The new address is stored with the server's name and port, and the list is rebuilt.
			owner.server.address = input.getText().toString().trim();
			DatabaseParams.getParamsByName(owner.databaseName).setServer(owner.server);
			dialog.dismiss();
			// updateList rebuilds the rows from the stored server, so the new address is visible
			// once the dialog is gone.
			owner.updateList();
		});
	}
}

public static final class ServerPortItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity owner;
	
	/**
	 * Порт сервера
	 */
	public final int serverPort;
	
	/**
	 * Конструктор
	 */
	public ServerPortItem(ServerSettingsActivity owner, int serverPort)
	{
		this.owner = owner;
		this.serverPort = serverPort;
	}
	
	@Override
	public final View getView()
	{
		ViewGroup layout = (ViewGroup)owner.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
		TextView textView1 = (TextView)layout.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)layout.findViewById(android.R.id.text2);
		
		textView1.setText(R.string.serverPort);
		textView2.setText(Integer.toString(serverPort));
		
		return layout;
	}
	
	@Override
	public final void onClick()
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(owner);
		final TextView input = new EditText(owner);
		input.setSingleLine();
		// The numeric input type limits the keyboard to digits, but the text is still parsed and
		// range-checked on OK.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(Integer.toString(serverPort));
		builder.setView(input);
		builder.setTitle(R.string.serverPort);
		
		// обработчик кнопки назначается после показа, чтобы диалог не закрывался сам
		builder.setPositiveButton(R.string.ok, null);
		
		final Dialog dialog = builder.show();
		
		View okBtn = null;
		
		if (dialog instanceof androidx.appcompat.app.AlertDialog)
			okBtn = ((androidx.appcompat.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		else if (dialog instanceof android.app.AlertDialog)
			okBtn = ((android.app.AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
		
		okBtn.setOnClickListener(v -> {
			// A port outside 1..65535 (or an empty field) keeps the dialog open with a message.
			int port;
			try {
				// An empty or non-numeric field fails to parse and becomes 0, which the check
				// below rejects; for example "70000" parses but fails the upper bound, while
				// "8080" passes.
				port = Integer.parseInt(input.getText().toString().trim());
			} catch (NumberFormatException e) {
				port = 0;
			}
			if (port <= 0 || port > 65535) {
				input.setError(owner.getString(R.string.msgInvalidServerPort));
				return;
			}
			// Only a port in range gets here; it is saved together with the server's current
			// description and address, then the dialog closes and the rows are rebuilt.
			owner.server.port = port;
			DatabaseParams.getParamsByName(owner.databaseName).setServer(owner.server);
			dialog.dismiss();
			owner.updateList();
		});
	}
}

public static final class DeleteServerItem extends ViewItem
{
	/**
	 * Ссылка на основную активити
	 */
	public final ServerSettingsActivity owner;
	
	/**
	 * Конструктор
	 */
	public DeleteServerItem(ServerSettingsActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final View getView()
	{
		TextView textView = (TextView)owner.getLayoutInflater().inflate(R.layout.settings_list_item, null);
		textView.setText(R.string.deleteServer);
		return textView;
	}
	
	@Override
	public final void onClick()
	{
		// Deletion is keyed by the descr of the server this screen holds.
		DatabaseParams params = DatabaseParams.getParamsByName(owner.databaseName);
		params.deleteServer(owner.server.descr);
		
		// The screen closes at once with no confirmation step, since the server it showed is gone.
		owner.finish();
	}
}
}
