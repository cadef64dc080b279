package ru.pelsatro.communication

import com.huawei.hms.push.LoggingThread
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

/**
 * Sends one document to be improved by the accounting system (action "ImproveDocument"): the
 * "ImproveDocuments" request carries the export prefix and the serialized document; an "OK" answer
 * is followed by the improved document, handed back in the result's "DocString" for the document's screen.
 */
class ImproveDocThread(
    @JvmField val drarilixContext: DrariLixContext,
    @JvmField val Activity: DataExchangeActivity,
    @JvmField val docId: Int,
    @JvmField val docInfo: DocInfo
) : LoggingThread(1), DataExchangeThread {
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
        val doc: DrariLixDocument
        val msg = StringBuilder("ImproveDocuments\r\n")
        try {
            DE.startConnect(60, Communication.DataExchangeModeEnum.StringData)
            doc = docInfo.load(drarilixContext, docId)
            msg.append(doc.docInfo.exportPrefix).append("\r\n").append(doc.Serialize())
        } catch (e: Exception) {
            onError.accept(e)
            return
        }
        Activity.AppendText(Globals.context.getString(R.string.improveDocuments) + "\n")
        DE.sendRequestGetAnswer(msg.toString(), { answer ->
            val improved: String
            try {
                if (answer != "OK") throw MessageException(answer)
                // one line, its lines joined by \u000b (as a sent document's answer)
                improved = DE.comm!!.ReceiveString().replace("\u000b", "\r\n")
            } catch (e: Exception) {
                onError.accept(e)
                return@sendRequestGetAnswer
            }
            // the document's screen applies it (DocumentActivity, request code 3)
            Activity.setResult(android.app.Activity.RESULT_OK, android.content.Intent().putExtra("DocString", improved))
            DE.disconnect()
            Activity.finish()
        }, onError)
    }
}
