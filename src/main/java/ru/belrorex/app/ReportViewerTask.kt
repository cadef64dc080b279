package ru.belrorex.app

import android.app.Activity
import android.app.AlertDialog
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.work.impl.`Processor$$ExternalSyntheticLambda1`
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import java.util.TimeZone
import okhttp3.ConnectionPool
import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.`RouteActivity$1$1`
import ru.drarilix.multiversion.`RouteActivityOldTheme$1`
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.preferences.InfoSettingsActivityOldTheme
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.`FROperationActivity$4`
import ru.drarilix.print.`FROperationActivity$8$1`
import ru.drarilix.print.`FormPrintRenderer$3`
import ru.pelsatro.app.MainForm
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.communication.GetReportThread
import ru.pelsatro.communication.GetRouteThread
import ru.pelsatro.communication.HistPlanLoadThread
import ru.pelsatro.communication.ImproveDocThread
import ru.pelsatro.communication.`ImproveDocThread$1`
import ru.pelsatro.communication.LoadPhotoThread
import ru.pelsatro.communication.UpdateLoadThread
import ru.pelsatro.documents.`AnketaActivity$4`
import ru.belrorex.communication.`DataExchange$$ExternalSyntheticLambda0`
import ru.belrorex.communication.`DataExchangeActivity$1$1`
import ru.belrorex.communication.DataExchange as DataExchange55
import ru.belrorex.communication.DataExchangeActivity as DataExchangeActivity55
import ru.belrorex.documents.`BuyActivity$2`

/**
 * A single Runnable whose behaviour is chosen by id. outer is cast to a different type for each
 * id, so an id paired with the wrong outer throws ClassCastException.
 */
class ReportViewerTask(val id: Int, val outer: Any) : Runnable {
    override fun run() {
        when (id) {
            1 -> {
                val task = outer as `RouteActivity$1$1`
                val activity = (task.`this$1` as `RouteActivityOldTheme$1`).`this$0`
                val hasCenter = activity.firstTimer
                // Builds the JSON argument for the map page's update(). <Icons>, <Markers> and
                // <Paths> are placeholders replaced below.
                val json = StringBuilder("{\"lat\":")
                val lat = task.`val$lat`
                val lon = task.`val$lon`
                // Example: lat 55.75, lon 37.61 on the first call gives {"lat":55.75,
                // "long":37.61, "scale":13, "updateCenter":true, ...}.
                json.append(lat.toString())
                       .append(", \"long\":")
                       .append(lon.toString())
                       .append(", \"scale\":13, \"updateCenter\":")
                       .append(if (hasCenter) "true" else "false")
                       .append(", \"icons\": [<Icons>]," +
                               "\"markers\": [<Markers>], \"paths\": [<Paths>]}")

                val marker = StringBuilder()
                marker.append("{\"title\":\"")
                      .append(activity.getString(R.string.startPath))
                      .append("\", \"code\":\"0\", \"type\":\"1\",\"icon\":\"End\",")
                      .append("\"lat\":").append(lat.toString())
                      .append(",\"long\":").append(lon.toString()).append("}")

                // The current-position marker is added only when a last location exists.
                if (GPSService.locationLastUsed != null) {
                    // marker already holds the start marker here, so the separating comma is
                    // always added.
                    if (marker.isNotEmpty())
                        marker.append(",")
                    marker.append("{\"title\":\"")
                          .append(activity.getString(R.string.iAmHere))
                          .append("\", \"code\":\"0\", \"type\":\"1\",\"icon\":\"Current\",")
                          .append("\"lat\":")
                          .append(GPSService.locationLastUsed!!.latitude.toString())
                          .append(",\"long\":")
                          .append(GPSService.locationLastUsed!!.longitude.toString())
                          .append("}")
                }
                // Paths are replaced with nothing, so only icons and markers reach the page.
                val jsonValue = json.toString()
                    .replace("<Icons>",
                        "{\"id\":\"End\", \"url\":\"https://openlayers.org/api/img/marker.png\"}," +
                            "{\"id\":\"Current\", \"url\":\"https://openlayers.org/api/img/marker-gold.png\"}")
                    .replace("<Paths>", "")
                    .replace("<Markers>", marker.toString())

                // The JSON goes into update() as a single-quoted JavaScript string.
                activity.findViewById<WebView>(R.id.webRoute)
                        .loadUrl("javascript:update('" + jsonValue + "')")
                (task.`this$1` as `RouteActivityOldTheme$1`).`this$0`.firstTimer = false
            }
            // firstTimer is read before it is cleared, so only the first call after it was set
            // passes true.
            2 -> {
                val activity = outer as MainForm.TaskGpsStatus
                (activity.`this$0` as `RouteActivityOldTheme$1`).`this$0`.showPath((activity.`this$0` as `RouteActivityOldTheme$1`).`this$0`.firstTimer)
                (activity.`this$0` as `RouteActivityOldTheme$1`).`this$0`.firstTimer = false
            }
            3 -> {
                val activity = outer as InfoSettingsActivityOldTheme

                var tv = activity.findViewById<TextView>(R.id.textAccuracy)
                var loc = GPSService.locationLastUsed
                val lastTime = getTimeLastUsed()
                // No location counts as accuracy 0, which shows the no-signal text.
                val accuracy = if (loc == null) 0f else loc.accuracy
                // Example: accuracy 12.4 shows "12" followed by the meters string.
                tv.text =  if (accuracy > 0) String.format("%.0f", accuracy) +
                        " " + activity.getString(R.string.meters)
                else activity.getString(R.string.gpsNoSignal)

                tv = activity.findViewById<TextView>(R.id.textLocationProvider)
                tv.text = if (loc == null) activity.getText(R.string.no).toString()
                else loc.provider

                tv = activity.findViewById<TextView>(R.id.textLastLocation)
                // A lastTime of zero or less means no fix has been recorded.
                if (lastTime > 0) {
                    // %tT formats in the default zone, so subtracting that zone's offset makes the
                    // output show elapsed time. Example: 90 s ago shows 00:01:30.
                    val msk = Calendar.getInstance().timeInMillis - lastTime -
                            TimeZone.getDefault().getOffset(0)
                    tv.text = "%tT".format(msk)
                }
                else
                    tv.setText(R.string.noLastLocation)
            }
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
            // Completion step after a report loads. outer is the id-8 task, whose own outer is the
            // GetReportThread. The step sets the result, notifies the receiver, closes the
            // activity if autoClose is set, then disconnects.
            7 -> {
                val task = outer as ReportViewerTask
                (task.outer as GetReportThread).activity.setResult(Activity.RESULT_OK)
                (task.outer as GetReportThread).activity.resultCode = Activity.RESULT_OK
                if ((task.outer as GetReportThread).resultReceiver != null) (task.outer as GetReportThread).resultReceiver!!.send(Activity.RESULT_OK, null)
                if ((task.outer as GetReportThread).autoClose) (task.outer as GetReportThread).activity.finish()
                (task.outer as GetReportThread).DE.disconnect()
            }
            8 -> {
                val activity = outer as GetReportThread
                val dataExcange = activity.DE
                val db = activity.drarilixContext.db
                val c = db.rawQuery(
                    "SELECT DESCR FROM Reports WHERE ID=?",
                    arrayOf(activity.reportId ?: ""))
                var descr = if (c.moveToFirst()) c.getString(0) else ""
                c.close()
                val params = activity.reportParams
                // Passes an id-7 task as the completion callback.
                val cb2 = ReportViewerTask(7, this)
                dataExcange.loadReport(activity.reportId, descr, params, cb2, activity.onError)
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
            12 -> {
                val task = outer as ReportViewerTask
                ((task.outer as LoadPhotoThread).Activity as DataExchangeActivity).setResult(Activity.RESULT_OK)
                System.exit(0)
                val activity = task.outer as LoadPhotoThread
                activity.DE.disconnect()
                val msg = Globals.context.getString(R.string.msgUpdateComplete)
                (activity.Activity as DataExchangeActivity).AlertMessage(msg)
            }
            13 -> {
                val activity = outer as LoadPhotoThread
                // Passes an id-12 task as the completion callback.
                activity.DE.updateApplication(
                    true, ReportViewerTask(12, this),
                    activity.wakeLock as ConnectionPool)
            }
            14 -> {
                val activity = (outer as `AnketaActivity$4`).`this$0`
                activity.showClientMessages(activity.Doc.Client)
            }
            // Completion step for the client price load. outer is the id-16 task: it sets
            // RESULT_OK, finishes the activity and disconnects.
            15 -> {
                val task = outer as ReportViewerTask
                ((task.outer as UpdateLoadThread).activity as DataExchangeActivity55).setResult(Activity.RESULT_OK)
                val thread = task.outer as UpdateLoadThread
                (thread.activity as DataExchangeActivity55).finish()
                (thread.dataExchange as DataExchange55).disconnect()
            }
            16 -> {
                val task = outer as UpdateLoadThread
                val DE = task.dataExchange as DataExchange55
                val cb2 = ReportViewerTask(15, this)
                val clientId = task.newPhotoMessage
                val contractId = task.loaded as String
                val onError = task.onError as `BuyActivity$2`
                val conn = DE.comm
                // Without a connection this returns quietly, without calling onError.
                conn ?: return
                val text = DE.Activity
                text?.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " +
                        Globals.context.getString(R.string.clientPrices) + "...")
                // Client and contract (parameters 1 and 2) are bound once here. Good and price (3
                // and 4) remain unbound at this point.
                val values = DE.drarilixContext.db.compileStatement(
                    "INSERT INTO ClientPrices(Client,Contract,Good,Price) VALUES(?1,?2,?3,?4)")
                values.bindString(1, clientId)
                values.bindString(2, contractId)
                // The request is "ClientPrices", CRLF, then the client id TAB the contract id.
                DE.sendRequestCheckAnswer("ClientPrices\r\n$clientId\t$contractId",
                    true, `DataExchange$$ExternalSyntheticLambda0`(
                        DE, clientId, contractId, conn, values, onError, cb2), onError)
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
                ad.setPositiveButton(R.string.continueWork, `DataExchangeActivity$1$1`(this, 0))
                ad.setNegativeButton(R.string.cancel, `DataExchangeActivity$1$1`(this, 1))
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
