package ru.pelsatro.communication

import android.app.Activity
import android.os.ResultReceiver
import com.huawei.hms.push.LoggingThread
import ru.drarilix.common.Log
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Loads one report from the exchange server for the 5.4 exchange screen (action "Report"). After
 * the connection it sends the "Report" request; once the report is stored it sets the result,
 * tells the ResultReceiver, closes the screen when autoClose is set and disconnects.
 */
class GetReportThread(
    @JvmField val drarilixContext: DrariLixContext,
    @JvmField val activity: DataExchangeActivity,
    @JvmField val reportId: String,
    @JvmField val reportParams: String,
    @JvmField val resultReceiver: ResultReceiver?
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
        val c = drarilixContext.db.rawQuery("SELECT DESCR FROM Reports WHERE ID=?", arrayOf(reportId))
        val descr = if (c.moveToFirst()) c.getString(0) else ""
        c.close()
        DE.loadReport(reportId, descr, reportParams, {
            activity.setResult(Activity.RESULT_OK)
            activity.resultCode = Activity.RESULT_OK
            resultReceiver?.send(Activity.RESULT_OK, null)
            if (autoClose) activity.finish()
            DE.disconnect()
        }, onError)
    }
}
