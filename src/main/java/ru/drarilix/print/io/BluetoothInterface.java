/*
 * Printer channel over classic Bluetooth. getStream and getStreams each close any open socket,
 * read the address through getDeviceAddress, open an RFCOMM socket to that device and wrap its
 * output in a BluetoothOutputStream sized to the link's packet limit and set to deviceSpeed. Only
 * one connection is held, in the socket field, and close releases it. Settings travel by Intent:
 * getSettingsIntent sends the current address and speed to BluetoothInterfaceSettings, and
 * setSettingsIntent reads them back and looks up the device name. Connections use the address
 * stored in preferences, not the deviceAddress field, so a changed address takes effect only once
 * it has been saved.
 */
package ru.drarilix.print.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.huawei.hms.opendevice.m;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;

public abstract class BluetoothInterface extends PrinterInterface {
	public String deviceAddress = null;
	public String deviceName = null;
	/**
	 * Defaults to MIDDLE, which is also the fallback whenever a speed name cannot be parsed.
	 */
	public BluetoothOutputStream.Speed deviceSpeed = BluetoothOutputStream.Speed.MIDDLE;
	/**
	 * Open connection, or null; each getStream or getStreams call replaces it, and close clears
	 * it.
	 */
	public BluetoothSocket socket = null;

	public BluetoothInterface(Context context) {
		super(context);
		}

	@Override
	public final void close(Context context) {
		// With no open connection there is nothing to release, so repeated calls return here.
		if (socket==null) return;
		try {
			// Close errors are ignored; the field is cleared regardless, so the next connect
			// starts from scratch.
			socket.close();
			}
		catch (IOException e) {
			}
		socket = null;
		}

	/**
	 * Reads the printer's saved address from the Global preferences; it returns an empty string
	 * when the key is unset or reading fails, for example when the key holds a non-string value.
	 */
	public String getDeviceAddress() {
		SharedPreferences settings = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		String address = "";
		try {
			address = settings.getString("BTPrinterDeviceAddress", "");
			}
		catch (Exception e) {
			}
		return address;
		}

	@Override
	public final String getSettingsDescr() {
		// Only null counts as unselected; the empty name that setSettingsIntent can store still
		// produces the device label followed by a space.
		if (deviceName!=null) return context.getString(R.string.labelDevice)+" "+deviceName;
		else return context.getString(R.string.msgDeviceNotSelected);
		}

	@Override
	public final Intent getSettingsIntent(CommonMaterialActivity activity) {
		Intent intent = new Intent();
		intent.setClass(activity,BluetoothInterfaceSettings.class);
		intent.putExtra("CurrentDevice", deviceAddress);
		// The speed travels as its enum constant name so setSettingsIntent can restore it with
		// valueOf.
		intent.putExtra("Speed",deviceSpeed.name());
		return intent;
		}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final OutputStream getStream(int kind) {
		// the checked MessageException is passed on without being declared
		try {
			// From Android S onward, connecting needs the runtime BLUETOOTH_CONNECT grant; without
			// it the user gets a readable message instead of a platform exception.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (ContextCompat.checkSelfPermission(context,android.Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED) throw new MessageException(context.getString(R.string.noBluetoothPermissions));
				}
			// Drops any previous connection first, so only one socket is ever held.
			if (socket!=null) {
				try {
					socket.close();
					}
				catch (IOException e) {
					}
				socket = null;
				}
			// This goes through getDeviceAddress, as getStreams does, so an override of it
			// applies here too.
			String address = getDeviceAddress();
			// An empty saved address means no printer has been set up yet.
			if (address.length()==0) throw new MessageException(context,R.string.msgNoPrinterSetup);
			try {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// Without an adapter this returns null rather than throwing, so callers must check
				// the result.
				if (adapter==null) return null;
				BluetoothDevice device;
				try {
					// getRemoteDevice rejects a malformed address with IllegalArgumentException;
					// that case also ends in a null return.
					device = adapter.getRemoteDevice(address);
					}
				catch (Exception e) {
					device = null;
					}
				if (device==null) return null;
				socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				// Blocks until the link is up; a failure arrives as IOException and is turned into
				// the device-error message below.
				socket.connect();
				OutputStream stream = socket.getOutputStream();
				// Chunks default to 512 bytes; from API 23 the socket's reported maximum is used
				// unless it reports 0, e.g. a report of 990 gives 990-byte chunks, while 0 keeps
				// 512.
				int packetSize = 512;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int size = socket.getMaxTransmitPacketSize();
					if (size!=0) packetSize = size;
					}
				return new BluetoothOutputStream(stream, packetSize, deviceSpeed);
				}
			catch (IOException e) {
				// Any I/O failure becomes one generic device-error message; other exceptions keep
				// their own message.
				throw new MessageException(context,R.string.msgDeError);
				}
			catch (Exception e) {
				throw new MessageException(e.getMessage());
				}
			}
		catch (Throwable e) {
			throw sneakyThrow(e);
			}
		}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final m getStreams(int kind) throws MessageException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (ContextCompat.checkSelfPermission(context,android.Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED) throw new MessageException(context.getString(R.string.noBluetoothPermissions));
			}
		if (socket!=null) {
			try {
				socket.close();
				}
			catch (IOException e) {
				}
			socket = null;
			}
		String address = getDeviceAddress();
		if (address.length()==0) throw new MessageException(context,R.string.msgNoPrinterSetup);
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter==null) return null;
			BluetoothDevice device;
			try {
				device = adapter.getRemoteDevice(address);
				}
			catch (Exception e) {
				device = null;
				}
			if (device==null) return null;
			socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			m streams = new m(8);
			OutputStream ostream = socket.getOutputStream();
			int packetSize = 512;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int size = socket.getMaxTransmitPacketSize();
				if (size!=0) packetSize = size;
				}
			streams.b = new BluetoothOutputStream(ostream, packetSize, deviceSpeed);
			streams.a = socket.getInputStream();
			return streams;
			}
		catch (IOException e) {
			throw new MessageException(context,R.string.msgDeError);
			}
		catch (Exception e) {
			throw new MessageException(e.getMessage());
			}
		}

	@Override
	public final void setSettingsIntent(Intent intent) throws MessageException {
		try {
			// A missing extra becomes empty, which leaves deviceName empty and skips the lookup.
			deviceAddress = intent.getStringExtra("CurrentDevice");
			if (deviceAddress==null) deviceAddress = "";
			deviceName = "";
			if (!deviceAddress.isEmpty()) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device;
				try {
					// With no adapter, the NullPointerException from this call is caught below as
					// well, so deviceName stays empty.
					device = adapter.getRemoteDevice(deviceAddress);
					}
				catch (Exception e) {
					device = null;
					}
				if (device!=null) {
					// getName may return null; that is turned into an empty string so
					// getSettingsDescr still shows the label.
					deviceName = device.getName();
					if (deviceName==null) deviceName = "";
					}
				}
			}
		catch (Exception e) {
			throw new MessageException(e.getMessage());
			}
		try {
			deviceSpeed = BluetoothOutputStream.Speed.valueOf(intent.getStringExtra("Speed"));
			}
		catch (IllegalArgumentException e) {
			// An unrecognised speed name falls back to MIDDLE.
			deviceSpeed = BluetoothOutputStream.Speed.MIDDLE;
			}
		}

	@Override
	public final String toString() {
		return "Bluetooth";
		}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
		}
	}
