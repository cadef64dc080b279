/*
 * USB channel serving either the FR role (kind 0) or the printer role (any other kind). getStream
 * and getStreams each open a new UsbStream for deviceName. getStream also keeps its stream so that
 * close can release it, while getStreams returns output only, with a null input. save registers
 * this object for its role and stores deviceName under that role's preference key.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.opendevice.m;

import java.io.OutputStream;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;

public final class FRUsbInterface extends PrinterInterface {
	public final int kind;
	public String deviceName = null;
	public UsbStream stream = null;

	public FRUsbInterface(CommonMaterialActivity context, int kind) {
		super(context);
		this.kind = kind;
		}

	/**
	 * Built by class name from the saved channel (PrintAppPreferences, DocumentPrinter), with the
	 * device saved for its role: the register's when only the register's channel is USB, else the
	 * printer's.
	 */
	public FRUsbInterface(Context context) {
		super(context);
		SharedPreferences prefs = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		String name = FRUsbInterface.class.getName();
		// Example: FRInterface saved as this class and PrinterInterface saved as another gives
		// kind 0; both saved as this class, or FRInterface naming something else, gives kind 1.
		kind = name.equals(prefs.getString("FRInterface", "")) && !name.equals(prefs.getString("PrinterInterface", "")) ? 0 : 1;
		deviceName = prefs.getString(kind == 0 ? "UsbFRDeviceName" : "UsbPrinterDeviceName", "");
		}

	@Override
	public final void close(Context context) {
		if (stream==null) return;
		stream.close();
		stream = null;
		}

	@Override
	public final String getSettingsDescr() {
		// Only null counts as unselected, and setSettingsIntent stores null when the extra is
		// absent.
		if (deviceName!=null) return context.getString(R.string.labelDevice)+" "+deviceName;
		else return context.getString(R.string.msgUsbDeviceNotSelected);
		}

	@Override
	public final Intent getSettingsIntent(CommonMaterialActivity activity) {
		Intent intent = new Intent();
		intent.setClass(activity,UsbInterfaceSettings.class);
		intent.putExtra("CurrentDeviceName",deviceName);
		return intent;
		}

	@Override
	public final OutputStream getStream(int kind) {
		// The new stream is kept in the field so that close can release it.
		stream = new UsbStream(context,deviceName);
		return stream;
		}

	@Override
	public final m getStreams(int kind) {
		m s = new m(8);
		// Output only: field b gets the stream and field a stays null, since there is no input
		// path.
		s.b = new UsbStream(context,deviceName);
		s.a = null;
		return s;
		}

	@Override
	public final void save(PrintAppPreferences prefs) {
		// Kind 0 saves under the FR keys; any other value saves under the printer keys.
		switch (kind) {
			case 0: {
				prefs.setFRInterface(this);
				String deviceName = this.deviceName;
				prefs.prepareEditor();
				prefs.editor.putString("UsbFRDeviceName", deviceName);
				if (prefs.autoSave) prefs.editor.commit();
				break;
				}
			default: {
				prefs.setPrinterInterface(this);
				String deviceName = this.deviceName;
				prefs.prepareEditor();
				prefs.editor.putString("UsbPrinterDeviceName", deviceName);
				if (prefs.autoSave) prefs.editor.commit();
				break;
				}
			}
		}

	@Override
	public final void setSettingsIntent(Intent intent) throws MessageException {
		try {
			deviceName = intent.getStringExtra("CurrentDeviceName");
			}
		catch (Exception e) {
			throw new MessageException(e.getMessage());
			}
		}

	@Override
	public final String toString() {
		return "USB";
		}
	}
