/*
 * Wi-Fi printer channel that loads address and port from the "Global" preferences and writes both
 * back in save. If reading a key throws, for example because a value is stored under the wrong
 * type, WiFiInterface's default is kept.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarilix.print.PrintAppPreferences;

public final class PrinterWiFiInterface extends WiFiInterface {
    public PrinterWiFiInterface(Context context)
    {
        super(context);
        SharedPreferences prefsGlobal = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        try {
            address = prefsGlobal.getString("WiFiPrinterAddress", "192.168.1.1");
        } catch (Exception ignored){}
        try {
            port = prefsGlobal.getInt("WiFiPrinterPort", 9100);
        } catch (Exception ignored){}
    }

    @Override
    public final void save(PrintAppPreferences printAppPreferences)
    {
        printAppPreferences.setPrinterInterface(this);
        printAppPreferences.prepareEditor();
        printAppPreferences.editor.putString("WiFiPrinterAddress", address);
        printAppPreferences.editor.putInt("WiFiPrinterPort", port);
        // Both keys go in one batch, committed only when autoSave is set; otherwise the puts
        // remain in the editor.
        if (printAppPreferences.autoSave)
            printAppPreferences.editor.commit();
    }
}
