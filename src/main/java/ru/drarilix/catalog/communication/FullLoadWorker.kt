/*
 * Runs a one-shot background full load of catalog data for the database named by the "nameDb"
 * input. doWork finds that database among the known preferences, opens it and builds a
 * DrariLixContext. It then refreshes seller info, tries to send the push token and runs the full
 * catalog load. A DataExchangeActivity bound to the worker collects messages and errors, which are
 * returned as output data under "msg" and "error". Every failure path goes through failureResult.
 */
package ru.drarilix.catalog.communication

import android.app.Activity
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.content.edit
import androidx.tracing.AppTrace
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.toMessageException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.push.PushManager
import ru.drarilix.multiversion.push.PushToken

class FullLoadWorker(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // WorkManager counts attempts from 0, so any retry fails at once and the load is tried
        // only on the first run.
        if (runAttemptCount > 0) {
            return Result.failure()
        }
        if (Globals.debugMode)
            android.util.Log.i("Log", "Full load worker started")

        return withContext(Dispatchers.IO) {
            val workerDbName: String? = inputData.getString("nameDb")
            val allDbPrefs = DatabaseParams.allDatabasePreferences
            // Matching is by each preference's toString; a null or unknown name fails with no
            // output data.
            val dbPref = allDbPrefs.find { pref -> pref.toString() == workerDbName }
                ?: return@withContext Result.failure()

            val activity = DataExchangeActivity(context, this@FullLoadWorker)
            try {
                dbPref.OpenDatabase()
                // If Database is still null after OpenDatabase, the resulting exception is caught
                // below and reported through failureResult.
                val dbParams = dbPref.Database!!

                val drarilixContext = DrariLixContext(context, dbPref, dbParams)
                updateSeller(drarilixContext)

                val tokenSent = sendPushToken(drarilixContext, activity)
                // A failed token send is only logged; the full load still runs.
                if (!tokenSent) {
                    Log.logError(MessageException("Send PUSH token failed"))
                }

                val fullLoadResult = CatalogServer.fullLoadCatalog(drarilixContext, activity)
                if (fullLoadResult.isSuccess) {
                    // Both events fire only after a successful load, before the output data is
                    // built.
                    Globals.eventFullLoadOrUpdateCompleted.emit(null)
                    Globals.eventOrderStatusesChanged.emit(null)

                    val outputData = workDataOf(
                        Pair("msg", activity.msg),
                        Pair("error", activity.error)
                    )
                    Result.success(outputData)
                } else
                    failureResult(fullLoadResult.exceptionOrNull()!!, activity)
            } catch (e: Throwable) {
                failureResult(e, activity)
            } finally {
                if (Globals.debugMode)
                    android.util.Log.i("Log", "Full load worker completed")
            }
        }
    }

    /**
     * Logs the raw throwable, then converts it to a MessageException to get user-facing text. It
     * shows that text through the activity and returns failure with an empty "msg" and the text in
     * "error".
     */
    private fun failureResult(e: Throwable, activity: DataExchangeActivity): Result {
        Log.logError(e)
        val ex = toMessageException(context, e)
        // Falls back to toString when the converted exception has no message.
        val msg = ex.message ?: ex.toString()
        activity.AlertError(msg)

        val outputData = workDataOf(Pair("msg", ""), Pair("error", msg))
        return Result.failure(outputData)
    }

    // Returns false only when the push token task could not be prepared.
    private suspend fun sendPushToken(
        context: DrariLixContext,
        activity: DataExchangeActivity
    ): Boolean {
        val phoneAndDsa = AppPreferences(false).getClientPhoneAndDsa()
        val phone = phoneAndDsa.first
        val dsa = phoneAndDsa.second
        // A missing phone or dsa means there is nothing to send, which is not a failure, so this
        // returns true.
        if (phone.isEmpty() || dsa.isEmpty())
            return true

        // Having no push token is treated the same way and also returns true.
        val pushToken = PushManager.getPushTokenAsync(context.context).getOrNull()
            ?: return true

        activity.setActivityResult(Activity.RESULT_CANCELED)
        val taskSuccess = activity.prepareTask("SendPushToken")
        if (!taskSuccess) {
            // When preparation fails, the exchange is closed here before returning false.
            activity.exchangeCompleted()
            return false
        }

        try {
            // Errors during sending are only logged, so the caller still gets true.
            sendPushToken(context, activity, pushToken)
        } catch (e: Throwable) {
            Log.logError(e)
        }
        return true
    }

    /**
     * Repeats the phone and dsa check, so a direct call with either one empty sends nothing. A
     * failed server result is logged rather than thrown.
     */
    fun sendPushToken(
        context: DrariLixContext,
        activity: IDataExchangeActivity,
        pushToken: PushToken
    ) {
        val appPref = AppPreferences(false)
        val phoneAndDsa = appPref.getClientPhoneAndDsa()
        val phone = phoneAndDsa.first
        val dsaGuid = phoneAndDsa.second
        if (phone.isEmpty() || dsaGuid.isEmpty())
            return

        val installationId = appPref.getInstallationId()

        activity.AppendText(R.string.connectingServer)

        val dbName = context.dbParams.toString()
        // Uses the worker's Android context, not the DrariLixContext passed in, and identifies the
        // database by dbParams.toString().
        val exception = CatalogServer.sendPushToken(
            this@FullLoadWorker.context,
            dbName,
            installationId,
            phone,
            dsaGuid,
            pushToken
        ).exceptionOrNull()
        if (exception != null)
            Log.logError(exception)
    }
}

/**
 * Refreshes the seller's name, description, phones and logo from the catalog server, as connecting
 * the seller wrote them; a failure is only logged and the load goes on.
 */
private fun updateSeller(context: DrariLixContext) {
    val params = context.dbParams
    Controller.loadSellerInfo(context.context, params.toString()).onSuccess { info ->
        params.Preferences.edit {
            putString("NameSeller", info.name)
            putString("Description", info.descr)
            // Phones are stored as a set, so duplicates collapse and their order is lost.
            putStringSet("Phones", info.getArrayPhones().toHashSet())
        }
        // The logo is fetched only after the seller info loads. A failed image load is silently
        // ignored, and a successful one is saved as logo.png in the photo directory.
        Controller.loadImage(info.image).onSuccess {
            Controller.saveImage(context.context, AppTrace.appendPath(params.getPhotoDirUri(context.context), "logo.png"), it)
        }
    }.onFailure { Log.logError(it) }
}
