package ru.drarilix.print.io

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.os.Build
import java.io.IOException
import java.io.OutputStream
import java.util.Arrays
import ru.drarilix.catalog.huawei.R

/**
 * Opens the printer whose USB string descriptors read "<manufacturer> <product>" equal to
 * deviceName; writes go to its first OUT endpoint.
 */
class UsbStream(val context: Context, deviceName: String?) : OutputStream() {
    var ep: UsbEndpoint? = null
    var conn: UsbDeviceConnection? = null
    var deviceName: String?
    var mPermissionIntent: PendingIntent? = null
    private val PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
    var permissionDialogCompleted = false

    init {
        val mUsbReceiver = UsbStreamReceiver(0, this)
        this.deviceName = deviceName

        // Request permission
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, Intent(PERMISSION_ACTION).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)
        val filter = IntentFilter(PERMISSION_ACTION)

        // From Android 13 the flag keeps other apps from sending this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(mUsbReceiver, filter)
        }

        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceIterator: Iterator<UsbDevice> = usbManager.deviceList.values.iterator()
        while (deviceIterator.hasNext()) {
            val device = deviceIterator.next()
            for (i in 0 until device.interfaceCount) {
                val deviceInterface = device.getInterface(i)
                // 7 — класс принтеров
                if (deviceInterface.interfaceClass == 7) {
                    permissionDialogCompleted = false
                    // Each printer-class device is asked in turn; break only leaves the interface
                    // loop, so the device scan goes on.
                    usbManager.requestPermission(device, mPermissionIntent)
                    // Polls every 100 ms until the receiver sets the flag for this request;
                    // interrupts are ignored and the wait continues.
                    while (!permissionDialogCompleted)
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                        }
                    break
                }
            }
        }
    }

    /**
     * Clearing both fields makes later writes throw IOException; calling close twice is harmless.
     */
    override fun close() {
        conn?.close()
        conn = null
        ep = null
    }

    @Throws(IOException::class)
    override fun write(b: Int) {
        if (conn == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        if (ep == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        val data = byteArrayOf(b.toByte())
        // Single-byte writes wait up to 60 s (60000 ms).
        conn!!.bulkTransfer(ep, data, data.size, 60000)
    }

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        if (conn == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        if (ep == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        // The range is copied so the transfer starts at index 0; for off=2, len=3 the bytes
        // b[2..4] are sent.
        val data = Arrays.copyOfRange(b, off, off + len)
        // Block writes wait up to 5 min (300000 ms).
        conn!!.bulkTransfer(ep, data, data.size, 300000)
    }
}
