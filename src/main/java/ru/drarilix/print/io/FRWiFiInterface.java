/*
 * Wi-Fi channel for the FR role: the constructor restores address and port from the WiFiFR keys,
 * with fixed defaults, and save registers this object as the FR interface and writes both values
 * back.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarilix.print.PrintAppPreferences;

public final class FRWiFiInterface extends WiFiInterface {

	public FRWiFiInterface(Context context) {
		super(context);
		// read back what save stores, as the printer's Wi-Fi interface does
		SharedPreferences prefsGlobal = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		try {
			address = prefsGlobal.getString("WiFiFRAddress", "192.168.1.1");
		} catch (Exception ignored) {}
		try {
			// If the stored value has another type, getInt throws and the port keeps whatever the
			// parent constructor set.
			port = prefsGlobal.getInt("WiFiFRPort", 9100);
		} catch (Exception ignored) {}
		}

	@Override
	public final void save(PrintAppPreferences prefs) {
		prefs.setFRInterface(this);
		String address = this.address;
		int port = this.port;
		prefs.prepareEditor();
		prefs.editor.putString("WiFiFRAddress", address);
		prefs.editor.putInt("WiFiFRPort", port);
		if (prefs.autoSave) prefs.editor.commit();
		}
	}
