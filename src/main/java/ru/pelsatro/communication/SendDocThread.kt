/*
 * Sends documents and related data over a DataExchange on this thread and reports the outcome to
 * the activity. run marks the result cancelled, calls prepare to create the DataExchange in DE,
 * connects, and on success blocks on the IO dispatcher while onConnected runs a chain of steps,
 * each gated on the previous result. The first failure goes to onError, which alerts and logs it,
 * while a fully successful chain ends in finalTask. Subclasses can override prepare and sendPhotos
 * to change how the exchange is built and how photos are sent.
 */
package ru.pelsatro.communication

import android.app.Activity as AndroidActivity
import android.content.Intent

import com.huawei.hms.push.LoggingThread
import com.huawei.hms.push.AgentSettings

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
import ru.drarilix.multiversion.database.ClientGPS
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

open class SendDocThread(
        val drarilixContext: DrariLixContext,
        val Activity: IDataExchangeActivity,
        private val docId: Int,
        private val docClass: Class<*>?
) : LoggingThread(1), DataExchangeThread {
    protected var DE: DataExchange? = null
    /**
     * Set only by onError, for a CustomException whose isCancel is false; once true, finalTask
     * skips the completion message.
     */
    var errorFound = false
    @JvmField
    var showCompleteMessage = true
    private val onError= Consumer<Throwable>{ exception ->

        Activity.AlertError(exception.message)
        Log.logError(exception)
        // A cancelled CustomException is still alerted and logged, but it does not set errorFound.
        if (exception is CustomException && !exception.isCancel) {
            errorFound = true
        }
    }
    /**
     * Passes docId -1 and a null docClass, which reach sendDocs unchanged.
     */
    constructor(context: DrariLixContext, activity: DataExchangeActivity) :
        this(context, activity, -1, null)
    override fun StopExchange() {
        DE?.stop()
    }

    override fun getThread(): Thread {
        return this
    }

    // Each step runs only while the previous ones succeeded; the first failure goes to onError
    private suspend fun onConnected() {
        // Does nothing when DE is null, so neither finalTask nor exchangeCompleted runs in that
        // case.
        DE?.apply {
            // Unchecked cast from Class<*>? to a DrariLixDocument subclass; a null docClass passes
            // through as null.
            @Suppress("UNCHECKED_CAST")
            var result: Result<Unit> = sendDocs(docId, docClass as Class<out DrariLixDocument>?)
            result.onSuccess {
                this@SendDocThread.Activity.setResult(AndroidActivity.RESULT_OK)
            }.onFailure { throwable ->
                if (throwable is MessageException) {
                    this@SendDocThread.Activity.AppendText(throwable.message ?: throwable.toString())
                    result = Result.success(Unit)
                }
            }

            if (result.isSuccess) {
                // Reads every row of ClientsGPS into ClientGPS objects; an empty table yields
                // success without calling sendClientLocations.
                val cursor = drarilixContext.db.rawQuery("SELECT ID,Latitude,Longitude FROM ClientsGPS", null)
                val coords = ArrayList<ClientGPS>()
                while (cursor.moveToNext()){
                    coords.add(ClientGPS().also {
                        it.id=cursor.getString(0)
                        it.Latitude=cursor.getDouble(1)
                        it.Longitude=cursor.getDouble(2)
                    })
                }
                cursor.close()
                result = if (coords.isNotEmpty()) sendClientLocations(coords) else Result.success(Unit)
            }
            // sendAgentTrack is wrapped in runCatching so a thrown exception becomes a failed
            // result like the other steps.
            if (result.isSuccess) result = runCatching<Unit> { sendAgentTrack(false) }
            if (result.isSuccess) result = sendMessageStatuses()
            if (result.isSuccess) result = loadMessages()

            if (result.isSuccess) {
                // Rests are skipped only when van selling is on and the named boolean setting is
                // off; for example, van selling on with the setting on gives isSelling false, so
                // loadFastRests runs.
                val isSelling= AgentSettings.isVanSelling(drarilixContext.db) && !AgentSettings.getBooleanSetting(drarilixContext.db, "ПродажаПроводитсяВУчетнойСистеме")
                if (!isSelling) result = loadFastRests()
            }
            if (result.isSuccess) result = loadFastTasks()
            if (result.isSuccess) result = sendErrorLogResult()

            // Photos are sent only when this setting equals "1"; the connection is closed before
            // sendPhotos runs, and finalTask disconnects again afterwards.
            if (result.isSuccess && AgentSettings.getVal(drarilixContext.db,
                            "ВыгружатьФотоВместеСДокументами", "") == "1"
            ) {
                disconnect()
                result = this@SendDocThread.sendPhotos()
            }
            // On failure the activity still gets exchangeCompleted, but no completion message and
            // no broadcast.
            result.onSuccess {
                finalTask()
            }.onFailure { throwable ->
                onError.accept(throwable)
                disconnect()
                this@SendDocThread.Activity.exchangeCompleted()
            }
        }
    }

    /**
     * Shows the completion message only when no error was flagged and showCompleteMessage is true;
     * the Globals.BADGE_DETECTED broadcast is sent on every call.
     */
    fun finalTask() {
        DE?.disconnect()
        Activity.exchangeCompleted()
        if (!errorFound && showCompleteMessage) Activity.AlertMessage(
            Globals.context.getString(R.string.msgSendComplete)
        )
        val intent = Intent(Globals.BADGE_DETECTED)
        Globals.context.sendBroadcast(intent)
    }

    /**
     * Overridable; if an override leaves DE null, run returns right after marking the result
     * cancelled, without calling exchangeCompleted.
     */
    open fun prepare() {
        DE = DataExchange(drarilixContext, Activity)
    }

    override fun run() {
        Activity.setResult(AndroidActivity.RESULT_CANCELED)
       prepare()
       val dataExchange=DE?:return
        runCatching {
            dataExchange.startConnect(0, Communication.DataExchangeModeEnum.StringData)
        }.onSuccess {
            runBlocking(Dispatchers.IO) {
                onConnected()
            }
        }.onFailure {throwable->
            onError.accept(throwable)
            Activity.exchangeCompleted()
        }
    }

    /**
     * runCatching turns any throw, including DE being null at the !!, into a failed result for
     * onConnected.
     */
    open fun sendPhotos(): Result<Unit>{
        return runCatching {
                SendPhotoThread.sendPhotos(
                        drarilixContext, DE!!, Activity)
        }
    }
}
