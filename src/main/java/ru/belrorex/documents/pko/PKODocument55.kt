/*
 * Implements an abstract cash-receipt-style payment document on top of PKODocument54, adding a
 * sum, a passable flag, a payment type, a bank card and a UUID. Every instance method casts this
 * to PKODocument55Parcelable, so only that subclass can be used. Load reads one row from the
 * metadata table "PKOs", builds the document, applies base values and then adds category ids from
 * Properties; New builds a blank document instead. doSave checks the client and sum, replaces the
 * header row, rewrites the category rows and may fill ReceivedNumber. doSerialize reads the saved
 * row back rather than the fields in memory, so it must follow a successful doSave to send current
 * edits.
 */
package ru.belrorex.documents.pko


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils

import java.util.Date
import java.util.HashSet
import java.util.UUID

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
import ru.pelsatro.documents.pko.PKODocument54

/**
 * PKODocument54 receives every argument except sum, passable and uniqueId; the methods here read
 * those three through the PKODocument55Parcelable cast.
 */
abstract class PKODocument55(
        drarilixContext: DrariLixContext,
        Date: Date,
        Number: Int,
        numberSecondValue: String?,
        ExtId: String?,
        Comment: String,
        Sent: Boolean,
        backgroundSend: Boolean,
        Printed: Boolean,
        PrintedCheck: String,
        createDate: Date,
        Categories: MutableSet<String>,
        Requisites: String,
        sentMessage: String,
        TaskId: String,
        ReceivedNumber: String,
        workTimeCounter: Int,
        CreateDateTime: Date?,
        CreateLatitude: Double?,
        CreateLongitude: Double?,
        firm: Firm,
        client: Client,
        contract: Contract,
        docReasons: DocReasons?,
        sum: Double,
        passable: Boolean,
        paymentType: PaymentType,
        bankCard: String,
        uniqueId: UUID
) : PKODocument54(
        drarilixContext,
        Date,
        Number,
        numberSecondValue,
        ExtId,
        Comment,
        Sent,
        backgroundSend,
        Printed,
        PrintedCheck,
        createDate,
        Categories,
        Requisites,
        sentMessage,
        TaskId,
        ReceivedNumber,
        workTimeCounter,
        CreateDateTime,
        CreateLatitude,
        CreateLongitude,
        firm,
        client,
        contract,
        docReasons,
        paymentType,
        bankCard
) {

    /**
     * Resolved once per instance at construction. The !! operators throw if there is no current
     * database, no metadata or no "PKOs" table. Its Name and Id key both the header row and the
     * Properties rows.
     */
    @JvmField
    val HeaderTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["PKOs"]!!

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // The result of super.clone() is not kept. The object handed back is this instance with
        // the two fields below cleared.
        super.clone()
        // Payment type and bank card are reset
        val doc = this as PKODocument55Parcelable
        // PaymentTypeEmpty is also what New assigns, so the returned document has no payment type
        // until one is chosen.
        doc.paymentType = PaymentTypeEmpty()
        doc.bankCard = ""
        return this
    }

    override fun copy(action: (PKODocument54) -> Unit): PKODocument54 {
        val doc = this as PKODocument55Parcelable
        // Every field is passed through unchanged. Only Categories gets a new HashSet, so adding
        // or removing categories on the copy leaves the original's set alone. Firm, client,
        // contract, reasons and dates are the same objects in both documents.
        val copy = PKODocument55Parcelable(
                doc.drarilixContext,
                doc.Date,
                doc.Number,
                doc.numberSecondValue,
                doc.ExtId,
                doc.Comment,
                doc.Sent,
                doc.backgroundSend,
                doc.Printed,
                doc.PrintedCheck,
                doc.createDate,
                HashSet(doc.Categories),
                doc.Requisites,
                doc.sentMessage,
                doc.TaskId,
                doc.ReceivedNumber,
                doc.workTimeCounter,
                doc.CreateDateTime,
                doc.CreateLatitude,
                doc.CreateLongitude,
                doc.firm,
                doc.client,
                doc.contract,
                doc.docReasons,
                doc.sum,
                doc.passable,
                doc.paymentType,
                doc.bankCard,
                doc.uniqueId
        )
        // The caller's action runs on the finished copy before it is returned, so it can change
        // fields such as Number before the copy is used.
        action(copy)
        return copy
    }

    /**
     * Starts PKOActivity with action "Open" and the extra "ID". The activity must read that extra
     * to find the document; the class is resolved through Globals.context.
     */
    override fun doOpen(activity: Activity, id: Int) =
            Intent().run {
                setClass(Globals.context, PKOActivity::class.java)
                setAction("Open")
                putExtra("ID", id)
                activity.startActivity(this)
            }

    @Throws(MessageException::class)
    override fun doSave(toDatabase: Boolean) {
        val doc = this as PKODocument55Parcelable
        // Both checks run before anything is written, so a rejected save leaves the database
        // untouched. A sum of 0.0 or any negative value fails the second check.
        if (doc.client.Id.length == 0)
            throw MessageException(Globals.context, R.string.msgClientEmpty)
        if (doc.sum <= 0.0)
            throw MessageException(Globals.context, R.string.msgZeroSum)
        // The row is keyed by ID = Number, and dates are stored as epoch milliseconds.
        ContentValues().apply {
            put("ID", doc.Number)
            put("Date", doc.Date.time)
            put("ExtId", doc.ExtId)
            put("Firm", doc.firm.Id)
            put("Client", doc.client.Id)
            put("Contract", doc.contract.Id)
            put("DocReason", doc.docReasons?.Id ?: "")
            put("Sum", doc.sum)
            put("Sent", doc.Sent)
            put("Printed", doc.Printed)
            put("PrintedCheck", doc.PrintedCheck)
            put("Comment", doc.Comment)
            put("Passable", doc.passable)
            put("Requisites", doc.Requisites)
            put("CreateDate", doc.createDate.time)
            put("WorkTime", doc.workTimeCounter)
            put("BackgroundSend", doc.backgroundSend)
            // Always written as an empty string, whatever sentMessage holds, so each save clears
            // the stored message.
            put("SentMessage", "")
            put("Task", doc.TaskId)
            put("ReceivedNumber", doc.ReceivedNumber)
            put("NumberSecond", doc.numberSecondValue)
            put("PaymentType", doc.paymentType.id)
            put("BankCard", doc.bankCard)
            put("UniqueId", doc.uniqueId.toString())
            // Added last, so any key that getBaseValues shares with the puts above replaces the
            // earlier value.
            putAll(getBaseValues())
            val db = doc.drarilixContext.db
            // replace inserts the row or overwrites the row with the same key. A -1 result is only
            // logged, so the category rewrite below still runs after a failed header write.
            if (db.replace(HeaderTable.Name, null, this) == -1L)
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
            //Далее идет сохранение доп свойств(категорий)
            val tableId = HeaderTable.Id
            // All category rows for this document are deleted first and then one row is inserted
            // per category, so Properties ends up matching Categories exactly. An empty set leaves
            // no rows. ObjectID is stored as the text of Number, which is how Load and doSerialize
            // compare it.
            db.execSQL("DELETE FROM Properties WHERE ObjectID='${doc.Number}' AND TableID=$tableId")
            doc.Categories.forEach { category ->
                ContentValues().apply {
                    put("PropertyID", category)
                    put("TableID", tableId)
                    put("ObjectID", doc.Number.toString())
                    put("Value", "")
                }.let { db.insert("Properties", null, it) }
            }
            //Номер, полученный от сервера
            if (doc.ReceivedNumber.length == 0) // Номер еще не получен
            {
                // Runs only while no number has been stored yet. The header row above was already
                // written with the empty value, so a non-empty result needs the separate UPDATE.
                // If formatDocNumber returns an empty string, nothing is written and the next save
                // tries again.
                ReceivedNumber = formatDocNumber(false)
                if (doc.ReceivedNumber.length > 0) // Локальный номер получен
                {
                    db.execSQL(
                            "UPDATE ${HeaderTable.Name} SET ReceivedNumber=?1 WHERE ID=?2",
                            arrayOf<Any>(doc.ReceivedNumber, doc.Number)
                    )
                }
            }
        }
    }

    @Throws(MessageException::class)
    override fun doSerialize(): String {
        val doc = this as PKODocument55Parcelable
        // A client that has not been sent yet cannot be referenced
        if (doc.client.Id.startsWith("NC_"))
            throw MessageException(Globals.context, R.string.msgClientNotSent)
        // The output has two CRLF-terminated lines: tab-separated header fields, then
        // tab-separated category ids. If no header row exists for Number, only the category line
        // is produced.
        return StringBuilder().run {
            val sql = """
            SELECT
                Date,
                ID,
                Firm,
                Client,
                Contract,
                DocReason,
                Comment,
                Passable,
                Sum,
                CreateDate,
                WorkTime,
                Requisites,
                Task,
                CreateDateTime,
                CreateLatitude,
                CreateLongitude,
                PaymentType,
                BankCard,
                UniqueId
            FROM ${HeaderTable.Name}
            WHERE ID='${doc.Number}'
            """
            val db = doc.drarilixContext.db
            // Columns are read by position, so the indexes used below (0 to 18) must follow the
            // order of the SELECT list.
            val c = db.rawQuery(sql, null)
            try {
            if (c.moveToNext()) {
                // The DocReason column (index 5) is converted for sending through
                // convertDocReasonIdOnSend with a new ru.belrorex.database.Metadata. Index 1 sends
                // the stored ID, and formatDocNumber(false) follows it as a separate field.
                val docReasons = convertDocReasonIdOnSend(doc.drarilixContext, c.getString(5), ru.belrorex.database.Metadata())
                // Line breaks and tabs inside Comment are replaced with control characters, and
                // the same is done for CRLF and tab in Requisites, so free text cannot break the
                // tab and CRLF framing. Photo names are joined with the same character used for
                // tabs. The location block from serializeCreateAndSendLocations is appended
                // directly after them, with no tab added here.
                append(Log.DateTimeToServerString(Date(c.getLong(0)))).append("\t")
                        .append(c.getString(1)).append("\t")
                        .append(formatDocNumber(false)).append("\t")
                        .append("${c.getString(2)}\t")
                        .append("${c.getString(3)}\t")
                        .append("${c.getString(4)}\t")
                        .append(docReasons).append("\t")
                        .append(c.getString(6).replace("\r\n", "\u001e").replace('\n', '\u001e').replace('\t', '\u001f')).append("\t") // Комментарий
                        .append(c.getInt(7)).append("\t")    // Проходная
                        .append(Log.formatDoubleToServer(c.getDouble(8))).append("\t")
                        .append(Log.DateTimeToServerString(Date(c.getLong(9)))).append("\t") // CreateDate
                        .append(c.getString(10)).append("\t") // WorkTime
                        .append(c.getString(11).replace("\r\n", "\u001e").replace('\t', '\u001f')).append("\t") // Requisites
                        .append(c.getString(12))                                               // TaskId
                        .append("\t").append(TextUtils.join("\u001f", photos))
                        .append(serializeCreateAndSendLocations(c.getLong(13),
                                c.getDouble(14),
                                c.getDouble(15))
                        )
                // Extra fields are added only when the stored protocol version reaches each
                // threshold, and they are appended in a fixed order. For example, version 5050060
                // adds PaymentType and BankCard but not UniqueId, and 5050090 or higher adds all
                // three.
                val protocolVersion = AgentSettings.getProtocolVersion(db)
                // Fields that older protocol versions do not accept
                if (protocolVersion.toInt() >= 5050055) {
                    append("\t")
                            .append(c.getInt(16))    // PaymentType
                            .append("\t")
                            .append(c.getString(17)) // BankCard
                }
                if (protocolVersion.toInt() >= 5050090) {
                    append("\t")
                            .append(c.getString(18)) // UniqueId
                }
                append("\r\n")
            }
            } finally {
                // Runs in finally, so the cursor is closed even when a conversion or append
                // throws.
                c.close()
            }

            val cur = db.rawQuery(
                    "SELECT PropertyID FROM Properties " +
                            "WHERE TableID=${HeaderTable.Id} AND ObjectID='${doc.Number}'",
                    null)
            // first puts tabs only between ids. Categories A and B give "A\tB\r\n", and no
            // categories give just "\r\n".
            var first = true
            while (cur.moveToNext()) {
                if (!first) append('\t')
                first = false
                append(cur.getString(0))
            }
            cur.close()
            append("\r\n")
        }.toString()
    }

    /**
     * Resolved on first access from dbParams and the runtime class, so a subclass gets its own
     * DocInfo. The !! throws if the factory returns null.
     */
    override val docInfo: DocInfo by lazy { ru.belrorex.documents.DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    override val headerTable: Metadata.Table
        get() = HeaderTable

    /**
     * Returns null, so no second table is associated with this document.
     */
    override val tableTable: Metadata.Table?
        get() = null

    companion object {
        /**
         * The row is looked up by number exactly as given, but the document receives
         * Math.abs(number). For example, -7 reads row ID -7 into a document whose Number is 7,
         * while doc.Load still receives -7.
         */
        fun Load(drarilixContext: DrariLixContext, number: Int): PKODocument55Parcelable {
            val table = Globals.CurrentDatabase!!.metadata!!.Tables["PKOs"]!!
            val db = drarilixContext.db
            val cursor = db.rawQuery(
                    "SELECT Date,Firm,Client,Contract,DocReason,Sum,Comment,Sent,Printed,Passable,\n                Requisites,CreateDate,BackgroundSend,SentMessage,\n                Task, ExtId, ReceivedNumber, WorkTime, PrintedCheck,\n                CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond,\n                PaymentType, BankCard, uniqueId\n                FROM ${table.Name}\n                WHERE ID=$number",
                    null)
            val document = cursor.run {
                if (moveToFirst()) {
                    // Firm comes from column 1 and client from column 2. The contract is loaded
                    // from the client, contract and firm ids together.
                    val firm = Firm.load(getString(1), drarilixContext)
                    val client = Client.load(drarilixContext.dbParams, db, getString(2))
                    val contract = Contract.load(drarilixContext,
                            getString(2),
                            getString(3),
                            getString(1)
                    )
                    // Forces the contract's firm and client ids to match the loaded firm and
                    // client, so the three references agree even if the contract row points
                    // elsewhere.
                    if (firm.Id != contract.FirmId)
                        contract.FirmId = firm.Id
                    if (client.Id != contract.ClientId)
                        contract.ClientId = client.Id
                    val absNumber = Math.abs(number)
                    val date = Date(getLong(0))
                    val reasons = DocReasons.load(getString(4), drarilixContext)
                    val sum = getDouble(5)
                    val comment = getString(6)
                    val sent = getInt(7) > 0
                    val printed = getInt(8) > 0
                    val passable = getInt(9) > 0
                    val requisites = getString(10)
                    val createDate = Date(getLong(11))
                    val backgroundSend = getInt(12) > 0
                    val sentMessage = getString(13)
                    val taskId = getString(14)
                    val extId = getString(15)
                    val receivedNumber = getString(16)
                    val workTimeCounter = getInt(17)
                    val printedCheck = getString(18)
                    // Column indexes follow the SELECT list: PaymentType is 23, BankCard 24,
                    // NumberSecond 22 and uniqueId 25.
                    val paymentType = Log.paymentTypeFromId(getInt(23))
                    val bankCard = getString(24)
                    val numberSecond = getString(22)
                    // The stored text must be a valid UUID string, otherwise UUID.fromString
                    // throws and loading fails.
                    val uniqueId = UUID.fromString(getString(25))

                    // The three creation-location arguments are passed as null. Columns 19 to 21
                    // are applied afterwards through setBaseValues. Categories starts empty and is
                    // filled once the cursor is closed.
                    val doc = PKODocument55Parcelable(
                            drarilixContext,
                            date,
                            absNumber,
                            numberSecond,
                            extId,
                            comment,
                            sent,
                            backgroundSend,
                            printed,
                            printedCheck,
                            createDate,
                            HashSet(),
                            requisites,
                            sentMessage,
                            taskId,
                            receivedNumber,
                            workTimeCounter,
                            null,
                            null,
                            null,
                            firm,
                            client,
                            contract,
                            reasons,
                            sum,
                            passable,
                            paymentType,
                            bankCard,
                            uniqueId
                    )

                    doc.setBaseValues(
                            getLong(19),
                            getDouble(20),
                            getDouble(21)
                    )
                    // Hands the original, possibly negative, number to the PKODocument54 loading
                    // step after all fields are set.
                    doc.Load(number)

                    doc
                } else New(drarilixContext) // Document not found: a new one is created
            }
            // Closed before the category query so only one cursor is open at a time.
            cursor.close()
            // Runs for both a loaded and a newly created document, matching Properties rows by the
            // returned document's Number.
            db.rawQuery("SELECT PropertyID\n                FROM Properties\n                WHERE TableID=${table.Id} AND ObjectID='${document.Number}'",
                    null).run {
                while (moveToNext()) document.Categories.add(getString(0))
                close()
            }
            return document
        }

        /**
         * The firm is the first row the Firms query yields, with no ordering applied, or an empty
         * Firm when the table is empty. The client is the default client when one is configured,
         * otherwise an empty Client.
         */
        fun New(drarilixContext: DrariLixContext): PKODocument55Parcelable {
            val db = drarilixContext.db
            val defaultClient = Client.getDefaultClient(db)
            val dbParams = drarilixContext.dbParams
            val emptyFirm = Firm(dbParams, db)
            // The first firm found is used by default
            val cursor = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            val firm = if (cursor.moveToNext())
                Firm(dbParams, db, cursor.getString(0), cursor.getString(1))
            else
                emptyFirm
            cursor.close()
            val date = Date()
            val createDate = Date()
            val categories = HashSet<String>()
            val client = if (defaultClient != null)
                Client.load(dbParams, db, defaultClient)
            else
                Client(dbParams, db)
            val contract = Contract(dbParams, db)
            // Only the contract's FirmId is set; its client stays unset.
            contract.FirmId = firm.Id
            val reasons = DocReasons(dbParams, db)
            // Starts with Number 1, sum 0.0 and passable true. Because doSave rejects a sum of 0.0
            // or less, the document cannot be saved until a positive sum is entered. A fresh
            // random UUID is assigned on each call.
            val doc = PKODocument55Parcelable(
                    drarilixContext,
                    date,
                    1,
                    "",
                    "",
                    "",
                    false,
                    false,
                    false,
                    "",
                    createDate,
                    categories,
                    "",
                    "",
                    "",
                    "",
                    0,
                    null,
                    null,
                    null,
                    firm,
                    client,
                    contract,
                    reasons,
                    0.0,
                    true,
                    PaymentTypeEmpty(),
                    "",
                    UUID.randomUUID()
            )
            // Called after construction so the PKODocument54 initialisation runs on the fully
            // built document.
            doc.New()
            return doc
        }
    }
}
