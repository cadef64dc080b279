package ru.pelsatro.communication

import com.huawei.hms.push.n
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
 * is followed by the improved document, which the document applies to itself.
 */
class ImproveDocThread(
    @JvmField val drarilixContext: DrariLixContext,
    @JvmField val Activity: DataExchangeActivity,
    @JvmField val docId: Int,
    @JvmField val docInfo: DocInfo
) : n(1), DataExchangeThread {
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
            try {
                if (answer != "OK") throw MessageException(answer)
                doc.improveDoc(Activity, DE.comm!!.ReceiveString())
            } catch (e: Exception) {
                onError.accept(e)
                return@sendRequestGetAnswer
            }
            Activity.setResult(android.app.Activity.RESULT_OK)
            DE.disconnect()
            Activity.finish()
        }, onError)
    }
}
