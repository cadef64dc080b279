/*
 * Handles item clicks for both lists of BluetoothSettingsActivity and picks the branch by classId.
 * A device click takes the MAC address from the end of the row text, checks it through the
 * Bluetooth adapter, and finishes the activity with the address and the serialized options. An
 * option click flips a check-box row. It reads the activity's waitingForBluetoothEnabling,
 * btAdapter and options fields directly.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;


import java.util.Locale;

import ru.drarilix.catalog.huawei.R;

public final class SettingsClickListener implements AdapterView.OnItemClickListener {
    // 0 handles the device list, any other value the option list
    public final int classId;
    public final BluetoothSettingsActivity activity;

    public SettingsClickListener(BluetoothSettingsActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (classId) {
            case 0: {
                // Clicks are dropped while the enable request from onStart is pending.
                if (activity.waitingForBluetoothEnabling)
                    return;

                activity.btAdapter.cancelDiscovery();

                // Get the device MAC address, which is the last 17 chars in the View
                String str = ((TextView) view).getText().toString();
                // A MAC address is six two-digit hex pairs joined by five colons, which makes 17
                // characters.
                String address = str.substring(str.length() - 17);

                BluetoothDevice device = null;
                try {
                    // getRemoteDevice accepts only upper-case hex and throws
                    // IllegalArgumentException on a malformed address; device then stays null and
                    // the click does nothing.
                    device = activity.btAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                } catch (IllegalArgumentException ignored) {
                }

                if (device != null) {
                    // Create the result Intent and include the MAC address
                    Intent intent = new Intent();
                    intent.putExtra("MACAddress", device.getAddress());
                    intent.putExtras(activity.serializeSettings());

                    // Set result and finish this Activity
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                return;
            }
            default: {
                // ordinal 2 is a check box item
                if (OptionItem.ordinal(((OptionItem) activity.options.get(position)).type) == 2) {
                    OptionItemCheckbox checkbox = (OptionItemCheckbox) activity.options.get(position);
                    CompoundButton checkBox = (CompoundButton) view.findViewById(R.id.checkBox);
                    if (checkBox != null) {
                        // Flipping the box fires the adapter's checked-change listener, which
                        // stores the new state in bChecked; a row without a checkBox view is left
                        // as it is.
                        checkBox.setChecked(!checkbox.bChecked);
                    }
                }
                return;
            }
        }
    }
}
