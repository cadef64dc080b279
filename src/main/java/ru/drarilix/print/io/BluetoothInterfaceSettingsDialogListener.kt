/*
 * Turns a dialog click into an action on the owning BluetoothInterfaceSettings activity. It writes
 * that activity's public fields or calls its methods. Device and speed choices call render, so the
 * list shows the new value at once.
 */
package ru.drarilix.print.io

import android.Manifest.permission
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import ru.drarilix.print.io.BluetoothOutputStream.Speed

/**
 * classId picks the action: 0 opens app details, 1 and 3 close, 2 requests BLUETOOTH_CONNECT (its
 * result lists the devices), 4 picks a device, and anything else picks a speed.
 */
class BluetoothInterfaceSettingsDialogListener(val settings: BluetoothInterfaceSettings,
                                               val classId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                // Opens this app's system details screen so the permission can be granted there.
                // The activity is then closed, returning the current values.
                val uri: Uri = Uri.parse("package:" + settings.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                settings.startActivity(intent)
                settings.finish()
            }
            1 -> {
                settings.finish()
            }
            2 -> {
                settings.requestPermissionLauncher.launch(permission.BLUETOOTH_CONNECT)
            }
            3 -> {
                settings.finish()
            }
            4 -> {
                //Выбор устройства
                settings.addressDevice = settings.devices.getOrNull(which)?.address ?: ""
                settings.render()
            }
            else -> {
                //Скорость
                settings.speed = Speed.values()[which]
                settings.render()
            }
        }
    }

}
