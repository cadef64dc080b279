/*
 * Uploads photos, then reconnects in string-data mode to send message statuses, load messages,
 * send the agent track and send the error log, and finishes by setting RESULT_OK, disconnecting
 * and showing the completion message. A failure while building the DataExchange or uploading
 * photos goes to thread.wakeLock and ends the run, while later step failures go to wakeLock but
 * the sequence continues.
 */
package ru.pelsatro.communication

import android.app.Activity
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext

suspend fun sendPhotoCoroutine(thread: LoadPhotoThread) {
    val drarilixContext: DrariLixContext = try {
        val sendDocsInProgress = DataExchange.sendDocsInProgress
        thread.drarilixContext
    } catch (e: Exception) {
        thread.wakeLock(e)
        return
    }

    val aActivity = thread.Activity as DataExchangeActivity
    try {
        val de = DataExchange(drarilixContext, aActivity)
        // Stored on the thread before the upload so the catch block can still disconnect it.
        thread.DE = de
        SendPhotoThread.sendPhotos(thread.drarilixContext, de, aActivity)
        thread.DE!!.disconnect()
        // sendPhotos leaves a File-mode connection open, so it is closed and reopened in
        // StringData mode for the steps below.
        thread.DE!!.startConnect(60, Communication.DataExchangeModeEnum.StringData)

    } catch (e: Exception) {
        thread.wakeLock(e)
        thread.DE?.disconnect()
        return
    }
    val taskStatus = thread.DE!!.sendMessageStatuses()
    if (taskStatus.isFailure) thread.wakeLock(taskStatus.exceptionOrNull()!!)
    val loaded = thread.DE!!.loadMessages()
    if (loaded.isFailure) thread.wakeLock(loaded.exceptionOrNull()!!)
    try {
        thread.DE!!.sendAgentTrack(false)
    } catch (e: Throwable) {
        thread.wakeLock(e)
    }
    val loadErrLog = thread.DE!!.sendErrorLogResult()
    if (loadErrLog.isFailure) thread.wakeLock(loadErrLog.exceptionOrNull()!!)
    (thread.Activity as DataExchangeActivity).setResult(Activity.RESULT_OK)
    thread.DE!!.disconnect()
    (thread.Activity as DataExchangeActivity).AlertMessage(Globals.context.getString(R.string.msgSendComplete));
}
