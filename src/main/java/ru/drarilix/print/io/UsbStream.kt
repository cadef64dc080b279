/*
 * Opens a USB printer chosen by its "manufacturer product" name and exposes it as an OutputStream.
 * The constructor registers a permission receiver and asks permission for each attached device
 * that has a printer-class interface. After each request it spins until the receiver's reply sets
 * permissionDialogCompleted. On a name match the receiver stores the opened connection in conn and
 * an OUT endpoint in ep; write() sends bytes by bulk transfer on that pair, and close() releases
 * it. With another classId, the nested receiver instead collects the names of granted devices for
 * UsbInterfaceSettings.
 */
package ru.drarilix.print.io

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.hardware.usb.UsbConstants
import java.nio.ByteBuffer
import java.nio.charset.Charset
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

class UsbStream(val context: Context, deviceName: String?) : OutputStream() {
    /**
     * OUT endpoint set by the receiver; both write methods throw IOException while it is null.
     */
    var ep: UsbEndpoint? = null
    /**
     * Connection set by the receiver when the device name matches; close() closes it and clears
     * both fields.
     */
    var conn: UsbDeviceConnection? = null
    /**
     * Target name, compared with the manufacturer and product strings joined by a single space.
     */
    var deviceName: String?
    var mPermissionIntent: PendingIntent? = null
    /**
     * Action shared by the PendingIntent and the IntentFilter; the nested receiver keeps its own
     * copy, and the two must stay equal.
     */
    private val PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
    /**
     * Written from the receiver's onReceive and polled by the wait loop in init, so it is volatile
     * to keep that write visible to the loop.
     */
    @Volatile
    var permissionDialogCompleted = false

    init {
        // classId 0 selects the branch that opens the device for this stream rather than listing
        // names.
        val mUsbReceiver = receiver(0, this)
        this.deviceName = deviceName

        // Request permission
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, Intent(PERMISSION_ACTION).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)
        val filter = IntentFilter(PERMISSION_ACTION)

        // From Android 13, a receiver registered at runtime must state whether it is exported; not
        // exported limits it to broadcasts from this app, which the package-scoped PendingIntent
        // sends.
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
                    // Reset before each request, so the loop below waits for this device's reply
                    // and not an earlier one.
                    permissionDialogCompleted = false
                    usbManager.requestPermission(device, mPermissionIntent)
                    // Waits in 100 ms steps until the receiver reports back; an interrupt is
                    // ignored and the wait goes on.
                    while (!permissionDialogCompleted)
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                        }
                    // Makes one request per device: break leaves the interface loop, and the outer
                    // loop moves on to the next device.
                    break
                }
            }
        }
        // Unregistered only after every device is handled, so the receiver stays live for each
        // request's reply.
        context.unregisterReceiver(mUsbReceiver)
    }

    /**
     * After this call, both write methods throw IOException because conn and ep are null.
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
        // Sends one byte with a 60 s timeout; bulkTransfer returns the count sent or a negative
        // value, and anything but 1 becomes an IOException.
        if (conn!!.bulkTransfer(ep, data, data.size, 60000) != data.size)
            throw IOException(context.getString(R.string.msgCantConnectPrinter))
    }

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        if (conn == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        if (ep == null) throw IOException(context.getString(R.string.msgCantConnectPrinter))
        // Copies only the requested slice; for example, off=2 and len=3 sends b[2], b[3] and b[4]
        // as one 3-byte transfer.
        val data = Arrays.copyOfRange(b, off, off + len)
        // Sends the whole slice in one bulk transfer with a 300 s timeout; a short or failed
        // transfer throws.
        if (conn!!.bulkTransfer(ep, data, data.size, 300000) != data.size)
            throw IOException(context.getString(R.string.msgCantConnectPrinter))
    }

    /**
     * USB permission receiver: classId 0 opens the device named like the owner UsbStream, any other
     * classId adds each granted device's name to the owner UsbInterfaceSettings' list.
     */
    class receiver(private val classId: Int, private val owner: Any) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (classId) {
                // Every return path in this branch sets permissionDialogCompleted, so the
                // constructor's wait ends once the reply is handled.
                0 -> if (PERMISSION_ACTION == intent!!.action) {
                    synchronized(this) {
                        val device = intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                        // A denied request still ends the wait; conn and ep stay null, so later
                        // writes throw.
                        if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            (owner as UsbStream).permissionDialogCompleted = true;
                            return
                        }

                        if (device != null) {
                            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                            val connection = usbManager.openDevice(device)
                            val buffer = ByteArray(4096)
                            // Standard request: 0x80 is device-to-host, 0x6 is GET_DESCRIPTOR and
                            // 0x0100 selects the device descriptor; ret is the byte count, or
                            // negative on failure.
                            val ret = connection.controlTransfer(0x80, 0x6, 0x0100, 0, buffer, 4096, 1000) //Get Descriptor
                            // manufacturer and product string indexes
                            val data_1 = buffer.get(14)
                            val data_2 = buffer.get(15)
                            if (ret > 0) {
                                // A string descriptor is requested as 0x0300 ORed with its index;
                                // for example, index 1 gives 0x0301.
                                var count = connection.controlTransfer(0x80, 0x6, 0x0300 or data_1.toInt(), 0, buffer, 4096, 1000)
                                val charset = Charset.forName("UTF-16LE")
                                // Skips the 2-byte descriptor header and decodes the rest as
                                // UTF-16LE. For example, count 12 leaves 10 bytes, which is 5
                                // chars; a negative count becomes 0 through maxOf and gives an
                                // empty string.
                                val vendor = charset.decode(ByteBuffer.wrap(buffer, 2, maxOf(count - 2, 0)))
                                count = connection.controlTransfer(0x80, 0x6, 0x0300 or data_2.toInt(), 0, buffer, 4096, 1000)
                                val device_name = charset.decode(ByteBuffer.wrap(buffer, 2, maxOf(count - 2, 0)))
                                // Builds the same "vendor product" form that the other branch adds
                                // to deviceNames; deviceName must be non-null here or !! throws.
                                if ((owner as UsbStream).deviceName!! == vendor.toString() + " " + device_name.toString()) {
                                    (owner as UsbStream).conn = connection

                                    // Takes the first OUT endpoint across all interfaces and
                                    // force-claims its interface, which lets Android detach a
                                    // kernel driver that holds it.
                                    var i = 0
                                    while (i < device.interfaceCount) {
                                        val usbInterface = device.getInterface(i)
                                        var j = 0
                                        while (j < usbInterface.endpointCount) {
                                            val ep = usbInterface.getEndpoint(j)
                                            if (ep.direction == UsbConstants.USB_DIR_OUT) {
                                                // If the claim fails, ep stays null, so writes still
                                                // throw even though conn is set.
                                                if (connection.claimInterface(usbInterface, true)) {
                                                    (owner as UsbStream).ep = ep
                                                    (owner as UsbStream).permissionDialogCompleted = true;
                                                    return
                                                } else {
                                                    (owner as UsbStream).permissionDialogCompleted = true;
                                                    return
                                                }
                                            }
                                            j++
                                        }
                                        i++
                                    }
                                }
                                // Reached on a name mismatch or when no OUT endpoint exists; the
                                // connection opened above is closed here.
                                connection.close()
                            }
                        }
                    }
                    (owner as UsbStream).permissionDialogCompleted = true
                }
                else -> if (PERMISSION_ACTION == intent!!.action) {
                    synchronized(this) {
                        val device = intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                        // Only granted requests that carry a device are handled; this branch has
                        // no wait flag to release.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && (device != null)) {
                            val usbManager = (owner as UsbInterfaceSettings).getSystemService(Context.USB_SERVICE) as UsbManager
                            val connection = usbManager.openDevice(device)
                            val buffer = ByteArray(4096)
                            val ret = connection.controlTransfer(0x80, 0x6, 0x0100, 0, buffer, 4096, 1000) //Get Descriptor
                            // manufacturer and product string indexes
                            val data_1 = buffer.get(14)
                            val data_2 = buffer.get(15)
                            if (ret > 0) {
                                var count = connection.controlTransfer(0x80, 0x6, 0x0300 or data_1.toInt(), 0, buffer, 4096, 1000)
                                val charset = Charset.forName("UTF-16LE")
                                val vendor = charset.decode(ByteBuffer.wrap(buffer, 2, maxOf(count - 2, 0)))
                                count = connection.controlTransfer(0x80, 0x6, 0x0300 or data_2.toInt(), 0, buffer, 4096, 1000)
                                val device_name = charset.decode(ByteBuffer.wrap(buffer, 2, maxOf(count - 2, 0)))

                                // The connection is needed only to read the names, so it is closed
                                // before the list changes.
                                connection.close()

                                (owner as UsbInterfaceSettings).deviceNames.add((vendor.toString() + " " + device_name.toString()))
                                (owner as UsbInterfaceSettings).updateList()
                            }
                        }
                    }
                }
            }
        }

        private val PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
    }
}
