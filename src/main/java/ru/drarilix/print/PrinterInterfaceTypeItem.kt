/*
 * Shows and changes the printer channel from a row of the printer settings list. getView draws a
 * two-line row for either role. In the channel role, onClick builds a fresh candidate of each
 * channel type from the "Global" shared preferences and offers them in a single-choice dialog.
 * Picking one closes the activity's current channel, installs the new one, calls its onCreate and
 * makes the activity rebuild all rows. In the other role, onClick starts the channel's own
 * settings screen with request code 0, and onActivityResult passes an OK result back to that
 * channel.
 */
package ru.drarilix.print

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.print.io.BluetoothOutputStream.Speed
import ru.drarilix.print.io.FRUsbInterface
import ru.drarilix.print.io.PrinterBluetoothInterface
import ru.drarilix.print.io.PrinterFileInterface
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.io.PrinterWiFiInterface
import ru.drarilix.print.printer_driver.ImagePrinter
import ru.drarilix.print.printer_driver.PdfPrinter
import ru.drarilix.print.printer_driver.PrinterDriver

// classId 0 selects the printer channel, any other value opens the channel's settings
class PrinterInterfaceTypeItem(
    val activity: PrinterSettingsActivity,
    val printerDriver: PrinterDriver,
    val printerInterface: PrinterInterface,
    private val classId: Int
) : PreferenceViewItem {

    /**
     * Both roles inflate the platform two-line layout. The first line is a fixed title, and the
     * second shows the channel state, or notRequired when the driver needs no channel.
     */
    override fun getView(): View {

        when (classId) {
            0 -> {
                val view = activity.layoutInflater.inflate(
                    android.R.layout.simple_list_item_2,
                    null
                )
                val text1 = view.findViewById<TextView>(android.R.id.text1)
                val text2 = view.findViewById<TextView>(android.R.id.text2)
                text1.text = activity.getString(R.string.printerChannel)

                if (printerDriver.hasPrinterInterface) {
                    // The same toString label is matched against the dialog entries in onClick to
                    // preselect the current channel.
                    text2.text = printerInterface.toString()
                } else {
                    text2.text = activity.getString(R.string.notRequired)
                }

                return view

            }
            else -> {
                val view = activity.layoutInflater.inflate(
                    android.R.layout.simple_list_item_2,
                    null
                )
                val text1 = view.findViewById<TextView>(android.R.id.text1)
                val text2 = view.findViewById<TextView>(android.R.id.text2)

                text1.text = activity.getText(R.string.printerChannelSettings)

                if (printerDriver.hasPrinterInterface) {
                    // A channel without a settings description leaves the second line empty.
                    val descr = printerInterface.settingsDescr ?: ""
                    text2.text = descr
                } else {
                    text2.text = activity.getText(R.string.notRequired)
                }

                return view

            }
        }
    }

    /**
     * activity.printerInterface can be replaced inside the dialog listener below, while this item
     * keeps the channel it was built with until render creates new items.
     */
    override fun onClick() {
        val activity = this.activity
        val printerInterface = this.printerInterface
        val printerDriver = this.printerDriver

        when (classId) {
            0 -> {
                if (printerDriver.hasPrinterInterface) {
                    val tv = TypedValue()
                    // Exactly one of builder and oldBuilder is non-null. Every later call goes
                    // through ?. and ?: so only the existing builder acts.
                    val builder: MaterialAlertDialogBuilder?
                    val oldBuilder: AlertDialog.Builder?

                    // Material dialogs only when the theme provides an action bar style
                    if (activity.theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                        builder = MaterialAlertDialogBuilder(activity)
                        oldBuilder = null
                    } else {
                        oldBuilder = AlertDialog.Builder(activity)
                        builder = null
                    }

                    // New instances of the four channel types are built each time the dialog
                    // opens, and only the picked one is kept. Each restores its own fields from
                    // "Global" preferences.
                    val printerInterfaces = arrayOf(
                        PrinterFileInterface(activity).apply {
                            val prefs = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
                            // If the external files directory is null or the read throws, filePath
                            // stays empty. Otherwise it defaults to print.png in that directory.
                            var filePath: String = ""
                            try {
                                val dir = activity.getExternalFilesDir(null)
                                if (dir != null) {
                                    val defaultdir = dir.absolutePath + File.separator
                                    filePath = prefs.getString("FilePrinterFilePath", defaultdir + "print.png")!!
                                }
                            } catch (ignored: Exception) {
                            }
                            this.filePath = filePath

                            var action: String = ""
                            try {
                                // A stored null makes !! throw, and the catch keeps the empty
                                // default. The same pattern guards the other preference reads
                                // here.
                                action = prefs.getString("FilePrinterAction", "")!!
                            } catch (ignored: Exception) {
                            }
                            this.action = action

                            var multiPageMode: Boolean = false
                            try {
                                multiPageMode =
                                    prefs.getBoolean("FilePrinterMultiPageMode", false)
                            } catch (ignored: Exception) {
                            }
                            this.multiPageMode = multiPageMode
                        },
                        PrinterBluetoothInterface(activity).apply {
                            val prefs = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
                            var deviceAddress: String = ""
                            try {
                                deviceAddress = prefs.getString("BTPrinterDeviceAddress", "")!!
                            } catch (ignored: Exception) {
                            }
                            this.deviceAddress = deviceAddress

                            var deviceName: String = ""
                            try {
                                deviceName = prefs.getString("BTPrinterDeviceName", "")!!
                            } catch (ignored: Exception) {
                            }
                            this.deviceName = deviceName

                            var speed: String = "MIDDLE"
                            try {
                                speed =
                                    prefs.getString("BTPrinterSpeed", "MIDDLE")!!
                            } catch (ignored: Exception) {
                            }
                            try {
                                // A stored name that matches no Speed constant makes valueOf throw
                                // IllegalArgumentException, which falls back to MIDDLE.
                                this.deviceSpeed = Speed.valueOf(speed)
                            } catch (e: IllegalArgumentException) {
                                this.deviceSpeed = Speed.MIDDLE
                            }

                        },
                        PrinterWiFiInterface(activity),
                        FRUsbInterface(
                            activity,
                            1
                        ).apply {
                            val prefs = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
                            // Only the device name is restored for USB, and a stored null becomes
                            // an empty string.
                            deviceName = ""
                            try {
                                deviceName =
                                    prefs.getString("UsbPrinterDeviceName", "") ?: ""
                            } catch (ignored: Exception) {
                            }
                        }
                    )

                    // Labels keep the order of printerInterfaces, so the dialog's which index
                    // points at the matching instance.
                    val items: MutableList<String> = mutableListOf()
                    printerInterfaces.forEach {
                        items.add(it.toString())
                    }
                    val itemsArray = items.toTypedArray()
                    // If no candidate's label equals the current channel's label, indexOf gives -1
                    // and the dialog opens with nothing checked.
                    val currentItem = itemsArray.indexOf(printerInterface.toString())
                    val selectInterfaceListener = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            in 0..itemsArray.size -> {
                                dialog.dismiss()
                                // The channel being replaced is closed first. Any exception is
                                // swallowed so the switch still happens.
                                val x = activity.printerInterface
                                try {
                                    x.onClose(activity)
                                } catch (ignored: java.lang.Exception){
                                }
                                activity.printerInterface =
                                    printerInterfaces[which]

                                (activity.printerInterface as? PrinterFileInterface)?.apply {
                                    // The path restored from preferences is overwritten with a
                                    // default whose extension follows the driver: png for
                                    // ImagePrinter, pdf for PdfPrinter and for any other driver.
                                    activity.printerDriver.let {
                                        if (it is ImagePrinter) {
                                            this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(activity, "png")
                                        } else if (it is PdfPrinter) {
                                            this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(activity, "pdf")
                                        } else {
                                            this.filePath = PrinterFileInterface.getDefaultFilePrinterFilePath(activity, "pdf")
                                        }
                                    }
                                }
                                try {
                                    // A failing onCreate is only reported in an alert. The new
                                    // channel stays selected.
                                    activity.printerInterface.onCreate(activity)
                                } catch (e: java.lang.Exception) {
                                    Log.alertMessage(
                                        activity,
                                        activity.getString(R.string.error),
                                        e.message
                                    )
                                }
                                // Rebuilding the rows gives them the newly selected channel,
                                // because this item still holds the old one.
                                activity.render()
                            }
                            else -> {
                            }
                        }
                    }

                    // builder?.setSingleChoiceItems returns the builder, so the oldBuilder branch
                    // runs only when builder is null. The same holds for setTitle and show below.
                    builder?.setSingleChoiceItems(itemsArray, currentItem, selectInterfaceListener)
                        ?: oldBuilder?.setSingleChoiceItems(
                            itemsArray,
                            currentItem,
                            selectInterfaceListener
                        )
                    builder?.setTitle(R.string.printerChannel)
                        ?: oldBuilder?.setTitle(R.string.printerChannel)

                    val dialog = builder?.show() ?: oldBuilder?.show()
                }

            }
            else -> {
                if (printerDriver.hasPrinterInterface) {
                    // Request code 0 is the code onActivityResult accepts below.
                    val intent = printerInterface.getSettingsIntent(activity)
                    activity.startActivityForResult(intent, 0)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity forwards every result to every row, so the channel-selection row ignores
        // them all.
        if (classId == 0) return
        if (resultCode != Activity.RESULT_OK) return
        try {
            when (requestCode) {
                0 -> {
                    // Only MessageException is caught and shown. Any other exception from
                    // setSettingsIntent propagates.
                    printerInterface.setSettingsIntent(data)
                }
            }
        } catch (e: MessageException) {
            Log.alertMessage(
                activity,
                activity.getString(R.string.error),
                e.message
            )
        }
    }
}
