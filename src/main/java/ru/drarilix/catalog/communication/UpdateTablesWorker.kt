/*
 * Downloads chosen tables of one seller database from the server in the background and loads them
 * into the local database, as a WorkManager job. doWork reads the database name and table list
 * from the input data, opens that database, then runs loadTables, which calls loadData, which
 * calls loadDataFromStream, and after a successful load calls postLoad. loadData posts the table
 * list, saves the response to a temporary file and hands it on; loadDataFromStream checks the
 * status line, clears tables through prepare and imports the rest. postLoad then tidies documents
 * and goods, rebuilds the shopping cart and search indexes, and emits change events.
 */
package ru.drarilix.catalog.communication

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ru.drarilix.catalog.Utils.Companion.hostUrl
import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.client
import ru.drarilix.catalog.app.getClientPriceType
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.catalog.app.toMessageException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HttpError
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL

class UpdateTablesWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /** A database and the tables of it to load again. */
    class Params(val dbParams: DatabaseParams, val tables: Array<String>)

    companion object {

        /**
         * Loads the tables again in the background (a push tells that they changed): the unique
         * work UpdateTables_<db>, as Controller.startUpdateTables enqueues it.
         */
        fun doWork(params: Params) {
            // The database is passed by its toString() form, the same form doWork matches against
            // DatabaseParams.allDatabasePreferences.
            ru.drarilix.catalog.app.Controller.startUpdateTables(params.dbParams.toString(), params.tables)
        }

        /**
         * Clears only the listed tables among these, but always resets unfoldedTasks and
         * lastClientTask. It is called after the status line of the response is checked and
         * before the tables load.
         */
        fun prepare(context: DrariLixContext, tables: Array<String>) { with(context) {
            // Each DELETE runs only on an exact, case-sensitive name match in tables, so "photos"
            // clears nothing.
            if (tables.contains("GoodActions"))
                db.execSQL("DELETE FROM GoodActions")
            if (tables.contains("Photos"))
                db.execSQL("DELETE FROM Photos")
            if (tables.contains("SalesHelp"))
                db.execSQL("DELETE FROM SalesHelp")
            if (tables.contains("ClientsGPS"))
                db.execSQL("DELETE FROM ClientsGPS")
            dbParams.let { it.setUnfoldedTasks(""); it.setLastClientTask("") }
            if (tables.contains("ClientPrices"))
                db.execSQL("DELETE FROM ClientPrices")
        }  }
    }

    /**
     * A run after the first attempt fails at once without loading anything.
     */
    override suspend fun doWork(): Result { if (runAttemptCount > 0)
        return Result.failure()

        if (Globals.debugMode)
            android.util.Log.i("Log", "Update tables worker started")

        return withContext(Dispatchers.IO) {
            val dbName = inputData.getString("nameDb")
            val tables = inputData.getStringArray("tables")!!

            val dbList = DatabaseParams.allDatabasePreferences
            // An unknown or missing name gives a failure with no output data.
            val dbParams = dbList.find { it.toString() == dbName }
                ?: return@withContext Result.failure()

            try {
                dbParams.OpenDatabase()
                val context = DrariLixContext(context, dbParams, dbParams.Database!!)

                // False means the download or import failed; postLoad is then skipped.
                if (!loadTables(context, tables))
                    return@withContext Result.failure()

                val res = postLoad(context, tables)
                if (res.isSuccess)
                    Result.success()
                else {
                    // This is the failure branch, so the exception is present; its readable
                    // message is returned under the "error" key.
                    val e = res.exceptionOrNull()!!
                    Log.logError(e)
                    val er = this@UpdateTablesWorker.context.toMessageException(e).message ?: e.toString()
                    Result.failure(workDataOf("error" to er))
                }

            } catch (e: Throwable) {
                Log.logError(e)
                val er = context.toMessageException(e).message ?: e.toString()
                // Exceptions from opening the database or from postLoad land here and are reported
                // under "error" with an empty "msg".
                Result.failure(workDataOf("msg" to "", "error" to er))
            } finally {
                if (Globals.debugMode)
                    android.util.Log.i("Log", "Update tables worker completed")
            }
        }
    }

    /**
     * Serialized as the JSON request body, e.g. {"tables":["Goods","Prices"]}.
     */
    @Serializable
    data class LoadTablesBody (
        val tables: Array<String>
    )

    /**
     * Runs loadData and, whatever the outcome, closes any transaction the import left open, so the
     * database is not left inside one.
     */
    private fun loadTables(context: DrariLixContext, tables: Array<String>): Boolean {
        val db = context.db
        try {
            return loadData(context, tables)
        } catch (e: Throwable) {
            Log.logError(e)
        } finally {
            // Fails when no transaction is open
            try { db.endTransaction() } catch (e: Exception) { }
            // Transactions can be nested; each endTransaction call closes one level, so the loop
            // repeats until none is left.
            while (db.inTransaction())
                db.endTransaction()
        }
        return true
    }

    private fun loadData(context: DrariLixContext, tables : Array<String>): Boolean { with (context) {
        // The client's phone and its signature are sent as query parameters of the request.
        val (phone, sign) = AppPreferences(false).getClientPhoneAndDsa()

        val uri =
            (if (Globals.debugMode)
                Uri.parse(hostUrl("https://catalog.server.example")).buildUpon()
            else
                Uri.parse(hostUrl("https://catalog.server.example")).buildUpon())
                    .appendPath("catalog").appendPath("sellers").appendPath(dbParams.toString())
                    .appendPath("loadTables").appendQueryParameter("phone", phone).appendQueryParameter("signPhone", sign)
        .build()

        val requestBody = Json.encodeToString(LoadTablesBody.serializer(), LoadTablesBody(tables))
                .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(URL(uri.toString()))
            .method("POST", requestBody).build()

        val client = OkHttpClient()
        try { client.newCall(request).execute().use { response ->

            if (!response.isSuccessful)
                // A non-2xx status throws HttpError. The catch below logs it, and the method then
                // returns false.
                throw HttpError(this@UpdateTablesWorker.context, response.code, response.message)

            val body =
                response.body ?: return false

            // The whole body is written to a temporary file in cacheDir, named after the database,
            // and the import reads from that file.
            val file = File.createTempFile(dbParams.toString(), ".txt", context.context.cacheDir)
            file.deleteOnExit()
            FileOutputStream(file).use { body.source().inputStream().copyTo(it) }
            // The stream is closed inside loadDataFromStream by the use on its reader.
            loadDataFromStream(context, FileInputStream(file), tables)
            file.delete()
            return true
        }} catch (e: Throwable) { Log.logError(e) }

        return false
    }}

    private fun loadDataFromStream(context: DrariLixContext, inpStream: FileInputStream, tables : Array<String>) {
        inpStream.bufferedReader().use { rdr ->

            val iter = rdr.lineSequence().constrainOnce().iterator()

            // An empty response is reported as a dropped connection.
            if (!iter.hasNext())
                throw MessageException(this.context.getString(R.string.connection_dropped))
            val res = iter.next()
            // The first line must be exactly "OK". Any other text is thrown as the error message
            // before prepare runs, so no table is cleared.
            if (res != "OK")
                throw MessageException(res)

            prepare(context, tables)

            // Every line after the status line is handed to CatalogServer.loadTables for the
            // import.
            CatalogServer.loadTables(iter, context.dbParams, context.db, null, 0f..1f)
        }
    }

    /**
     * Always returns success when it finishes. An exception thrown inside propagates to doWork's
     * catch.
     */
    private suspend fun postLoad(context: DrariLixContext, tables : Array<String>): kotlin.Result<Unit> { with (context) {
        (dbModel as ru.belrorex.database.DbModel).replaceDocsClient(context.client)
        (dbModel as ru.belrorex.database.DbModel).deleteOrdersWithReceivedDocReasons()
        (dbModel as ru.belrorex.database.DbModel).deleteDisappearedGoods()

        // The shopping cart is rebuilt for the current client at that client's price type and
        // saved back.
        val curClient = context.client
        val clientPriceType = context.getClientPriceType(curClient)
        context.saveShoppingCart(
            (dbModel as ru.belrorex.database.DbModel).loadShoppingCart(curClient, clientPriceType)
        )
        with(SearchController(context.context)) {
            updateSearchIndexes(context, 0f..1f, null)
        }

        // The full-load event fires when tables includes any of Goods, Units or Prices. For
        // example, ["Photos","Prices"] emits it, but not the order-status event below.
        if (tables.toHashSet().let { ts -> ts.intersect(listOf("Goods", "Units", "Prices").toHashSet()).isNotEmpty() })
            Globals.eventFullLoadOrUpdateCompleted.emit(null)
        // The order-status event fires only when OrderStatuses was among the loaded tables.
        if (tables.toHashSet().let { ts -> ts.intersect(listOf("OrderStatuses").toHashSet()).isNotEmpty() })
            Globals.eventOrderStatusesChanged.emit(null)

        return kotlin.Result.success(Unit)
    }}
}
