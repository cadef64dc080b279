/*
 * Shows two TCP connection settings, IPAddress and IPPort, as editable list items and hands the
 * edited values back to the caller. onCreate fills the options list from saved state, or on first
 * launch from the launching intent's extras; serializeSettings turns the same list back into a
 * Bundle keyed by each option's name. Both onSaveInstanceState and onBackPressed use
 * serializeSettings, so the keys that are read and written stay the same.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.drarilix.catalog.huawei.R;

public class TCPSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Raw list of OptionItem objects, created in onCreate; serializeSettings relies on it already
     * being filled.
     */
    public ArrayList options = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fptr_tcp_settings_activity);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().getTitle();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // With no saved state on first start, the caller's extras supply the initial values under
        // the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        this.options = new ArrayList();
        OptionItemLineEdit ipAddressEdit = new OptionItemLineEdit("IPAddress", "IP-адрес", "");
        // The value from the bundle is placed straight into the editor, so a missing key leaves it
        // null.
        ipAddressEdit.edit = savedInstanceState.getString("IPAddress");
        this.options.add(ipAddressEdit);
        OptionItemNumericEdit ipPortEdit = new OptionItemNumericEdit("IPPort", "IP-порт", "");
        ipPortEdit.type = 2;
        ipPortEdit.edit = savedInstanceState.getString("IPPort");
        this.options.add(ipPortEdit);
        ((ListView) findViewById(R.id.param_list)).setAdapter(new OptionItemArrayAdapter(this, this.options));
        ((ListView) findViewById(R.id.param_list)).setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Selecting the item with this fixed id takes the same path as the back key, so the result
        // is set before the activity closes.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtras(serializeSettings());
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the edited values.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putAll(serializeSettings());
        super.onSaveInstanceState(bundle);
    }

    public final Bundle serializeSettings() {
        int i;
        Bundle bundle = new Bundle();
        for (i = 0; i < this.options.size(); i++) {
            OptionItem optionItem = (OptionItem) this.options.get(i);
            // Each value is stored as a string under the option's name, for example under IPPort,
            // matching the keys onCreate reads.
            bundle.putString(optionItem.name, optionItem.getValueAsString());
        }
        return bundle;
    }
}
