/*
 * Uploads photos on a worker thread, then exchanges messages over the same connection. run first
 * marks the result canceled and creates a DataExchange. It calls sendPhotos in File mode, then
 * reconnects in StringData mode. It then chains status sending, message loading, the agent track
 * and the error log, where each step runs only after the previous one succeeds. DE holds the
 * exchange so that StopExchange can stop it from another thread, and onError both shows and logs
 * every failure.
 */
package ru.belrorex.communication

import androidx.tracing.AppTrace as Trace

import com.huawei.hms.push.LoggingThread

import java.io.IOException
import java.util.function.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.DocInfoFactory

class SendPhotoThread(private val drarilixContext: DrariLixContext, val Activity: DataExchangeActivity) : LoggingThread(1),
    DataExchangeThread {

    /**
     * Stays null until run creates the exchange. Only this class can assign it.
     */
    var DE: DataExchange? = null
        private set

    /** A failure is shown and logged, as the 5.4 photo send does. */
    private val onError = Consumer<Throwable> { throwable ->
        Activity.AlertError(throwable.message)
        Log.logError(throwable)
    }

    override fun getThread(): Thread = this

    /**
     * Does nothing if run has not yet created the exchange.
     */
    override fun StopExchange() {
        DE?.stop()
    }

    override fun run() {
        val drarilixContext = this.drarilixContext
        val activity = this.Activity
        // The caller sees canceled after any failure or early return. Only a fully successful
        // chain switches it to OK.
        activity.setResult(android.app.Activity.RESULT_CANCELED)

        try {
            val dataExchange = DataExchange(drarilixContext, activity)
            this.DE = dataExchange

            sendPhotos(drarilixContext, dataExchange, activity)

            // Reconnecting switches the link from the File mode that sendPhotos opened to the
            // StringData mode that the message steps use.
            dataExchange.disconnect()
            dataExchange.startConnect(60, Communication.DataExchangeModeEnum.StringData)
        } catch (ex: Exception) {
            onError.accept(ex)
            // A photo failure closes the link and skips every message step.
            DE?.disconnect()
            return
        }

        runBlocking(Dispatchers.IO) {
            // The try block assigned DE before any path could reach here.
            val dataExchange: DataExchange = DE!!
            // Each step runs only if the previous one succeeded; the first failure is carried through
            val actionResult = dataExchange.sendMessageStatuses()
            val ar1 = if (actionResult.isSuccess) dataExchange.loadMessages()
            else Result.failure(actionResult.exceptionOrNull()!!)
            // runCatching turns an exception thrown by sendAgentTrack into a failed Result, so the
            // chain treats it like the other steps.
            val ar2 = if (ar1.isSuccess) kotlin.runCatching { dataExchange.sendAgentTrack(false) }
            else Result.failure(ar1.exceptionOrNull()!!)
            val result = if (ar2.isSuccess) dataExchange.sendErrorLogResult()
            else Result.failure(ar2.exceptionOrNull()!!)
            // Disconnects whether or not the chain succeeded.
            DE?.disconnect()
            if (result.isSuccess) {
                Activity.setResult(android.app.Activity.RESULT_OK)
                Activity.AlertMessage(
                    Globals.context.getString(R.string.msgSendComplete)
                )
            }
            // Reports only the first failure. For example, if loadMessages fails, the agent track
            // and error log steps are skipped, and the loadMessages exception is shown.
            result.exceptionOrNull()?.run { onError.accept(this) }
        }
    }

    companion object {
        /**
         * Sends goods photos, then client photos, then one folder per document type, appending a
         * progress line before each upload. Any exception propagates, so a single failed folder
         * stops the remaining ones.
         */
        @Throws(IOException::class, MessageException::class)
        fun sendPhotos(
            drarilixContext: DrariLixContext,
            dataExchange: ru.pelsatro.communication.DataExchange,
            activity: IDataExchangeActivity
        ) {
            val context = drarilixContext.context
            val dbParams = drarilixContext.dbParams

            val rootDirUri = dbParams.getPhotoDirUri(context)

            dataExchange.startConnect(60, Communication.DataExchangeModeEnum.File)

            activity.AppendText(
                Globals.context.getString(R.string.labelTableSend) + " " +
                        Globals.context.getString(R.string.goodPhotos) +
                        "..."
            )
            dataExchange.sendPhotos(Trace.appendPath(rootDirUri, "Товары"), "Good")

            activity.AppendText(
                Globals.context.getString(R.string.labelTableSend) + " " +
                        Globals.context.getString(R.string.clientPhotos) +
                        "..."
            )
            dataExchange.sendPhotos(Trace.appendPath(rootDirUri, "Клиенты"), "Client")

            val docInfoItems = DocInfoFactory().getAll(dbParams)
            for (docInfo in docInfoItems) {
                activity.AppendText(
                    Globals.context.getString(R.string.labelTableSend) + " " +
                            Globals.context.getString(R.string.photos) + " " +
                            docInfo.Descr +
                            "..."
                )
                // Each document type's folder is named by its header table Id as text, and its
                // files are sent with that type's photoPrefix.
                dataExchange.sendPhotos(Trace.appendPath(rootDirUri, docInfo.HeaderTable.Id.toString()), docInfo.photoPrefix)
            }
        }
    }
}
