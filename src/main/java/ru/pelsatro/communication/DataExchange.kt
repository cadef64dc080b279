/*
 * Exchanges data between the agent's local SQLite database and a server connection. It imports
 * reference tables and system settings from the connection, sends documents, message statuses,
 * client coordinates and photos back, and brings the local photo folder in line with the pictures
 * the database refers to. Most import and update methods pass only a progress label, a table name
 * and a column list to the inherited importTable and updateTable. The custom readers take lines
 * from comm until an empty line ends a block. Progress goes to the optional Activity, and document
 * sending across all instances is serialized through the shared sendDocsInProgress flag and
 * Globals.CurrentDatabase.docSync.
 */
package ru.pelsatro.communication

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.documentfile.provider.DocumentFile
import androidx.tracing.AppTrace as Trace
import com.huawei.hms.push.AgentSettings
import kotlinx.coroutines.delay
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.ClientGPS
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.utils.DbUtils
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.documents.DocInfoFactory
import java.io.IOException
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Extends the shared multiversion DataExchange. The inherited comm, Activity, stop, importTable,
 * updateTable, sendRequestCheckAnswer(Result), startConnect and disconnect are used throughout,
 * and the connection in comm may be null.
 */
open class DataExchange : ru.drarilix.multiversion.communication.DataExchange {
    /**
     * Returns a new DocInfoFactory on each call. sendDocs asks for one per batch and uses it to
     * map a document class to its export prefix and description.
     */
    override fun getDocInfoFactory(): DocInfoFactory {
        return DocInfoFactory()
    }

    constructor(drarilixContext: DrariLixContext, activity: IDataExchangeActivity?) : super(
        drarilixContext,
        activity
    )

    /**
     * Returns a pair whose first item holds the pictures the Goods, Clients and Tasks rows refer
     * to that have no file in the photo folder, and whose second item holds the folder files that
     * no row refers to. loadPhotos takes these as the photos to download and the photos to delete.
     */
    fun getNewDelPhotos(pool: ConnectionPool): Pair<Set<String>, Set<String>> {
        // The pool's delegate must be an SQLiteDatabase; any other type makes this cast throw
        // ClassCastException.
        val dbosDB = pool.delegate as SQLiteDatabase

        // A Picture value can list several pictures joined by '/'. Each segment gets a leading
        // slash, so "a.jpg/b.jpg" gives "/a.jpg" and "/b.jpg". A NULL Picture adds nothing, while
        // an empty string adds the single entry "/".
        val goodsPhotos = DbUtils.cursorToSequence(
            dbosDB.rawQuery(
                """
            SELECT Picture FROM Goods            
        """, arrayOf<String>()
            )
        ) { cursor ->
            if (!cursor.isNull(0)) cursor.getString(0).split("/") else emptyList()
        }.flatten().map { "/$it" }

        val photosPhotos = DbUtils.cursorToSequence(
            dbosDB.rawQuery(
                """
            SELECT Picture FROM Clients            
        """, arrayOf<String>()
            )
        ) { cursor ->
            if (!cursor.isNull(0)) cursor.getString(0).split("/") else emptyList()
        }.flatten().map { "/$it" }

        val tasksPhotos = DbUtils.cursorToSequence(
            dbosDB.rawQuery(
                """
            SELECT Picture FROM Tasks            
        """, arrayOf<String>()
            )
        ) { cursor ->
            if (!cursor.isNull(0)) cursor.getString(0).split("/") else emptyList()
        }.flatten().map { "/$it" }

        // The set merges the three tables, so a picture shared by a good and a task is counted
        // once.
        val dbPhotos = (goodsPhotos + photosPhotos + tasksPhotos).toSet()

        val dbParams = drarilixContext.dbParams
        val context = drarilixContext.context
        val dir = dbParams.getPhotoDirUri(context)

        // If the photo folder cannot be resolved, the list is empty instead of null, so the path
        // set below is simply empty.
        val restaurantsList = Trace.getDirDocumentFile(context, Trace.appendPath(dir, ""))
            ?.listFiles()?.toList()
            .orEmpty()

        val simpleList = Trace.getDirDocumentFile(context, Trace.appendPath(dir, ""))
            ?.listFiles()?.toList()
            .orEmpty()

        val testListForAll = Trace.getDirDocumentFile(context, Trace.appendPath(dir, ""))
            ?.listFiles()?.toList()
            .orEmpty()

        // The three listings are concatenated, and the toSet below drops the duplicate paths this
        // produces.
        val extensionFiles = restaurantsList + simpleList + testListForAll

        // Each file becomes "parentName/fileName". A file whose parent or name is null is dropped.
        val photoPaths = extensionFiles.mapNotNull {
            val parentName = it.parentFile?.name
            val fileName = it.name
            
            if (it.parentFile != null && parentName != null && fileName != null) "$parentName/$fileName"
            else null
            
        }.toSet()
        
        // These are plain set differences. For example, with dbPhotos {"/a", "/b"} and photoPaths
        // {"/b", "/c"}, newMissingPhotos is {"/a"} and newExistPhotos is {"/c"}.
        val newExistPhotos: Set<String> = photoPaths - dbPhotos
        val newMissingPhotos: Set<String> = dbPhotos - photoPaths
        // The missing set comes first, and loadPhotos relies on this order when it destructures
        // the pair as (newPhotos, delPhotos).
        return Pair(newMissingPhotos, newExistPhotos)
    }

    fun importAgents() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.agents) + "...",
            "Agents", "ID,DESCR", null
        )

    }

    @Throws(IOException::class)
    override fun importAnketForms() {
        // With no open connection the method returns without writing any progress text.
        val comm = comm ?: return
        val activity = Activity
        if (activity != null) 
            activity.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.ankets) + "...")
        
        var n = 0
        // The received lines are only counted and then discarded. Reading stops at the first empty
        // line or when no more data is waiting, so the stream moves past the block.
        while (comm.DataPresent()) {
            val str = comm.ReceiveString()
            if (str.isEmpty()) {
                break
            }
            n++
        }
        if (activity != null) {
            activity.AppendText(n.toString() + " " + Globals.context.getString(R.string.recordsCompleted) + "\n")
        }
    }

    fun importClientSegmentAssign() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.clientSegmentAssigns) + "...",
            "ClientSegmentAssign", "Client,Segment", null
        )
        // Sets HasItems to 1 for every segment that has at least one assignment. This statement
        // leaves the HasItems value of all other segments unchanged.
        drarilixContext.db.execSQL(
            "UPDATE ClientSegments SET HasItems = 1 WHERE EXISTS " +
                    "(SELECT 1 FROM ClientSegmentAssign WHERE ClientSegmentAssign.Segment = ClientSegments.Id);"
        )
    }

    fun importClientSegments() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.clientSegments) + "...",
            "ClientSegments", "ID,Sort,DESCR,PARENT", null
        )

    }

    /**
     * The Picture column loaded here is one of the three sources getNewDelPhotos reads to decide
     * which photos to fetch.
     */
    override fun importClients() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.clients) + "...",
            "Clients",
            "ID,Sort,DESCR,PARENT,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Color,Label,Discount,Firm,PriceTypeNotEditable,DiscountNotEditable,Phone,OKPO,Form,Latitude,Longitude,IsGroup,Extra,LongDescr,Picture",
            null
        )

    }

    override fun importContracts() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.contracts) + "...",
            "Contracts",
            "ID,Client,Firm,DESCR,PriceType,Debt,Discount",
            null
        )

    }

    fun importDiscounts() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.discounts) + "...",
            "Discounts", "ID,Discount,DESCR", null
        )

    }

    fun importDocColumns() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.docColumns) + "...",
            "DocColumns", "Document,Cell,Title,Value,Color", null
        )

    }

    override fun importDocReasons() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.docReasons) + "...",
            "DocReasons", "ID,TableID,DESCR,Firm,Client,Contract,Info,Sum,Extra,Sort", null
        )

    }

    fun importFirms() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.firms) + "...",
            "Firms",
            "ID,DESCR,Sort,UseVAT,OfficialName,PaymentReq,OfficialAddress,INN,KPP,RegistrationCert,Rukovod,Predprin,Bookkeeper,OKPO,GruzOfficialName,GruzPaymentReq,GruzOfficialAddress,GruzINN,GruzKPP,GruzOKPO,Prefix",
            null
        )

    }

    override fun importForms() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.forms) + "...",
            "Forms", "ID,Body", null
        )

    }

    /**
     * postprocessGoodGroups runs after the import so that HasItems reflects the Goods rows present
     * at that moment.
     */
    fun importGoodGroups() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.goodGroups) + "...",
            "GoodGroups", "ID,Sort,DESCR,PARENT", null
        )

        postprocessGoodGroups()
    }

    /**
     * The Picture column of Goods feeds getNewDelPhotos, so importing goods can change the set of
     * photos loadPhotos downloads.
     */
    override fun importGoods() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.goods) + "...",
            "Goods",
            "ID,Sort,DESCR,Parent,FullName,Fract,Rest,PriceEditable,VATValue,Picture,Color,Country,GTD,Form,Extra,LongDescr,CountryCode",
            null
        )

    }

    fun importMessages() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.messages) + "...",
            "Messages", "ID,DateTime,Author,TableID,ObjectID,Theme,Body,ActualDate,Status,ToDo", null
        )

    }

    fun importPriceTypes() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.priceTypes) + "...",
            "PriceTypes", "ID,DESCR", null
        )
    }

    fun importPrices() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.prices) + "...",
            "Prices", "Good,PriceType,Price", null
        )

    }

    fun importPrnForms() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.printerForms) + "...",
            "PrnForms", "DESCR,ObjectId,Body", null
        )

    }

    fun importProperties() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.properties) + "...",
            "Properties", "PropertyID,TableID,ObjectID,Value", null
        )

    }

    override fun importReqValues() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.reqValues) + "...",
            "ReqValues", "ID,Requisite,Link,DESCR", null
        )

    }

    fun importRequisites() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.requisites) + "...",
            "Requisites", "ID,DESCR,TableID,FieldID,DataType,Required", null
        )

    }

    fun importRoutes() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.routes) + "...",
            "Routes", "Client,WeekDay,Sequence", null
        )

    }

    fun importSalesHelp() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.salesHelps) + "...",
            "SalesHelp", "Client,Good,SalesPlan,SalesHistory", null
        )

    }

    @Throws(IOException::class)
    override fun importServiceData() {
        // The system settings line is read first, because it comes ahead of the Reports block on
        // the connection.
        importSystemData()
        importTable(
            Globals.context.getString(R.string.loadServiceData) + "...",
            "Reports", "ID,DESCR,LOADR,PERIODR,UseClient,UseContract,UseGood", null
        )

    }

    fun importSettings() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.settings) + "...",
            "Settings", "ID,Value", null
        )

    }

    fun importStorages() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.storages) + "...",
            "Storages", "ID,Sort,DESCR", null
        )

    }

    /**
     * Reads one tab-separated settings line and stores it in preferences. Field 0 is a version
     * that is only parsed, field 1 is the default price type, fields 2 and 3 are the GPS scan and
     * send periods, and field 4 equal to "1" sets DisablePrintDocNumbers.
     */
    @Throws(IOException::class)
    fun importSystemData() {
        val comm = comm ?: return
        // If no data is waiting, the method returns and leaves the existing preferences untouched.
        if (!comm.DataPresent()) return
        // The limit of 8 keeps any tabs after the seventh field inside the last element instead of
        // splitting it further.
        val parts = comm.ReceiveString().split("\t", limit = 8).toTypedArray()

        var scanPeriod = 0
        var sendPeriod = 0
        var disablePrintDocNumbers = false
        // Parsing stops at the first bad field, and the fields not yet parsed keep their defaults.
        // For example, if field 2 is "abc", scanPeriod stays 0, sendPeriod stays 0 and
        // disablePrintDocNumbers stays false, and the error is only logged.
        try {
            // version is only validated
            val version = parts[0].split(*charArrayOf())
            version[0].toInt()
            version[1].toInt()
            version[2].toInt()

            scanPeriod = parts[2].toInt()
            sendPeriod = parts[3].toInt()
            disablePrintDocNumbers = parts[4] == "1"
        } catch (e: Exception) {
            Log.logError(e)
        }

        val dbParams = drarilixContext.dbParams
        // parts[1] is read outside the try block, so a line with no tab throws
        // IndexOutOfBoundsException from here to the caller.
        dbParams.Preferences.edit().putString("DefaultPriceType", parts[1]).apply()
        dbParams.Preferences.edit().putBoolean("DisablePrintDocNumbers", disablePrintDocNumbers).apply()
        dbParams.Preferences.edit().putInt("GPSScanPeriod", scanPeriod).apply()
        dbParams.Preferences.edit().putInt("GPSSendPeriod", sendPeriod).apply()
    }

    /**
     * The Picture column of Tasks is the third source getNewDelPhotos reads.
     */
    fun importTasks() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.tasks) + "...",
            "Tasks", "ID,Type,Extra,Date,Client,DESCR,Color,EndDate,Picture", null
        )

    }

    fun importUnits() {
        importTable(
            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.units) + "...",
            "Units", "ID,Good,DESCR,Type,Coef,BarCode,Weight,Code", null
        )
    }

    /**
     * Requests the FastTasks block and, on success, refreshes the Tasks table through updateTasks.
     */
    suspend fun loadFastTasks(): Result<Unit> {
        val activity = Activity
        if (activity != null) {
            activity.AppendText(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.tasks) + "...")
        }
        val tasksResult = sendRequestCheckAnswerResult("FastTasks", true)
        return tasksResult.onSuccess {
            // Any exception from updateTasks is caught and discarded, so the returned result
            // reflects only the outcome of the request.
            runCatching { updateTasks() }
        }
    }

    suspend fun loadMessages(): Result<Unit> {
        val messagesResult = sendRequestCheckAnswerResult("Messages\r\n", false)
        // mapCatching turns an exception thrown by importMessages into a failed Result instead of
        // letting it propagate.
        return messagesResult.mapCatching {
            importMessages()
        }
    }

    override suspend fun loadFastRests(): Result<Unit> {
        // Without a connection the method reports success, and the stock values are left as they
        // are.
        val comm = comm ?: return Result.success(Unit)
        val activity = Activity
        if (activity != null) 
            activity.AppendText(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.rests) + "...")
        val restsResult = sendRequestCheckAnswerResult("FastRests", true)
        // The reset and the new values share one transaction. If reading or parsing fails before
        // setTransactionSuccessful, endTransaction rolls back, and every good keeps the rest it
        // had before this call.
        val result: Result<Unit> = restsResult.fold(
            onSuccess = {
                val db = drarilixContext.db
                db.beginTransaction()
                db.execSQL("UPDATE Goods SET Rest=0")

                val loadResult = runCatching<Unit> {
                    // Parameter ?1 is the good ID and ?2 is the new rest. A line "123\t5" binds
                    // "123" and "5" and sets the rest of good 123 to 5.
                    db.compileStatement("UPDATE Goods SET Rest=?2 WHERE ID=?1")
                        .use { stmt ->
                            while (true) {
                                val s = comm.ReceiveString()

                                // An empty line ends the block. Goods that are not listed keep the
                                // 0 written above.
                                if (s.isEmpty()) {
                                    break
                                }
                                // A line without a tab makes data[1] throw. runCatching turns this
                                // into a failure, and the transaction is rolled back.
                                val data = s.split("\t").toTypedArray()
                                stmt.bindString(1, data[0])
                                stmt.bindString(2, data[1])
                                stmt.execute()
                            }
                            // The transaction is marked successful only after the whole block has
                            // been applied.
                            db.setTransactionSuccessful()
                            Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
                        }
                }
                try {
                    // An error while ending the transaction is only logged, and loadResult still
                    // decides what is returned.
                    db.endTransaction()
                } catch (e: Exception) {
                    Log.logError(e)
                }
                loadResult
            },
            onFailure = { Result.failure(it) }
        )
        // Both a failed request and a failed load are logged here before the result is returned.
        result.onFailure {
            Log.logError(it)
        }
        return result
    }

    /**
     * Downloads the photos the database refers to but the folder lacks, and deletes folder files
     * the database no longer refers to. Servers using protocol versions below 90 go through
     * loadPhotosBefore90 instead.
     */
    fun loadPhotos() {
        val dbParams = drarilixContext.dbParams
        val context = drarilixContext.context

        if (AgentSettings.getProtocolVersion(drarilixContext.db).versionCode < 90) {
            return loadPhotosBefore90()
        }

        val agentCode = dbParams.agentCode
        // newPhotos is the missing set and delPhotos is the unreferenced set, following the order
        // of the pair from getNewDelPhotos.
        val (newPhotos, delPhotos) = getNewDelPhotos(ConnectionPool(drarilixContext.db))

        // Deletion happens before any connection is opened, so it runs even if the download later
        // fails.
        run delete@ {
            delPhotos.forEach { photoId ->
                Trace.getSingleDocumentFile(context, dbParams.getPhotoDirUri(context), photoId).delete()
            }
        }

        val activity = Activity
        activity?.AppendText("\n" + drarilixContext.context.getString(R.string.deleted_photos, delPhotos.size) + "\n")

        // When nothing is missing, the method returns without calling startConnect, so no
        // connection is opened.
        if (newPhotos.isEmpty()) { // nothing to load
            activity?.AppendText(drarilixContext.context.getString(R.string.loaded_photos, 0) + "\n")
            return
        }

        // Caches the parent folders already checked, so the exists check and createSubdirs run
        // once per folder and not once per photo.
        val createdResults =
            HashSet<Uri>() // dirs already checked, so they are not created again
        // Collects failed photo IDs grouped by the server's error text; showLoadPhotoErrors prints
        // the groups in the finally block.
        val errorsMap = hashMapOf<String, MutableList<String>>() // output errors after load
        var loadCount = 0
        try {
            val photoDir = drarilixContext.dbParams.getPhotoDirUri(context)
            startConnect(60, Communication.DataExchangeModeEnum.Download)
            // If startConnect left comm null, this throws NullPointerException. The generic catch
            // below reports it, and disconnect still runs.
            val comm = comm!!
            val buffer = ByteArray(16384)
            newPhotos.forEach { photoId ->
                if (activity != null && loadCount % 10 == 0 || loadCount == newPhotos.size) {
                    activity?.UpdateLastLine(
                        String.format(
                            Globals.context.getString(R.string.load_photos_size),
                            "" + loadCount,
                            newPhotos.size
                        )
                    )
                }

                // IDs from getNewDelPhotos start with a slash. "/abc.jpg" splits into "" and
                // "abc.jpg", so the bare file name is sent.
                val currentPhotoId = photoId.split("/")[1]
                // A name that fails isPlainFileName is skipped silently and is not counted as
                // loaded.
                if (!isPlainFileName(currentPhotoId)) {
                    return@forEach
                }
                // The request is one tab-separated line of GetPhoto, the agent code and the file
                // name, ended by CRLF. SendFinish ends the request before the answer is read.
                comm.SendString("GetPhoto\t" + agentCode + "\t" + currentPhotoId + "\r\n")
                comm.SendFinish()
                val answer = comm.ReceiveString()

                // A non-empty answer is error text. The photo is recorded under that text, and the
                // method moves on to the next photo without reading a length.
                if (answer.isNotEmpty()) {
                    errorsMap.getOrPut(answer, { mutableListOf() }).add(currentPhotoId)
                    return@forEach
                }

                // receiving the length of a picture
                val answerLen = comm.ReceiveString()
                // The size arrives as its own text line after the empty answer. Text that is not
                // an unsigned number throws and ends the whole download through the generic catch.
                val photoLen = answerLen.toUInt()

                // The data is first written to a ".part" file, so an existing photo is replaced
                // only after the new one has been fully received.
                val tempDocFile = Trace.getSingleDocumentFile(context, photoDir, "$photoId.part")
                val tempFileUri = tempDocFile.uri
                val tempFileDir =
                    Trace.getParent(tempFileUri) // take parent to use function createSubdirs

                // create dirs if they wasn't created before
                if (tempFileDir != null && !createdResults.contains(tempFileDir)) {
                    val dirDocFile = Trace.getDirDocumentFile(context, tempFileDir)!!

                    if (!dirDocFile.exists()) {
                        Trace.createSubdirs(context, tempFileDir)
                    }
                    createdResults.add(tempFileDir)
                }

                // if docFile exists - delete and recreate
                if (tempDocFile.exists()) {
                    tempDocFile.delete()
                }

                // openOutputStream returning null makes the !! throw, which ends the whole
                // download through the generic catch.
                val outputStream = context.contentResolver.openOutputStream(tempDocFile.uri)!!

                // getting the photo
                run counter@ {
                    var currentLen = 0
                    // Each read asks for at most the buffer size or the bytes still due. A
                    // 40000-byte photo is read as 16384, 16384 and 7232.
                    while (currentLen < photoLen.toInt()) {
                        var receiveBlockSize = buffer.size
                        if (photoLen.toInt() - currentLen < receiveBlockSize)
                            receiveBlockSize = photoLen.toInt() - currentLen

                        val count = comm.ReceiveData(buffer, receiveBlockSize)
                        // A negative count means the connection closed. The MessageException stops
                        // every remaining photo, not just the current one.
                        if (count < 0)
                            throw MessageException(context.getString(R.string.msgConnectionLost))

                        outputStream.write(buffer, 0, count)
                        currentLen += count
                    }
                }

                outputStream.close()

                // delete old docfile
                val oldDocFile = Trace.getSingleDocumentFile(context, photoDir, photoId)
                if (oldDocFile.exists()) {
                    oldDocFile.delete()
                }


                // renameTo gets the bare name, so the file stays in the folder of the .part file.
                tempDocFile.renameTo(currentPhotoId)
                // Only photos written and renamed are counted. Skipped and failed ones are left
                // out of the final total.
                ++loadCount
            }
        } catch (e: MessageException) {
            if (activity != null) {
                activity.AppendText("\n" + context.getString(R.string.labelError) + " " + e.message + "\n")
                activity.AlertError(e.message ?: e.toString())
            }
        } catch (e: Exception) {
            Log.logError(e)
            activity?.AppendText("\n" + context.getString(R.string.labelError) + " " + e.message + "\n")
            activity?.AlertError(context.getString(R.string.labelError), e.message ?: e.toString())
        } finally {
            // Errors collected before an abort are still shown, and the connection is closed on
            // every path out of the try.
            showLoadPhotoErrors(errorsMap)
            disconnect()
        }
        activity?.AppendText(drarilixContext.context.getString(R.string.loaded_photos, loadCount) + "\n")
    }

    /**
     * Older protocol: one GetPhotos request returns a stream of "action\tname" records. Each
     * record is either Delete or New, and each one is acknowledged separately.
     */
    fun loadPhotosBefore90() {
        val activity = Activity
        if (activity != null) {
            activity.AppendText(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.photos) + "\n")
        }
        val dbParams = drarilixContext.dbParams
        val agentCode = dbParams.agentCode
        // photosCount is the expected number of records saved in preferences. It is used for
        // progress and is decremented in photoNewSize as records are handled.
        val photosCount = dbParams.photoNewSize
        var loadedCount = 0
        var deletedCount = 0
        val context = drarilixContext.context
        try {
            val bytes = ByteArray(16384)
            startConnect(60, Communication.DataExchangeModeEnum.Download)
            // The return inside the try still runs the finally block, so disconnect is called even
            // when no connection was set.
            val comm = comm ?: return
            comm.SendString("GetPhotos\t" + agentCode + "\r\n")
            comm.SendFinish()
            val answer = comm.ReceiveString()
            // Any non-empty answer to GetPhotos is server error text and aborts the load.
            if (answer != "") {
                throw MessageException(answer)
            }
            val dir = dbParams.getPhotoDirUri(context)
            val pathMap =
                HashMap<String, DocumentFile>()
            // An empty line ends the record stream.
            while (true) {
                val actionAndFileName = comm.ReceiveString()
                if (actionAndFileName.isEmpty()) {
                    break
                }
                val tokens = actionAndFileName.split("\t").toTypedArray()
                // A record must have exactly one tab. Anything else aborts the load with the
                // Russian format-error message.
                if (tokens.size != 2) {
                    throw MessageException("Неверный формат ответа")
                }
                val action = tokens[0]
                val photo = tokens[1]
                // The name from the server must be a single path segment before it is used to
                // build a path. Otherwise the load is aborted.
                if (!isPlainFileName(photo)) {
                    throw MessageException("Неверный формат ответа")
                }
                // The name is split on underscores, and the leading number of the third part
                // selects the subfolder. Names with fewer than three parts, or with values other
                // than 1, 4 or 34, are skipped. A third part that does not start with a number
                // throws and ends the load through the generic catch.
                val fileNameParts = photo.split("_").toTypedArray()
                // subfolder by photo status; null means the photo is skipped
                val subDir = if (fileNameParts.size < 3) null else
                    when (fileNameParts[2].split(*charArrayOf())[0].toInt()) {
                        1 -> ""
                        4 -> ""
                        34 -> ""
                        else -> null
                    }
                // A skipped photo is still acknowledged to the server. For a New record its bytes
                // are read and thrown away, so the next ReceiveString starts at the next record
                // and not inside the image data.
                if (subDir == null) {
                    if (activity != null) {
                        activity.AppendText("\nПропущен $photo\n")
                    }
                    if (action == "Delete") {
                        comm.SendString("PhotoDeleted\t$agentCode\t$photo")
                        comm.SendFinish()
                    } else if (action == "New") {
                        // the photo data is read and dropped
                        var rest = comm.ReceiveString().toInt()
                        while (rest > 0) {
                            val n = comm.ReceiveData(bytes, if (rest > bytes.size) bytes.size else rest)
                            if (n < 0)
                                throw MessageException(context.getString(R.string.msgConnectionLost))
                            rest -= n
                        }
                        comm.SendString("PhotoLoaded\t$agentCode\t$photo")
                        comm.SendFinish()
                    }
                    continue
                }
                // Resolves each subfolder once and caches it, creating it if it is missing. A
                // folder that still cannot be resolved after creation aborts the load.
                val clientDir = pathMap.getOrPut(subDir) {
                    var clientsDir =
                        Trace.getDirDocumentFile(context, Trace.appendPath(dir, subDir))
                    if (clientsDir == null || !clientsDir.exists()) {
                        Trace.createSubdirs(context, dir, subDir)
                        clientsDir =
                            Trace.getDirDocumentFile(context, Trace.appendPath(dir, subDir))
                                ?: throw MessageException(
                                    String.format(
                                        context.getString(R.string.msgCantCreateDir),
                                        subDir
                                    )
                                )
                    }
                    clientsDir
                }
                // The deletion counter goes up even when the file did not exist, so the progress
                // count matches the records received.
                if (action == "Delete") {
                    val file =
                        Trace.getSingleDocumentFile(context, Trace.appendPath(dir, "$subDir/$photo"))
                    if (file != null && file.exists()) {
                        file.delete()
                    }
                    deletedCount++
                    if (activity != null && ((loadedCount + deletedCount) % 10 == 0 || loadedCount + deletedCount == photosCount)) {
                        activity.UpdateLastLine(
                            String.format(
                                Globals.context.getString(R.string.load_photos_size),
                                "" + (loadedCount + deletedCount),
                                "" + photosCount
                            )
                        )
                    }
                    comm.SendString("PhotoDeleted\t$agentCode\t$photo")
                    comm.SendFinish()
                    // The remaining count is written after every record. For example, with 25
                    // expected, 7 loaded and 3 deleted, 15 is stored, so an interrupted run leaves
                    // an accurate count.
                    drarilixContext.dbParams.Preferences.edit()
                        .putInt("photoNewSize", photosCount - (loadedCount + deletedCount)).apply()
                } else if (action == "New") {
                    val imageFile = Trace.getSingleDocumentFile(
                        context,
                        Trace.appendPath(dir, "$subDir/$photo")
                    )
                    // An existing file is deleted first, because createFile does not overwrite it.
                    if (imageFile != null && imageFile.exists()) {
                        imageFile.delete()
                    }
                    val docFile = clientDir.createFile("image/*", photo)
                        ?: throw MessageException(
                            String.format(
                                context.getString(R.string.msgCantCreateFile),
                                photo
                            )
                        )
                    val outputStream = context.contentResolver.openOutputStream(docFile.uri)!!
                    val answerLen = comm.ReceiveString()
                    var photoLen = answerLen.toInt()
                    // This loop reads chunks of at most the buffer size until the announced length
                    // has been written.
                    while (photoLen > 0) {
                        var k = bytes.size
                        if (photoLen < k) {
                            k = photoLen
                        }
                        val n = comm.ReceiveData(bytes, k)
                        outputStream.write(bytes, 0, n)
                        photoLen -= n
                    }
                    outputStream.close()
                    // PhotoLoaded is sent only after the file is closed, so the acknowledgement
                    // follows a complete write.
                    comm.SendString("PhotoLoaded\t$agentCode\t$photo")
                    comm.SendFinish()
                    loadedCount++
                    if (activity != null && ((loadedCount + deletedCount) % 10 == 0 || loadedCount + deletedCount == photosCount)) {
                        activity.UpdateLastLine(
                            String.format(
                                Globals.context.getString(R.string.load_photos_size),
                                "" + (loadedCount + deletedCount),
                                "" + photosCount
                            )
                        )
                    }
                    drarilixContext.dbParams.Preferences.edit()
                        .putInt("photoNewSize", photosCount - (loadedCount + deletedCount)).apply()
                }
            }
        } catch (e: MessageException) {
            if (activity != null) {
                activity.AppendText("\n" + context.getString(R.string.labelError) + e.message + "\n")
                activity.AlertError(e.message ?: e.toString())
            }
        } catch (e: Exception) {
            Log.logError(e)
            activity?.AppendText("\n" + context.getString(R.string.labelError) + e.message + "\n")
            activity?.AlertError(
                context.getString(R.string.labelError),
                e.message ?: e.toString()
            )
        } finally {
            disconnect()
        }
        // The summary uses the two counters, so it reflects every record handled before any abort.
        if (activity != null) {
            activity.AppendText("\nЗагружено " + loadedCount + " фотографий\n")
            activity.AppendText("Удалено " + deletedCount + " старых фотографий\n")
        }
    }

    /**
     * Accepts only names that stay within one folder level. "a.jpg" passes, while "..", "../a.jpg"
     * and "x\\a.jpg" are rejected.
     */
    private fun isPlainFileName(name: String): Boolean {
        return name != "." && name != ".." && !name.contains('/') && !name.contains('\\')
    }

    /**
     * Requests one report and hands the reply to a DataExchangeTask, which receives the report ID
     * and both callbacks. A null onOk is replaced by an empty Runnable, so the task always has a
     * completion action.
     */
    fun loadReport(
        reportId: String,
        reportDescr: String,
        requisites: String,
        onOk: Runnable?,
        onError: ExceptionListener
    ) {
        val comm = this.comm
        if (comm == null) {
            // Without a connection, onError receives a NullPointerException, so the caller's chain
            // is still completed.
            onError.accept(NullPointerException())
            return
        }

        val activity = Activity
        activity?.AppendText(
            "${Globals.context.getString(R.string.labelTableLoad)} ${
                Globals.context.getString(
                    R.string.report
                )
            } $reportDescr\n"
        )

        // The request is three CRLF-terminated lines: the word Report, the report ID and the
        // requisites text.
        sendRequestCheckAnswer(
            "Report\r\n$reportId\r\n$requisites\r\n",
            false,
            DataExchangeTask(this, comm, reportId, onError, onOk ?: Runnable {}),
            onError
        )
    }

    /**
     * Walks the Reports cursor one row at a time. For each report whose LOADR column is 1, it
     * requests the report for today's route clients, and each report's completion moves on to the
     * next. onOk runs once the cursor is exhausted.
     */
    fun loadRouteReport(
        reportsCursor: Cursor,
        onOk: Runnable,
        onError: ExceptionListener
    ) {
        // The cursor is closed only here, after its last row, and this is also the only place onOk
        // runs.
        if (!reportsCursor.moveToNext()) {
            reportsCursor.close()
            onOk.run()
            return
        }

        // если в базе отчет помечен как маска маршрутного листа
        if (reportsCursor.getShort(2).toInt() != 1) {
            // Rows that do not qualify are skipped by recursing at once. Every skipped row
            // therefore adds a stack frame until a qualifying row or the end is reached.
            loadRouteReport(reportsCursor, onOk, onError)
            return
        }

        val reportId = reportsCursor.getString(0)
        val reportDescr = reportsCursor.getString(1)

        // continues with the next report of the cursor
        val next = Runnable {
            loadRouteReport(reportsCursor, onOk, onError)
        }

        // Converts Calendar's day-of-week constants to the Routes.WeekDay numbering, which runs
        // from 1 for Monday to 7 for Sunday. For example, a Wednesday gives 3.
        val todayPlan: Int =
            when (Calendar.getInstance()[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY -> 1
                Calendar.THURSDAY -> 4
                Calendar.WEDNESDAY -> 3
                Calendar.TUESDAY -> 2
                Calendar.FRIDAY -> 5
                Calendar.SATURDAY -> 6
                Calendar.SUNDAY -> 7
                else -> 0
            }

        val repCursor = drarilixContext.db.rawQuery(
            "SELECT Client FROM Routes WHERE WeekDay = $todayPlan",
            null
        )

        // Client IDs are trimmed and joined with "\t \r\n". For the clients "A " and "B", the
        // requisites text becomes "A\t \r\nB".
        var clientsString = ""
        while (repCursor.moveToNext()) {
            val client = repCursor.getString(0)
            if (clientsString.isNotEmpty()) {
                clientsString += "\t \r\n"
            }
            clientsString += client.trim { it <= ' ' }
        }
        repCursor.close()

        // A day with no route clients skips the request and goes straight to the next report.
        if (clientsString.isNotEmpty())
            loadReport(reportId, reportDescr.trim { it <= ' ' }, clientsString, next, onError)
        else
            next.run()
    }

    /**
     * Bridges the callback chain of loadRouteReport into a suspend call. The coroutine resumes
     * normally once every report has finished, or with the first error passed to onError.
     */
    suspend fun loadRouteReportsSuspend() {
        return suspendCoroutine { continuation ->
            val reportsCursor =
                drarilixContext.db.rawQuery("SELECT ID,DESCR,LOADR FROM Reports;", null)

            loadRouteReport(
                reportsCursor,
                { continuation.resume(Unit) },
                { e -> continuation.resumeWithException(e) }
            )

        }
    }

    /**
     * The first statement clears HasItems for groups without goods, and the second sets it for
     * groups with at least one good. Together they recompute the flag for every group.
     */
    override fun postprocessGoodGroups() {
        drarilixContext.db.execSQL("UPDATE GoodGroups SET HasItems = 0 WHERE NOT EXISTS (SELECT 1 FROM Goods WHERE Goods.Parent = GoodGroups.Id);")
        drarilixContext.db.execSQL("UPDATE GoodGroups SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM Goods WHERE Goods.Parent = GoodGroups.Id);")
    }

    @Suppress("DefaultLocale")
    suspend fun sendClientLocations(coords: ArrayList<ClientGPS>): Result<Unit> {
        val activity = Activity
        if (activity != null) {
            activity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.clientCoordinates) + "\n")
        }
        val sb = StringBuilder()
        val format = ""
        // A Locale with an empty language and country is the root locale, so the formatted text
        // does not depend on the device language.
        val emptyLocale = Locale("", "")
        for (clientGPS in coords) {
            sb.append(
                String.format(
                    emptyLocale,
                    format,
                    clientGPS.id,
                    clientGPS.Latitude,
                    clientGPS.Longitude
                )
            )
        }

        val sendString = "$sb"
        // The local tables are changed only after the server accepts the request. On failure
        // ClientsGPS keeps the pending points.
        val coordinatesResult = sendRequestCheckAnswerResult(sendString, true)

        return coordinatesResult.onSuccess {
            drarilixContext.db.execSQL("DELETE FROM ClientsGPS")
            for (current in coords) {
                val point = current
                val id = point.id
                drarilixContext.db.execSQL(
                    "UPDATE Clients SET Latitude = ?,Longitude = ? WHERE id = ?",
                    arrayOf<Any?>(point.Latitude, point.Longitude, id)
                )
            }
        }
    }

    @Suppress("DefaultLocale")
    suspend fun sendDocs(docs: Iterator<DrariLixDocument>, isBackground: Boolean): Result<Unit> {
        // A missing connection is the only case in which a failure is returned.
        val communication = comm ?: return Result.failure(NullPointerException())

        val factory = getDocInfoFactory()
        // firstLog makes the "sending documents" header appear once per call, and only when the
        // first document serializes successfully.
        var firstLog = false

        //+ send all docs
        for (sourceDocument in docs) {
            // the document is reloaded to send its saved state
            val document = sourceDocument.docInfo.load(sourceDocument.drarilixContext, sourceDocument.Number) as DrariLixDocument
            // In background mode, the document open in the editor is skipped. Any other document
            // is published as backgroundSendDoc under docSync for as long as it is being sent.
            if (isBackground && synchronized(Globals.CurrentDatabase!!.docSync) {
                    if (document == Globals.CurrentDatabase!!.openedDoc) {
                        true
                    } else {
                        Globals.CurrentDatabase!!.backgroundSendDoc = document
                        false
                    }
                }
            ) continue

            // Documents already sent, and background runs over documents not flagged for
            // background sending, are skipped. In background mode backgroundSendDoc is cleared
            // first, so it does not keep pointing at a skipped document.
            if (document.Sent || isBackground && !document.backgroundSend) {
                if (isBackground)
                    synchronized(Globals.CurrentDatabase!!.docSync) {
                        Globals.CurrentDatabase!!.backgroundSendDoc = null
                    }
                continue
            }
            // The factory must know the document's class, otherwise the !! throws and ends the
            // whole call.
            val di = factory.fromClass(drarilixContext.dbParams, document.javaClass)!!
            val builder = StringBuilder()

            builder.append(di.exportPrefix).append("\r\n")      // код типа документа
            // A serialization error is saved on the document through saveSentMessage, and the
            // document then counts as failed below.
            val result = runCatching { document.Serialize() }
            result.onFailure { document.saveSentMessage(it.message ?: it.toString()) }

            val sendResult: Result<Unit> = result.fold(
                onSuccess = {
                    builder.append(it)
                    if (!firstLog) {
                        val activity = Activity
                        val str001 = Globals.context.getString(R.string.labelTableSend)
                        val str003 = Globals.context.getString(R.string.documents)
                        activity?.AppendText("$str001 $str003\n")
                        firstLog = true
                    }

                    sendRequestCheckAnswerResult(builder.toString(), isBackground)
                },
                onFailure = { Result.failure(it) }
            )

            sendResult.mapCatching {
                while (true) {
                    val str = communication.ReceiveString()

                    if (str.isEmpty()) break

                    val number = document.Number
                    Activity?.AppendText("${di.Descr} ${Globals.context.getString(R.string.numberSymbol)}${number}...")

                    runCatching {
                        document.onDocumentSent(str.replace('\u000b', '\n'))
                        Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
                    }.onFailure {
                        val err = SpannableString("${it.message}\n")
                        // The span ends at length - 1, so it colors the message but not its
                        // trailing newline.
                        err.setSpan(ForegroundColorSpan(-65536), 0, err.length - 1, 0)
                        Activity?.AppendText(err)
                    }
                }
            }.onFailure {
                // A request or reply failure is shown as a documentSkipped line with the error
                // text, and the loop moves on to the next document.
                val msg = SpannableString(
                    "${
                        String.format(
                            Globals.context.getString(R.string.documentSkipped),
                            document.docInfo.Descr, "" + document.Number
                        )
                    }: ${it.message}\n"
                )
                msg.setSpan(ForegroundColorSpan(-65536), 0, msg.length - 1, 0)
                Activity?.AppendText(msg)
            }

            // backgroundSendDoc is cleared after each handled document so that the editor can open
            // it again.
            if (isBackground)
                synchronized(Globals.CurrentDatabase!!.docSync) {
                    Globals.CurrentDatabase!!.backgroundSendDoc = null
                }
        }
        return Result.success(Unit)
    }

    @Suppress("DefaultLocale")
    suspend fun sendMessageStatuses(): Result<Unit> {
        val buffer = StringBuilder("")
        var isEmpty = true
        val strSQL = "SELECT ID,Status FROM Messages"
        val rawQuery = drarilixContext.db.rawQuery(strSQL, null)
        while (rawQuery.moveToNext()) {
            isEmpty = false
            buffer.append(rawQuery.getString(0))
            buffer.append("\t")
            buffer.append(rawQuery.getInt(1))
            buffer.append("\r\n")
        }
        rawQuery.close()
        if (isEmpty) {
            return Result.success(Unit)
        }
        val activity = Activity
        if (activity != null) {
            activity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.messageStatuses) + "...")
        }

        val sendString = "$buffer"

        val statusesResult = sendRequestCheckAnswerResult(sendString, true)
        return statusesResult.onSuccess {
            Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
        }
    }

    @Throws(IOException::class, MessageException::class)
    fun sendPhotos(folderUri: Uri, photoSubDir: String) {
        val communication = comm ?: return
        val buf = ByteArray(16384)
        val dir = Trace.getDirDocumentFile(drarilixContext.context, folderUri)

        // A folder that is missing, or has no files at all, only produces the msgImagesNotFound
        // line.
        if (dir == null || !dir.exists()) {
            Activity?.AppendText(Globals.context.getString(R.string.msgImagesNotFound) + "\n")
            return
        }
        val files = dir.listFiles()
        if (files.isEmpty()) {
            Activity?.AppendText(Globals.context.getString(R.string.msgImagesNotFound) + "\n")
            return
        }
        //+ send photos
        files.forEach { file ->
            if (!file.isDirectory && file.length() != 0L && file.name!!.endsWith(
                    ".jpg",
                    ignoreCase = false
                ) && file.canRead()
            ) {
                if (Activity != null) {
                    Activity?.AppendText(Globals.context.getString(R.string.sendPhotos) + " " + file.name + "...")
                }
                communication.SendString(
                    java.lang.String.format(
                        "",
                        drarilixContext.dbParams.agentCode, photoSubDir, file.name, file.length()
                    )
                )
                communication.SendFinish()

                val inputStream =
                    drarilixContext.context.contentResolver.openInputStream(file.uri) ?: return@forEach
                // The file is streamed in chunks of up to 16384 bytes until read reports end of
                // stream.
                while (true) {
                    val n = inputStream.read(buf)

                    if (n <= 0) break

                    communication.SendData(buf, n)
                }
                // Flush pushes the buffered data out before the answer is read.
                communication.Flush()
                inputStream.close()
                val result = communication.ReceiveString()
                if (result != "") {
                    throw MessageException(result)
                }
                // The local file is deleted only after the server confirms it, so a failed upload
                // leaves it for the next run.
                file.delete()
                Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
            }
        }
    }

    /**
     * Prints one line per distinct error text with the number of photos that got it, and logs each
     * photo ID separately. For example, two photos that received "X" give a single line ending in
     * "X: 2".
     */
    fun showLoadPhotoErrors(errorsMap: HashMap<String, MutableList<String>>) {
        val activity = Activity
        if (activity != null) {
            activity.AppendText("\n")
        }

        val error = drarilixContext.context.getString(R.string.error)

        errorsMap.forEach {
            val numOfErrors = it.value.size
            val message = "$error ${it.key}: $numOfErrors\n"
            val span = SpannableString(message)
            span.setSpan(ForegroundColorSpan(-65536), 0, span.length - 1, 0)
            activity?.AppendText(span)

            it.value.forEach { photoId -> Log.logError("${it.key}: $photoId", null) }
        }
    }

    @Throws(IOException::class)
    fun updateAgents() {
        updateTable(
            Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.agents) + "...",
            "Agents", "ID,DESCR", true, null
        )
    }

    @Throws(IOException::class)
    override fun updateAnketForms() {
        val comm = comm ?: return
        val activity = Activity
        if (activity != null) {
            activity.AppendText(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.ankets) + "...")
        }
        var n = 0
        while (comm.DataPresent()) {
            val str = comm.ReceiveString()
            if (str.isEmpty()) {
                break
            }
            n++
        }
        activity?.AppendText(n.toString() + " " + Globals.context.getString(R.string.recordsCompleted) + "\n")
    }

    @Throws(IOException::class)
    fun updateClientSegmentAssign() {
        updateTable(
            Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.clientSegmentAssigns) + "...",
            "ClientSegmentAssign",
            "Client,Segment", true, null
        )
        // Only sets the flag to 1 for segments that have assignments, and leaves the others
        // unchanged.
        drarilixContext.db.execSQL("UPDATE ClientSegments SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM ClientSegmentAssign WHERE ClientSegmentAssign.Segment = ClientSegments.Id);")
    }

    @Throws(IOException::class)
    fun updateClientSegments() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.clientSegments)
            }...",
            "ClientSegments",
            "ID,Sort,DESCR,PARENT",
            true,
            null
        )

    }

    @Throws(IOException::class)
    override fun updateClients() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.clients)
            }...",
            "Clients",
            "ID,Sort,DESCR,PARENT,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Color,Label,Discount,Firm,PriceTypeNotEditable,DiscountNotEditable,Phone,OKPO,Form,Latitude,Longitude,IsGroup,Extra,LongDescr,Picture",
            true,
            null
        )

    }

    @Throws(IOException::class)
    override fun updateContracts() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.contracts)
            }...",
            "Contracts",
            "ID,Client,Firm,DESCR,PriceType,Debt,Discount",
            true,
            null
        )

    }

    @Throws(IOException::class)
    fun updateDiscounts() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.discounts)
            }...",
            "Discounts", "ID,Discount,DESCR", true, null
        )

    }

    @Throws(IOException::class)
    fun updateDocColumns() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.docColumns)
            }...",
            "DocColumns",
            "Document,Cell,Title,Value,Color", true, null
        )

    }

    @Throws(IOException::class)
    override fun updateDocReasons() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.docReasons)
            }...",
            "DocReasons", "ID,TableID,DESCR,Firm,Client,Contract,Info,Sum,Extra,Sort", true, null
        )

    }

    @Throws(IOException::class)
    fun updateFirms() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.firms)
            }...",
            "Firms",
            "ID,DESCR,Sort,UseVAT,OfficialName,PaymentReq,OfficialAddress,INN,KPP,RegistrationCert,Rukovod,Predprin,Bookkeeper,OKPO,GruzOfficialName,GruzPaymentReq,GruzOfficialAddress,GruzINN,GruzKPP,GruzOKPO,Prefix",
            true,
            null
        )

    }

    @Throws(IOException::class)
    override fun updateForms() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.forms)
            }...",
            "Forms", "ID,Body", true, null
        )

    }

    @Throws(IOException::class)
    fun updateGoodGroups() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.goodGroups)
            }...",
            "GoodGroups", "ID,Sort,DESCR,PARENT", true, null
        )

        // Recomputes HasItems after the update, as importGoodGroups does after its import.
        postprocessGoodGroups()

    }

    @Throws(IOException::class)
    override fun updateGoods() {
        val db = drarilixContext.db

        db.beginTransaction()
        try {
            db.execSQL("UPDATE Goods SET Rest=0")
            updateTable(
                "${Globals.context.getString(R.string.labelTableUpdate)} ${
                    Globals.context.getString(R.string.goods)
                }...", "Goods",
                "ID,Sort,DESCR,Parent,FullName,Fract,Rest,PriceEditable,VATValue,Picture,Color,Country,GTD,Form,Extra,LongDescr,CountryCode",
                false,
                null
            )

            // The transaction is marked successful only after updateTable returns normally.
            // Otherwise endTransaction in the finally block rolls back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    @Throws(IOException::class)
    fun updatePriceTypes() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.priceTypes)
            }...", "PriceTypes", "ID,DESCR", true, null
        )

    }

    @Throws(IOException::class)
    fun updatePrices() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.prices)
            }...",
            "Prices", "Good,PriceType,Price", true, null
        )

    }

    @Throws(IOException::class)
    override fun updateProperties() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.properties)
            }...", "Properties", "PropertyID,TableID,ObjectID,Value", true, null
        )

    }

    @Throws(IOException::class)
    override fun updateReqValues() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.reqValues)
            }...",
            "ReqValues", "ID,Requisite,Link,DESCR", true, null
        )

    }

    @Throws(IOException::class)
    fun updateRequisites() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableLoad)} ${
                Globals.context.getString(R.string.requisites)
            }...",
            "Requisites", "ID,DESCR,TableID,FieldID,DataType,Required", true, null
        )

    }

    @Throws(IOException::class)
    fun updateSalesHelp() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.salesHelps)
            }...", "SalesHelp", "Client,Good,SalesPlan,SalesHistory", true, null
        )

    }

    @Throws(IOException::class)
    fun updateSettings() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.settings)
            }...",
            "Settings", "ID,Value", true, null
        )

    }

    @Throws(IOException::class)
    fun updateStorages() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.storages)
            }...",
            "Storages", "ID,Sort,DESCR", true, null
        )

    }

    @Throws(IOException::class)
    fun updateTasks() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.tasks)
            }...",
            "Tasks",
            "ID,Type,Extra,Date,Client,DESCR,Color,EndDate,Picture", true, null
        )

    }

    @Throws(IOException::class)
    fun updateUnits() {
        updateTable(
            "${Globals.context.getString(R.string.labelTableUpdate)} ${
                Globals.context.getString(R.string.units)
            }...",
            "Units", "ID,Good,DESCR,Type,Coef,BarCode,Weight,Code", true, null
        )

    }

    /**
     * Waits until no other sendDocs batch is running, then sends the list in foreground mode. An
     * empty list returns at once without touching the flag.
     */
    suspend fun sendDocs(docs: ArrayList<DrariLixDocument>): Result<Unit> {
        if (docs.isEmpty()) return Result.success(Unit)
        var logCurrentDoc =
            false // признак, что сообщение об ожидании уже выведено

        // compareAndSet both checks and claims the flag, so only one caller across all instances
        // holds it at a time. Every other caller polls once per second.
        while (!sendDocsInProgress.compareAndSet(false, true)) {
            // If stop is set while waiting, the call gives up with success and never claims the
            // flag.
            if (stop)
                return Result.success(Unit)

            // The waiting notice is printed once per wait, not once per poll.
            if (!logCurrentDoc) {
                Activity?.AppendText(Globals.context.getString(R.string.msgWaitingBackgroundSendComplete) + "...")

                logCurrentDoc = true
            }

            try {
                delay(1000)
            } catch (e: InterruptedException) {
            }
        }

        try {
            return sendDocs(docs.iterator(), false)
        } finally {
            // The flag is released in finally, so a failed send does not block later batches.
            sendDocsInProgress.set(false)
        }
    }

    /**
     * Выгружает непереданные документы. Если docNumber >= 0 и класс задан, то сначала выгружается этот документ,
     * затем непереданные документы с признаком фоновой отправки; если docNumber == -1, то все непереданные документы.
     *
     * @param docNumber   Если >= 0, то выгружаем документ в первую очередь.
     * @param docDataType класс документа docNumber
     */
    suspend fun sendDocs(docNumber: Int, docDataType: Class<out DrariLixDocument>?): Result<Unit> {
        val docs: ArrayList<DrariLixDocument> =
            ArrayList()

        //+ Выгрузка непереданных документов, ID которых > 0:

        val factory = getDocInfoFactory()
        // All known document types are gathered, so the queries below cover each header table.
        val docInfos = factory.getAll(drarilixContext.dbParams)

        val db = drarilixContext.db

        if (docNumber >= 0 && docDataType != null) {
            // Remembers the number of the preloaded document so the query loop does not add it a
            // second time. It stays -1 if loading failed.
            var loadedNumber = -1
            val di = factory.fromClass(drarilixContext.dbParams, docDataType)!!
            try {
                // A load failure for the requested document is logged, and the background
                // documents are still collected.
                docs.add(di.load(drarilixContext, docNumber) as DrariLixDocument)
                loadedNumber = docNumber
            } catch (e: Exception) {
                Log.logError(e)
            }

            for (docsClass in docInfos) {
                // Only unsent documents with positive IDs that are flagged for background sending
                // are picked up here.
                val table: Cursor = db.rawQuery(
                    "SELECT ID FROM " + docsClass.HeaderTable.Name + " WHERE Sent=0 AND ID>0 AND BackgroundSend=1", null
                )

                while (table.moveToNext()) {
                    val number = table.getInt(0)

                    // Numbers are compared across every document type, so a document of another
                    // type with the same number is also left out.
                    if (number != loadedNumber)
                        try {
                            docs.add(docsClass.load(drarilixContext, number) as DrariLixDocument)
                        } catch (e: Exception) {
                            // При ошибке загрузки документа выгрузку остальных не прекращаем.
                        }
                }

                table.close()
            }
        } else if (docNumber == -1) {
            // Any docNumber other than -1 without a usable class, or any negative value other than
            // -1, leaves the list empty. sendDocs then returns success without sending anything.
            for (docsClass in docInfos) {
                val table: Cursor = db.rawQuery("SELECT ID FROM " + docsClass.HeaderTable.Name + " WHERE Sent=0 AND ID>0", null)

                while (table.moveToNext())
                    try {
                        docs.add(docsClass.load(drarilixContext, table.getInt(0)) as DrariLixDocument)
                    } catch (e: Exception) {
                        // При ошибке загрузки документа выгрузку остальных не прекращаем.
                    }

                table.close()
            }
        }

        // The collected list goes through the locking overload, so this path also waits for a
        // running batch to finish.
        return sendDocs(docs)
    }

    companion object {
        // Переменная для ожидания завершения всех предыдущих фоновых выгрузок, чтобы не допускать параллельных выгрузок.
        @JvmField
        val sendDocsInProgress = AtomicBoolean(false)
    }
}
