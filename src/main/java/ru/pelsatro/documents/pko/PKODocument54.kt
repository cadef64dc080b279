/*
 * Defines an abstract document kept as one row in the PKOs table, with its categories stored as
 * rows in Properties under that table's Id. The companion's Load reads a row by ID and builds a
 * PKODocument54Parcelable. If the row is missing, Load falls back to New, which fills in a default
 * firm, a default client and empty values. Save and Serialize are final: each runs the base-class
 * step first, then the open doSave or doSerialize hook. doSave validates the document and rewrites
 * both the header row and its category rows. doSerialize reads the stored row back and formats it
 * as a tab-separated header line followed by a category line.
 */
package ru.pelsatro.documents.pko

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import java.util.Calendar
import java.util.Date
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

/**
 * The firm, client, contract, docReasons, paymentType and bankCard constructor arguments are not
 * passed to the base class or stored here. The abstract properties below must supply them, as
 * PKODocument54Parcelable does for every instance this class creates.
 */
abstract class PKODocument54(drarilixContext: DrariLixContext,
                             Date: Date,
                             Number: Int,
                             numberSecondValue: String?,
                             extId: String?,
                             Comment: String,
                             sent: Boolean,
                             backgroundSend: Boolean,
                             printed: Boolean,
                             PrintedCheck: String,
                             createDate: Date,
                             Categories: MutableSet<String>,
                             Requisites: String,
                             sentMessage: String,
                             TaskId: String,
                             ReceivedNumber: String,
                             workTimeCounter: Int,
                             createDateTime: Date?,
                             createLatitude: Double?,
                             createLongitude: Double?,
                             firm: Firm,
                             client: Client,
                             contract: Contract,
                             docReasons: DocReasons?,
                             paymentType: PaymentType,
                             bankCard: String)
    : DrariLixDocument(drarilixContext, Date, Number, numberSecondValue, extId, Comment, sent, backgroundSend,
        printed, PrintedCheck, createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber,
        workTimeCounter, createDateTime, createLatitude, createLongitude) {

    // The base properties are re-declared abstract, so their storage also comes from the concrete
    // subclass rather than from DrariLixDocument.
    abstract override var Date: Date
    abstract override var Number: Int
    abstract override var numberSecondValue: String?
    abstract override var Comment: String
    abstract override var Sent: Boolean
    abstract override var backgroundSend: Boolean
    abstract override var Printed: Boolean
    abstract override var PrintedCheck: String
    abstract override val drarilixContext: DrariLixContext
    abstract override var createDate: Date
    abstract override var CreateDateTime: Date?
    abstract override var CreateLatitude: Double?
    abstract override var CreateLongitude: Double?
    abstract override var ExtId: String?
    abstract override val Categories: MutableSet<String>
    abstract override var Requisites: String
    abstract override var sentMessage: String
    abstract override var TaskId: String
    abstract override var ReceivedNumber: String
    abstract override var workTimeCounter: Int

    abstract var firm: Firm
    abstract var client: Client
    abstract var contract: Contract
    // A null value is written as an empty DocReason column. When it is not null, doSave requires
    // every reason in it to carry the same firm id as firm.
    abstract var docReasons: DocReasons?
    abstract var sum: Double
    abstract var passable: Boolean
    // Load and New always supply a PaymentTypeEmpty and an empty bankCard. copy carries both
    // values over unchanged.
    abstract val paymentType: PaymentType
    abstract val bankCard: String

    final override val clientIdForLocationCheck: String
        get() = client.Id

    // Evaluated once per instance at construction. The !! operators throw NullPointerException if
    // there is no current database, no metadata or no PKOs table. Name is used for writes and
    // reads, and Id for the TableID column of Properties.
    override val headerTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["PKOs"]!!
    // A null line table means the document consists of the header row alone.
    override val tableTable: Metadata.Table?
        get() = null

    // Resolved on first access only, because it needs drarilixContext.dbParams, which the subclass
    // provides.
    override val docInfo: DocInfo by lazy {
        ru.pelsatro.documents.DocInfoFactory().fromClass(drarilixContext.dbParams, PKODocument54::class.java)!!
    }

    @Throws(MessageException::class)
    final override fun Save(isNew: Boolean) {
        super.Save(isNew)
        doSave(isNew)
    }

    @Throws(MessageException::class)
    final override fun Serialize(): String {
        // The base result is discarded. The returned text comes solely from doSerialize.
        super.Serialize()
        return doSerialize()
    }

    companion object {
        /**
         * The ID is concatenated into the SQL text. The returned Number is Math.abs(number), so
         * Load(ctx, -5) on a found row queries ID=-5, yields Number 5 and then reads categories
         * for ObjectID '5'.
         */
        fun Load(drarilixContext: DrariLixContext, number: Int) : PKODocument54Parcelable {
            val headerTable = Globals.CurrentDatabase!!.metadata!!.Tables["PKOs"]!!
            val output: PKODocument54Parcelable
            val cursor = drarilixContext.db.rawQuery("""
SELECT Date,Firm,Client,Contract,DocReason,Sum,Comment,Sent,Printed,Passable,
                Requisites,CreateDate,BackgroundSend,SentMessage,Task, ExtId, ReceivedNumber, WorkTime, PrintedCheck
                FROM PKOs
                WHERE ID=""".trimIndent() + number, null)
            if (cursor.moveToFirst()) {
                val firm = Firm.load(cursor.getString(1), drarilixContext)
                val client = Client.load(drarilixContext.dbParams, drarilixContext.db, cursor.getString(2))
                // Contract.load gets the client column (2), the contract column (3) and the firm
                // column (1). The two checks below then force the contract's FirmId and ClientId
                // to match the loaded firm and client.
                val contract = Contract.load(drarilixContext, cursor.getString(2), cursor.getString(3), cursor.getString(1))
                if (firm.Id != contract.FirmId) {
                    contract.FirmId = firm.Id
                }
                if (client.Id != contract.ClientId) {
                    contract.ClientId = client.Id
                }
                // Fields not stored in PKOs are filled with fixed values here: an empty
                // numberSecondValue, an empty categories set filled below, null creation time and
                // coordinates, an empty payment type and an empty bank card.
                output = PKODocument54Parcelable(
                    drarilixContext, Date(cursor.getLong(0)), Math.abs(number), "",
                    cursor.getString(15), //external_id
                    cursor.getString(6), //comment
                    cursor.getInt(7) > 0, // sent
                    cursor.getInt(12) > 0, // backgroundsend
                    cursor.getInt(8) > 0, // printed
                    cursor.getString(18), // printedCheck
                    Date(cursor.getLong(11)), // createDate
                    HashSet(), // categories
                    cursor.getString(10), //requsites
                    cursor.getString(13), //sentmaessage
                    cursor.getString(14), // taskId
                    cursor.getString(16), // receivedNumber
                    cursor.getInt(17), // workTimeCounter
                    null, null, null, //createDateTime/lat/lon
                    firm, client, contract,
                    DocReasons.load(cursor.getString(4), drarilixContext),
                    cursor.getDouble(5),
                    cursor.getInt(9) > 0, // passable
                    PaymentTypeEmpty(drarilixContext.context),
                    ""
                )
            } else {
                // When no row matches, the default document from New is used, so its Number is 1
                // and the category query below reads ObjectID '1'.
                output = New(drarilixContext)
            }
            cursor.close()

            // Categories are added into the set held by output, after the cursor for the header
            // row has been closed.
            val Categories = output.Categories
            val categoriesCursor = drarilixContext.db.rawQuery("SELECT PropertyID \n                FROM Properties\n                WHERE TableID="
                    + headerTable.Id + " AND ObjectID='" + output.Number + "'", null)
            while (categoriesCursor.moveToNext())
                Categories.add(categoriesCursor.getString(0))
            categoriesCursor.close()

            // Runs after the categories are in place, whichever branch produced output.
            output.Load(number)
            return output
        }

        /**
         * Builds an unsaved document dated now, with Number 1, sum 0.0 and passable true. If
         * getDefaultClient returns null, a blank Client is used. If the Firms table is empty, a
         * blank Firm is used.
         */
        fun New(drarilixContext: DrariLixContext): PKODocument54Parcelable {
            val db = drarilixContext.db
            val clientId = Client.getDefaultClient(db)
            val dbParams = drarilixContext.dbParams
            var firm = Firm(dbParams, db)

            // the first firm found becomes the default one
            val cursor = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            // On a fresh cursor moveToNext lands on the first row, so only the first firm returned
            // is taken and any other rows are ignored.
            if (cursor.moveToNext()) {
                firm = Firm(dbParams, db, cursor.getString(0), cursor.getString(1))
            }
            cursor.close()

            val date = Date()
            val sent = false
            val printed = false
            val comment = ""
            val requisites = ""

            val client = if (clientId != null) Client.load(
                dbParams,
                db,
                clientId
            ) else Client(dbParams, db)
            // Only FirmId is set on the blank contract. Its ClientId is left as the Contract
            // constructor sets it.
            val contract = Contract(dbParams, db)
            contract.FirmId = firm.Id

            val output = PKODocument54Parcelable(
                drarilixContext,
                date,
                1,
                "",
                "",
                comment,
                sent,
                false,
                printed,
                "",  //printedCheck
                Date(),  // createDate
                HashSet(),
                requisites,
                "",
                "",
                "",
                0,
                null, null, null,  //createDateTime, createLatitude, createLongitude
                firm,
                client,
                contract,
                DocReasons(dbParams, db),
                0.0,
                true,
                PaymentTypeEmpty(drarilixContext.context),
                ""
            )

            output.New()
            return output
        }
    }

    // Opens PKOActivity with action "Open" and the document ID in the "ID" extra. The activity is
    // started from the given Activity, while the intent's target class is set against
    // Globals.context.
    open fun doOpen(Activity: Activity, number: Int) {
        val intent = Intent()
        intent.setClass(Globals.context, PKOActivity::class.java)
        intent.action = "Open"
        intent.putExtra("ID", number)
        Activity.startActivity(intent)
    }

    @Throws(MessageException::class)
    open fun doSave(isNew: Boolean) {
        if (client.Id.isEmpty())
            throw MessageException(Globals.context, R.string.msgClientEmpty)
        if (sum <= 0)
            throw MessageException(Globals.context, R.string.msgZeroSum)
        // The property is re-read into a local after the null check, and !! is still needed
        // because it is a mutable var.
        if (docReasons != null) {
            val docReasons = this.docReasons
            val docReasonsCount = docReasons!!.docReasons.size
            val firmIds = (0..docReasonsCount-1).map {
                val docs = docReasons.getDocReason(it)
                docs.internalProps.firmId
            }

            // Example: with three reasons of which two carry firm.Id, the count is 2, which is not
            // 3, so msgInvalidFirm is thrown. An empty reason list gives 0 == 0 and passes.
            val validReasonsCount = firmIds.filter { it == firm.Id }.size
            if (validReasonsCount != docReasonsCount)
                throw MessageException(Globals.context, R.string.msgInvalidFirm)
        }

        val values = ContentValues()
        values.put("ID", Number)
        values.put("Date", Date.time)
        values.put("ExtId", ExtId)
        values.put("Firm", firm.Id)
        values.put("Client", client.Id)
        values.put("Contract", contract.Id)
        values.put("DocReason", if (docReasons == null) "" else docReasons!!.Id)
        values.put("Sum", sum)
        values.put("Sent", Sent)
        values.put("Printed", Printed)
        values.put("PrintedCheck", PrintedCheck)
        values.put("Comment", Comment)
        values.put("Passable", passable)
        values.put("Requisites", Requisites)
        values.put("CreateDate", createDate.time)
        values.put("WorkTime", workTimeCounter)
        values.put("BackgroundSend", backgroundSend)
        // SentMessage is always written as an empty string, whatever the sentMessage property
        // holds.
        values.put("SentMessage", "")
        values.put("Task", TaskId)
        values.put("ReceivedNumber", ReceivedNumber)
        // replace inserts the row or overwrites one with the same ID. A -1 result is only logged,
        // so the category rows below are still rewritten.
        if (drarilixContext.db.replace(headerTable.Name, null, values) == -1L)
            Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
        // Category rows are deleted and reinserted so that the Properties table matches the
        // current set exactly. insertOrThrow throws an SQLException on any failed insert, leaving
        // the categories partly written.
        drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID='" + Number + "' AND TableID=" + headerTable.Id)
        for (category in Categories) {
            val valuesCat = ContentValues()
            valuesCat.put("PropertyID", category)
            valuesCat.put("TableID", headerTable.Id)
            valuesCat.put("ObjectID", Number.toString())
            valuesCat.put("Value", "")
            drarilixContext.db.insertOrThrow("Properties", null, valuesCat)
        }
        // The received number is assigned only while it is empty. It is written back to the row
        // only if formatDocNumber returns a non-empty value, and that UPDATE uses bound arguments.
        if (ReceivedNumber.isEmpty()) {
            ReceivedNumber = formatDocNumber(false)
            if (ReceivedNumber.isNotEmpty())
                drarilixContext.db.execSQL("UPDATE " + headerTable.Name + " SET ReceivedNumber=?1 WHERE ID=?2", arrayOf(ReceivedNumber, Number))
        }
    }

    @Throws(MessageException::class)
    open fun doSerialize(): String {
        if (client.Id.startsWith("NC_", false))
            throw MessageException(Globals.context, R.string.msgClientNotSent)
        val sb = StringBuilder()
        val query = ("""
            SELECT Date,ID,Firm,Client,Contract,DocReason,Comment,Passable,Sum,CreateDate,Requisites,Task,WorkTime
            FROM """
                + headerTable.Name
                + """
            WHERE ID='"""
                + Number
                + "'\n            ")
        val c = drarilixContext.db.rawQuery(query, null)
        try {
        if (c.moveToNext()) {
            val docReasonId = DocReasons.load(
                c.getString(5),
                drarilixContext
            )
            val docReasonRes = StringBuilder()
            for (i in 0 until docReasonId.docReasons.size) {
                val docReasonItem = docReasonId.getDocReason(i)
                if (docReasonRes.isNotEmpty()) docReasonRes.append('\u001f')
                if (!docReasonItem.Id.startsWith("DrariLixInternalId_", false)) {
                    docReasonRes.append(docReasonItem.Id)
                } else {
                    // internal id format: DrariLixInternalId_<table id>_<row id>
                    val docReasonIdParts = docReasonItem.Id.split("_").toTypedArray()
                    // Example: "DrariLixInternalId_12_345" splits into 3 parts, giving table id 12
                    // and row 345. Any other part count sends the raw Id. A non-numeric part makes
                    // parseInt throw a NumberFormatException.
                    if (docReasonIdParts.size != 3) {
                        docReasonRes.append(docReasonItem.Id)
                    } else {
                        val docReasonRefNum = Integer.parseInt(docReasonIdParts[1])
                        val docReasonId = Integer.parseInt(docReasonIdParts[2])
                        // The table is found by matching its numeric Id in a fresh
                        // ru.pelsatro.database.Metadata instance. If no table matches, the raw Id
                        // is sent.
                        val linkedTable: String? = ru.pelsatro.database.Metadata()
                                .Tables.values
                                .firstOrNull { it.Id == docReasonRefNum }?.Name

                        if (linkedTable == null) {
                            docReasonRes.append(docReasonItem.Id)
                        } else {
                            var datociaze = ""
                            // The linked row's ExtId replaces the internal id. A missing row or an
                            // empty ExtId throws, naming the reason by its Descr.
                            val c2 = drarilixContext.db.rawQuery("SELECT ExtId FROM $linkedTable WHERE ID=$docReasonId", null)
                            if (c2.moveToNext()) datociaze = c2.getString(0)
                            c2.close()
                            if (datociaze.isEmpty()) {
                                throw MessageException(String.format(Globals.context.getString(R.string.msgDocReasonMustBeSentBeforePKO), docReasonItem.Descr))
                            }
                            docReasonRes.append(datociaze)
                        }
                    }
                }
            }
            // Field 0 takes its calendar date from the Date column and its hour, minute and second
            // from CreateDate. Example: Date on 10 March and CreateDate at 14:25:30 on 9 March
            // give 10 March 14:25:30. Milliseconds are kept from Date.
            val docTime = Calendar.getInstance()
            docTime.time = Date(c.getLong(9))
            val docDate = Calendar.getInstance()
            docDate.time = Date(c.getLong(0))
            docDate[Calendar.HOUR_OF_DAY] = docTime[Calendar.HOUR_OF_DAY]
            docDate[Calendar.MINUTE] = docTime[Calendar.MINUTE]
            docDate[Calendar.SECOND] = docTime[Calendar.SECOND]
            // Field 10 is CreateDate plus WorkTime seconds. Example: a WorkTime of 90 adds 90000
            // ms, giving a time 1.5 minutes after creation.
            val docTimeAfter = Date(docTime.time.time + c.getInt(12) * 1000)
            // This builds one tab-separated line with field numbers as marked. Comment and Requisites
            // have line breaks and tabs replaced, so the text cannot break the tab or line structure.
            sb.append(Log.DateTimeToServerString(docDate.time)) //0
                .append("\t").append(c.getInt(1)) //1
                .append("\t").append(formatDocNumber(false)) //2
                .append("\t").append(c.getString(2)) //3
                .append("\t").append(c.getString(3)) //4
                .append("\t").append(c.getString(4)) //5
                .append("\t").append(docReasonRes) //6
                .append("\t").append(c.getString(6)
                    .replace("\r\n", "\u001e")
                    .replace('\n', '\u001e')
                    .replace('\t', '\u001f')) //7
                .append("\t").append(c.getInt(7)) //8
                .append("\t").append(Log.formatDoubleToServer(c.getDouble(8))) //9
                .append("\t").append(Log.DateTimeToServerString(docTimeAfter)) //10
                .append("\t").append(c.getString(10)
                    .replace("\r\n", "\u001e")
                    .replace('\t', '\u001f')) //11
                .append("\t").append(c.getString(11)) //12
                .append("\t").append(TextUtils.join("\u001f", photos)) //13
                .append("\r\n")
        }
        } finally {
            // Closing in finally also releases the cursor when a reason lookup throws
            // MessageException.
            c.close()
        }

        // The second line lists the category ids separated by tabs. Example: categories A and B
        // give "A\tB\r\n". With no categories the line is just "\r\n".
        var firstCategory = true
        val query2 = ("""SELECT PropertyID
                FROM Properties
                WHERE TableID="""
                + headerTable.Id + " AND ObjectID='" + Number + "'")
        val categoriesCursor = drarilixContext.db.rawQuery(query2, null)
        while (categoriesCursor.moveToNext()) {
            if (!firstCategory) sb.append('\t')
            sb.append(categoriesCursor.getString(0))
            firstCategory = false
        }
        categoriesCursor.close()

        sb.append("\r\n")
        return sb.toString()
    }

    // Builds a PKODocument54Parcelable from every current property value, passes it to update, and
    // returns it. The update lambda receives the new object, not this one.
    open fun copy(update: (PKODocument54) -> Unit): PKODocument54{
        val src = this
        val dest = PKODocument54Parcelable(
            src.drarilixContext, src.Date, src.Number, src.numberSecondValue, src.ExtId, src.Comment, src.Sent, src.backgroundSend, src.Printed,
            src.PrintedCheck, src.createDate, src.Categories, src.Requisites, src.sentMessage, src.TaskId, src.ReceivedNumber,
            src.workTimeCounter, src.CreateDateTime, src.CreateLatitude, src.CreateLongitude,
            src.firm, src.client, src.contract, src.docReasons, src.sum, src.passable, src.paymentType, src.bankCard)
        update(dest)
        return dest
    }

    @Throws(MessageException::class)
    final override fun startActivity(Activity: Activity, number: Int) {
        // The base step runs first and can throw MessageException, in which case doOpen is never
        // called.
        super.startActivity(Activity, number)
        doOpen(Activity, number)
    }

    // Exposes sum and client to the base class under its generic names.
    final override val docSum: Double
        get() = sum

    final override val docClient: Client?
        get() = client
}
