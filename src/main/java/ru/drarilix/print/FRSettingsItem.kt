/*
 * Implements one row of the printer settings list, and classId picks its role: 0 opens the
 * driver's own settings screen, 1 opens the current channel's settings screen, and any other value
 * chooses the channel type from a dialog. getView draws the row. onClick starts the matching
 * screen with request code 1 for the driver or 0 for the channel. onActivityResult passes the
 * matching result back to the driver or channel. A channel change writes directly into the owning
 * FRSettingsActivity and calls its render.
 */
package ru.drarilix.print

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.print.fr_driver.FRDriver
import ru.drarilix.print.io.FRBluetoothInterface
import ru.drarilix.print.io.FRUsbInterface
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.io.WiFiInterface

/**
 * frDriver and frInterface are the values that were current when render built this item; the
 * activity is typed as FRSettingsActivity because the channel dialog sets its frInterface and
 * calls render.
 */
class FRSettingsItem(
    val activity: FRSettingsActivity,
    val frDriver: FRDriver,
    val frInterface: PrinterInterface,
    val classId: Int
            ) : PreferenceViewItem {
    /**
     * A new row is inflated on each call. The two channel rows show the channel description or
     * name only when the driver uses a printer interface, and otherwise show the not-required
     * text.
     */
    override fun getView(): View {
        when (classId) {
            0 -> {                      // Настройки драйвера ФР
                val view = activity.layoutInflater.inflate(android.R.layout.simple_list_item_1, null)
                val text1 = view.findViewById<TextView>(android.R.id.text1)
                text1.setText(R.string.frSettings)
                return view
            }
            1 -> {                      // Настройки канала
                val view = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
                val text1 = view.findViewById<TextView>(android.R.id.text1)
                val text2 = view.findViewById<TextView>(android.R.id.text2)
                text1.setText(R.string.printerChannelSettings)
                if(frDriver.hasPrinterInterface)
                    text2.text = frInterface.settingsDescr
                else
                    text2.setText(R.string.notRequired)
                return view
            }
            else -> {                      // Интерфейс принтера
                val view = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
                val text1 = view.findViewById<TextView>(android.R.id.text1)
                val text2 = view.findViewById<TextView>(android.R.id.text2)
                text1.setText(R.string.printerChannel)
                if(frDriver.hasPrinterInterface)
                    text2.text = frInterface.toString()
                else
                    text2.setText(R.string.notRequired)
                return view
            }
        }
    }

    /**
     * Results reach every item, so each one filters them. The driver row accepts request 1 only
     * with OK and non-null data. The channel settings row accepts request 0 with OK even when data
     * is null. A MessageException from either one is shown as an error alert and is not rethrown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = activity
        val ptr = frInterface
        when (classId) {
            0 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        if (requestCode == 1) {
                            frDriver.onSettingsIntentResult(activity, ptr, resultCode, data)
                        }
                    } catch (e: MessageException) {
                        Log.alertMessage(activity, activity.getString(R.string.error), e.message)
                    }
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (requestCode == 0) {
                            ptr.setSettingsIntent(data)
                        }
                    } catch (e: MessageException) {
                        Log.alertMessage(activity, activity.getString(R.string.error), e.message)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onClick() {
        val ptr = frInterface
        val activity = activity
        when(classId){
            0 -> {                  // Настройки драйвера ФР
                // A null intent means the driver has no settings screen, and the click does
                // nothing.
                val intent = frDriver.getSettingsIntent(activity, ptr)
                if (intent != null)
                    activity.startActivityForResult(intent, 1)
            }
            1 -> {                  // Настройки канала
                // Channel settings open only when the driver actually uses a printer interface;
                // otherwise the click is ignored.
                if (frDriver.hasPrinterInterface) {
                    val intent = ptr.getSettingsIntent(activity)
                    activity.startActivityForResult(intent, 0)
                }
            }
            else -> {               // Интерфейс принтера
                if(frDriver.hasPrinterInterface) {
                    val frui: FRUsbInterface?
                    val frbi: FRBluetoothInterface
                    val wfi: WiFiInterface
                    val aTypedValue = TypedValue()
                    // If the theme resolves actionBarStyle, a Material dialog is used, and
                    // otherwise the platform AlertDialog, so exactly one of the two builders is
                    // non-null.
                    val usebuilder = activity.theme.resolveAttribute(R.attr.actionBarStyle, aTypedValue, true)
                    val materiaDialogBuilder = if (usebuilder) MaterialAlertDialogBuilder(activity) else null
                    val dialogBuilder = if (!usebuilder) AlertDialog.Builder(activity) else null
                    frbi = FRBluetoothInterface(activity)
                    wfi = FRWiFiInterface(activity)
                    val sharedPreferences = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
                    wfi.address = try {
                        sharedPreferences.getString("WiFiFRAddress", "192.168.1.1")
                    } catch (e: Exception) {
                        "192.168.1.1"
                    }
                    wfi.port = try {
                        sharedPreferences.getInt("WiFiFRPort", 9100)
                    } catch (e: Exception) {
                        9100
                    }
                    // The USB candidate gets its stored device name, or an empty one when none is
                    // saved or reading fails.
                    frui = FRUsbInterface(activity, 0)
                    val usbPreferences = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
                    frui.deviceName = try {
                        usbPreferences.getString("UsbFRDeviceName", "")
                    } catch (e: Exception) {
                        ""
                    }
                    val printerConfigs = arrayOf<PrinterInterface>(frbi, wfi, frui)
                    val _printerConfigs = printerConfigs.map { it.toString() }.toTypedArray()
                    // The current channel is matched by its toString text. If no candidate renders
                    // the same text, selectedIndex is -1 and no choice is checked.
                    val selectedIndex = _printerConfigs.indexOf(frInterface.toString()).toInt()
                    // The chosen channel is saved, handed to the driver with
                    // changePrinterInterfaceOnSettingsChange cleared, and set on the activity so
                    // that finish saves it again. This item's own frInterface keeps the old value,
                    // which is why render must replace all items.
                    val action = DialogInterface.OnClickListener { _, which ->
                        val ptr = printerConfigs[which]
                            frDriver.changePrinterInterfaceOnSettingsChange = false
                            ptr.save(PrintAppPreferences(0, activity, true))
                            frDriver.printerInterface = ptr
                            activity.frInterface = ptr
                            activity.render()
                    }
                    // The Material path creates and shows its dialog and sets dialog. The platform
                    // path leaves it null, so the final check shows the platform builder only in
                    // that case.
                    var dialog: Dialog? = null
                    materiaDialogBuilder?.apply {
                        setSingleChoiceItems(_printerConfigs, selectedIndex, action)
                        setTitle(R.string.printerChannel)
                        dialog = create()
                        dialog?.show()
                    }
                    dialogBuilder?.apply {
                        setSingleChoiceItems(_printerConfigs, selectedIndex, action)
                        setTitle(R.string.printerChannel)
                    }
                    if (dialog == null)
                        dialogBuilder?.show()
                }
            }
        }
    }
}
