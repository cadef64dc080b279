/*
 * Sends the error log over the connection already stored in thread.DE, which must be set
 * beforehand, sets RESULT_OK only on success and passes any failure to thread.wakeLock.
 */
package ru.pelsatro.communication

import android.app.Activity
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals

suspend fun sendErrorLogCoroutine(thread: LoadPhotoThread) {
  val DE = thread.DE!!
  val loadErrLog = DE.sendErrorLogResult()
  if (loadErrLog.isSuccess) {
    (thread.Activity as DataExchangeActivity).setResult(Activity.RESULT_OK)
  }
  if (loadErrLog.isFailure) {
    thread.wakeLock(loadErrLog.exceptionOrNull()!!)
  }
  // Runs on both outcomes, so the connection closes even after a failed send.
  thread.DE!!.disconnect()
  (thread.Activity as DataExchangeActivity).AlertMessage(
    Globals.context.getString(R.string.msgSendComplete)
  )
}
