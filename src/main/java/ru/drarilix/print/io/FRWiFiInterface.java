package ru.drarilix.print.io;

import android.content.Context;

import ru.drarilix.print.PrintAppPreferences;

public final class FRWiFiInterface extends WiFiInterface {

	public FRWiFiInterface(Context context) {
		super(context);
		}

	/**
	 * Stores the address and port inherited from WiFiInterface under the FR keys. Nothing is
	 * committed unless autoSave is on.
	 */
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
