/*
 * Runs one of four data exchange jobs on its own thread, chosen by classId: mode 0 calls
 * loadPhotos under a wake lock, mode 1 connects and runs sendErrorLogCoroutine, mode 2 runs
 * sendPhotoCoroutine, and mode 3 connects with a ReportViewerTask. init prepares the wakeLock
 * field for the chosen mode, and run then uses it either as the lock it acquires and releases or
 * as the error handler. Every mode first marks the activity result as cancelled. The DataExchange
 * in use is kept in DE, so StopExchange, called from another thread, can stop it.
 */
package ru.pelsatro.communication

import android.app.Activity as AndroidActivity
import android.content.Context
import android.os.Environment
import android.os.PowerManager

import com.huawei.hms.push.LoggingThread

import java.util.function.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import ru.belrorex.app.ReportViewerTask
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The suppression covers PowerManager.FULL_WAKE_LOCK, a deprecated flag used in mode 0.
 */
@Suppress("DEPRECATION")
class LoadPhotoThread @JvmOverloads constructor(
    internal val drarilixContext: DrariLixContext,
    internal val Activity: IDataExchangeActivity,
    private val classId: Int = 0
) : LoggingThread(1), DataExchangeThread {
    // Holds the wake lock in mode 0 and the error callback in the other modes
    internal var wakeLock: Any? = null
    /**
     * Null until run creates the exchange, so a StopExchange call made before that does nothing.
     */
    internal var DE: DataExchange? = null

    /** Hands an error to the handler that modes 1 and 2 keep in wakeLock. */
    internal fun wakeLock(error: Throwable) = (wakeLock as Consumer<Throwable>).accept(error)

    init {
        // Modes 1 and 2 store a java Consumer and mode 3 a Kotlin function, matching the casts run
        // applies for each mode; a classId outside 0 to 3 leaves wakeLock null and makes run do
        // nothing.
        when (this.classId) {
            0 -> {
                DE = null
                wakeLock = null
            }
            1 -> wakeLock = Consumer<Throwable> { throwable ->
                Activity.AlertError(throwable.message)
                Log.logError(throwable)
            }
            2 -> wakeLock = Consumer<Throwable> { throwable ->
                Activity.AlertError(throwable.message)
                Log.logError(throwable)
            }
            3 -> {
                DE = null
                wakeLock = { throwable: Throwable ->
                    Activity.AlertError(throwable.message)
                    Log.logError(throwable)
                }
            }
        }
    }

    override fun StopExchange() {
        DE?.stop()
    }
    /**
     * Returns this object because the exchange runs on this thread itself.
     */
    override fun getThread(): Thread {
        return this
    }

    override fun run() {
        when (this.classId) {
            0 -> {
                val drarilixContext = drarilixContext
                val activity = Activity
                // Set before anything can fail, so any exit that does not reach the RESULT_OK line
                // leaves the result cancelled.
                activity.setResult(AndroidActivity.RESULT_CANCELED)
                try {
                    this.DE = DataExchange(drarilixContext, activity)
                    // Checked before the wake lock is acquired, so when no card is mounted
                    // wakeLock is still null and the safe cast in finally skips release.
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) throw MessageException(
                        drarilixContext.context,
                        R.string.msgNoSdCard
                    )
                    // Acquired without a timeout; it is held through loadPhotos and released only
                    // in finally.
                    wakeLock = (Globals.context
                        .getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                        PowerManager.FULL_WAKE_LOCK,
                        LoadPhotoThread::class.java.name
                    ).also { it.acquire() }
                    activity.AppendText(
                        Globals.context.getString(R.string.labelTableLoad) + " "
                                + Globals.context.getString(R.string.photos)
                                + "\n"
                    )

                    DE!!.loadPhotos()
                    activity.setResult(AndroidActivity.RESULT_OK)
                } catch (err: MessageException) {
                    activity.AlertError(err.message)
                    Log.logError(err)
                } catch (err: Exception) {
                    activity.AlertError(err.message)
                    Log.logError(err)
                } finally {
                    // finally runs after success and failure alike, so the completion message
                    // appears even after an error alert.
                    DE?.disconnect()
                    (wakeLock as? PowerManager.WakeLock)?.release()
                    activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
                }
            }
            1 -> {
                // Modes 1 to 3 require the activity to be a DataExchangeActivity; any other
                // IDataExchangeActivity makes this cast throw ClassCastException.
                val activity = Activity as DataExchangeActivity
                activity.setResult(AndroidActivity.RESULT_CANCELED)
                // Stored in DE before connecting so StopExchange can reach it while startConnect
                // is running.
                val dataExchange = DataExchange(drarilixContext, activity).also { DE = it }
                runCatching {
                    dataExchange.startConnect(0, Communication.DataExchangeModeEnum.StringData)
                }.onSuccess {
                    // onSuccess runs outside runCatching, so only a startConnect failure reaches
                    // the stored handler; runBlocking holds this thread until
                    // sendErrorLogCoroutine returns.
                    runBlocking(Dispatchers.IO) { sendErrorLogCoroutine(this@LoadPhotoThread) }
                }.onFailure { throwable ->
                    (wakeLock as Consumer<Throwable>).accept(throwable)
                }
            }
            2 -> {
                val activity = Activity as DataExchangeActivity
                activity.setResult(AndroidActivity.RESULT_CANCELED)
                // sendPhotoCoroutine keeps its DataExchange in DE, so StopExchange can stop mode 2.
                runBlocking(Dispatchers.IO) {
                    sendPhotoCoroutine(this@LoadPhotoThread)
                }
            }
            3 -> {
                val activity = Activity as DataExchangeActivity
                activity.setResult(AndroidActivity.RESULT_CANCELED)
                val dataExchange = DataExchange(drarilixContext, activity).also { DE = it }
                // Once connected, task 13 runs the update and its end (task 12) sets RESULT_OK.
                // Failures go to the handler stored in init.
                dataExchange.startConnect(
                    ReportViewerTask(13, this),
                    wakeLock as (Throwable) -> Unit
                )
            }
        }
    }
}
