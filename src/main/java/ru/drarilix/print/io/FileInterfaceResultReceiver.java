/*
 * ResultReceiver that wakes a thread waiting on this object's monitor whenever a result arrives;
 * the result code and data are not used.
 */
package ru.drarilix.print.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class FileInterfaceResultReceiver extends ResultReceiver {

	public FileInterfaceResultReceiver(Handler handler) {
		super(handler);
		}

	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		synchronized (this) {
			notify();
			}
		}
	}
