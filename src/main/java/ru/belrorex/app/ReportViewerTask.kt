/*
 * Runnable whose id selects one of several jobs that outer supplies data for. Ids 1 to 3 refresh
 * route-map and GPS-status screens. The other ids drive data-exchange steps in pairs: id 8 loads a
 * report, id 13 updates the application and id 16 requests client prices. Each of these creates a
 * ReportViewerTask with the next id (7, 12 or 15) and itself as outer. That completion task then
 * reaches the original thread through task.outer to set the activity result and disconnect.
 */
package ru.belrorex.app

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import java.util.Calendar
import java.util.TimeZone
import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.RouteActivityTimerTask
import ru.drarilix.multiversion.RouteActivityOldThemeWebClient
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.preferences.InfoSettingsActivityOldTheme
import ru.pelsatro.app.MainForm
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.communication.GetReportThread
import ru.pelsatro.communication.LoadPhotoThread
import ru.pelsatro.communication.UpdateLoadThread
import ru.belrorex.communication.ClientPricesTask
import ru.belrorex.communication.DataExchange as DataExchange55
import ru.belrorex.communication.DataExchangeActivity as DataExchangeActivity55

class ReportViewerTask(val id: Int, val outer: Any) : Runnable {
    override fun run() {
        when (id) {
            1 -> {
                val task = outer as RouteActivityTimerTask
                val activity = task.client.instance
                val hasCenter = activity.firstTimer
                // A JSON template whose <Icons>, <Markers> and <Paths> placeholders are filled
                // below. With lat 55.75, lon 37.61 and firstTimer true it starts {"lat":55.75,
                // "long":37.61, "scale":13, "updateCenter":true.
                val json = StringBuilder("{\"lat\":")
                val lat = task.lat
                val lon = task.lon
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

                if (GPSService.locationLastUsed != null) {
                    // marker already holds the start entry here, so the comma separating the two
                    // objects is always added.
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
                // Placeholders are replaced by plain text substitution. Paths is left empty, and
                // the marker list is inserted last.
                val jsonValue = json.toString()
                    .replace("<Icons>",
                        "{\"id\":\"End\", \"url\":\"https://openlayers.org/api/img/marker.png\"}," +
                            "{\"id\":\"Current\", \"url\":\"https://openlayers.org/api/img/marker-gold.png\"}")
                    .replace("<Paths>", "")
                    .replace("<Markers>", marker.toString())

                // The JSON is embedded inside single quotes of a javascript: URL calling the
                // page's update function, so no inserted text may contain a single quote.
                activity.findViewById<WebView>(R.id.webRoute)
                        .loadUrl("javascript:update('" + jsonValue + "')")
                // Cleared after the first run, so later runs send updateCenter false.
                task.client.instance.firstTimer = false
            }
            2 -> {
                // Same pattern for the old-theme web client: showPath receives firstTimer, which
                // is then cleared.
                val activity = outer as MainForm.TaskGpsStatus
                (activity.target as RouteActivityOldThemeWebClient).instance.showPath((activity.target as RouteActivityOldThemeWebClient).instance.firstTimer)
                (activity.target as RouteActivityOldThemeWebClient).instance.firstTimer = false
            }
            3 -> {
                val activity = outer as InfoSettingsActivityOldTheme

                var tv = activity.findViewById<TextView>(R.id.textAccuracy)
                var loc = GPSService.locationLastUsed
                val lastTime = getTimeLastUsed()
                // With no location the accuracy is 0, which shows the no-signal text. A fix with
                // accuracy 12.4 shows "12" followed by the meters string.
                val accuracy = if (loc == null) 0f else loc.accuracy
                tv.text =  if (accuracy > 0) String.format("%.0f", accuracy) +
                        " " + activity.getString(R.string.meters)
                else activity.getString(R.string.gpsNoSignal)

                tv = activity.findViewById<TextView>(R.id.textLocationProvider)
                tv.text = if (loc == null) activity.getText(R.string.no).toString()
                else loc.provider

                tv = activity.findViewById<TextView>(R.id.textLastLocation)
                if (lastTime > 0) {
                    // %tT formats a Long as milliseconds since the epoch in the default zone.
                    // Subtracting the zone offset at time 0 cancels that shift, so an elapsed
                    // 90000 ms shows as 00:01:30.
                    val msk = Calendar.getInstance().timeInMillis - lastTime -
                            TimeZone.getDefault().getOffset(0)
                    tv.text = "%tT".format(msk)
                }
                else
                    tv.setText(R.string.noLastLocation)
            }
            7 -> {
                // Completion step of id 8. The activity gets RESULT_OK both through setResult and
                // its resultCode field. The receiver is notified before the optional finish, and
                // the connection is closed last.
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
                // A report with no matching row, or a null reportId (queried as ""), gets an empty
                // description.
                var descr = if (c.moveToFirst()) c.getString(0) else ""
                c.close()
                val params = activity.reportParams
                // Passing this lets the id-7 task reach the GetReportThread through task.outer.
                val cb2 = ReportViewerTask(7, this)
                dataExcange.loadReport(activity.reportId, descr, params, cb2, activity.onError)
            }
            12 -> {
                // Completion step of id 13: sets RESULT_OK, disconnects and then shows the
                // update-complete message.
                val task = outer as ReportViewerTask
                ((task.outer as LoadPhotoThread).Activity as DataExchangeActivity).setResult(Activity.RESULT_OK)
                val activity = task.outer as LoadPhotoThread
                activity.DE!!.disconnect()
                val msg = Globals.context.getString(R.string.msgUpdateComplete)
                (activity.Activity as DataExchangeActivity).AlertMessage(msg)
            }
            13 -> {
                val activity = outer as LoadPhotoThread
                // The update runs with id 12 as its completion step, built with this as outer.
                activity.DE!!.updateApplication(
                    true, ReportViewerTask(12, this),
                    ExceptionListener(activity.wakeLock as (Throwable) -> Unit))
            }
            15 -> {
                // Completion step of id 16: sets RESULT_OK, finishes the activity, then
                // disconnects.
                val task = outer as ReportViewerTask
                ((task.outer as UpdateLoadThread).activity as DataExchangeActivity55).setResult(Activity.RESULT_OK)
                val thread = task.outer as UpdateLoadThread
                (thread.activity as DataExchangeActivity55).finish()
                (thread.dataExchangeV55 as DataExchange55).disconnect()
            }
            16 -> {
                val task = outer as UpdateLoadThread
                val DE = task.dataExchangeV55 as DataExchange55
                val cb2 = ReportViewerTask(15, this)
                // The client id comes from newPhotoMessage, and the contract id from loaded.
                val clientId = task.newPhotoMessage
                val contractId = task.loaded as String
                val onError = task.onError
                val conn = DE.comm
                // Without a connection the task returns before writing progress text or compiling
                // the statement.
                conn ?: return
                val text = DE.Activity
                text?.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " +
                        Globals.context.getString(R.string.clientPrices) + "...")
                // Only positions 1 and 2 are bound here. The statement is handed to
                // ClientPricesTask together with the connection, the error handler and the id-15
                // completion task.
                val values = DE.drarilixContext.db.compileStatement(
                    "INSERT INTO ClientPrices(Client,Contract,Good,Price) VALUES(?1,?2,?3,?4)")
                values.bindString(1, clientId)
                values.bindString(2, contractId)
                // The request is "ClientPrices", a CRLF, then client and contract separated by a
                // tab. For example, "C7" and "K2" give "ClientPrices\r\nC7\tK2".
                DE.sendRequestCheckAnswer("ClientPrices\r\n$clientId\t$contractId",
                    true, ClientPricesTask(
                        DE, clientId!!, contractId, conn, values, onError, cb2), onError)
            }
        }
    }

}
