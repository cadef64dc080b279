package ru.drarilix.print.io

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.drarilix.multiversion.gps.GPSReceiver

/**
 * One receiver class serves several owners: classId picks the branch and the type owner is cast
 * to, so a mismatched pair throws ClassCastException. Branch 7 follows the Bluetooth state for a
 * GPS receiver; the library branches that shared this class are in UsbStreamReceiverLibrary.kt.
 */
class UsbStreamReceiver(private val classId: Int, private val owner: Any) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (classId) {
            7 -> {
                if (intent!!.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    val receiver = owner as GPSReceiver
                    // Only TURNING_OFF and ON act; other states are ignored. A null intent throws.
                    when (state) {
                        BluetoothAdapter.STATE_TURNING_OFF -> receiver.stopReceiver()
                        BluetoothAdapter.STATE_ON -> receiver.startReceiver()
                    }
                }
            }
        }
    }

    private val PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
}
