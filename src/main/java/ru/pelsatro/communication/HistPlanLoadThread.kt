package ru.pelsatro.communication

import com.huawei.hms.push.LoggingThread
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Loads the sales history and plan (table SalesHelp) of the given clients for the exchange screen
 * (action "LoadHistPlan"): the request names the table and lists the client ids, one a line.
 */
class HistPlanLoadThread(
    @JvmField val drarilixContext: DrariLixContext,
    @JvmField val Activity: DataExchangeActivity,
    @JvmField val clients: Array<String>?
) : LoggingThread(1), DataExchangeThread {
    @JvmField
    var autoClose = false

    @JvmField
    val DE = DataExchange(drarilixContext, Activity)

    /** A failure is shown and logged, and the connection closed. */
    @JvmField
    val onError = ExceptionListener { e ->
        Activity.AlertError(e.message)
        Log.logError(e)
        DE.disconnect()
    }

    override fun StopExchange() = DE.stop()

    override fun getThread(): Thread = this

    override fun run() {
        Activity.setResult(android.app.Activity.RESULT_CANCELED)
        try {
            DE.startConnect(60, Communication.DataExchangeModeEnum.StringData)
        } catch (e: Exception) {
            onError.accept(e)
            return
        }
        DE.sendRequestCheckAnswer("SalesHelp\r\n" + (clients ?: emptyArray()).joinToString("\r\n"), false, {
            try {
                DE.updateSalesHelp()
            } catch (e: Exception) {
                onError.accept(e)
                return@sendRequestCheckAnswer
            }
            Activity.setResult(android.app.Activity.RESULT_OK)
            if (autoClose) Activity.finish()
            finalTask()
        }, onError)
    }

    private fun finalTask() {
        DE.disconnect()
        Activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
    }
}
