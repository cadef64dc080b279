/*
 * Bluetooth printer channel that loads its device address, name and speed from the "Global"
 * preferences and writes them back in save under the same BTPrinter* keys.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarilix.print.PrintAppPreferences;

public final class PrinterBluetoothInterface extends BluetoothInterface {
    public PrinterBluetoothInterface(Context context)
    {
        super(context);
        // The saved printer, as FRBluetoothInterface loads the register's (BTFR* keys).
        SharedPreferences settings = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        deviceAddress = settings.getString("BTPrinterDeviceAddress", "");
        deviceName = settings.getString("BTPrinterDeviceName", "");
        // An unknown stored speed name falls back to MIDDLE, as on the settings screen.
        try {
            deviceSpeed = BluetoothOutputStream.Speed.valueOf(settings.getString("BTPrinterSpeed", "MIDDLE"));
        } catch (IllegalArgumentException e) {
            deviceSpeed = BluetoothOutputStream.Speed.MIDDLE;
        }
    }

    @Override
    public final void save(PrintAppPreferences printAppPreferences)
    {
        // Registers itself with the preferences object first. It then writes name and address as
        // one batch and speed as a second; each batch is committed only when autoSave is set, and
        // otherwise the puts stay in the editor.
        printAppPreferences.setPrinterInterface(this);
        printAppPreferences.prepareEditor();
        printAppPreferences.editor.putString("BTPrinterDeviceName", deviceName);
        printAppPreferences.editor.putString("BTPrinterDeviceAddress", deviceAddress);
        boolean autoSave = printAppPreferences.autoSave;
        if (autoSave)
            printAppPreferences.editor.commit();
        printAppPreferences.prepareEditor();
        // Speed is stored by its enum name so that the valueOf call in the constructor can read it
        // back.
        printAppPreferences.editor.putString("BTPrinterSpeed", deviceSpeed.name());
        if (autoSave)
            printAppPreferences.editor.commit();
    }
}
