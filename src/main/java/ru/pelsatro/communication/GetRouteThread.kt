package ru.pelsatro.communication

import android.app.Activity
import android.content.Intent
import com.huawei.hms.push.LoggingThread
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Loads a route between two clients from the exchange server for the exchange screen (action
 * "Route"): the "Route" request carries the current position and the two client ids; the answer's
 * lines are the path that RouteActivity reads from the "Path" extra of the result.
 */
class GetRouteThread(
    @JvmField val drarilixContext: DrariLixContext,
    @JvmField val activity: DataExchangeActivity,
    @JvmField val fromLat: Double,
    @JvmField val fromLon: Double,
    @JvmField val fromClientId: String?,
    @JvmField val toClientId: String?
) : LoggingThread(1), DataExchangeThread {
    @JvmField
    var autoClose = false

    @JvmField
    val DE = DataExchange(drarilixContext, activity)

    /** A failure is shown and logged, and the connection closed. */
    @JvmField
    val onError = ExceptionListener { e ->
        activity.AlertError(e.message)
        Log.logError(e)
        DE.disconnect()
    }

    override fun StopExchange() = DE.stop()

    override fun getThread(): Thread = this

    override fun run() {
        activity.setResult(Activity.RESULT_CANCELED)
        try {
            DE.startConnect(60, Communication.DataExchangeModeEnum.StringData)
        } catch (e: Exception) {
            onError.accept(e)
            return
        }
        val conn = DE.comm ?: return onError.accept(NullPointerException())
        activity.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.route) + "\n")
        DE.sendRequestCheckAnswer("Route\r\n$fromLat\t$fromLon\r\n$fromClientId\t$toClientId\r\n", false, {
            val path = StringBuilder()
            try {
                while (true) {
                    val line = conn.ReceiveString()
                    if (line.isEmpty()) break
                    if (path.isNotEmpty()) path.append('\n')
                    path.append(line)
                }
            } catch (e: Exception) {
                onError.accept(e)
                return@sendRequestCheckAnswer
            }
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("Path", path.toString()))
            activity.resultCode = Activity.RESULT_OK
            DE.disconnect()
            if (autoClose) activity.finish()
        }, onError)
    }
}
