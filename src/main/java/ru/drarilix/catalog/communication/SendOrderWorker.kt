/*
 * Sends one stored sale order to the catalog server as a background WorkManager job. The input
 * data names a database (matched by toString() against DatabaseParams.allDatabasePreferences), a
 * delivery address and an order id. The worker opens that database on the IO dispatcher, loads the
 * order and sends it with the client phone and dsa from AppPreferences. Send errors and thrown
 * exceptions are logged, published through setProgress under "msg" and "error", and answered with
 * a retry. An empty order fails for good.
 */
package ru.drarilix.catalog.communication

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.toMessageException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.saleorder.OrderDocument

class SendOrderWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        val dbName: String = inputData.getString("nameDb")!!
        // If no known database matches, the work fails at once, without retry and without emitting
        // the status event.
        val params: DatabaseParams = DatabaseParams.allDatabasePreferences.firstOrNull { it.toString() == dbName } ?: return Result.failure()
        // The "nameDb" and "address" keys are asserted non-null, so a missing key throws here,
        // outside the try block below.
        val address: String = inputData.getString("address")!!
        // A missing "idOrder" key falls back to 0.
        val idOrder = inputData.getInt("idOrder", 0)

        if (Globals.debugMode) {
            android.util.Log.i("Log", "Sending order $idOrder")
        }

        val r = withContext(Dispatchers.IO) {
            @Suppress("TooGenericExceptionCaught")
            try {
                params.OpenDatabase()
                val drariLixContext = DrariLixContext(context, params, params.Database!!)
                val d = OrderDocument.Load(drariLixContext, idOrder)
                if (d.Table.isNotEmpty()) {
                    val (phone, dsa) = AppPreferences(false).getClientPhoneAndDsa()
                    // A blank phone throws into the catch below, so the work is retried rather
                    // than failed.
                    if (phone.isBlank()) {
                        throw MessageException(context.getString(R.string.no_phone_error))
                    }
                    val r = CatalogServer.sendOrder(drariLixContext, phone, dsa, address, d)
                    if (r.isSuccess) {
                        Result.success()
                    } else {
                        Log.logError(r.exceptionOrNull()!!)
                        val errorMsg = ""
                        setProgress(workDataOf(
                            "msg" to errorMsg,
                            "error" to r.exceptionOrNull().toString()
                        ))
                        Result.retry()
                    }
                } else {
                    Log.logError(MessageException("Sending empty order"))
                    val errorMsg = "Sending empty order"
                    // An order with no rows is a final failure whose error goes into the output
                    // data.
                    Result.failure(workDataOf(
                        "msg" to "",
                        "error" to errorMsg
                    ))
                }
            } catch (ex: Throwable) {
                Log.logError(ex)
                // Any throwable, including database errors, becomes a MessageException so that a
                // readable text can be published.
                val messageException = ex.toMessageException(context)
                val errorMsg = messageException.message ?: messageException.toString()
                setProgress(workDataOf(
                    "msg" to "",
                    "error" to errorMsg
                ))
                Result.retry()
            } finally {
                // This runs after every attempt that reached the try, whatever its result, so
                // listeners hear that order statuses may have changed.
                Globals.eventOrderStatusesChanged.emit(null)
                if (Globals.debugMode) {
                    android.util.Log.i("Log", "Sending order $idOrder completed")
                }
            }
        }
        return r
    }
}
