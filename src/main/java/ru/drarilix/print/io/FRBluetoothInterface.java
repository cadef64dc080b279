/*
 * Bluetooth channel for the FR role. The constructor restores address, name and speed from the
 * BTFR keys of the Global preferences. getDeviceAddress reads the FR address key instead of the
 * printer's, so connections go to the FR device. save registers this object as the FR interface
 * and writes the same keys back.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarilix.print.PrintAppPreferences;

public final class FRBluetoothInterface extends BluetoothInterface {

	public FRBluetoothInterface(Context context) {
		super(context);
		SharedPreferences settings = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		try {
			deviceAddress = settings.getString("BTFRDeviceAddress", "");
			}
		catch (Exception e) {
			deviceAddress = "";
			}
		try {
			deviceName = settings.getString("BTFRDeviceName", "");
			}
		catch (Exception e) {
			deviceName = "";
			}
		String speed;
		try {
			speed = settings.getString("BTFRSpeed", "MIDDLE");
			}
		catch (Exception e) {
			speed = "MIDDLE";
			}
		try {
			// An unrecognised stored speed name falls back to MIDDLE.
			deviceSpeed = BluetoothOutputStream.Speed.valueOf(speed);
			}
		catch (IllegalArgumentException e) {
			deviceSpeed = BluetoothOutputStream.Speed.MIDDLE;
			}
		}

	@Override
	public final String getDeviceAddress() {
		SharedPreferences settings = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		String address = "";
		try {
			address = settings.getString("BTFRDeviceAddress", "");
			}
		catch (Exception e) {
			}
		return address;
		}

	@Override
	public final void save(PrintAppPreferences prefs) {
		prefs.setFRInterface(this);
		String deviceName = this.deviceName;
		String deviceAddress = this.deviceAddress;
		prefs.prepareEditor();
		prefs.editor.putString("BTFRDeviceName", deviceName);
		prefs.editor.putString("BTFRDeviceAddress", deviceAddress);
		// Name and address are committed before the speed is written; when autoSave is false
		// nothing here commits, and committing is left to the caller.
		boolean autoSave = prefs.autoSave;
		if (autoSave) prefs.editor.commit();
		String speed = deviceSpeed.name();
		prefs.prepareEditor();
		prefs.editor.putString("BTFRSpeed", speed);
		if (autoSave) prefs.editor.commit();
		}
	}
