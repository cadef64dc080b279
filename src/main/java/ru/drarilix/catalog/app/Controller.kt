/*
 * Holds the app's shared state types and the operations the screens call to act on the catalog.
 * MainState tracks the open database, the last load date and an update counter. ShoppingCart is an
 * immutable snapshot of the stored cart items. The companion's functions switch the database,
 * change cart counts and send orders, each returning a new state or cart rather than changing one
 * in place. Background loads are queued with WorkManager under names built from the database
 * params, and the status and delete functions later look the work up by those same names.
 */
package ru.drarilix.catalog.app

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Base64
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.flow.first as firstOf
import androidx.work.workDataOf
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.Result.Companion.failure
import kotlin.Result.Companion.success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.drarilix.catalog.Utils.Companion.hostUrl
import ru.drarilix.catalog.communication.CatalogServer
import ru.drarilix.catalog.communication.FullLoadWorker
import ru.drarilix.catalog.communication.PhotosLoadWorker
import ru.drarilix.catalog.communication.UpdateTablesWorker
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HttpError
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.OrderStatus
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.documents.saleorder.OrderDocument

/** Id of a good, as the cart counts it. */
typealias GoodId = String

class Controller {
    // main state of the app
    @Parcelize
    data class MainState(
        val dbParams: DatabaseParams?,
        val dateLastLoad: Date,
        val counterUpdate: Int
    ) : Parcelable {

        /**
         * Two states are equal only when all three fields match, so raising counterUpdate alone
         * makes a state differ from the one it replaces.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as MainState
            if (dbParams != other.dbParams) return false
            if (dateLastLoad != other.dateLastLoad) return false
            return counterUpdate == other.counterUpdate
        }

        /**
         * Combines the same three fields as equals with the usual 31 multiplier, and a null
         * dbParams counts as 0, so equal states always hash alike.
         */
        override fun hashCode(): Int {
            var result = dbParams?.hashCode() ?: 0
            result = 31 * result + dateLastLoad.hashCode()
            result = 31 * result + counterUpdate
            return result
        }

        /**
         * Strictly later: a dateLastLoad equal to dt gives false.
         */
        fun hasDateMoreThan(dt: Date): Boolean {
            return dateLastLoad > dt
        }
    }

    /**
     * Built from stored items and never changed afterwards; every edit produces a new cart.
     */
    class ShoppingCart(items: Array<DbModel.ShoppingCartItem>) {
        /**
         * Items with a count of zero or less are dropped here, so they never reach counts, equals
         * or the order text.
         */
        val items = items.filter { it.count > 0 }.toTypedArray()
        /**
         * The key is the manufacturer and the good id joined by a colon, e.g. manufacturer "M" and
         * id 7 give "M:7"; if two items share a key, the later one wins.
         */
        val counts = this.items.associate { Pair(it.manufacturer + ":" + it.good.Id, it.count) }
        /**
         * Computed once from the item text without the random id, so the hash agrees with equals
         * and doesn't change over the cart's life.
         */
        private val hashCode = createString("").hashCode()
        /**
         * Holds a new random UUID on each construction, followed by the item lines, so two carts
         * with the same items get different values here.
         */
        val orderGuid = createString(UUID.randomUUID().toString())

        /**
         * Returns 0 for a good and manufacturer pair the cart doesn't hold.
         */
        fun count(goodId: GoodId, manufacturer: String): Int {
            val count = counts[manufacturer + ":" + goodId]
            // The stored count is converted with toInt, which truncates, so 2.7 gives 2.
            return count?.toInt() ?: 0
        }

        /**
         * Sorting by id and manufacturer makes the text independent of item order. Each item
         * becomes one line, and the lines are joined by newlines after the prefix and a newline,
         * so an empty prefix still leaves a leading newline.
         */
        private fun createString(orderGuid: String): String {
            val list = items.sortedBy { it.good.Id.toString() + ":" + it.manufacturer }.map {
                "${it.manufacturer}:${it.good.Id},u=${it.unit.Id},c=${it.count},bp=${it.basepriceNoDiscount},dis=${it.basepriceWithDiscount}%"
            }
            return list.joinToString("\n", orderGuid + "\n")
        }

        /**
         * Two carts are equal when their item texts match, whatever order the items came in and
         * whatever their orderGuid values are.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ShoppingCart
            val str1 = createString("")
            val str2 = other.createString("")
            return str1 == str2
        }

        override fun hashCode(): Int {
            return hashCode
        }
    }

    /** The seller's page as the catalog site describes it. */
    @Serializable
    data class ShortSellerInfoPage(
        val document: String,
        val info: String,
        val links: String,
        val logo: String,
        val manufacturer: String,
        val meta: String,
        val title: String,
        val urlId: String,
    )

    companion object {
        /**
         * Extra keys in the seller JSON are skipped instead of making decoding fail.
         */
        private val parserJson = Json { ignoreUnknownKeys = true }
        /**
         * Lets maps with non-primitive keys be encoded, which kotlinx.serialization writes as
         * arrays of keys and values.
         */
        val parserJsonKeys = Json { allowStructuredMapKeys = true }

        /**
         * Serializable holder for the seller id.
         */
        @Serializable
        class QrSettings(
            val idSeller: String,
        )

        /**
         * With neverEqualPolicy, each value provided counts as a change even if it equals the
         * previous one. Without a provider, readers get a mutable state that holds an empty cart.
         */
        val LocalShoppingCart = compositionLocalOf(neverEqualPolicy()) { androidx.compose.runtime.mutableStateOf(ShoppingCart(emptyArray())) }

        /**
         * Sends the cart order stored in the database; the cart passed in is not read. The order's
         * comment is saved before the send so that the sent document carries it.
         */
        suspend fun sendOrder(
            contextDrariLix: DrariLixContext,
            stateMain: MainState,
            shoppingCart: ShoppingCart,
            comment: String,
            address: String,
        ): Result<Pair<MainState, ShoppingCart>> = withContext(Dispatchers.IO) {
            val context = contextDrariLix.context
            // Sending needs the client phone from preferences; the second value goes to the server
            // together with it.
            val (phone, dsa) = AppPreferences(false).getClientPhoneAndDsa()
            if (phone.isBlank()) {
                return@withContext Result.failure(MessageException(context.getString(R.string.no_phone_error)))
            }
            val dbModel = contextDrariLix.dbModel as ru.belrorex.database.DbModel
            val document = dbModel.loadShoppingCartOrder()
                ?: return@withContext Result.failure(MessageException(context.getString(R.string.empty_cart_error)))
            document.Comment = comment
            runCatching { document.Save(false) }.onFailure { return@withContext Result.failure(it) }

            var result = CatalogServer.sendOrder(contextDrariLix, phone, dsa, address, document)
            // When the server asks for an update, a full catalog load runs in place of the send.
            // The call then fails with the load's error, or with the changed-prices message if the
            // load succeeded.
            if (result.exceptionOrNull() is CatalogServer.ErrorUpdateRequired) {
                // the catalog is outdated: reload it and report changed prices, the order stays unsent
                val loadResult = CatalogServer.fullLoadCatalog(contextDrariLix, null)
                result = Result.failure(
                    loadResult.exceptionOrNull() ?: MessageException(context.getString(R.string.prices_changed))
                )
            }
            // Each failure, whether from the send or from the reload, is turned into a user-facing
            // message before it is returned.
            result.exceptionOrNull()?.let {
                return@withContext Result.failure(toMessageException(context, it))
            }

            // the order is sent: clear the shopping cart
            saveShoppingCart(contextDrariLix, emptyArray())
            Result.success(Pair(stateMain, ShoppingCart(emptyArray())))
        }

        /**
         * Records the chosen database name first, even when the name turns out to be blank or
         * unknown. commit writes synchronously, so the name is stored before the function returns.
         */
        fun setDatabase(
            context: Context,
            nameDb: String,
            stateMain: MainState,
        ): Pair<MainState, ShoppingCart> {
            val editor = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            editor.putString("CurrentDatabaseName", nameDb)
            editor.commit()

            // A blank name closes the selection: no params, load date reset to the epoch, an empty
            // cart, and the counter raised so that observers see a change.
            if (nameDb.isBlank()) {
                return Pair(MainState(null, Date(0L), stateMain.counterUpdate + 1), ShoppingCart(emptyArray()))
            }

            val dbParams = DatabaseParams.allDatabasePreferences.find {it.toString() == nameDb }

            // An unknown name keeps the old state unchanged but returns an empty cart.
            if (dbParams == null) {
                return Pair(stateMain, ShoppingCart(emptyArray()))
            }

            // The database must be open and set as current before the context is built, because
            // the cart below is read through that context.
            dbParams.OpenDatabase()
            Globals.CurrentDatabase = dbParams
            val initContext = DrariLixContext(context, dbParams, dbParams.Database)

            val client = getClient(initContext)
            val clientPriceType = getClientPriceType(initContext, client)
            val shoppingCart = (initContext.dbModel as DbModel).loadShoppingCart(client, clientPriceType)

            // Only the params and the counter change; the last load date from the previous state
            // is kept.
            return Pair(
                stateMain.copy(
                    dbParams = dbParams,
                    counterUpdate = stateMain.counterUpdate + 1,
                    dateLastLoad = stateMain.dateLastLoad,
                        ),
                ShoppingCart(shoppingCart),
            )
        }

        /**
         * Uses the cart stored in the database rather than the cart passed in, and returns a new
         * cart only if saving succeeds.
         */
        fun setShoppingCartCount(
            contextDrariLix: DrariLixContext,
            shoppingCart: ShoppingCart,
            good: Good,
            manufacturer: String,
            unit: GoodUnit,
            count: Double
        ): Result<ShoppingCart> {
            // A count of zero or less returns the given cart as is and changes nothing in storage.
            if (count <= 0) {
                return Result.success(shoppingCart)
            }

            val client = getClient(contextDrariLix)
            val clientPriceType = getClientPriceType(contextDrariLix, client)
            val dbModel = contextDrariLix.dbModel as DbModel
            val items = dbModel.loadShoppingCart(client, clientPriceType)

            // An item is matched by good alone, so an existing line for that good is updated even
            // when the manufacturer differs.
            val i = items.indexOfFirst {
                it.good == good
            }
            val newItems: Array<DbModel.ShoppingCartItem>
            if (i < 0) {
                // New lines get their prices from the client's price lookup; the second value of
                // the pair is passed before the first.
                val basePrices = getGoodBasePrices(contextDrariLix, client, good)
                newItems = items + DbModel.ShoppingCartItem(good, manufacturer, unit, count, basePrices.second, basePrices.first)
            } else {
                val oldItem = items[i]
                // Only the unit and count are replaced; the manufacturer and the prices stay as
                // they were first stored.
                val newItem = oldItem.copy(
                    unit = unit,
                    count = count
                )
                newItems = items.toMutableList().apply {
                    set(i, newItem)
                }.toTypedArray()
            }

            // A failed save passes through as the failure; otherwise the result is a cart built
            // from the saved items.
            return saveShoppingCart(contextDrariLix, newItems).map {
                ShoppingCart(newItems)
            }
        }

        /**
         * Builds the unique work name that getSendingOrderStatus and deleteOrder also use to find
         * the send job.
         */
        fun getUniqueWorkNameSendOrder(params: DatabaseParams?, docReason: DocReason): String {
            // Skips the 19-character prefix "DrariLixInternalId_", so "DrariLixInternalId_42"
            // gives 42 and the name "SendOrder_<params>_42". A tail that isn't a number gives
            // null, which appears in the name as "null".
            val orderId = docReason.Id.substring(19).toIntOrNull()
            return "SendOrder_${params}_$orderId"
        }

        /**
         * Asks the catalog server to start phone confirmation and reports only success or a
         * user-facing error.
         */
        fun startConfirmPhone(context: Context, phone: String): Result<Unit> {
            // Encoded for the query, so "+7..." is sent as "%2B7...".
            val urlEncodedPhone = Uri.encode(phone)
            val url: URL =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 on, a hash of the app's identity is added. It is SHA-256 over
                    // the package name, a space and the first signing certificate as a character
                    // string.
                    val packageName = context.packageName
                    val signingInfo = context.packageManager.getPackageInfo(
                        context.packageName, PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo

                    val signatures = signingInfo?.let{
                        if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory
                    }

                    val signature = (signatures ?: emptyArray()).first().toCharsString()

                    val digest = MessageDigest.getInstance("SHA-256")
                    digest.update((packageName + " " + signature).toByteArray(StandardCharsets.UTF_8))
                    // Only the first 9 digest bytes are kept. 9 bytes are 72 bits, which encode to
                    // 12 Base64 characters without padding, and the first 11 of those form the
                    // hash.
                    val h = Base64.encodeToString(Arrays.copyOfRange(digest.digest(), 0, 9), Base64.NO_PADDING or Base64.NO_WRAP)
                    android.util.Log.d("hash", String.format("pkg: %s -- hash: %s", packageName, h.substring(0, 11)))
                    val hash = Uri.encode(h.substring(0, 11))
                    URL(hostUrl("https://catalog.shop.example/catalog/startConfirmPhone?phone=$urlEncodedPhone&hash=$hash"))
                }
                else {
                    URL(hostUrl("https://catalog.shop.example/catalog/startConfirmPhone?phone=$urlEncodedPhone"))
                }
            // A 30-second read timeout bounds how long the request waits for the server's reply.
            val client = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(url)
                .build()

            // Any failure to reach the server becomes the generic connect error.
            val response =
                runCatching {
                    client.newCall(request).execute()
                }.getOrElse {
                    return failure(MessageException(context.getString(R.string.connect_error)))
                }

            val code = response.code
            return runCatching {
                // Any status below 400 counts as success. Otherwise the body text is wrapped into
                // an HttpError and converted to a message; if reading the body throws, the result
                // falls back to the connect error.
                return if (code < 400) {
                    response.close()
                    success(Unit)
                } else {
                    val responseMessage = response.body?.string() ?: ""
                    failure(toMessageException(context, HttpError(context, code, responseMessage)))
                }
            }.getOrElse {
                failure(MessageException(context.getString(R.string.connect_error)))
            }
        }

        /**
         * Fetches a seller's description by id and decodes the JSON into ShortSellerInfo.
         */
        fun loadSellerInfo(context: Context, id: String): Result<ShortSellerInfo> {
            val url = URL(hostUrl("https://catalog.shop.example/catalog/sellers/$id"))

            // Nullable and declared outside runCatching so that the connection can be closed after
            // success and failure alike.
            var connection: HttpURLConnection? = null
            return runCatching {
                connection = (url.openConnection() as HttpURLConnection)
                val responseCode = connection!!.responseCode
                // Statuses below 300 are read from the input stream. Other statuses are read from
                // the error stream and reported with their code.
                if (responseCode < 300) {
                    val inputStream = connection!!.inputStream
                    val content = BufferedReader(InputStreamReader(inputStream)).readText()
                    val result = parserJson.decodeFromString(ShortSellerInfo.serializer(), content)
                    success(result)
                } else {
                    val errorStream = connection!!.errorStream
                    val responseMessage = BufferedReader(InputStreamReader(errorStream)).readText()
                    failure<ShortSellerInfo>(toMessageException(context, HttpError(context, connection!!.responseCode, responseMessage)))
                }
            }.getOrElse {
                // Any exception, including connection and JSON decoding errors, is converted to a
                // message.
                failure<ShortSellerInfo>(toMessageException(context, it))
            }.also {
                // Runs on every path, because getOrElse always produces a result before this
                // point.
                connection?.disconnect()
            }
        }

        /**
         * Decodes only inline data URLs. The image bytes are the Base64 text after ";base64,";
         * nothing is fetched over the network.
         */
        fun loadImage(url: String): Result<Bitmap> {
            if (url.isEmpty()) {
                return failure(Exception("Empty url"))
            }
            if (!url.startsWith("data:")) {
                return failure(Exception("Must be data url"))
            }

            val index = url.indexOf(";base64,")
            if (index < 0) {
                return failure(Exception("Must be data url"))
            }
            return runCatching {
                val base64image = url.substring(index + ";base64,".length)
                // Invalid Base64 throws here, and the surrounding runCatching turns that into a
                // failure.
                val bytes = Base64.decode(base64image, Base64.DEFAULT)
                val bmp = bytes.inputStream().let { BitmapFactory.decodeStream(it) }
                // BitmapFactory returns null for bytes it can't decode, which becomes a failure
                // instead of a null bitmap.
                return if (bmp == null)
                    failure(Exception("Can't decode image"))
                else
                    success(bmp)
            }
        }

        /**
         * Writes the bitmap as PNG to the given uri; any error, including a null output stream, is
         * logged and not thrown.
         */
        fun saveImage(context: Context, uri: Uri, bitmap: Bitmap) {
            runCatching {
                context.contentResolver.openOutputStream(uri)!!.use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            }.onFailure {
                Log.logError(it)
            }
        }

        /**
         * Reads the current list of the order's send work once. The last entry decides the status,
         * and the same three-argument status is built in each branch.
         */
        suspend fun getSendingOrderStatus(context: DrariLixContext, reason: DocReason): OrderStatus {
            val workManager = WorkManager.getInstance(Globals.contextApp)
            val workInfos = workManager.getWorkInfosForUniqueWorkFlow(getUniqueWorkNameSendOrder(context.dbParams, reason)).firstOf()
            val lastState = workInfos.lastOrNull()?.state

            // Succeeded means the order is processing. Failed carries the worker's "error" output.
            // Any other case, including no work at all or work that is queued, running or
            // cancelled, reports the order as sending.
            return when (lastState) {
                WorkInfo.State.SUCCEEDED -> OrderStatus(
                    context.dbParams,
                    context.db,
                    "",
                    context.context.getString(R.string.order_is_processing),
                    reason.Id,
                    "",
                    "",
                    reason.internalProps.date,
                    -1,
                    false,
                )
                WorkInfo.State.FAILED -> {
                    val errMsg = workInfos.last { it.state == WorkInfo.State.FAILED }.outputData.getString("error") ?: ""
                    OrderStatus(
                        context.dbParams,
                        context.db,
                        "",
                        context.context.getString(R.string.order_is_failed),
                        reason.Id,
                        errMsg,
                        "",
                        reason.internalProps.date,
                        -1,
                        false,
                    )
                }
                else -> OrderStatus(
                    context.dbParams,
                    context.db,
                    "",
                    context.context.getString(R.string.order_is_sending),
                    reason.Id,
                    "",
                    "",
                    reason.internalProps.date,
                    -1,
                    false,
                )
            }
        }

        /**
         * Only orders whose id has the internal prefix can be deleted here; any other id returns
         * false at once.
         */
        suspend fun deleteOrder(context: DrariLixContext, reason: DocReason): Boolean {
            if (reason.Id.startsWith("DrariLixInternalId_")) {
                val workManager = WorkManager.getInstance(Globals.contextApp)
                val workInfos = workManager.getWorkInfosForUniqueWorkFlow(getUniqueWorkNameSendOrder(context.dbParams, reason)).firstOf()
                // Polls once a second until the last send work stops running, so the job isn't
                // cancelled midway.
                var lastState = workInfos.lastOrNull()
                // wait until the sending work is no longer running
                while (lastState?.state == WorkInfo.State.RUNNING) {
                    delay(1000L)
                    lastState = workManager.getWorkInfosForUniqueWorkFlow(getUniqueWorkNameSendOrder(context.dbParams, reason)).firstOf().lastOrNull()
                }

                // The unique work is cancelled only if some work under that name exists.
                if (lastState != null) {
                    workManager.cancelUniqueWork(getUniqueWorkNameSendOrder(context.dbParams, reason))
                }
                // Same 19-character prefix as in getUniqueWorkNameSendOrder. A numeric tail loads
                // and deletes the document, and a failed delete is logged and returns false.
                val orderId = reason.Id.substring(19).toIntOrNull()
                if (orderId != null) {
                    val order = OrderDocument.Load(context, orderId)
                    return runCatching {
                        order.Delete(false)
                        true
                    }.onFailure {
                        Log.logError(it)
                    }
                        .getOrElse { false }
                }
                // A tail that isn't a number deletes no document but still returns true.
                return true
            }
            return false
        }

        /**
         * Moves the blocking send onto the IO dispatcher.
         */
        suspend fun sendOrder(phone: String, phoneShop: String, state: MainState, shoppingCart: ShoppingCart, contextDrariLix: DrariLixContext) =
            withContext(Dispatchers.IO) {
                sendOrderBlock(phone, phoneShop, state, shoppingCart, contextDrariLix)
            }

        /**
         * The blocking send that sendOrder runs on the IO dispatcher: the stored cart order goes to
         * the seller (phoneShop in the shop field) with the client's phone and signature; on success
         * the state comes back with an empty cart.
         */
        private fun sendOrderBlock(phone: String, phoneShop: String, state: MainState, shoppingCart: ShoppingCart,
                                   contextDrariLix: DrariLixContext): Result<Pair<MainState, ShoppingCart>> = runBlocking {
            val document = (contextDrariLix.dbModel as ru.belrorex.database.DbModel).loadShoppingCartOrder()
                ?: return@runBlocking Result.failure(MessageException(contextDrariLix.context.getString(R.string.empty_cart_error)))
            // Only the signature part comes from preferences; the phone is the one the caller
            // gave.
            val dsa = AppPreferences(false).getClientPhoneAndDsa().second
            CatalogServer.sendOrder(contextDrariLix, phone, dsa, phoneShop, document).map {
                saveShoppingCart(contextDrariLix, emptyArray())
                Pair(state, ShoppingCart(emptyArray()))
            }
        }

        /**
         * Queues a full load for the named database, followed by the photo load; an unknown name
         * queues nothing.
         */
        fun startUpdateDatabase(nameDb: String) {
            val allDatabases = DatabaseParams.allDatabasePreferences
            val dbParams = allDatabases.find { nameDb == it.toString() } ?: return

            val workData = workDataOf("nameDb" to dbParams.toString())
            val workRequest = OneTimeWorkRequestBuilder<FullLoadWorker>().setInputData(workData).build()

            // KEEP ignores this request while a chain with the same name is still pending or
            // running. The photo worker gets the same input and runs only after the full load
            // succeeds.
            WorkManager.getInstance(Globals.contextApp).beginUniqueWork(
                "FullLoad_${dbParams}",
                ExistingWorkPolicy.KEEP,
                workRequest,
            ).then(OneTimeWorkRequestBuilder<PhotosLoadWorker>().setInputData(workData).build()).enqueue()
        }

        /**
         * Queues a reload of only the listed tables for the named database.
         */
        fun startUpdateTables(nameDb: String, tables: Array<String>) {
            val allDatabases = DatabaseParams.allDatabasePreferences
            val dbParams = allDatabases.find { nameDb == it.toString() } ?: return

            val workData = workDataOf("nameDb" to dbParams.toString(), "tables" to tables)
            val workRequest =
                OneTimeWorkRequestBuilder<UpdateTablesWorker>().setInputData(workData).build()

            // APPEND_OR_REPLACE queues this after any existing work with the same name. If that
            // work has failed or been cancelled, the new work replaces it instead.
            WorkManager.getInstance(Globals.contextApp).beginUniqueWork(
                "UpdateTables_${dbParams}",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                workRequest,
            ).enqueue()
        }

        /**
         * Starts one full load chain for each known database; KEEP stops a duplicate chain for a
         * database already loading.
         */
        fun updateAllDatabases() {
            val allDatabases = DatabaseParams.allDatabasePreferences
            for (dbParams in allDatabases) {
                startUpdateDatabase(dbParams.toString())
            }
        }

        /**
         * Picks the one work entry that best describes a database's load and turns it into a
         * progress value.
         */
        fun getFullLoadState(workInfos: List<WorkInfo>): FullLoadState {

            // Running ranks ahead of failed, then succeeded, then all other states.
            fun WorkInfo.State.priority(): Int {
                return when(this) {
                    WorkInfo.State.RUNNING -> 0
                    WorkInfo.State.FAILED -> 1
                    WorkInfo.State.SUCCEEDED -> 2
                    else -> 3
                }
            }

            // The rank is the state's rank times 10 plus the worker's rank, judged by the first
            // tag. A running photo load gives 0*10+1 = 1 and a succeeded full load gives 2*10+0 =
            // 20, so running work is reported first.
            val sortedWorkInfos =workInfos.map { workInfo ->
                val priority: Int =
                    workInfo.state.priority() * 10 +
                            when {
                                workInfo.tags.firstOrNull()?.endsWith("FullLoadWorker") == true -> 0
                                workInfo.tags.firstOrNull()?.endsWith("PhotosLoadWorker") == true -> 1
                                else -> 2
                            }
                priority to workInfo
            }
                .sortedWith(compareBy { it.first })
                .map { it.second }

            // With no entry that is running, failed or succeeded, for example an empty list or
            // only queued work, the result is zero progress and not running.
            val workInfo = sortedWorkInfos.find {
                it.state in arrayOf(WorkInfo.State.RUNNING, WorkInfo.State.FAILED, WorkInfo.State.SUCCEEDED)
            } ?: return FullLoadState(0f, null, null, false)
            // Finished work reports full progress with its output message and error. Running work
            // reports its published progress, or 0 if none has been set yet.
            return if (workInfo.state.isFinished) {
                FullLoadState(1f, workInfo.outputData.getString("msg"), workInfo.outputData.getString("error"), false)
            } else {
                FullLoadState(workInfo.progress.getFloat("progress", 0f), workInfo.progress.getString("msg"), workInfo.progress.getString("error"), true)
            }
        }

        /**
         * Progress lies between 0 and 1 in the values built above; isRunning is true only while
         * the chosen work is still running.
         */
        data class FullLoadState(
            val progress: Float?,
            val msg: String?,
            val error: String?,
            val isRunning: Boolean
        )
    }
}
