package ru.drarilix.common

// Branches of LogClickListener moved out of it (ids 3, 7, 10, 15 and its default branch): none compiles
// against the classes of this tree, and nothing constructs LogClickListener with these ids. 3 calls
// CategoriesWidget.r8LambdaCuKkqLZ9kt6p5PBzFHlgTGmtwPM, a compiled-form member no file declares (the
// categories dialog applies its choice itself); 7 needs MailManagerClickListener, which no file declares,
// and AgentCodeItem.activity (the version row confirms its choice itself); 10 reads a_3 of
// com.huawei.hms.hatool.z0, which no file declares (FRDriverItem picks the register
// driver itself); 15 builds DocumentPrintCallback, which no file declares (DocumentActivity passes
// PrintFormsChosenCallback itself); the default branch (the ru.belrorex journal) reads
// that journal's private printer and contextDrariLix and hands it to a Printable of the ru.pelsatro
// journal. Kept aside, out of the build.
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
import com.huawei.hms.hatool.z0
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
import ru.drarilix.multiversion.manager.MailManagerClickListener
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
import ru.pelsatro.documents.DocumentPrintCallback
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.JournalActivity
import ru.pelsatro.documents.JournalActivity.Printable

internal class LogClickListenerSteps(
    private val first: Any?,
    private val id: Int,
    private val second: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (id) {
            3 -> CategoriesWidget.r8LambdaCuKkqLZ9kt6p5PBzFHlgTGmtwPM(
                first as CategoriesWidget, second as BarcodeAdapter
            )

            7 -> {
                val item = first as AgentCodeItem
                val action = second as StringBuilder
                val newDBVer = action.toString()
                val activity = item.activity
                val params =
                    DatabaseParams.getParamsByName(activity.databaseName)
                // Only a changed value asks for confirmation; on Yes the work is left to
                // MailManagerClickListener, on No nothing changes.
                if (item.agentCode != newDBVer) {
                    val dialogBuilder: AlertDialog.Builder?
                    val dialogBuilderMaterial: MaterialAlertDialogBuilder?
                    var dialog1: Dialog? = null
                    val tv = TypedValue()
                    val isMaterialDesignAvailable =
                        activity.theme.resolveAttribute(R.attr.actionBarStyle, tv, true)
                    if (isMaterialDesignAvailable) {
                        dialogBuilder = null
                        dialogBuilderMaterial = MaterialAlertDialogBuilder(activity)
                    } else {
                        dialogBuilder = AlertDialog.Builder(activity)
                        dialogBuilderMaterial = null
                    }
                    dialogBuilderMaterial?.setMessage(R.string.msgChangeDbVersion)
                        ?: dialogBuilder?.setMessage(R.string.msgChangeDbVersion)
                    val listener: DialogInterface.OnClickListener =
                        MailManagerClickListener(params, newDBVer, activity)
                    dialogBuilderMaterial?.setPositiveButton(R.string.yes, listener)
                        ?: dialogBuilder?.setPositiveButton(R.string.yes, listener)
                    dialogBuilderMaterial?.setNegativeButton(R.string.no, null)
                        ?: dialogBuilder?.setNegativeButton(R.string.no, null)
                    if (isMaterialDesignAvailable) {
                        dialog1 = dialogBuilderMaterial?.create()
                        dialog1?.show()
                    }
                    if (dialog1 == null) {
                        // Reached only when no Material dialog was created, in which case
                        // dialogBuilder is the non-null one.
                        dialogBuilder!!.show()
                    }
                }
            }

            10 -> {
                val item = first as z0
                val drivers = second as Array<FRDriver>
                val driver = drivers[which]
                (item.a_3 as FRSettingsActivity).frDriver = driver
                (item.a_3 as FRSettingsActivity).render21()
                dialog.dismiss()
            }

            15 -> {
                val activeDocument = first as DocumentActivityHelper
                val warnings = second as ArrayList<String>
                activeDocument.selectPrintForms(
                    DocumentPrintCallback(activeDocument, warnings, false)
                )
            }

            else -> {
                // Every id not matched above lands here; same as case 18, but for the ru.belrorex
                // journal and its own database.
                val pfs = first as java.util.ArrayList<String>
                val journalActivity = second as ru.belrorex.documents.JournalActivity
                dialog.dismiss()
                val form = pfs[which]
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
                            s.append(line)
                        }
                        bufferedReader.close()
                        inputStreamReader.close()
                        inputStream.close()
                    } catch (_: IOException) {
                    }
                    body = s.toString()
                } else {
                    val cursor =
                        journalActivity.contextDrariLix.db.rawQuery(
                            "SELECT Body FROM PrnForms WHERE ObjectId=-1 AND DESCR=? LIMIT 1",
                            arrayOf(form)
                        )
                    body = if (cursor.moveToNext()) cursor.getString(0) else null
                    cursor.close()
                }
                if (body != null) {
                    try {
                        journalActivity.printer!!
                            .print(journalActivity.getString(R.string.journal), body)
                    } catch (e: MessageException) {
                        journalActivity.printer?.interrupt()
                        Log.trace(e)
                        Log.logError(e)
                        Log.alertError(journalActivity, e)
                    }
                }
            }
        }
    }
}
