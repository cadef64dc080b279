package ru.belrorex.app

// Steps of ReportViewerTask moved out of it (ids 4-6, 9-11, 14 and its default branch): none compiles against the classes
// of this tree, and nothing constructs ReportViewerTask with these ids. 4-6 and cancelDialog are
// written against another FROperationActivity (drv, interf, mutexDlg, dlg, showProgressDialog and
// its anonymous classes $4, $8$1) than print's, which runs cash in/out itself; 9-11 and 14 against
// compiled-form classes no file declares (okhttp3.ConnectionPool(21, task),
// androidx.work.impl.Processor$$ExternalSyntheticLambda1, FormPrintRenderer$3, ImproveDocThread$1,
// AnketaActivity$4): GetRouteThread, HistPlanLoadThread and ImproveDocThread run these steps
// themselves; the default branch (the 5.5 unsent-documents prompt) against the app's dialog-builder
// wrapper (.lock, .runs) that DataExchangeActivity no longer has: its prepareTask shows the prompt
// itself. Kept aside, out of the build.
import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.work.impl.`Processor$$ExternalSyntheticLambda1`
import okhttp3.ConnectionPool
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.`FROperationActivity$4`
import ru.drarilix.print.`FROperationActivity$8$1`
import ru.drarilix.print.`FormPrintRenderer$3`
import ru.pelsatro.communication.GetRouteThread
import ru.pelsatro.communication.HistPlanLoadThread
import ru.pelsatro.communication.ImproveDocThread
import ru.pelsatro.communication.`ImproveDocThread$1`
import ru.pelsatro.documents.`AnketaActivity$4`
import ru.belrorex.communication.PrepareTaskAnswerListener
import ru.belrorex.communication.DataExchangeActivity as DataExchangeActivity55

internal class ReportViewerTaskSteps(val id: Int, val outer: Any) : Runnable {
    override fun run() {
        when (id) {
            4 -> cancelDialog()
            5 -> {
                val task = outer as `FROperationActivity$8$1`
                Toast.makeText(((task.`this$1` as ReportViewerDismissListener).outer as `FROperationActivity$4`).`this$0`,
                    R.string.complete, Toast.LENGTH_LONG).show()
            }
            6 -> {
                val task = outer as `FROperationActivity$8$1`
                Toast.makeText((task.`this$1` as `FROperationActivity$4`).`this$0`,
                    R.string.frCanceled, Toast.LENGTH_SHORT).show()
            }
            9 -> {
                val task = outer as GetRouteThread
                val dataExchange = task.DE
                val rThread = ConnectionPool(21, this)
                val clientId = task.fromClientId
                val contractId = task.toClientId
                val onError = task.onError
                val conn = dataExchange.comm
                // Without a connection nothing is sent, and onError receives a
                // NullPointerException.
                if (conn == null) {
                    onError.accept(NullPointerException())
                    return
                }
                val text = dataExchange.Activity
                text?.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " +
                        Globals.context.getString(R.string.route) + "\n")
                // Request lines are "Route", then fromLat TAB fromLon, then the two client ids
                // separated by TAB, each line ending in CRLF.
                dataExchange.sendRequestCheckAnswer("Route\r\n" +
                        (task).fromLat + "\t" +
                        (task).fromLon + "\r\n" +
                        clientId + "\t" + contractId + "\r\n", false,
                    `Processor$$ExternalSyntheticLambda1`(
                        conn, onError, rThread, 2), onError)
            }
            10 -> {
                val task = outer as `FormPrintRenderer$3`
                // If updateSalesHelp fails, onError is called and the result and finish steps are
                // skipped.
                try {
                    (task.`this$0` as HistPlanLoadThread).DE.updateSalesHelp()
                } catch(e : Exception) {
                    (task.`this$0` as HistPlanLoadThread).onError.accept(e)
                    return
                }
                val activity = task.`this$0` as HistPlanLoadThread
                activity.Activity.setResult(Activity.RESULT_OK)
                if (activity.autoClose)
                    activity.Activity.finish()
                HistPlanLoadThread.`_$$Nest$mfinalTask`(activity)
            }
            11 -> {
                val activity = outer as ImproveDocThread
                val dt = activity
                val onError = dt.onError
                val doc: DrariLixDocument
                // A document that fails to load is logged and the connection is closed, without
                // calling onError.
                try {
                    doc = dt.docInfo.load(dt.drarilixContext, dt.docId) as DrariLixDocument
                } catch (e: Exception) {
                    Log.logError(e)
                    dt.DE.disconnect()
                    return
                }
                // The message is "ImproveDocuments", then the export prefix, then the serialized
                // document, separated by CRLF.
                val msg = StringBuilder("ImproveDocuments\r\n")
                try {
                    msg.append(doc.docInfo.exportPrefix).append("\r\n")
                    msg.append(doc.Serialize())
                } catch (e: java.lang.Exception) {
                    Log.logError(e)
                    onError.accept(e)
                    return
                }
                dt.Activity.AppendText(Globals.context.getString(R.string.improveDocuments) + "\n")
                dt.DE.sendRequestGetAnswer(msg.toString(),
                    `ImproveDocThread$1`(dt), onError)
            }
            14 -> {
                val activity = (outer as `AnketaActivity$4`).`this$0`
                activity.showClientMessages(activity.Doc.Client)
            }
            else -> {
                val activity = outer as DataExchangeActivity55
                val ad = androidx.appcompat.app.AlertDialog.Builder(activity)
                // The icon is set on whichever of the two builders is present.
                if (ad.lock != null) {
                    (ad.lock as MaterialAlertDialogBuilder).setIcon(
                        android.R.drawable.ic_dialog_alert)
                } else
                    (ad.runs as AlertDialog.Builder?)?.setIcon(
                        android.R.drawable.ic_dialog_alert)
                ad.setMessage(R.string.msgNotSendFound)
                ad.setPositiveButton(R.string.continueWork, PrepareTaskAnswerListener(activity, 0))
                ad.setNegativeButton(R.string.cancel, PrepareTaskAnswerListener(activity, 1))
                // The dialog cannot be cancelled by back or by an outside touch, so one of the two
                // buttons must be chosen.
                ad.setCancelable(false)
                val dlg = ad.create()
                dlg!!.setCanceledOnTouchOutside(false)
                // A finishing activity cannot show the dialog. The waiting exchange thread is
                // woken with result false instead, so it does not wait forever.
                if (activity.isFinishing) {
                    if (activity.DataExchangeThread != null) {
                        // notify() needs the monitor of the same object, hence the lock on
                        // DataExchangeThread.
                        synchronized(activity.DataExchangeThread!!) {
                            activity.result = false
                            (activity.DataExchangeThread as Object).notify()
                        }
                    }
                } else dlg.show()
            }
        }
    }

    /**
     * Cancels and clears the dialog under mutexDlg, so concurrent callers never act on a stale
     * reference.
     */
    private fun cancelDialog() {
        with(outer as FROperationActivity) {
            synchronized(mutexDlg) {
                if (dlg != null) {
                    dlg!!.cancel()
                    dlg = null
                }
            }
        }
    }
}
