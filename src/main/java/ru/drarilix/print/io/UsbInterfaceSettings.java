/*
 * Lets the user pick a USB device by name. onCreate registers a receiver for the app's
 * USB-permission broadcast and then asks permission for each attached device that has an interface
 * of class 7 or of the communications class. deviceNames starts empty and onCreate adds no names;
 * updateList shows whatever the list holds. finish returns the checked name as CurrentDeviceName,
 * or the name the screen was started with when the list is empty.
 */
package ru.drarilix.print.io;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;

public class UsbInterfaceSettings extends CommonMaterialActivity {
    /**
     * Set in onCreate; UsbManager fires it with the user's answer to each permission request.
     */
    public PendingIntent mPermissionIntent = null;
    public final ArrayList<String> deviceNames = new ArrayList<>();
    public String startDeviceName;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public final UsbStream.receiver mUsbReceiver = new UsbStream.receiver(8, this);

    // Fills the device list and checks the device passed in the start intent
    void updateList()
    {
        ListView listDevices = (ListView) findViewById(R.id.listDevices);
        try {
            String[] names = new String[deviceNames.size()];
            int i = 0;
            int checkedIndex = 0;
            for (String name : deviceNames) {
                names[i] = name;
                // The entry matching the start intent's name is checked. If several match, the
                // last one wins; if none match, the first entry stays checked.
                if (name.equals(getIntent().getStringExtra("CurrentDeviceName")))
                    checkedIndex = i;
                i++;
            }
            listDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, names));
            listDevices.setItemChecked(checkedIndex, true);
        } catch (Exception ignored) {}
    }

    @Override
    public final void finish()
    {
        Intent result = new Intent();
        // The checked position is used as an index, and updateList checks an entry whenever it
        // fills the list.
        if (deviceNames.size() > 0)
            result.putExtra("CurrentDeviceName", (deviceNames.get(((ListView) findViewById(R.id.listDevices)).getCheckedItemPosition())));
        else
            result.putExtra("CurrentDeviceName", startDeviceName);
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    protected final void onDestroy()
    {
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_settings);
        ((ListView)findViewById(R.id.listDevices)).setEmptyView(findViewById(android.R.id.empty));

        Intent startIntent = getIntent();
        startDeviceName = startIntent.getStringExtra("CurrentDeviceName");

        setTitle(getResources().getText(R.string.app_name_main) + " - USB");

        // A mutable intent lets the system add the device and the grant result to the broadcast it
        // sends back.
        int mutabilityFlag = PendingIntent.FLAG_MUTABLE;
        Intent permissionIntent = new Intent("com.android.example.USB_PERMISSION");
        // Naming this package makes the broadcast go only to this app.
        permissionIntent.setPackage(getPackageName());
        mPermissionIntent =
                PendingIntent.getBroadcast(this, 0, permissionIntent, mutabilityFlag);
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        // From Android 8 on, the receiver is registered as not exported, so other apps can't send
        // it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mUsbReceiver, filter);

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> it = deviceList.values().iterator();
        while(it.hasNext()){
            UsbDevice device = it.next();
            int iInterfaceCount = device.getInterfaceCount();
            for (int i = 0; i < iInterfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                // The break ends the search at a device's first matching interface, so each device
                // is asked for permission at most once.
                if( usbInterface.getInterfaceClass() == 7 ||
                        usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
                {
                    // The reply comes through mPermissionIntent to the receiver registered above,
                    // which is why registration comes first.
                    manager.requestPermission(device, mPermissionIntent);
                    break;
                }
            }
        }
    }
}
