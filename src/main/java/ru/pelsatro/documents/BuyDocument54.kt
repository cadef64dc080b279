/*
 * Keeps a receipt-invoice document whose header is stored in the ReceiptInvoices table and whose
 * goods rows are stored in ReceiptInvoiceTables, with the rows held in memory in a map keyed by
 * good ID. The companion's Load and New build a BuyDocument54Parcelable, either from the database
 * or from defaults. Save, Serialize, startActivity and improveDoc run the base class step first
 * and then the open do* hook. Saving writes the header, rows and category links in one
 * transaction. makeActs surrounds the row rewrite, so van-selling stock in Goods.Acts is first
 * given back for the stored rows and then taken for the new ones.
 */
package ru.pelsatro.documents

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor

import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.UUID

import kotlin.math.abs

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import com.huawei.hms.push.AgentSettings
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

abstract class BuyDocument54 
public constructor (drarilixContext: DrariLixContext, Date:Date, Number:Int, numberSecondValue:String?, ExtId:String?, Comment:String,
                     Sent:Boolean, backgroundSend:Boolean, Printed:Boolean, PrintedCheck:String, createDate:Date,
                     Categories:MutableSet<String>, Requisites:String, sentMessage:String, TaskId:String, ReceivedNumber:String, workTimeCounter: Int,
                     sentDate:Date?, discountSum:Double?, requestSum:Double?, 
                     uniqueId:UUID, 
                     Firm:Firm, Client:Client, Contract:Contract, PriceType:PriceType, Discount:Discount, 
                     ClientAnketaForm:String, FormAnswer:String, paymentType: PaymentType, bankCard: String,
                     table:MutableMap<String, GoodRow>): DrariLixDocument(drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck, createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, sentDate, discountSum, requestSum) {

    // Header fields are abstract here, so their storage comes from a concrete subclass.
    abstract override val drarilixContext: DrariLixContext
    abstract override var Number: Int
    abstract override var numberSecondValue: String?
    abstract override var ExtId: String?
    abstract override var Date: Date
    abstract override var Requisites: String
    abstract override var Comment: String
    abstract override var Sent: Boolean
    abstract override var backgroundSend: Boolean
    abstract override var Printed: Boolean
    abstract override var PrintedCheck: String
    abstract override var ReceivedNumber: String
    abstract override var createDate: Date
    abstract override val Categories: MutableSet<String>
    abstract override var TaskId: String
    abstract override var workTimeCounter: Int
    
    // These are the document-specific fields. docSumInt reads discount with !!, doSave writes
    // their IDs to the header row, and doImproveDoc replaces them from incoming text.
    abstract var firm: Firm
    abstract var client: Client
    abstract var contract: Contract
    abstract var priceType: PriceType
    abstract var discount: Discount
    abstract var passable: Boolean
    abstract val paymentType: PaymentType
    abstract var clientAnketaForm: String
    abstract var formAnswer: String
    abstract val bankCard: String
    // Rows are keyed by good ID, so there is one row per good. A second put for the same good
    // replaces the value but keeps the entry's place in the LinkedHashMap that Load and New pass.
    abstract val table: MutableMap<String, GoodRow>
    // Both table and this property would compile to getTable on the JVM. Renaming this getter to
    // getTableRows lets both exist while returning the same map.
    @get:JvmName("getTableRows")
    val Table: MutableMap<String, GoodRow> get() = table
    /** Reads the document's requisites again from its saved header row; an unsaved document keeps its own. */
    fun loadRequisites() {
        // A NULL column is stored as an empty string rather than as null.
        drarilixContext.db.rawQuery("SELECT Requisites FROM ${HeaderTable.Name} WHERE ID=?", arrayOf(Number.toString())).use {
            if (it.moveToFirst()) Requisites = it.getString(0) ?: ""
        }
    }
    /** The rows in the table's order, for the goods list of the 5.5 screen. */
    fun GetTableValuesList(): List<GoodRow> = table.values.toList()

    // Resolved once per instance from the current database's metadata. Any null in that chain
    // throws NullPointerException during construction.
    @JvmField
    val HeaderTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoices"]!!
    @JvmField
    val TableTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoiceTables"]!!

    // Built on first use from the connection parameters. A null result from the factory throws at
    // that point.
    override val docInfo: DocInfo by lazy {
        DocInfoFactory().fromClass(this@BuyDocument54.drarilixContext.dbParams, BuyDocument54::class.java)!!
    }

    override val headerTable: Metadata.Table
        get() = HeaderTable
    override val tableTable: Metadata.Table?
        get() = TableTable

    // The base save runs first and doSave runs after it. A MessageException from either one ends
    // the call.
    @Throws(MessageException::class)
    final override fun Save(reverse: Boolean) {
        super.Save(reverse) 
        doSave(reverse) 
    }
    
    // Both checks run before anything changes. makeActs(true) then reads the rows still stored
    // under Number and returns their quantities to stock before super.Delete runs.
    @Throws(MessageException::class)
    final override fun Delete(reverse: Boolean) {
        if (Sent) throw MessageException(Globals.context, R.string.msgDeleteSentDocument)
        // A printed document is protected only when the agent setting marks printed documents as
        // not editable.
        if (Printed && AgentSettings.isPrintedDocsNotEditable(drarilixContext.db)) throw MessageException(Globals.context, R.string.msgDeletePrintedDocument)
        makeActs(true)
        super.Delete(reverse)
    }

    @Throws(MessageException::class)
    final override fun Serialize(): String {
        super.Serialize()
        return doSerialize()
    }

    @Throws(MessageException::class)
    final override fun startActivity(Activity: Activity, id: Int) {
        super.startActivity(Activity, id)
        doOpen(Activity, id)
    }

    final override val clientIdForLocationCheck: String? get() {
        return client?.Id
    }
    final override val docClient: Client? get() = client
    final override val docSum: Double get() = docSumInt ?: 0.0
    // Returns the sum of the rows after discount, or null when no row carries a count, a bonus or
    // requisites. Each row is rounded to cents twice, before and after the percentage discount.
    // For example, price 10.5 and count 3 give 31.5, and with discount 10 the row gives 28.35. An
    // empty table returns null, which docSum turns into 0.0 and doSave treats as an empty
    // document.
    val docSumInt: Double? get() {
        // The discount is a percentage. A null discount object throws here.
        val discount = discount!!.discount

        var filled = false
        var sum = 0.0
        table.values.forEach { row ->
            val rowSum0 = Math.round(row.price * row.count * 100) / 100.0
            val rowSum = Math.round((rowSum0 - rowSum0 * discount / 100) * 100) / 100.0
            sum += rowSum
            // A row counts as filled even when its sum is zero, for example a row with only a
            // bonus; its sum then adds 0.
            if (row.count > 0 || row.bonus > 0 || row.requisites.isNotEmpty()) {
                filled = true
            }
        }
        return if (filled) sum else null
    }

    @Throws(MessageException::class)
    final override fun improveDoc(activity: Activity, docString: String) {
        super.improveDoc(activity, docString)
        doImproveDoc(activity, docString)
    }

    companion object {
        /**
         * Reads the header by ID, or falls back to New when no header row exists. It then adds the
         * rows and categories for that ID and finally calls the parcel's own Load. Number becomes
         * abs(id), so a negative ID loads as a positive number. Values with no column get fixed
         * defaults: an empty numberSecondValue, null sentDate and sums, an empty payment type and
         * bank card, and a fresh UUID.
         */
        fun Load(drarilixContext: DrariLixContext, id: Int): BuyDocument54Parcelable {
            val HeaderTable = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoices"]!!
            val TableTable = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoiceTables"]

            val db = drarilixContext.db

            val parcel: BuyDocument54Parcelable
            var cursor: Cursor = db.rawQuery(
                "SELECT Date,Firm,Client,Contract,Sum,Comment,Sent,Printed,PriceType,Passable,Discount,Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage,Task, ExtId, ReceivedNumber,WorkTime, PrintedCheck FROM ${HeaderTable.Name} WHERE ID=$id",
                null
            )
            try {
            if (cursor.moveToFirst()) {
                // Arguments are positional, and the column indices follow the SELECT list; for
                // example, 18 is ExtId and 21 is PrintedCheck. Columns read with !! throw if they
                // are NULL in the database.
                parcel = BuyDocument54Parcelable(
                    drarilixContext,
                    Date(cursor.getLong(0)),
                    abs(id),
                    "",
                    cursor.getString(18),
                    cursor.getString(5)!!,
                    cursor.getInt(6) > 0,
                    cursor.getInt(15) > 0,
                    cursor.getInt(7) > 0,
                    cursor.getString(21)!!,
                    Date(cursor.getLong(14)),
                    HashSet(),
                    cursor.getString(13)!!,
                    cursor.getString(16)!!,
                    cursor.getString(17)!!,
                    cursor.getString(19)!!,
                    cursor.getInt(20),
                    null,
                    null,
                    null,
                    Firm.load(cursor.getString(1), drarilixContext),
                    Client.load(
                        cursor.getString(2),
                        drarilixContext
                    ),
                    Contract.load(
                        drarilixContext, 
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(1)
                    ),
                    PriceType.load(
                        cursor.getString(8),
                        drarilixContext
                    ),
                    Discount.load(
                        cursor.getString(10),
                        drarilixContext
                    ),
                    cursor.getInt(9) > 0,
                    cursor.getString(11)!!,
                    cursor.getString(12)!!,
                    PaymentTypeEmpty(drarilixContext.context),
                    bankCard = "",
                    UUID.randomUUID(),
                    LinkedHashMap()
                )
            } else {
                // Even with no header row, the rows and categories below are still read for this
                // id and added to the new document.
                parcel = New(drarilixContext)
            }
            } finally {
                cursor.close()
            }

            cursor = db.rawQuery(
                "SELECT Good,Count,Unit,BasePrice,Sum,Form,FormAnswer,Bonus,Requisites FROM ${TableTable!!.Name} WHERE Doc=$id",
                null
            )
            var rowNum = 0
            while (cursor.moveToNext()) {
                // Row indexes start at 0 and follow cursor order. Two rows for the same good
                // collapse into one map entry, and the later one wins.
                val row = GoodRow(drarilixContext.dbParams, db, rowNum++)
                row.good = Good.load(cursor.getString(0), drarilixContext)
                row.count = cursor.getDouble(1)
                row.unit = GoodUnit.load(drarilixContext, row.good.Id, cursor.getString(2))
                row.price = cursor.getDouble(3)
                row.bonus = cursor.getDouble(7)
                row.requisites = cursor.getString(8)
                parcel.table.put(row.good.Id, row)
            }
            cursor.close()

            // Category links are matched on parcel.Number, which is the absolute ID, while the
            // rows above use id as given.
            cursor = db.rawQuery(
                "SELECT PropertyID FROM Properties WHERE TableID=${HeaderTable.Id} AND ObjectID='${parcel.Number}'",
                null
            )
            while (cursor.moveToNext()) {
                parcel.Categories.add(cursor.getString(0))
            }
            cursor.close()
            parcel.Load(id)

            return parcel
        }

        /**
         * Builds an unsaved document from defaults. It uses the default client if one is set,
         * otherwise an empty client with fresh internal props. The firm is the first one returned
         * from Firms, or an empty firm if there is none. The contract is empty and bound to that
         * firm, the price type is the default one, and the discount has an empty ID. Number starts
         * at 1 and passable is true before parcel.New() runs.
         */
        fun New(drarilixContext: DrariLixContext): BuyDocument54Parcelable {
            val db = drarilixContext.db

            val clientID = Client.getDefaultClient(db)

            val p = drarilixContext.dbParams

            val client = if (clientID != null) Client.load(clientID, drarilixContext)
            else Client(p, db).apply { _internalProps = Client.InternalProps() }

            var firm = Firm(p, db)
            // Only the first row is used. With no firms, the empty Firm stays and the contract
            // takes its ID.
            val c = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            if (c.moveToNext()) {
                firm = Firm(p, db, c.getString(0), c.getString(1))
            }
            c.close()

            val contract = Contract(p, db).apply{FirmId = firm.Id}

            val priceType = PriceType.getDefault(p, db)
            val discount = Discount(p, db, "", "Без скидки")

            val parcel = BuyDocument54Parcelable(
                drarilixContext,
                Date(),
                1,
                "",
                "",
                "",
                false,
                false,
                false,
                "",
                Date(),
                HashSet(),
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
                priceType,
                discount,
                true,
                "",
                "",
                PaymentTypeEmpty(drarilixContext.context),
                bankCard = "",
                UUID.randomUUID(),
                LinkedHashMap()
            )
            parcel.New()
            return parcel
        }
    }

    // Opens BuyActivity with action Open, DocType Sale and the ID extra. The application context
    // sets the class, and the activity passed in starts it.
    open fun doOpen(Activity: Activity, id: Int) {
        val activityIntent = Intent()
        activityIntent.setClass(Globals.context, BuyActivity::class.java)
        activityIntent.action = "Open"
        activityIntent.putExtra("DocType", "Sale")
        activityIntent.putExtra("ID", id)
        Activity.startActivity(activityIntent)
    }

    // With reverse false, the document must have a non-empty client and at least one filled row,
    // or MessageException is thrown before any write. With reverse true, both checks are skipped
    // and every write uses the negated Number, so the same tables get a copy under a negative ID.
    // The writes run in one transaction. Any exception inside is wrapped in MessageException, and
    // because setTransactionSuccessful is not reached, endTransaction rolls the work back.
    @Throws(MessageException::class)
    open fun doSave(reverse: Boolean) {
        // The local copy shadows the property, so negation changes only the keys written here and
        // not the document's own Number.
        var Number = Number
        if (!reverse) {
            val client =client
            if (client == null || client.Id.isEmpty()) throw MessageException(Globals.context, R.string.msgClientEmpty)
        } else Number = -Number

        // docSum is 0.0 and calculated is false when docSumInt is null.
        val (docSum, calculated) = docSumInt.let { sum -> Pair(sum ?: 0.0, sum != null) }

        if (!reverse && !calculated) throw MessageException(Globals.context, R.string.msgDocumentEmpty)

        drarilixContext.db.beginTransaction()
        try {
            // Gives back the stock of the rows stored before this save; makeActs(false) below then
            // takes stock for the new rows. Example with van selling: a stored row with count 2,
            // bonus 1 and coef 6 adds 18 to Acts, and a new row with count 4 and coef 6 then
            // subtracts 24.
            if (!reverse) makeActs(true)

            var values = ContentValues()

            values.put("ID", Number)
            values.put("Date", Date.time)
            values.put("ExtId", ExtId)
            // A null reference is stored as an empty ID.
            values.put("Firm", firm?.Id ?: "")
            values.put("Client", client?.Id ?: "")
            values.put("Contract", contract?.Id ?: "")
            values.put("PriceType", priceType?.Id ?: "")
            values.put("Sum", docSum)
            values.put("Sent", Sent)
            values.put("Printed", Printed)
            values.put("PrintedCheck", PrintedCheck)
            values.put("Comment", Comment)
            values.put("Passable", passable)
            values.put("Discount", discount?.Id ?: "")
            values.put("Form", clientAnketaForm)
            values.put("FormAnswer", formAnswer)
            values.put("Requisites", Requisites)
            values.put("CreateDate", createDate.time)
            values.put("WorkTime", workTimeCounter)
            values.put("BackgroundSend", backgroundSend)
            // SentMessage is cleared on every save.
            values.put("SentMessage", "")
            values.put("Task", TaskId)
            values.put("ReceivedNumber", ReceivedNumber)

            // replace inserts the header or overwrites the one with this ID. A -1 result is only
            // logged, and the transaction carries on.
            if (drarilixContext.db.replace(headerTable.Name, null, values) == -1L) {
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
            }

            val tableTableName = tableTable!!.Name
            // Rows are rewritten as a whole. The old ones are deleted first, so goods removed from
            // the map also disappear from the stored rows.
            drarilixContext.db.execSQL("DELETE FROM $tableTableName WHERE Doc=${Number}")
            for (row in table.values) {
                values = ContentValues()

                values.put("Doc", Number)
                values.put("[Index]", row.index)
                values.put("Good", row.good.Id)
                values.put("Count", row.count)
                values.put("Unit", row.unit.Id)
                values.put("Coef", row.unit._coef)
                values.put("BasePrice", row.price)
                // The row Sum is the raw price times count, without the rounding or discount used
                // for the header Sum.
                values.put("Sum", row.price * row.count)
                values.put("Form", "")
                values.put("FormAnswer", "")
                values.put("Bonus", row.bonus)
                values.put("Requisites", row.requisites)

                // A failed insert throws, which rolls back the whole save.
                drarilixContext.db.insertOrThrow(tableTableName, null, values)
            }

            // Category links are replaced the same way as rows, keyed by Number as text and by the
            // header table's ID.
            drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID='${Number}' AND TableID=${headerTable.Id}")
            for (categoryID in Categories) {
                values = ContentValues()
                values.put("PropertyID", categoryID)
                values.put("TableID", headerTable.Id)
                values.put("ObjectID", Number.toString())
                values.put("Value", "")

                drarilixContext.db.insertOrThrow("Properties", null, values)
            }

            // Takes the new rows' quantities out of Acts.
            if (!reverse) makeActs(false)

            // ReceivedNumber is filled only when it is empty. It is written back only if
            // formatDocNumber returned text.
            if (ReceivedNumber.isEmpty()) {
                ReceivedNumber = formatDocNumber(false)
                if (ReceivedNumber.isNotEmpty()) {
                    drarilixContext.db.execSQL("UPDATE ${headerTable.Name} SET ReceivedNumber=?1 WHERE ID=?2", arrayOf<Any>(ReceivedNumber, Number))
                }
            }

            drarilixContext.db.setTransactionSuccessful()
        } catch (e: Exception) {
            throw MessageException(e)
        } finally {
            drarilixContext.db.endTransaction()
        }
    }

    // Produces text in this order: one header line, one line of category IDs, one line per row
    // ordered by [Index], then an empty line, each ended by CRLF. The data comes from the stored
    // tables, not the in-memory fields, so the text reflects the last save. A client whose ID
    // starts with NC_ blocks serialization. With no header row, the header line is simply absent.
    @Throws(MessageException::class)
    open fun doSerialize(): String {
        if (client!!.Id.startsWith("NC_")) throw MessageException(Globals.context, R.string.msgClientNotSent)

        val result = StringBuilder()

        var cursor = drarilixContext.db.rawQuery(
            """
            SELECT Date,ID,Firm,Client,Contract,PriceType,Comment,Passable,CreateDate,Discount,Form,FormAnswer,Requisites,Task,WorkTime
            FROM ${headerTable.Name}
            WHERE ID='$Number'
            """.trimIndent(), null
        )

        if (cursor.moveToNext()) {
            // document date with the time of creation
            val Date = Calendar.getInstance().apply { time = Date(cursor.getLong(0)) }
            // The result takes the day from Date and the hour, minute and second from createDate.
            // For example, the 5th at 00:00 combined with a createDate time of 14:20:05 gives the
            // 5th at 14:20:05.
            val createDate = Calendar.getInstance().apply { time = Date(cursor.getLong(8)) }
            Date.set(Calendar.HOUR_OF_DAY, createDate.get(Calendar.HOUR_OF_DAY))
            Date.set(Calendar.MINUTE, createDate.get(Calendar.MINUTE))
            Date.set(Calendar.SECOND, createDate.get(Calendar.SECOND))

            val workTimeCounter = cursor.getInt(14)
            // The end time is createDate plus workTimeCounter seconds, so 10:15:00 with 90 gives
            // 10:16:30.
            val workTimeCounterDate = (createDate.timeInMillis + workTimeCounter * 1000).let{ Date(it) }
            // FormAnswer and Requisites turn CRLF into U+001E and tab into U+001F, so multi-line
            // text stays inside one tab-separated field.
            result
                .append(Formatter.DateTimeToServerString(Date.time))   //DateTime
                .append("\t").append(cursor.getInt(1))             //ID
                .append("\t").append(formatDocNumber(false))         //Number
                .append("\t").append(cursor.getString(2))          //FirmID
                .append("\t").append(cursor.getString(3))          //ClientID
                .append("\t").append(cursor.getString(4))          //ContractID
                .append("\t").append(cursor.getString(5))          //PriceTypeID
                .append("\t").append(cursor.getString(6))          //Comment
                .append("\t").append(cursor.getInt(7))             //Passable
                .append("\t").append(Formatter.DateTimeToServerString(workTimeCounterDate))   //EndTime
                .append("\t").append(cursor.getString(9))          //DiscountID
                .append("\t").append(cursor.getString(10))         //Form
                .append("\t").append(cursor.getString(11)!!.replace("\r\n","\u001E").replace('\t','\u001F')) //FormAnswer
                .append("\t").append(cursor.getString(12).replace("\r\n","\u001E").replace('\t','\u001F')) //Requisites
                .append("\t").append(cursor.getString(13))         //Task
                .append("\t").append(photos.joinToString("\u001F"))         //Photos
                .append("\r\n")
        }
        cursor.close()

        cursor = drarilixContext.db.rawQuery("""
                SELECT PropertyID FROM Properties WHERE TableID=${headerTable.Id} AND ObjectID='${Number}'""", null)
        // IDs are joined by tabs. With no categories the line is empty, but its CRLF is still
        // written.
        var first = true
        while (cursor.moveToNext()) {
            if (!first) {
                result.append('\t')
            } else first = false
            result.append(cursor.getString(0))
        }          //Properties
        cursor.close()
        result.append("\r\n")

        // The inner join drops rows whose good is missing from Goods. Requisites is read as column
        // 9 of the select list.
        cursor = drarilixContext.db.rawQuery("""
                SELECT 
                    Good
                    ,Count
                    ,Unit
                    ,Coef
                    ,BasePrice
                    ,Sum
                    ,${tableTable!!.Name}.Form
                    ,FormAnswer
                    ,Bonus
                    ,Requisites  
                FROM ${tableTable!!.Name} INNER JOIN Goods 
                    ON (Goods.ID=${tableTable!!.Name}.Good) 
                WHERE Doc='${Number}' 
                ORDER BY [Index]
            """.trimIndent(), null)
        while (cursor.moveToNext()) {
            result
                .append(cursor.getString(0)) //Good
                .append("\t").append(Formatter.formatDoubleToServer(cursor.getDouble(1)))     //Count
                .append("\t").append(cursor.getString(2))          //Unit
                .append("\t").append(Formatter.formatDoubleToServer(cursor.getDouble(3)))     //Coef
                .append("\t").append(Formatter.formatDoubleToServer(cursor.getDouble(4)))     //BasePrice
                .append("\t").append(Formatter.formatDoubleToServer(cursor.getDouble(5)))     //Sum
                .append("\t").append(cursor.getString(9).replace("\r\n","\u001E").replace('\t','\u001F'))  //Requisites
                .append("\r\n")
        }
        cursor.close()

        // The final empty line closes the document.
        result.append("\r\n")

        return result.toString()
    }

    // Applies a server text to the document. The first line sets firm, client, contract, price
    // type, passable, discount and requisites from tab fields 3, 4, 5, 6, 8, 11 and 14. Every
    // further line becomes a table row, with fields 0, 1, 2, 4 and 6 giving good, count, unit,
    // price and requisites, as in doSerialize's row lines. An unknown good or unit throws
    // MessageException. Any other error, such as a bad number or a short line, is only logged, and
    // changes made before it stay in place.
    open fun doImproveDoc(activity: Activity?, docString: String) {
        try {
            if (docString.isEmpty()) return
            // Trailing empty strings left by the final CRLFs are dropped, so a text that ends in
            // empty lines still yields only data lines.
            val lines = docString.split("\r\n").dropLastWhile{ it.isEmpty() }.toTypedArray()
            if (lines.isEmpty()) return

            val strings = lines[0].split("\t", limit = 17).toTypedArray()
            firm = Firm.load(strings[3], drarilixContext)
            client = Client.load(strings[4], drarilixContext)
            // The contract lookup uses the client and firm just loaded, so these three assignments
            // must stay in this order.
            contract = Contract.load(drarilixContext, client!!.Id, strings[5], firm!!.Id)
            priceType = PriceType.load(strings[6], drarilixContext)
            passable = strings[8] == "1"
            discount = Discount.load(strings[11], drarilixContext)
            Requisites = strings[14].replace("\u001E", "\r\n").replace('\u001F', '\t')

            // The table is replaced, not merged. Rows not present in the text are removed from
            // memory.
            table.clear()
            for (i in 1..<lines.size) {
                val strings = lines[i].split("\t", limit = 12).toTypedArray()
                val good = Good.load(strings[0], drarilixContext)
                if (good.isVoid) throw MessageException(Globals.context, R.string.msgInvalidGoodId)
                // Row indexes start at 1 here because the first text line is the header.
                val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, i)
                row.good = good
                row.count = strings[1].toDouble()
                val unit = GoodUnit.load(drarilixContext, good.Id, strings[2])
                if (unit.isVoid) throw MessageException(Globals.context, R.string.msgInvalidUnitId)
                row.unit = unit
                row.price = strings[4].toDouble()
                // Reverses the U+001E and U+001F escaping back to CRLF and tab.
                row.requisites = strings[6].replace("\u001E", "\r\n").replace('\u001F', '\t')
                table.put(good.Id, row)
            }
        } catch (e: MessageException) {
            // Rethrown unchanged so the caller gets the invalid-ID message.
            throw e
        } catch (ex: Exception) {
            Log.logError(ex)
        }
    }

    // Takes the data of the newest backup copy (see GetBackupId) into this document; the caller saves it.
    fun recoverData() {
        // Fields not copied here, such as Number, Sent, Printed, categories and ReceivedNumber,
        // keep the current document's values. The rows put into the table are the loaded copy's
        // own GoodRow objects, not copies of them.
        val b = Load(drarilixContext, GetBackupId())
        Date = b.Date; ExtId = b.ExtId; Comment = b.Comment; Requisites = b.Requisites; workTimeCounter = b.workTimeCounter
        firm = b.firm; client = b.client; contract = b.contract; priceType = b.priceType; discount = b.discount
        passable = b.passable; clientAnketaForm = b.clientAnketaForm; formAnswer = b.formAnswer
        table.clear(); table.putAll(b.table)
    }

    fun deleteBackup() = ClearBackup()

    // Moves stock in Goods.Acts for the rows stored under Number. With add true it adds
    // Count+Bonus times Coef for each row, and with add false it subtracts that amount. It reads
    // the database, not the map, so callers must place it before or after the row rewrite on
    // purpose. It does nothing unless van selling is on.
    open fun makeActs(add: Boolean) {
        // При продаже с машины умешьшаем остатки
        if (!AgentSettings.isVanSelling(drarilixContext.db)) return

        val cursor = drarilixContext.db.rawQuery("SELECT Good,Count+Bonus,Coef FROM ${tableTable!!.Name} WHERE Doc=$Number", null)
        while (cursor.moveToNext()) {
            // Example: Count 3, Bonus 1 and Coef 2 with add false give Acts=Acts-8.0.
            drarilixContext.db.execSQL("UPDATE Goods SET Acts=Acts" + (if (add) '+' else '-') +
                    (cursor.getDouble(1) * cursor.getDouble(2)).toString() + " WHERE ID='" + cursor.getString(0) + "'")

        }
        cursor.close()
    }

}
