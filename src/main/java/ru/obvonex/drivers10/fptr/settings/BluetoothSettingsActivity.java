/*
 * Shows the paired Bluetooth devices and two check-box options, then returns the chosen device's
 * MAC address and the option values to the caller. onCreate builds the device list and the options
 * from saved state or intent extras. onStart asks for Bluetooth to be turned on when it is off,
 * and onActivityResult fills the list once it is. SettingsClickListener handles clicks on both
 * lists, and serializeSettings turns the options into the Bundle used for the result and for saved
 * state.
 */
package ru.obvonex.drivers10.fptr.settings;

import androidx.appcompat.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Set;

import ru.drarilix.catalog.huawei.R;

public class BluetoothSettingsActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Default adapter; when the device has none, onCreate finishes the activity before any use.
     */
    public BluetoothAdapter btAdapter;
    /**
     * Holds one name-and-address string per bonded device and is the only section shown under
     * dataAdapter's header.
     */
    public ArrayAdapter pairedDevicesArrayAdapter;
    public SeparatedListAdapter dataAdapter;
    /**
     * True from the enable request until its result arrives; while it is set, onStart leaves the
     * list alone and device clicks are ignored.
     */
    public boolean waitingForBluetoothEnabling = false;
    /**
     * Shared by index with the option list's adapter and with SettingsClickListener, which looks
     * items up by click position.
     */
    public ArrayList options = null;

    public final SettingsClickListener deviceClickListener = new SettingsClickListener(this, 0);
    public final SettingsClickListener optionClickListener = new SettingsClickListener(this, 1);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the enable request sent from onStart; refusing it ends the activity,
        // whose result is still RESULT_CANCELED from onCreate.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Не удалось включить модуль Bluetooth",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (requestCode == 1) {
            waitingForBluetoothEnabling = false;
            fillPairedDevices();
        }
    }

    private void fillPairedDevices() {
        pairedDevicesArrayAdapter.clear();
        // The address stays at the end of the entry for SettingsClickListener.
        for (BluetoothDevice device : btAdapter.getBondedDevices())
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        // Leaving with Back counts as confirmation: the options are returned with RESULT_OK but
        // with no MACAddress extra.
        intent.putExtras(serializeSettings());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fptr_bluetooth_settings_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Default result, so any exit other than Back, Up or a device pick reports cancellation.
        setResult(RESULT_CANCELED);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Toast.makeText(this, "Bluetooth адаптер не найден", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        pairedDevicesArrayAdapter = new ArrayAdapter(this, R.layout.fptr_device_name);

        dataAdapter = new SeparatedListAdapter(this);
        dataAdapter.headers.add("Подключенные устройства");
        dataAdapter.sections.put("Подключенные устройства", pairedDevicesArrayAdapter);

        ListView lstv = (ListView) findViewById(R.id.list_devices);
        lstv.setAdapter(dataAdapter);
        lstv.setOnItemClickListener(deviceClickListener);

        // After recreation, the saved state takes priority over the launch extras;
        // onSaveInstanceState writes it under the same option names.
        Bundle arguments = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

        options = new ArrayList();
        OptionItemCheckbox optAutoEnableBluetooth = new OptionItemCheckbox("AutoEnableBluetooth", "Включать Bluetooth", "Включать при надобности модуль Bluetooth");
        // A missing key reads as false.
        optAutoEnableBluetooth.bChecked = arguments.getBoolean("AutoEnableBluetooth");
        options.add(optAutoEnableBluetooth);

        OptionItemCheckbox optAutoDisableBluetooth = new OptionItemCheckbox("AutoDisableBluetooth", "Выключать Bluetooth", "Выключать модуль Bluetooth при завершении работы");
        optAutoDisableBluetooth.bChecked = arguments.getBoolean("AutoDisableBluetooth");
        options.add(optAutoDisableBluetooth);

        ((ListView) findViewById(R.id.list)).setAdapter(new OptionItemArrayAdapter(this, options));
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(optionClickListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it also returns the options with RESULT_OK.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the current check-box values under their option names so that onCreate can
        // restore them.
        outState.putAll(serializeSettings());

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // With Bluetooth off, ask the system to enable it and leave filling the list to
        // onActivityResult.
        if (!btAdapter.isEnabled()) {
            waitingForBluetoothEnabling = true;
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
            return;
        }

        // Rebuilds the list on each start, so newly bonded or removed devices show up.
        if (!waitingForBluetoothEnabling && btAdapter.isEnabled()) {
            pairedDevicesArrayAdapter.clear();

            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }

            dataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    public final Bundle serializeSettings() {
        Bundle settings = new Bundle();

        // Example: with both boxes checked, the Bundle holds AutoEnableBluetooth and
        // AutoDisableBluetooth set to true; items of other kinds would be stored as strings from
        // getValueAsString.
        for (int i = 0; i < options.size(); ++i) {
            OptionItem oi = (OptionItem) options.get(i);

            // type 3 is a check box item
            if (oi.type == 3) {
                settings.putBoolean(oi.name, ((OptionItemCheckbox) oi).bChecked);
            } else {
                settings.putString(oi.name, oi.getValueAsString());
            }
        }
        return settings;
    }
}
