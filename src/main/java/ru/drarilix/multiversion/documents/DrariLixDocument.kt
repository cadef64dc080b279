/*
 * Stores, numbers, sends and deletes documents in a local SQLite database, with the shared logic
 * kept in one base class. Subclasses supply headerTable, an optional tableTable and docInfo, and
 * the base methods build their SQL from those tables' Name and Id, keying header rows by ID =
 * Number. A typical life runs from New or Load, which fix Number, through Save and Serialize, to
 * onDocumentSent, which applies the server answer. Backup copies share the header table under
 * non-positive IDs, and ClearBackup purges them. As a PhotoOwner the document links Photos rows by
 * Number and header table Id.
 */
package ru.drarilix.multiversion.documents

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Base64
import android.widget.Toast


import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.push.AgentSettings

import java.io.File
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlin.math.abs

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.gps.GPSService

/**
 * The defaults give a new document Number 1, empty texts, all flags false, no creation coordinates
 * and a random uniqueId.
 */
@Suppress("unused")
abstract class DrariLixDocument(
    open val drarilixContext: DrariLixContext,
    open var Date: Date = java.util.Date(),
    open var Number: Int = 1,
    open var numberSecondValue: String? = "",
    open var ExtId: String? = "",
    open var Comment: String = "",
    open var Sent: Boolean = false,
    open var backgroundSend: Boolean = false,
    open var Printed: Boolean = false,
    open var PrintedCheck: String = "",
    open var createDate: Date = java.util.Date(),
    open val Categories: MutableSet<String> = LinkedHashSet(),
    open var Requisites: String = "",
    open var sentMessage: String = "",
    open var TaskId: String = "",
    open var ReceivedNumber: String = "",
    open var workTimeCounter: Int = 0,
    open var CreateDateTime: Date? = null,
    open var CreateLatitude: Double? = null,
    open var CreateLongitude: Double? = null,
    open var uniqueId: UUID = UUID.randomUUID()
) : PhotoOwner, Cloneable {
    /** A document type as a filter (NONE: documents of every type, as the journal's register prints them). */
    enum class DocType { NONE }


    /**
     * Copies every header field from src except uniqueId, which takes its default, a new random
     * UUID. The Categories set is passed as a reference, so both documents share one set instance.
     */
    constructor(src: DrariLixDocument) : this(
        src.drarilixContext,
        src.Date,
        src.Number,
        src.numberSecondValue,
        src.ExtId,
        src.Comment,
        src.Sent,
        src.backgroundSend,
        src.Printed,
        src.PrintedCheck,
        src.createDate,
        src.Categories,
        src.Requisites,
        src.sentMessage,
        src.TaskId,
        src.ReceivedNumber,
        src.workTimeCounter,
        src.CreateDateTime,
        src.CreateLatitude,
        src.CreateLongitude
    )

    /**
     * Every statement in this class concatenates this table's Name or Id, and header rows are
     * addressed by ID equal to Number.
     */
    abstract val headerTable: Metadata.Table

    /**
     * Line rows point to their header through the Doc column. When this is null, Delete and
     * ClearBackup skip the line-table statements.
     */
    abstract val tableTable: Metadata.Table?

    open val docSum: Double
        get() = 0.0

    /**
     * Null by default, so staticPhotos adds client photos only when a subclass returns a client.
     */
    open val docClient: Client?
        get() = null

    /**
     * Supplies exportPrefix, which picks the numbering scheme and the numerator setting key, plus
     * the header table and Descr used for photos and log text.
     */
    abstract val docInfo: DocInfo

    /**
     * Null here, so docIdent prints no client part unless a subclass overrides this.
     */
    override val clientIdForLocationCheck: String? get() {
        return null
    }

    /**
     * Returns only the file names, without directories, of the Photos rows tied to this document.
     * ObjectId is Number as text and ObjectType is the docInfo header table Id, so a stored path
     * such as /x/12/a.jpg yields a.jpg.
     */
    val photos: Array<String>
        get() {
            val result = ArrayList<String>()
            val cn = drarilixContext.db.rawQuery(
                "SELECT Path FROM Photos WHERE ObjectId=? AND ObjectType=?",
                arrayOf(Number.toString(), docInfo.HeaderTable.Id.toString())
            )
            while (cn.moveToNext()) {
                val file = File(cn.getString(0))
                result.add(file.name)
            }
            cn.close()
            return result.toTypedArray()
        }

    override val tableIdPhotoOwner: Int get() {
        return headerTable.Id
    }


    /**
     * The directory is the header table Id alone, so photos of every document of one type share
     * one directory name.
     */
    override val directory: String get() {
        return headerTable.Id.toString()
    }

    /**
     * Удаление резервных копий документа (записи с неположительными ID)
     */
    fun ClearBackup() {
        // Backups are header rows with ID zero or below. Their Properties rows are matched by
        // ObjectID text starting with a minus sign.
        drarilixContext.db.execSQL("DELETE FROM " + headerTable.Name + " WHERE ID<=0")
        drarilixContext.db.execSQL("DELETE FROM Properties WHERE TableID=" + headerTable.Id + " AND substr(ObjectID,1,1)='-'")
        if (tableTable != null) {
            // Line rows of backups are found through their Doc value, which is zero or below.
            drarilixContext.db.execSQL("DELETE FROM " + tableTable!!.Name + " WHERE Doc<=0")
            drarilixContext.db.execSQL("DELETE FROM Properties WHERE TableID=" + tableTable!!.Id + " AND substr(ObjectID,1,1)='-'")
        }
    }

    @Throws(MessageException::class)
    open fun Delete(force: Boolean = false) {
        // Passing force skips both guards. Sent always blocks the delete, while Printed blocks it
        // only when AgentSettings marks printed documents as not editable.
        if (!force && Sent)
            throw MessageException(Globals.context, R.string.msgDeleteSentDocument)
        if (!force && Printed && AgentSettings.isPrintedDocsNotEditable(drarilixContext.db))
            throw MessageException(Globals.context, R.string.msgDeletePrintedDocument)
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgDeletingDocument), javaClass.toString(), Number.toString()))
        // docIdent is read before any row is deleted, because formatDocNumber may run a numerator
        // query with this Number.
        val docIdentText = docIdent
        if (docIdentText.length > 0) {
            Log.logSpecialEvent(
                String.format(Globals.context.getString(R.string.msgDeletingDocument), descrPhotoOwner, "$Number $uniqueId") + " " + docIdentText,
                Log.LogLevel.DOCDEL
            )
        }
        // Removes the header row first, then its lines, then its Photos rows; all three are
        // matched by Number.
        drarilixContext.db.execSQL("DELETE FROM " + headerTable.Name + " WHERE ID=" + Number)
        val tbl = this.tableTable
        if (tbl != null) {
            drarilixContext.db.execSQL("DELETE FROM " + tbl.Name + " WHERE Doc=" + Number)
        }
        drarilixContext.db.execSQL("DELETE FROM Photos WHERE ObjectId=" + Number + " AND ObjectType=" + headerTable.Id)
    }

    /**
     * A document is editable only when it is not sent, not queued for background sending, not
     * locked by the printed setting, and has an empty PrintedCheck.
     */
    open fun Editable(): Boolean {
        return if (Sent) {
            false
        } else if (backgroundSend) {
            false
        } else if (AgentSettings.isPrintedDocsNotEditable(drarilixContext.db) && Printed) {
            false
        } else if (PrintedCheck.length != 0) {
            false
        } else {
            true
        }
    }

    /**
     * Инициализация пустого документа
     */
    open fun New() {
        val docIdentText = docIdent
        Log.logSpecialEvent(
            String.format(Globals.context.getString(R.string.msgCreatingNewDocument), descrPhotoOwner, Number.toString()) + " " + docIdentText,
            Log.LogLevel.DOCCREATE
        )
        // Date and createDate both start at the current time.
        Date = Calendar.getInstance().time
        createDate = Date()
        // Creation time and coordinates are recorded only when the database version string is
        // "5.5".
        if (drarilixContext.dbParams.version == "5.5") {
            createBase()
        }
        val cn: Cursor
        when (docInfo.exportPrefix) {
            "Load", "Unload", "Movement" -> {
                // Load, Unload and Movement documents draw from one shared sequence across three
                // tables. For example, maxima of 12, 7 and 9 give 13, and a start-number setting
                // of 100 for any of the three raises the result to 100.
                cn = drarilixContext.db.rawQuery(
                    "SELECT MAX(ID) FROM \n" +
                            "                        (SELECT max(id) as id from Movements\n" +
                            "                          union\n" +
                            "                          SELECT max(id)  as id from Loads\n" +
                            "                          union\n" +
                            "                          SELECT max(id)  as id from Unloads)", null
                )
                var newNumber = 1
                if (cn.moveToFirst()) newNumber = cn.getInt(0) + 1
                newNumber = Math.max(newNumber, AgentSettings.getStartNumber(drarilixContext.db, "Movement"))
                newNumber = Math.max(newNumber, AgentSettings.getStartNumber(drarilixContext.db, "Load"))
                newNumber = Math.max(newNumber, AgentSettings.getStartNumber(drarilixContext.db, "Unload"))
                Number = newNumber
            }
            else -> {
                // MAX always returns one row, so moveToFirst succeeds even on an empty table.
                // Backup copies (IDs below zero) never bring the number below 1.
                cn = drarilixContext.db.rawQuery("SELECT MAX(ID) FROM " + headerTable.Name, null)
                // For example, MAX(ID) 41 with start number 1 gives 42, and a table holding only
                // backups, with MAX -3, gives max(-3,0)+1 = 1.
                val startNumber = AgentSettings.getStartNumber(drarilixContext.db, docInfo.exportPrefix)
                if (cn.moveToFirst()) {
                    val newNumber = Math.max(cn.getInt(0), 0) + 1
                    Number = Math.max(newNumber, startNumber)
                }
            }
        }
        cn.close()
        // ReceivedNumber is empty for a fresh document, so formatDocNumber runs the numerator
        // query with the new Number.
        ReceivedNumber = formatDocNumber(false)
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgCreatingNewDocument), javaClass.toString(), Number))
    }

    /**
     * Загрузка документа из базы данных
     * @param aNumber - локальный номер документа
     */
    open fun Load(aNumber: Int) {
        // abs means a negative argument, such as -5, still sets Number to 5. Subclasses do the
        // actual reading.
        Number = abs(aNumber)
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgLoadingDocument), javaClass.toString(), Number.toString()))
    }

    fun Load() {
        Load(Number)
    }

    /**
     * The edition is read from the "Global" preferences. Creation data is filled only when the GPS
     * setting equals "1" and the edition is Demo or Pro.
     */
    private fun createBase() {
        var ed: DrariLixEditionEnum
        val prefs = Globals.context.getSharedPreferences("Global", 0)
        try {
            val edition = prefs.getInt("Edition", 0)
            Log.assertTrue("Invalid DrariLix edition", edition >= 0 && edition <= 2)
            // A value outside 0..2, or any exception while reading it, falls back to Demo.
            ed = when (edition) {
                0 -> DrariLixEditionEnum.Demo
                1 -> DrariLixEditionEnum.Pro
                2 -> DrariLixEditionEnum.Normal
                else -> {
                    DrariLixEditionEnum.Demo
                }
            }
        } catch (ignored: Exception) {
            ed = DrariLixEditionEnum.Demo
        }
        if ((AgentSettings.get(
                drarilixContext.db,
                "ВключитьGPSКоординатыДокументов",
                ""
            ) == "1") && (ed === DrariLixEditionEnum.Demo || ed === DrariLixEditionEnum.Pro)
        ) {
            // Without a last location, both coordinates become null and the creation time is the
            // current time.
            val location = GPSService.locationLastUsed
            CreateLongitude = if (location != null) location!!.longitude else null
            CreateLatitude = if (location != null) location!!.latitude else null
            if (location == null) {
                CreateDateTime = Date()
            } else {
                // If either the GPS date or the GPS time is set to be ignored, the device clock is
                // used instead of the fix time.
                if (AgentSettings.isGpsDateIgnored(drarilixContext.db) || AgentSettings.isGpsTimeIgnored(drarilixContext.db)) {
                    CreateDateTime = Date()
                } else {
                    CreateDateTime = Date(location!!.time)
                }
            }
        }
    }

    /**
     * Перезапись данных документа в базе
     */
    @Throws(MessageException::class)
    open fun Save(backup: Boolean) {
        // The base Save only logs the action; subclasses write the rows. backup only changes which
        // message is logged.
        if (backup)
            Log.logUserAction(String.format(Globals.context.getString(R.string.msgCreatingBackupDocument), javaClass.toString(), "$Number $uniqueId"))
        else
            Log.logUserAction(String.format(Globals.context.getString(R.string.msgSavingDocument), javaClass.toString(), "$Number $uniqueId"))
    }

    fun GetBackupId(): Int {
        // Backup IDs are negative, so descending order puts the one nearest zero first, for
        // example -1 before -2. The result is 0 when no backup exists.
        val cn = drarilixContext.db.rawQuery("SELECT ID FROM " + headerTable.Name + " WHERE ID<0 ORDER BY ID DESC", null)
        val result = if (cn.moveToFirst()) cn.getInt(0) else 0
        cn.close()
        return result
    }

    @Throws(MessageException::class)
    open fun Serialize(): String {
        // Returns an empty string after logging; subclasses build the real body.
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgSerializingDocument), javaClass.toString(), Number.toString()))
        return ""
    }

    /**
     * Returns "" unless the version is "5.5" and the GPS setting is "1". Otherwise it returns a
     * leading tab followed by six tab-separated fields: creation time, latitude and longitude,
     * then send time, latitude and longitude.
     */
    fun serializeCreateAndSendLocations(aCreateDateTime: Long, aCreateLatitude: Double, aCreateLongitude: Double): String {
        if (drarilixContext.dbParams.version != "5.5") {
            return ""
        }
        if (AgentSettings.get(
                drarilixContext.db,
                "ВключитьGPSКоординатыДокументов",
                ""
            ) != "1"
        ) {
            return ""
        }
        val locusEn = Locale("en", "US")
        val res = StringBuilder("\t")
        // A 0,0 pair counts as no creation location and yields empty fields. A time of zero or
        // below yields an empty time field.
        val isCreateLoc = !(aCreateLatitude == 0.0 && aCreateLongitude == 0.0)
        val createDateTimeText = if (aCreateDateTime > 0) {
            val createCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            createCalendar.timeInMillis = aCreateDateTime
            Log.DateTimeToServerString(createCalendar)
        } else ""
        res.append(createDateTimeText)
        res.append("\t")
        // The US English locale forces a decimal point and eight decimals, so 55.5 becomes
        // 55.50000000.
        res.append(if (isCreateLoc) String.format(locusEn, "%.8f", aCreateLatitude) else "")
        res.append("\t")
        res.append(if (isCreateLoc) String.format(locusEn, "%.8f", aCreateLongitude) else "")

        var ed: DrariLixEditionEnum
        val prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        try {
            val edition = prefs.getInt("Edition", 0)
            Log.assertTrue("Invalid DrariLix edition", edition >= 0 && edition <= 2)
            ed = when (edition) {
                0 -> DrariLixEditionEnum.Demo
                1 -> DrariLixEditionEnum.Pro
                2 -> DrariLixEditionEnum.Normal
                else -> {
                    DrariLixEditionEnum.Demo
                }
            }
        } catch (ignored: java.lang.Exception) {
            ed = DrariLixEditionEnum.Demo
        }
        // For the Normal edition, three empty send fields keep the column count the same.
        if (ed !== DrariLixEditionEnum.Demo && ed !== DrariLixEditionEnum.Pro) return res.append("\t\t\t").toString()

        // Время и координаты отправки документа
        val location = GPSService.locationLastUsed
        val Latitude = if (location != null) location!!.latitude else null
        val Longitude = if (location != null) location!!.longitude else null
        val DateTime = if (location == null) {
            System.currentTimeMillis()
        } else {
            if (AgentSettings.isGpsDateIgnored(
                    drarilixContext.db
                ) || AgentSettings.isGpsTimeIgnored(drarilixContext.db)
            ) {
                System.currentTimeMillis()
            } else {
                location!!.time
            }
        }
        // Send time is formatted in UTC, the same as creation time.
        val sendCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        sendCalendar.timeInMillis = DateTime
        res.append("\t").append(Log.DateTimeToServerString(sendCalendar))
        res.append("\t").append(if (Latitude == null) "" else String.format(locusEn, "%.8f", Latitude))
        res.append("\t").append(if (Longitude == null) "" else String.format(locusEn, "%.8f", Longitude))
        return res.toString()
    }

    @Throws(MessageException::class)
    open fun onDocumentSent(serverAnswerString: String) {
        // The answer is tab-separated: field 1 is ExtId, field 2 an error message, field 3 the
        // received number, and field 4 the second number. For example, "x\t123\t\tA-5" sets ExtId
        // 123 with no message and sets ReceivedNumber to A-5.
        val resAr = serverAnswerString.split("\t")
        if (resAr.size < 2) throw MessageException(Globals.context, R.string.msgInvalidServerAnswer)
        var message = if (resAr.size > 2) resAr[2] else ""
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgDocumentSentStatus), this.toString(), message))
        if (message.length > 0) {
            // A non-empty message is stored in SentMessage and thrown, so Sent stays unchanged in
            // the row.
            drarilixContext.db.execSQL(
                "UPDATE " + headerTable.Name + " SET SentMessage=? WHERE ID=" + Number,
                arrayOf(message)
            )
            throw MessageException(message)
        } else {
            ExtId = resAr[1]
            // The message is empty on this branch, so the row is marked sent, its background flag
            // is cleared and its SentMessage is emptied.
            drarilixContext.db.execSQL(
                "UPDATE " + headerTable.Name
                        + "\n                SET Sent=1, BackgroundSend=0, SentMessage=?, ExtId=?\n"
                        + "                WHERE ID=" + Number, arrayOf(message, ExtId)
            )
            if (resAr.size > 3) ReceivedNumber = resAr[3]
            // This is written even when the answer has no field 3, in which case the current
            // ReceivedNumber is stored.
            drarilixContext.db.execSQL("UPDATE " + headerTable.Name + " SET ReceivedNumber=? WHERE ID=" + Number, arrayOf(ReceivedNumber))
            if (resAr.size > 4) {
                numberSecondValue = resAr[4]
                drarilixContext.db.execSQL("UPDATE " + headerTable.Name + " SET NumberSecond=? WHERE ID=" + Number, arrayOf(numberSecondValue))
            }
        }
    }

    fun saveSentMessage(message: String) {
        drarilixContext.db.execSQL("UPDATE " + headerTable.Name + " SET SentMessage=? WHERE ID=" + Number, arrayOf(message))
    }

    @Throws(MessageException::class)
    open fun improveDoc(act: Activity, aDocString: String) {
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgImprovingDocument), javaClass.toString(), Number.toString()))
        // The base method only logs and refuses sent documents; subclasses apply aDocString.
        if (Sent) throw MessageException(Globals.context, R.string.msgNoImproveDocumentSent)
    }

    /**
     * Turns this instance into a new unsent document and returns this same instance. Number
     * becomes MAX(ID)+1 of the header table, without start numbers or the shared
     * Load/Unload/Movement sequence. Any exception is logged, and the object is still returned.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgCopyingDocument), javaClass.toString(), Number.toString()))
        try {
            Date = Calendar.getInstance().time
            createDate = Date()
            workTimeCounter = 0
            val cn = drarilixContext.db.rawQuery("SELECT MAX(ID) FROM " + headerTable.Name, null)
            if (cn.moveToFirst()) Number = cn.getInt(0) + 1
            cn.close()
            Sent = false
            ReceivedNumber = ""
            Printed = false
            PrintedCheck = ""
            ExtId = ""
            TaskId = ""
            backgroundSend = false
            sentMessage = ""
            CreateDateTime = null
            CreateLatitude = null
            CreateLongitude = null
            uniqueId = UUID.randomUUID()
            if (drarilixContext.dbParams.version == "5.5") {
                createBase()
            }
        } catch (ex: Exception) {
            Log.logError(ex)
        }

        return this
    }

    override fun toString(): String {
        return "${javaClass} ${Globals.context.getString(R.string.numberSymbol)}${Number} (${uniqueId})"
    }

    /**
     * Two documents are equal when they have the same runtime class and the same Number; uniqueId
     * is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return if (other.javaClass != this.javaClass) false else Number == (other as DrariLixDocument).Number
    }

    /**
     * Builds a log label from the formatted number (when it is not empty), the client Descr
     * (loaded when clientIdForLocationCheck is non-null), and docSum with two decimals in the
     * default locale.
     */
    val docIdent: String
        get() {
            val res = StringBuilder()
            if (formatDocNumber(false).length > 0) res.append(Globals.context.getString(R.string.labelNumber) + formatDocNumber(false) + " ")
            val clientId = clientIdForLocationCheck
            if (clientId != null) {
                val ownerObject = Client.load(clientId, drarilixContext)
                res.append(Globals.context.getString(R.string.labelClient) + ownerObject.Descr + " ")
            }
            res.append(Globals.context.getString(R.string.labelTotalSum) + String.format("%.2f", docSum))
            return res.toString()
        }

    override val descrPhotoOwner: String get() {
        return docInfo.Descr
    }

    override val idPhotoOwner: String get() {
        return Number.toString()
    }

    /**
     * When forPrint is set and the DisablePrintDocNumbers preference is set, the result is empty.
     * Otherwise a non-empty ReceivedNumber wins. Failing that, a numerator query from
     * AgentSettings runs with Number as its only parameter and the first column of its first row
     * is returned. A missing query, a failure or an empty result falls back to ReceivedNumber.
     */
    fun formatDocNumber(forPrint: Boolean): String {
        if (forPrint) {
            val dbParams = drarilixContext.dbParams
            try {
                if (dbParams.Preferences.getBoolean("DisablePrintDocNumbers", false)) return ""
            } catch (ignored: Exception) {
            }
        }
        if (ReceivedNumber.length > 0) return ReceivedNumber
        var select: String?
        when (docInfo.exportPrefix) {
            "Load", "Unload", "Movement" -> {
                // The three movement-type documents share the Movement numerator. The Firm join is
                // rewritten first, because the second replace renames every Movements. For
                // example, for Loads, "Movements.Firm WHERE" becomes "Loads.FirmSource WHERE".
                select = AgentSettings.getRight(drarilixContext.db, "Нумератор_" + "Movement", null)
                if (select != null && select.length > 0) {
                    select = select.replace("Movements.Firm WHERE".toRegex(), "Movements.FirmSource WHERE")
                    select = select.replace("Movements".toRegex(), headerTable.Name)
                }
            }
            else -> select = AgentSettings.getRight(drarilixContext.db, "Нумератор_" + docInfo.exportPrefix, null)
        }
        if (select == null)
            return ReceivedNumber
        else {
            var res = ""
            try {
                val cnNum = drarilixContext.db.rawQuery(select, arrayOf(Number.toString()))
                if (cnNum.moveToNext()) res = cnNum.getString(0)
                cnNum.close()
            } catch (e: Exception) {
                Log.logError(e)
            }
            if (res == "") return ReceivedNumber
            return res
        }
    }

    /**
     * Номер документа для печати в виде штрихкода (Base64 от UTF-8)
     * @return String
     */
    fun getNumberBarcode(): String {
        // Produces Base64 of the UTF-8 bytes of the print number, with no line breaks. For
        // example, "12" gives MTI=, and an empty print number gives an empty string.
        val str = formatDocNumber(true)
        var barcodeStr = ""
        if (str.length != 0) {
            try {
                val ch = Charset.forName("UTF-8")
                val barcodeBytes = str.toByteArray(ch)
                barcodeStr = Base64.encodeToString(barcodeBytes, Base64.NO_WRAP)
            } catch (ignored: Exception) {
            }
        }
        return barcodeStr
    }

    override val staticPhotos: Array<String> get() {
        val photos = ArrayList<String>()
        if (TaskId.length > 0) {
            val picture = Tasks.load(drarilixContext, TaskId, Log.DateToServerString(createDate)).picture
            (picture ?: "").split("\u001f").forEach {
                if (it.length != 0) photos.add("ЗаданияПросмотр/$it")
            }
        }
        try {
            val docClient = docClient
            if (docClient != null)
                Collections.addAll(photos, *docClient!!.staticPhotos)
        } catch (ignored: java.lang.Exception) {
        }
        return photos.toTypedArray()
    }

    fun getBaseValues(): ContentValues {
        return getBaseValues(true)
    }

    /**
     * The creation fields are put only when CreateDateTime is set, with the time stored as
     * milliseconds. ReceivedNumber is included only on request.
     */
    fun getBaseValues(InsertReceivedNumber: Boolean): ContentValues {
        val res = ContentValues()
        if (CreateDateTime != null) {
            res.put("CreateDateTime", CreateDateTime!!.time)
            res.put("CreateLatitude", CreateLatitude)
            res.put("CreateLongitude", CreateLongitude)
        }
        if (InsertReceivedNumber) res.put("ReceivedNumber", ReceivedNumber)
        return res
    }

    /**
     * A time of zero or below leaves all three creation fields as they were.
     */
    fun setBaseValues(aCreateDateTime: Long, aCreateLatitude: Double, aCreateLongitude: Double) {
        if (aCreateDateTime > 0) {
            CreateDateTime = Date(aCreateDateTime)
            CreateLatitude = aCreateLatitude
            CreateLongitude = aCreateLongitude
        }
    }

    /**
     * Under the docSync lock, opening is refused when this document equals the one being sent in
     * the background, which equals decides by class and Number. A toast warns when the stored row
     * has BackgroundSend above zero.
     */
    @Throws(MessageException::class)
    open fun startActivity(activity: Activity, number: Int) {
        Number = number
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgOpeningDocument), javaClass.toString(), Number.toString()))
        synchronized(Globals.CurrentDatabase!!.docSync) {
            if (this == Globals.CurrentDatabase!!.backgroundSendDoc) throw MessageException(activity, R.string.msgDocumentSendingNow)
            val cn = drarilixContext.db.rawQuery("SELECT BackgroundSend FROM " + headerTable.Name + " WHERE ID=" + Number, null)
            val backgroundMode = cn.moveToNext() && cn.getInt(0) > 0
            cn.close()
            if (backgroundMode) Toast.makeText(activity, R.string.msgDocumentBackgroundSendMode, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * For example, table Loads with Number 15 gives Loads_15.
     */
    val fullId: String
        get() = "${headerTable.Name}_${Number}"
}
