/*
 * Talks to a catalog server over HTTP: it downloads a seller's full catalog into the local SQLite
 * database, sends orders and registers push tokens. A full load runs through fullLoadCatalog, then
 * loadData, then fullLoad. The response is streamed into a temp file. That file is read line by
 * line through one iterator: the status line first, then the tables handed to the shared
 * tableLoader. After the load, every open transaction is ended and postLoad refreshes documents,
 * the shopping cart and the search index. Progress is reported in two ranges that meet at 0.7.
 * Orders go out through sendOrder, and parseSendOrderResponse turns the reply into a Result.
 */
package ru.drarilix.catalog.communication

import android.content.Context
import android.net.Uri

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.sequences.constrainOnce

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import ru.drarilix.catalog.Utils.Companion.executeAsync
import ru.drarilix.catalog.Utils.Companion.hostUrl
import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getClientPriceType
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.catalog.app.toMessageException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HttpError
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.push.PushToken
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

abstract class CatalogServer {

    /**
     * Returned as a failure by parseSendOrderResponse when an unsuccessful response body is
     * exactly "UPDATE_REQUIRED", so callers can tell it apart from ordinary HTTP errors.
     */
    class ErrorUpdateRequired : Error()

    companion object {
        /**
         * Table loading in loadData reports progress within 0.05 to 0.7, and the search index
         * update reports within 0.7 to 1. The 0.7 boundary matches the setProgress(0.7f) call at
         * the start of postLoad.
         */
        private val progressTables = 0.05f .. 0.7f
        private val progressPostLoad = 0.7f .. 1f
        /**
         * One loader instance serves both loadTables and loadData.
         */
        private val tableLoader: TableLoader = TextTableLoader();

        /**
         * Every request URI starts from this builder, and callers append the path segments and
         * query parameters.
         */
        private fun getCatalogServerUriBuilder(): Uri.Builder {
            if (Globals.debugMode) {
                return Uri.parse(hostUrl("https://catalog.server.example")).buildUpon()
            } else {
                return Uri.parse(hostUrl("https://catalog.server.example")).buildUpon()
            }
        }

        /** Loads the tables that follow the status line of an answer (full load or load tables). */
        fun loadTables(
            lines: Iterator<String>,
            dbParams: ru.drarilix.multiversion.database.DatabaseParams,
            db: android.database.sqlite.SQLiteDatabase,
            progress: IDataExchangeActivity?,
            progressRange: ClosedFloatingPointRange<Float>,
        ) = tableLoader.loadTables(lines, dbParams, db, progress, progressRange)

        /**
         * The whole body is written to disk before parsing starts. The database is cleared only
         * after fullLoad has succeeded and the file's first line reads OK.
         */
        suspend fun loadData(context: DrariLixContext, progress: DataExchangeActivity?): Result<Unit> {
            val clientPhoneAndDsa = AppPreferences(false).getClientPhoneAndDsa()
            val clientPhone = clientPhoneAndDsa.first
            val clientDsa = clientPhoneAndDsa.second
            // The same string is used as the sellers path segment in fullLoad and as the temp file
            // prefix. File.createTempFile throws IllegalArgumentException for a prefix shorter
            // than three characters.
            val idSeller = context.dbParams.toString()

            progress?.AppendText(R.string.connectingServer)

            var result: Result<Unit>
            val tempFile = withContext(Dispatchers.IO) {
                File.createTempFile(idSeller, ".txt", context.context.cacheDir)
            }
            // This is a fallback in case the process ends early; the explicit delete calls handle
            // the normal paths.
            tempFile.deleteOnExit()
            val resultStream = FileOutputStream(tempFile)
            // The use block closes the output stream before the file is reopened for reading
            // below, so every written byte is on disk.
            result = resultStream.use { fullLoad(context, progress, clientPhone, clientDsa, it) }
            if (result.isFailure) {
                tempFile.delete()
                return result
            }

            // runCatching turns parse and database exceptions into a failed Result, and use closes
            // the reader on both paths.
            result = BufferedReader(InputStreamReader(tempFile.inputStream(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use {
                runCatching<Unit> {

                    // constrainOnce makes a second iteration throw IllegalStateException. The
                    // status line and the tables must therefore share this single iterator.
                    val lineSequence = it.lineSequence().constrainOnce()
                    val iterator: Iterator<String> = lineSequence.iterator()
                    // An empty file, for example from a successful response with a null body, is
                    // reported as a dropped connection.
                    if (!iterator.hasNext())
                        throw MessageException(context.context.getString(R.string.connection_dropped))
                    val resultText = iterator.next()
                    // Any status other than exactly "OK" becomes the error message shown to the
                    // user.
                    if (!resultText.equals("OK"))
                        throw MessageException(resultText)

                    // The load date is reset to the epoch before the tables are cleared. postLoad
                    // sets it to now only after success, so a load that fails partway leaves
                    // Date(0).
                    context.dbParams.setLastLoadDate(Date(0))

                    val db = context.db
                    // These tables and the task preferences are emptied before tableLoader refills
                    // the database from the rest of the file.
                    db.execSQL("DELETE FROM GoodActions")
                    db.execSQL("DELETE FROM Photos")
                    db.execSQL("DELETE FROM SalesHelp")
                    db.execSQL("DELETE FROM ClientsGPS")
                    context.dbParams.setUnfoldedTasks("")
                    context.dbParams.setLastClientTask("")
                    db.execSQL("DELETE FROM ClientPrices")

                    // The iterator is already past the status line, so the loader starts at the
                    // first table.
                    tableLoader.loadTables(iterator, context.dbParams, context.db, progress, progressTables)
                }
            }

            tempFile.delete()

            return result
        }

        /**
         * Load errors are logged here and still returned to the caller; postLoad runs only when
         * the load succeeded.
         */
        suspend fun fullLoadCatalog(context: DrariLixContext, progress: DataExchangeActivity?): Result<Unit> {
            val result = loadData(context, progress)
            val exception = result.exceptionOrNull()
            if (exception != null) {
                Log.logError(exception)
            }

            // FIXME hack
            try { context.db.endTransaction() } catch (_: java.lang.Exception) { }
            // Ends every transaction still open on this connection, including nested ones, so
            // postLoad and later callers do not run inside a leftover transaction.
            while (context.db.inTransaction()) {
                context.db.endTransaction()
            }

            if (result.isFailure) {
                return result
            }

            return postLoad(context, progress)
        }

        /**
         * Calls GET catalog/sellers/{seller}/fullload with the phone, its signature and v=95. On
         * success the raw body is copied into resultStream. On failure the body text, or "" when
         * it is blank, goes into an HttpError.
         */
        private suspend fun fullLoad(context: DrariLixContext, progress: IDataExchangeActivity?, clientPhone: String, clientDsa: String, resultStream: FileOutputStream): Result<Unit> {
            val uri = getCatalogServerUriBuilder().appendPath("catalog").appendPath("sellers").appendPath(context.dbParams.toString()).appendPath("fullload").appendQueryParameter("phone", clientPhone).appendQueryParameter("signPhone", clientDsa).appendQueryParameter("v", "95").build()

            val httpRequest = Request.Builder().url(uri.toString()).build()
            val httpClient = OkHttpClient()
            val loadDataCall = httpClient.newCall(httpRequest)

            val responseResult = loadDataCall.executeAsync()
            // The return inside getOrElse exits fullLoad with the transport failure.
            val response = responseResult.getOrElse { return Result.failure(it) }
            // The response is closed on both the success path and the error path.
            response.use { it ->
                val responseBody = it.body
                return if (it.isSuccessful) {
                    progress?.AppendText(R.string.loading_data)
                    responseBody?.source()?.inputStream()?.copyTo(resultStream)
                    Result.success(Unit)
                } else {
                    val errorText = responseBody?.string()
                    return if (errorText.isNullOrBlank())
                        Result.failure(context.context.toMessageException(HttpError(context.context, it.code, "")))
                    else
                        Result.failure(context.context.toMessageException(HttpError(context.context, it.code, errorText)))
                }
            }
        }

        /**
         * Order matters here. The client is substituted in documents, and orders and vanished
         * goods are deleted, before the shopping cart is rebuilt from the database and saved.
         */
        private suspend fun postLoad(context: DrariLixContext, progress: IDataExchangeActivity?): Result<Unit> {
            progress?.setProgress(0.7f)
            context.dbParams.setLastLoadDate(Date())
            val client = context.getClient()
            (context.getDbModel() as ru.belrorex.database.DbModel).replaceDocsClient(client)
            (context.getDbModel() as ru.belrorex.database.DbModel).deleteOrdersWithReceivedDocReasons()
            (context.getDbModel() as ru.belrorex.database.DbModel).deleteDisappearedGoods()

            // The client is read again from the context for the cart reload and its price type.
            val clientForSaveShopping = context.getClient()
            val clientPriceType = context.getClientPriceType(clientForSaveShopping)
            val shoppingCart = (context.getDbModel() as ru.belrorex.database.DbModel).loadShoppingCart(clientForSaveShopping, clientPriceType)
            context.saveShoppingCart(shoppingCart)

            progress?.AppendText(context.context.getString(R.string.creating_search_index))

            // The search index update receives the 0.7 to 1 range and advances progress within it.
            SearchController(context.context).updateSearchIndexes(context, progressPostLoad, progress)

            progress?.setProgress(1f)
            return Result.success(Unit)
        }

        /**
         * A 200 body must contain at least two CRLF-separated lines. The first must be "OK" and
         * the second must have at least three tab-separated fields. Example: "OK\r\nA\tB\tC\r\n"
         * splits into ["OK","A\tB\tC",""], so onDocumentSent receives "A\tB\tC". With
         * "OK\r\nA\tB\tC\r\nOut of stock", the third line becomes the failure message.
         */
        fun parseSendOrderResponse(context: DrariLixContext, document: OrderDocument, response: Response): Result<Unit> {
            val responseBody = response.body
            val responseText = responseBody?.string()
            if (response.isSuccessful) {
                return when (response.code) {
                    200 -> {
                        // A null body is treated as empty text, which gives one element and the
                        // invalid-answer error with an empty value.
                        val strings = (responseText ?: "").split("\r\n")
                        if (strings.size < 2)
                            Result.failure(MessageException(context.context.getString(R.string.invalid_server_answer_value, "")))
                        else if (!strings[0].equals("OK"))
                            Result.failure(MessageException(context.context.getString(R.string.invalid_server_answer_value, strings[0])))
                        else {
                            if (strings[1].split("\t").size < 3)
                                Result.failure(MessageException(context.context.getString(R.string.invalid_server_answer)))
                            else if (strings.size > 2 && strings[2].isNotBlank())
                                Result.failure(MessageException(strings[2]))
                            else {
                                runCatching {
                                    document.onDocumentSent(strings[1])
                                }
                            }
                        }
                    }
                    // On 202 the document is marked for background sending and saved locally. Any
                    // other 2xx code, such as 201, is reported as an invalid answer carrying that
                    // code.
                    202 -> {
                        (document as OrderDocumentParcelable).backgroundSend = true
                        runCatching { document.Save(false) }
                    }
                    else -> Result.failure(MessageException(context.context.getString(R.string.invalid_server_answer_value, response.code.toString())))
                }
            } else {
                // A blank error body gives an HttpError with empty text. Exactly "UPDATE_REQUIRED"
                // gives ErrorUpdateRequired, and any other text is passed on inside the HttpError.
                if (responseText.isNullOrBlank())
                    return Result.failure(context.context.toMessageException(HttpError(context.context, response.code, "")))
                else if (responseText == "UPDATE_REQUIRED")
                    return Result.failure(ErrorUpdateRequired())
                else
                    return Result.failure(context.context.toMessageException(HttpError(context.context, response.code, responseText)))
            }
        }

        /**
         * Sends the token as JSON with PUT to catalog/sellers/{seller}/registerPush. It uses
         * OkHttp's blocking execute, so the calling thread waits for the response.
         */
        fun sendPushToken(context: Context, idSeller: String?, idInstallation: String,
                          phone: String, sign: String, token: PushToken): Result<Unit> {
            // The locale is sent in Locale.toString form, for example "ru_RU".
            val locale = context.resources.configuration.locale.toString()

            val uri = getCatalogServerUriBuilder().appendPath("catalog").appendPath("sellers").appendPath(idSeller).appendPath("registerPush")
                .appendQueryParameter("installationId", idInstallation)
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("signPhone", sign)
                .appendQueryParameter("version", Globals.getPackageVersionCode().toString())
                .appendQueryParameter("locale", locale)
                .build()

            val json = Json.encodeToString(PushToken.serializer(), token)
            val httpRequest = Request
                .Builder()
                .url(URL(uri.toString()))
                .method("PUT", json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            val httpClient = OkHttpClient()
            val result: Result<Response> = runCatching { httpClient.newCall(httpRequest).execute() }
            if (result.isFailure) {
                // The failure is re-typed to Result<Unit> while keeping the original exception.
                return result.map {  }
            }

            // The non-null assertion holds because the failure case returned above.
            result.getOrNull()!!.use { response: Response ->
                val result: Result<Unit> = runCatching {
                    return if (response.isSuccessful) {
                        Result.success(Unit)
                    } else {
                        // The message embeds the token's string form together with the HTTP code
                        // and reason.
                        Result.failure(MessageException("Push token $token send failed with code ${response.code}: ${response.message}"))
                    }
                }
                return result
            }
        }

        suspend fun sendOrder(context: DrariLixContext, clientPhone: String, clientDsa: String,
                              shopName: String, document: OrderDocument): Result<Unit> {
            // Координаты создания заказа не передаются
            val parcelableDocument = document as OrderDocumentParcelable
            // The coordinates are cleared on the caller's document object before it is serialized,
            // so they are not sent; the document stays changed afterwards.
            parcelableDocument.CreateLatitude = null
            parcelableDocument.CreateLongitude = null

            // The client Id is sent both as the idClient query parameter and as the first header
            // field of the body.
            val shopCode = context.getClient().Id
            val uri = getCatalogServerUriBuilder().appendPath("catalog").appendPath("sellers").appendPath(context.dbParams.toString()).appendPath("sendOrder")
                .appendQueryParameter("idClient", shopCode)
                .appendQueryParameter("phone", clientPhone)
                .appendQueryParameter("signPhone", clientDsa)
                .appendQueryParameter("v", "95")
                .appendQueryParameter("id", parcelableDocument.uniqueId.toString())
                .build()

            // The body is a header line of four tab-terminated fields (shop code, shop name,
            // phone, empty), then CRLF, then the serialized document. CRLF in free text becomes
            // U+001E and tabs become four spaces, so a name like "A\tB" is sent as "A    B" and
            // cannot break the header. A serialization error is returned as a failure.
            val body = try {
                shopCode + '\t' +
                        shopName.replace("\r\n", "\u001E").replace("\t", "    ") + '\t' +
                        clientPhone.replace("\r\n", "\u001E").replace("\t", "    ") + '\t' +
                        "".replace("\r\n", "\u001E").replace("\t", "    ") + '\t' +
                        "\r\n" + document.Serialize()
            } catch (e: Throwable) {
                return Result.failure(e)
            }
            val httpRequest = Request
                .Builder()
                .method("POST", body.toRequestBody("text/plain; charset=utf-8".toMediaType()))
                .url(uri.toString())
                .build()

            // Unlike the other calls, this client sets a 30-second read timeout.
            val httpClient = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            val responseResult = httpClient.newCall(httpRequest).executeAsync()
            val response = responseResult.getOrElse { return Result.failure(it) }
            // parseSendOrderResponse reads the body inside this block, and use then closes the
            // response.
            response.use { it ->
                return parseSendOrderResponse(context, document, response)
            }
        }
    }
}
