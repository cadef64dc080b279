/*
 * Adapts the data-exchange callbacks to a WorkManager CoroutineWorker, so a background exchange
 * reports through the worker's progress data instead of a screen. Each text or error callback
 * trims its input, stores it in the shared msg or error field, then publishes progress, msg and
 * error together through updateProgress. setProgress does the same for the numeric value. The
 * password, result and completion hooks do nothing, and getActivity returns null, so there is no
 * activity to show dialogs on.
 */
package ru.drarilix.catalog.communication

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import androidx.work.CoroutineWorker
import androidx.work.workDataOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity

class DataExchangeActivity(val context: Context, val worker: CoroutineWorker): IDataExchangeActivity {

    override fun getActivity(): Activity? { return null }

    internal var msg: String = ""
    internal var error: String? = null
    private var mProgress: Float = 0.0f

    override fun setActivityResult(resultCode: Int) { }

    override fun setProgress(progress: Float?) {
        // The !! throws on a null argument, so callers must always pass a value.
        mProgress = progress!!
        updateProgress()
    }

    private fun updateProgress() {
        // Both texts are cut to 1024 characters. Each update sends the latest value of all three
        // keys, so a message change also repeats the last progress and error.
        val progress = workDataOf(Pair("progress", mProgress), Pair("msg", msg.take(1024)), Pair("error", error?.take(1024)))
        worker.setProgressAsync(progress)
    }

    override fun requestConnectionPassword(
        onPassword: androidx.core.util.Consumer<String>?,
        onCancel: Runnable?
    ) { }

    override fun AlertError(title: String, msg: String?) {
        error = msg?.trim()
        updateProgress()
    }

    override fun AppendText(resourceId: Int) {
        msg = context.getString(resourceId).trim()
        updateProgress()
    }

    override fun AlertError(msg: String?) {
        error = msg?.trim()
        updateProgress()
    }

    override fun UpdateLastLine(msg: String) {
        this.msg = msg.trim()
        updateProgress()
    }

    override fun AppendText(msg: String) {
        this.msg = msg.trim()
        updateProgress()
    }

    override fun AppendText(msg: SpannableString) {
        this.msg = msg.toString().trim()
        updateProgress()
    }

    override fun exchangeCompleted() {

    }

    override fun setResult(resultCode: Int) {

    }

    override fun finalTask(message: String?, resultMsg: String?) {
        Log.logSystemEvent(Globals.context.getString(R.string.msgLoadComplete))
    }

    override fun AlertMessage(msg: String) {
        this.msg = msg.trim()
        updateProgress()
    }

    override fun prepareTask(caption: String?): Boolean { return true }

}
