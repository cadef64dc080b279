/*
 * Routes clicks from many unrelated dialogs through one DialogInterface.OnClickListener: the
 * constructor's id picks a branch in onClick, and first and second are untyped payloads that each
 * branch casts to the objects it needs. The code that creates the listener must pair each id with
 * payloads of the matching types and order, otherwise the cast throws ClassCastException at click
 * time. In list dialogs which is the tapped item's position, and the branches that index an array,
 * list or adapter with it rely on that; for button clicks which is a negative button constant
 * instead. Some branches dismiss the dialog themselves, others leave closing to the dialog.
 */
package ru.drarilix.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.Adapter
import android.widget.ArrayAdapter
import android.widget.EditText

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.hatool.WiFiAddressItem
import com.huawei.hms.push.LoggingThread

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.regex.Pattern

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.ObjectWithComment
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget.BarcodeAdapter
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity.AgentCodeItem
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity.BluetoothDeviceUserFriendly
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.FRSettingsItem
import ru.drarilix.print.PrinterInterfaceTypeItem
import ru.drarilix.print.PrinterSettingsActivity
import ru.drarilix.print.fr_driver.FRDriver
import ru.drarilix.print.io.PrinterFileInterface
import ru.drarilix.print.io.PrinterInterface
import ru.drarilix.print.printer_driver.ImagePrinter
import ru.drarilix.print.printer_driver.PdfPrinter
import ru.drarilix.print.printer_driver.PrinterDriver
import ru.pelsatro.app.MenuDialog
import ru.pelsatro.dbwidgets.ClientActivity
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.JournalActivity
import ru.pelsatro.documents.JournalActivity.Printable

class LogClickListener(
    private val first: Any?,
    private val id: Int,
    private val second: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Ids with no branch below fall into the empty else and do nothing.
        when (id) {
            0 -> {
                // first is the Context that starts the viewer and second the Uri to open.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = second as Uri
                (first as Context).startActivity(intent)
            }

            1 -> {
                val oc = first as OutlinedComboBoxWidget
                val beforeSelect: OnBeforeSelectListener? =
                    oc.listenerBeforeSelect
                // A before-select listener sees the current value and can veto the change; on a
                // veto nothing is set and the dialog stays open.
                if (beforeSelect == null || beforeSelect.onBeforeSelect(
                        oc.get()
                    )
                ) {
                    // The widget's adapter must be set; a null adapter throws here.
                    val itemsAdapter: Adapter =
                        oc.itemsAdapter!!
                    val item = itemsAdapter.getItem(which)
                    // Items wrapped in ObjectWithComment are stored as their inner obj, not as the
                    // wrapper.
                    oc.set(if (item is ObjectWithComment) item.obj else item)
                    val select: OnSelectedListener? =
                        oc.listenerSelect
                    select?.onSelected(oc)
                    dialog.dismiss()
                }
            }

            2 -> {
                val activity = first as SkyServerSettingsActivity
                val input = second as EditText
                // The typed text is stored for the database the activity is editing, then the list
                // is rebuilt to show it.
                DatabaseParams.getParamsByName(activity.databaseName)
                    .accSystemPassword = input.text.toString()
                activity.updateList()
            }

            4 -> {
                val scannerWidget = first as ScannerWidget
                val adapter = second as BarcodeAdapter
                val values = scannerWidget.value
                // Replaces the widget's values with the adapter's items in adapter order; every
                // item must be a String or the cast throws.
                values.clear()
                val len = adapter.count
                for (j in 0..<len) {
                    values.add(adapter.getItem(j) as String)
                }
                // Refreshes the shown text and then saves the new list.
                scannerWidget.updateText()
                scannerWidget.saveValues()
            }

            5 -> {
                val scanner = first as ScannerWidget
                val codeInput = second as EditText
                // Toggles the soft keyboard for the code field's window before closing the dialog.
                val imm = scanner
                    .context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.toggleSoftInputFromWindow(
                    codeInput.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0
                )
                dialog.dismiss()
            }

            6 -> {
                // first is an out-parameter: it is cleared and filled with the chosen item so the
                // caller reads the selection from it after the dialog.
                val newDBVer = first as StringBuilder
                val items = second as Array<String>
                newDBVer.setLength(0)
                newDBVer.append(items[which])
            }

            8 -> {
                val devices = first as List<BluetoothDeviceUserFriendly>
                val activity = second as ExternalBarcodeScannerSettingsActivity
                // The device list must be in the same order as the dialog's items, since which
                // indexes it directly.
                val device = devices[which]
                val state = activity.getState()
                val address = device.address
                // The state is replaced by a copy carrying the chosen device's name and address.
                activity.setState(state.copy(currentDeviceName = device.name, currentDeviceAddress = address))
                dialog.dismiss()
            }

            9 -> {
                val item = first as FRSettingsItem
                val interfaces = second as Array<PrinterInterface>
                // The chosen interface is stored on the item's activity and the screen redrawn.
                val printerInterface = interfaces[which]
                item.activity.frInterface = printerInterface
                item.activity.render()
                dialog.dismiss()
            }

            11 -> {
                val item = first as PrinterInterfaceTypeItem
                val interfaces = second as Array<PrinterInterface>
                val printerInterface = interfaces[which]
                item.activity.printerInterface = printerInterface
                // For a file interface the default output path follows the current driver, png for
                // ImagePrinter and pdf for PdfPrinter; with any other driver the path is left
                // unchanged.
                if (printerInterface is PrinterFileInterface) {
                    val printerDriver =
                        (item.activity as PrinterSettingsActivity).printerDriver
                    if (printerDriver is ImagePrinter) {
                        printerInterface.filePath =
                            PrinterFileInterface.getDefaultFilePrinterFilePath(
                                item.activity, "png"
                            )
                    } else if (printerDriver is PdfPrinter) {
                        printerInterface.filePath =
                            PrinterFileInterface.getDefaultFilePrinterFilePath(
                                item.activity, "pdf"
                            )
                    }
                }
                (item.activity as PrinterSettingsActivity).render()
            }

            12 -> {
                val item = first as MenuDialog
                val drivers = second as Array<PrinterDriver>
                // first is a MenuDialog whose context must be the PrinterSettingsActivity that
                // receives the driver.
                val printerDriver = drivers[which]
                (item.context as PrinterSettingsActivity)
                    .printerDriver = printerDriver
                val printerInterface =
                    (item.context as PrinterSettingsActivity).printerInterface
                // For a file interface the path extension follows the new driver, png for
                // ImagePrinter and pdf for any other driver.
                if (printerInterface is PrinterFileInterface) {
                    if (printerDriver is ImagePrinter) {
                        printerInterface.filePath =
                            PrinterFileInterface.getDefaultFilePrinterFilePath(
                                item.context, "png"
                            )
                    } else if (printerDriver is PdfPrinter) {
                        printerInterface.filePath =
                            PrinterFileInterface.getDefaultFilePrinterFilePath(
                                item.context, "pdf"
                            )
                    } else {
                        printerInterface.filePath =
                            PrinterFileInterface.getDefaultFilePrinterFilePath(
                                item.context, "pdf"
                            )
                    }
                }
                (item.context as PrinterSettingsActivity).render()
            }

            13 -> {
                val params: DatabaseParams =
                    Globals.CurrentDatabase
                val passwordField = first as EditText
                val password = passwordField.text.toString()
                // The password is saved under ConnectionPassword in the current database's
                // preferences; apply writes it asynchronously.
                val editor = params.Preferences.edit()
                editor.putString("ConnectionPassword", password)
                editor.apply()
                val runnable = second as Runnable
                // second is the Runnable to run next; it is handed to a new LoggingThread and
                // started.
                val startThread = LoggingThread(runnable)
                startThread.start()
            }

            14 -> {
                val goodsActivity = first as ClientActivity
                val content = second as Array<String>
                try {
                    // Entries have the form label: number; with no colon the whole trimmed entry
                    // is dialled, otherwise the trimmed part after the first colon, and text after
                    // a second colon is dropped.
                    val sl = Pattern.compile(":").split(content[which])
                    if (sl.isNotEmpty()) {
                        val number: String?
                        number = if (sl.size == 1) sl[0].trim { it <= ' ' } else sl[1].trim { it <= ' ' }
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        val callIntent =
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                        goodsActivity.startActivity(callIntent)
                    }
                } catch (e: Exception) {
                    // Any failure here is logged and shown to the user with the msgCantCall text.
                    Log.logError(e)
                    Log.alertError(
                        goodsActivity, goodsActivity.getString(R.string.msgCantCall)
                    )
                }
            }

            16 -> {
                val goodsActivity = first as GoodsActivity
                val adapter = second as ArrayAdapter<PriceType>
                val wasPriceId = goodsActivity.priceType.Id
                goodsActivity.priceType = adapter.getItem(which)!!
                // Only an actual change of price type Id is saved and refreshes the screen;
                // picking the same type just closes the dialog.
                if (wasPriceId != goodsActivity.priceType.Id) {
                    val activity: Context = Globals.context
                    // Id and description are stored in the GoodsActivity preferences file.
                    val sp = activity.getSharedPreferences("GoodsActivity", Context.MODE_PRIVATE)
                    sp.edit()
                        .putString("PriceTypeId", goodsActivity.priceType.Id)
                        .putString("PriceTypeDescr", goodsActivity.priceType.Descr)
                        .apply()
                    goodsActivity.updateTitle()
                    goodsActivity.updateList()
                }
                dialog.dismiss()
            }

            17 -> {
                val pfs = first as java.util.ArrayList<String>
                val goodsActivity = second as GoodsActivity
                // The dialog is closed before the chosen form name is printed.
                dialog.dismiss()
                goodsActivity.printForm(pfs[which])
            }

            18 -> {
                val pfs = first as java.util.ArrayList<String>
                val journalActivity: JournalActivity = second as JournalActivity
                dialog.dismiss()
                val form = pfs[which]
                // A new DocumentPrinter is stored on the activity, so the error path below can
                // interrupt it.
                journalActivity.printer = DocumentPrinter(
                    journalActivity, Printable(journalActivity)
                )
                var body: String?
                if (form == journalActivity.resources.getString(R.string.registerOfDocuments)) {
                    val s = StringBuilder()
                    try {
                        val inputStream: InputStream =
                            journalActivity.resources.openRawResource(R.raw.journal)
                        val inputStreamReader = InputStreamReader(inputStream)
                        val bufferedReader = BufferedReader(inputStreamReader)
                        var line: String?
                        while ((bufferedReader.readLine()
                                .also { line = it }) != null
                        ) {
                            // readLine strips line breaks, so the lines are joined without
                            // separators; an IOException leaves whatever was read so far.
                            s.append(line)
                        }
                        bufferedReader.close()
                        inputStreamReader.close()
                        inputStream.close()
                    } catch (_: IOException) {
                    }
                    body = s.toString()
                } else {
                    val params =
                        Globals.CurrentDatabase!!
                    // Takes the first stored form with ObjectId -1 and this description; with no
                    // row body is null.
                    val cursor = params.Database!!.rawQuery(
                        "SELECT Body FROM PrnForms WHERE ObjectId=-1 AND DESCR=? LIMIT 1",
                        arrayOf(form)
                    )
                    body = if (cursor.moveToNext()) cursor.getString(0) else null
                    cursor.close()
                }
                // A null body means nothing is printed and no message is shown.
                if (body != null) {
                    try {
                        journalActivity.printer!!.print(
                            journalActivity.getString(R.string.journal),
                            body
                        )
                    } catch (e: MessageException) {
                        // A MessageException interrupts the printer, is traced, logged and shown
                        // in an error dialog; other exceptions propagate.
                        journalActivity.printer?.interrupt()
                        Log.trace(e)
                        Log.logError(e)
                        Log.alertError(journalActivity, e)
                    }
                }
            }

            // Ids 3, 7, 10, 15 and the rest: moved to LogClickListenerSteps.kt (out of the build).
            else -> {}
        }
    }
}
