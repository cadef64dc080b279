/*
 * Keeps process-wide state for delivering scanned codes to one screen at a time. A service
 * connected through mConnection and BarcodeActivity both reply to the same mMessenger. Its handler
 * calls listenerBarcodeExternal, which forwards to whichever client listener is attached. Clients
 * attach before scanning and detach when done; the client is held weakly, so a collected listener
 * just stops receiving codes.
 */
package ru.drarilix.multiversion.barcode

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.google.zxing.BarcodeFormat
import com.huawei.hms.push.ScannedBarcodeHandler
import java.lang.ref.WeakReference

abstract class ExternalBarcodeSource {
    companion object {
        var mService: Messenger? = null
        val mConnection: ServiceConnection = object : ServiceConnection {
            @Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                mService = mService
                mService = Messenger(iBinder)
                try {
                    // The first message carries mMessenger as replyTo so the service can send
                    // codes back; if the send throws, the connection stays without that
                    // registration.
                    val msg = Message.obtain(null, 1)
                    msg?.replyTo = mMessenger
                    mService!!.send(msg)
                } catch (ignore: RemoteException) {
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                // mService is rebuilt on the next onServiceConnected.
                mService = null
            }
        }
        val listenerBarcodeExternal = object : BarcodeListener {
            override fun onBarcodeScanned(barcode: Barcode) {
                // If no client is attached or it was garbage-collected, the code is dropped.
                clientListenerBarcode.get()?.onBarcodeScanned(barcode)
            }
        }
        /**
         * The handler holds listenerBarcodeExternal weakly, but this companion keeps a strong
         * reference to it, so it stays alive.
         */
        val mMessenger = Messenger(ScannedBarcodeHandler(WeakReference<BarcodeListener>(listenerBarcodeExternal)))
        private var clientListenerBarcode: WeakReference<BarcodeListener?> = WeakReference(null)

        @JvmStatic
        fun attachBarcodeListener(listenerBarcode: BarcodeListener) {
            // Replaces any earlier listener, so only one client receives codes at a time.
            clientListenerBarcode = WeakReference(listenerBarcode)
        }

        @JvmStatic
        fun detachBarcodeListener(listenerBarcode: BarcodeListener) {
            // Clears only when the given listener is still the attached one, so a late detach from
            // an old screen does not drop a newer one.
            if (clientListenerBarcode.get() == listenerBarcode)
                clientListenerBarcode.clear()
        }

        @JvmStatic
        fun startCameraBarcodeScanner(context: Context, typesBarcode : Array<BarcodeFormat>) {
            val startBarcodeActivity = Intent(context, BarcodeActivity::class.java)
            // Passing mMessenger makes camera results reach the same handler as service results.
            startBarcodeActivity.putExtra("MESSENGER", mMessenger)
            startBarcodeActivity.putExtra("BARCODE_TYPES", typesBarcode.map{ it.ordinal }.toIntArray())
            context.startActivity(startBarcodeActivity)
        }
    }
}
