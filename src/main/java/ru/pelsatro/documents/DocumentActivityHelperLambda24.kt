/*
 * Runs one of two jobs picked by classId, with first to fourth cast to the types that job needs.
 * Job 0 handles confirmation of the print forms dialog. It saves each form's copy count to
 * preferences, loads form bodies from PrnForms and builds a list with one entry per copy. It stops
 * with a message if nothing is selected or a warning forbids printing. Otherwise it closes the
 * dialog, starts the print job and launches the buyer check in the activity's lifecycle scope. Any
 * other classId reads an update answer from the server and passes the non-apk file names to
 * DataExchange.loadFile.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.app.Dialog
import android.util.TypedValue

import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.communication.UpdateHelpInstaller
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.Warning
import ru.belrorex.app.MainFormCallback3

/**
 * The constructor arguments are untyped and are cast inside run, so a caller must pass the types
 * that its classId branch expects or run throws ClassCastException.
 */
class DocumentActivityHelperLambda24(
    val first: Any?,
    val flag: Boolean,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                val helper = first as DocumentActivityHelper
                val forms = second as Array<DocumentActivityHelperSelectedPrintForm>
                val warnings = third as Collection<Warning>
                val dialogPrintForms = fourth as Dialog
                // Each entry is a pair of form description and body text, added once per copy to
                // print.
                val oList = ArrayList<Array<String>>()
                val activity = helper.activity

                val buyerCheck = activity.getString(R.string.buyerCheck)
                // Stays empty unless a buyer-check form is selected while flag is true; with
                // several such forms the last one in the array wins.
                var checkJob = ""
                val db = helper.db
                val dbp = helper.dbParams
                for (SelectedPrintForm in forms) {
                    val descr = SelectedPrintForm.descr
                    var count = SelectedPrintForm.countCopy
                    // The count is stored before the zero check, so a form set to zero copies is
                    // remembered as zero too. The key joins the description and the document Id,
                    // for example "Invoice" and 42 give "Invoice_42".
                    val prefs_editor = dbp.Preferences.edit()
                    prefs_editor.putInt(descr + "_" + helper.Doc.headerTable.Id.toString(), count)
                    prefs_editor.apply()
                    if (count == 0) {
                        continue
                    }
                    // With flag false each selected form is printed once, whatever copy count was
                    // chosen; forms set to zero were already skipped above.
                    if (!flag) {
                        count = 1
                    }
                    // Buyer-check forms have no PrnForms lookup and no oList entry; when flag is
                    // false they are dropped entirely.
                    if (descr.startsWith(buyerCheck)) {
                        if (flag) {
                            checkJob = descr
                        }
                    } else {
                        // The document Id is joined into the SQL text, while the description is
                        // bound as a query argument.
                        val cursor = db.rawQuery("SELECT Body FROM PrnForms WHERE ObjectId=" +
                                helper.Doc.headerTable.Id.toString() +
                                " AND DESCR=? LIMIT 1", arrayOf(descr))
                        val Body: String?
                        if (cursor.moveToNext())
                            Body = cursor.getString(0)
                        else
                            Body = null
                        cursor.close()
                        // A form with no stored body for this document is skipped without any
                        // message.
                        if (Body == null)
                            continue
                        // A count of 3 adds three identical entries, so the printer receives the
                        // form three times.
                        for (i in 0 until count) {
                            oList.add(arrayOf(
                                    descr,
                                    Body
                            ))
                        }
                    }
                }
                // Reached when every form had zero copies or no body, and no buyer check was
                // picked.
                if (oList.isEmpty() && checkJob.length == 0) {
                    // Material dialogs are used when the theme defines an action bar style
                    val out_TypedValue = TypedValue()
                    if (activity.theme.resolveAttribute(R.attr.actionBarStyle, out_TypedValue, true)) {
                        val dlgbld = MaterialAlertDialogBuilder(activity)
                        dlgbld.setMessage(R.string.msgNothingSelected)
                        dlgbld.setPositiveButton(R.string.ok, null)
                        dlgbld.show()
                    } else {
                        val dlgbld = AlertDialog.Builder(activity)
                        dlgbld.setMessage(R.string.msgNothingSelected)
                        dlgbld.setPositiveButton(R.string.ok, null)
                        dlgbld.show()
                    }
                } else {
                    // With only regular forms selected, one blocking warning is enough to stop
                    // printing; the loop keeps canNotPrint true once it is set.
                    if (checkJob.length == 0) {
                        var canNotPrint = false
                        for (w in warnings) {
                            if (canNotPrint || w.isBlocking) {
                                canNotPrint = true
                            }
                        }
                        if (canNotPrint) {
                            if (!oList.isEmpty()) {
                                // The message names only the first form in the list, even when
                                // several were selected.
                                val descr = oList[0][0]
                                val out_TypedValue = TypedValue()
                                if (activity.theme.resolveAttribute(R.attr.actionBarStyle, out_TypedValue, true)) {
                                    val dlgbld = MaterialAlertDialogBuilder(activity)
                                    val message = String.format(activity.getString(R.string.msgCantNotPrintForm), descr)
                                    dlgbld.setMessage(message)
                                    dlgbld.setPositiveButton(R.string.ok, null)
                                    dlgbld.show()
                                } else {
                                    val dlgbld = AlertDialog.Builder(activity)
                                    val message = String.format(activity.getString(R.string.msgCantNotPrintForm), descr)
                                    dlgbld.setMessage(message)
                                    dlgbld.setPositiveButton(R.string.ok, null)
                                    dlgbld.show()
                                }
                            }
                            return
                        }
                    } else {
                        // When a buyer check is selected, any important warning stops everything,
                        // including the regular forms gathered in oList.
                        var canNotPrint = false
                        for (w in warnings) {
                            if (canNotPrint || w.isImportant)
                                canNotPrint = true
                        }
                        if (canNotPrint) {
                            val out_TypedValue = TypedValue()
                            if (activity.theme.resolveAttribute(R.attr.actionBarStyle, out_TypedValue, true)) {
                                val dlgbld = MaterialAlertDialogBuilder(activity)
                                val message = String.format(activity.getString(R.string.msgCantNotPrintForm), checkJob)
                                dlgbld.setMessage(message)
                                dlgbld.setPositiveButton(R.string.ok, null)
                                dlgbld.show()
                            } else {
                                val dlgbld = AlertDialog.Builder(activity)
                                val message = String.format(activity.getString(R.string.msgCantNotPrintForm), checkJob)
                                dlgbld.setMessage(message)
                                dlgbld.setPositiveButton(R.string.ok, null)
                                dlgbld.show()
                            }
                            return
                        }
                    }
                    // The dialog is dismissed only after the warning checks pass, so a blocked
                    // attempt leaves it open for the user to change the selection.
                    dialogPrintForms.dismiss()
                    // Cleared before printJob, so within this call the interrupt in the catch
                    // below can only reach a printer assigned during printJob.
                    helper.docPrinter = null
                    try {
                        if (!oList.isEmpty()) {
                            try {
                                helper.printJob(oList, flag)
                            } catch (ex: MessageException) {
                                helper.docPrinter?.interrupt()
                                Log.trace(ex)
                                Log.logError(ex)
                                Log.alertError(activity, ex)
                                // Returning here also skips the buyer check, so a failed regular
                                // print job never goes on to the check.
                                return
                            }
                        }
                        if (checkJob.length > 0) {
                            val context1 = DrariLixContext(activity, dbp, db)
                            val doc = helper.Doc
                            val onError = MainFormCallback3(23, helper)
                            val buyer: Client? = doc.docClient
                            if (buyer == null) {
                                onError.run(MessageException(activity.getString(R.string.msgClientEmpty)))
                                return
                            }
                            // The closure captures the context built here together with the
                            // document, client and error callback, so the coroutine works on these
                            // values even after run returns.
                            val coro: suspend CoroutineScope.() -> Unit = { printBuyerCheck(context1, activity, buyer, onError, doc, checkJob) }
                            // The Unconfined dispatcher starts the block at once on the calling
                            // thread, up to its first suspension. Because the scope is the
                            // activity's lifecycle scope, the work is cancelled if the activity is
                            // destroyed.
                            activity.lifecycleScope.launch(Dispatchers.Unconfined, block = coro)
                        }
                    } catch (ex: Exception) {
                        Log.logError(ex)
                        Log.alertError(activity, ex)
                    }
                }
                return
            }
            else -> {
                // Update check: communication is read as a line protocol, first a version number,
                // then file names until an empty string arrives.
                val communication = first as Communication?
                val dataExchange = second as DataExchange
                val onSuccess = third as Runnable
                val onError = fourth as ExceptionListener
                val currentVersion = Globals.getPackageVersionCode()
                val fileNames = ArrayList<String>()
                var serverVersion = 0
                var exception: Exception? = null
                try {
                    val input = communication!!.ReceiveString()
                    // An empty version string becomes -1, which the check below treats as no
                    // update needed. A non-numeric string throws NumberFormatException, which the
                    // catch below records.
                    serverVersion = Integer.parseInt(if (input.length == 0) "-1" else input)
                    while (true) {
                        val fileName = communication.ReceiveString()!!
                        if (fileName.length <= 0) {
                            break
                        }
                        // Names ending in .apk are left out of the download list.
                        if (fileName.endsWith(".apk")) {
                            continue
                        }
                        fileNames.add(fileName)
                    }
                } catch (e1: Exception) {
                    exception = e1
                }
                var error: String
                var logMessage: String
                // A failed read is reported only through onError, with the text prefixed by the
                // labelDeError string; nothing is written to the log view.
                if (exception != null) {
                    val context = Globals.context
                    error = context.getString(R.string.labelDeError)
                    val builder = StringBuilder()
                    builder.append(error)
                    builder.append(" ")
                    builder.append(exception.message)
                    logMessage = builder.toString()
                    val e: Exception = MessageException(logMessage)
                    onError.accept(e)
                } else {
                    val mLogView = dataExchange.Activity
                    try {
                        // When flag is true the version comparison is skipped and the download
                        // always goes ahead. Otherwise, with the installed version at 118, a
                        // server answer of 120 continues to download, while 118 or -1 ends with
                        // onSuccess.
                        if (!flag) {
                            if (serverVersion == -1 || serverVersion <= currentVersion) {
                                if (mLogView != null) {
                                    val context = Globals.context
                                    error = context.getString(R.string.noUpdateRequired)
                                    mLogView.AppendText(error + "\n")
                                }
                                onSuccess.run()
                                return
                            }
                            if (mLogView != null) {
                                val context = Globals.context
                                error = context.getString(R.string.updateRequired)
                                mLogView.AppendText(error + "\n")
                            }
                        }
                        // Even when an update is required, an empty file list counts as success.
                        if (fileNames.size == 0) {
                            if (mLogView != null) {
                                val context = Globals.context
                                error = context.getString(R.string.noFilesToUpdate)
                                mLogView.AppendText(error + "\n")
                            }
                            onSuccess.run()
                            return
                        }
                        // The handler receives the same list, the server version and both
                        // callbacks, while loadFile walks the names through a separate iterator.
                        val loadFileHandler = UpdateHelpInstaller(fileNames, dataExchange, serverVersion, onError, onSuccess)
                        dataExchange.loadFile(fileNames.iterator(), loadFileHandler, onError)
                    } catch (e1: Exception) {
                        exception = e1
                        val context = Globals.context
                        error = context.getString(R.string.labelDeError)
                        val builder = StringBuilder()
                        builder.append(error)
                        builder.append(" ")
                        builder.append(exception.message)
                        logMessage = builder.toString()
                        val exception2: Exception = MessageException(logMessage)
                        onError.accept(exception2)
                    }
                }
                return
            }
        }
    }
}
