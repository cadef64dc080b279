package ru.drarilix.print.io

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.preferences.PreferenceViewItem

/** Rows of the Bluetooth channel settings: the paired device, and the speed. */
private fun row(settings: BluetoothInterfaceSettings, title: Int, value: String): View {
    val view = settings.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
    view.findViewById<TextView>(android.R.id.text1).setText(title)
    view.findViewById<TextView>(android.R.id.text2).text = value
    return view
}

@SuppressLint("MissingPermission")
class DevicePreferenceItem(val settings: BluetoothInterfaceSettings) : PreferenceViewItem {
    override fun getView(): View {
        val device = settings.devices.firstOrNull { it.address == settings.addressDevice }
        val value = when {
            device != null -> "${device.name ?: ""} ${device.address}".trim()
            settings.addressDevice.isNotEmpty() -> settings.addressDevice
            else -> settings.getString(R.string.msgDeviceNotSelected)
        }
        return row(settings, R.string.labelDevice, value)
    }

    override fun onClick() {
        val names = settings.devices.map { "${it.name ?: ""} ${it.address}".trim() }.toTypedArray()
        AlertDialog.Builder(settings)
            .setTitle(R.string.labelDevice)
            .setSingleChoiceItems(names, settings.devices.indexOfFirst { it.address == settings.addressDevice },
                BluetoothInterfaceSettingsDialogListener(settings, 4))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

class SpeedPreferenceItem(val settings: BluetoothInterfaceSettings) : PreferenceViewItem {
    override fun getView(): View = row(settings, R.string.labelSpeed, settings.speed.name)

    override fun onClick() {
        AlertDialog.Builder(settings)
            .setTitle(R.string.labelSpeed)
            .setSingleChoiceItems(BluetoothOutputStream.Speed.values().map { it.name }.toTypedArray(),
                settings.speed.ordinal, BluetoothInterfaceSettingsDialogListener(settings, 5))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
