package ru.drarilix.multiversion.communication;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.drarilix.communication.Communication;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.ViewAdapter;
import ru.drarilix.multiversion.ViewItem;
import ru.drarilix.multiversion.database.DatabaseParams;

public class ServerSettingsActivity extends DrariLixListActivity {
    public String databaseName = "";
    public Communication.Server server = new Communication.Server();

    public ServerSettingsActivity() {
        super(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.updateList();
    }

    public final void updateList() {
        final Intent intent = getIntent();
        // Without a DatabaseName extra nothing is built, and the list is left as it was.
        var databaseName = getIntent().getStringExtra("DatabaseName");
        if (databaseName == null) {
            return;
        }

        this.databaseName = databaseName;

        // A missing ServerName also stops here, but only after databaseName has already been
        // stored.
        var serverNameResult = intent.getStringExtra("ServerName");
        if (serverNameResult == null) {
            return;
        }

        // If no server is found, the previous server object is kept. On the first run that is a
        // fresh empty one.
        var findServer = DatabaseParams.getParamsByName(this.databaseName).getServer(serverNameResult);
        if (findServer != null) {
            this.server = findServer;
        }

        // Item order fixes the list positions: name, address, port, then delete.
        List<ViewItem> items = new ArrayList<>();
        items.add(new ServerSettingsActivity$ServerNameItem(this, server.descr, 0));
        items.add(new ServerSettingsActivity$ServerAddressItem(this, server.address));
        items.add(new ServerSettingsActivity$ServerPortItem(this, server.port));
        items.add(new ServerSettingsActivity$DeleteServerItem(this));

        ViewAdapter adapter = new ViewAdapter(items.toArray(new ViewItem[items.size()]));
        this.setListAdapter(adapter);
        this.getListView().setOnItemClickListener(adapter);
    }
}
