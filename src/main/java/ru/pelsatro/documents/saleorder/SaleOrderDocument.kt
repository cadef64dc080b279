/*
 * Keeps a sale-order document in the local database and moves it between the app and the server as
 * text. The Load, Save, Serialize and improveDoc overrides first call the base document and then
 * the open doLoad, doSave, doSerialize and doImproveDoc hooks, so subclasses extend the hooks.
 * Saving writes four things inside one transaction: the header row, the good rows, the category
 * properties and one DocReasons entry. With van selling on, makeActs keeps Goods.Acts in step.
 * Sums are rounded to hundredths per row. Line by line, the text format written by doSerialize is
 * the one doImproveDoc reads back.
 */
package ru.pelsatro.documents.saleorder


import ru.drarilix.common.BuyerCheckRecipient
import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils

import java.util.ArrayList
import java.util.Date
import java.util.HashSet

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.text.Regex

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.Warning

/**
 * Abstract base for sale orders. The constructor only forwards the common fields to
 * DrariLixDocument. Firm, client, table and the other order fields are read and written through
 * the abstract properties below, which each subclass backs.
 */
abstract class SaleOrderDocument(drarilixContext: DrariLixContext, date: Date, number: Int, extId: String?, clientAnketaForm: String?, comment: String, sent: Boolean, printed: Boolean, selfDeliver: Boolean, printedCheck: String, createDate: Date, categories: HashSet<String>, requisites: String, sentMessage: String, taskId: String, receivedNumber: String, workTimeCounter: Int, workStart: Date?, latitude: Double?, longitude: Double?, firm: Firm, client: Client, contract: Contract, priceType: PriceType, discount: Discount, delivery: Date, storage: Storage, paymentType: PaymentType, bankCard: String, table: MutableMap<String, GoodRow>) : DrariLixDocument(drarilixContext, date, number, extId, clientAnketaForm, comment, sent, printed, selfDeliver, printedCheck, createDate, categories, requisites, sentMessage, taskId, receivedNumber, workTimeCounter, workStart, latitude, longitude) {

    abstract override val drarilixContext : DrariLixContext
    abstract override var backgroundSend: Boolean
    abstract override var Date: Date
    abstract override var Number: Int
    /**
     * Stored in the header's Form column and sent as the header field after the discount.
     */
    abstract var clientAnketaForm: String?
    abstract var formAnswer: String?
    abstract override var Comment: String
    abstract override var ExtId: String?
    abstract override var Sent: Boolean
    abstract override var Printed: Boolean
    abstract override var PrintedCheck: String
    abstract override var Requisites: String
    abstract override var sentMessage: String
    abstract override var createDate: Date
    abstract override var TaskId: String
    abstract override var ReceivedNumber: String
    abstract override var workTimeCounter: Int
    abstract var firm: Firm
    abstract var client: Client
    abstract var contract: Contract
    abstract var priceType: PriceType
    abstract var discount: Discount
    /**
     * A time of zero means no delivery date: doSave's date check skips it, and clone resets it to
     * zero.
     */
    abstract var delivery: Date
    abstract var storage: Storage
    abstract val paymentType: PaymentType
    /**
     * When true, doSave does not require the delivery date to be on or after the document date.
     */
    abstract var selfDeliver: Boolean
    abstract var passable: Boolean
    abstract val bankCard: String
    /** The buyer's check recipient chosen for the printed check (the sale dialog sets it). */
    open var recipient: BuyerCheckRecipient? = null
    /**
     * Keyed by good Id, so a good has at most one row; doLoad and doImproveDoc overwrite an
     * earlier row for the same good.
     */
    abstract var table: MutableMap<String, GoodRow>
    @get:JvmName("getTableRows")
    val Table: MutableMap<String, GoodRow> get() = table
    abstract override val Categories: HashSet<String>
    abstract fun copy(block: (SaleOrderDocument) -> Unit): SaleOrderDocument
    /**
     * Passed to checkMinDocSum when serializing.
     */
    abstract val nameMinSum: String
    /** The number the order-line editor and the fast counter get as the document's id. */
    val numberOrParent: Any get() = Number

    /**
     * Without force, a sent document, or a printed one when printed documents are not editable,
     * cannot be deleted. makeActs(true) reverses the stored rows' effect on Goods.Acts before the
     * base delete. The DocReasons key is built the same way doSave builds it.
     */
    override fun Delete(force: Boolean) {
        if (!force && Sent)
            throw MessageException(Globals.context, R.string.msgDeleteSentDocument)
        if (!force && Printed && AgentSettings.isPrintedDocsNotEditable(drarilixContext.db))
            throw MessageException(Globals.context, R.string.msgDeletePrintedDocument)
        makeActs(true)
        drarilixContext.db.execSQL("DELETE FROM DocReasons WHERE ID='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
        super.Delete(force)
    }

    /**
     * Final so the base always loads first; subclasses override doLoad instead.
     */
    final override fun Load(id: Int) {
        super.Load(id)
        doLoad(id)
    }

    open val isStorageInHead: Boolean get() = false
    open val isStorageInTable: Boolean get() = false

    /**
     * Reads the header by ID, the rows in [Index] order and the category properties. If no header
     * row matches, the header fields keep their old values, but the table is still cleared and
     * refilled.
     */
    open fun doLoad(id: Int) {
        table.clear()
        var cursor: Cursor = drarilixContext.db.rawQuery("SELECT Date,Firm,Client,Contract,Sum,SelfDeliv,Comment,Sent,Printed,PriceType,Passable,Delivery,Discount,Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage,Task, ExtId, ReceivedNumber, WorkTime, PrintedCheck " +
                "FROM " + headerTable.Name + " " +
                "WHERE ID=" + id.toString(), null)

        if (cursor.moveToFirst()) {
            // Deleted copies are saved under the negated number, so the absolute value is taken;
            // id -12 gives Number 12.
            Number = abs(id)
            Date = Date(cursor.getLong(0))
            firm = Firm.load(cursor.getString(1), drarilixContext)
            client = Client.load(cursor.getString(2), drarilixContext)
            // Contract lookup needs the client (column 2), the contract (column 3) and the firm
            // (column 1).
            contract = Contract.load(drarilixContext, cursor.getString(2), cursor.getString(3), cursor.getString(1))
            selfDeliver = cursor.getInt(5) > 0
            Comment = cursor.getString(6)
            Sent = cursor.getInt(7) > 0
            Printed = cursor.getInt(8) > 0
            PrintedCheck = cursor.getString(23)
            priceType = PriceType.load(cursor.getString(9), drarilixContext)
            passable = cursor.getInt(10) > 0
            delivery = Date(cursor.getLong(11))
            discount = Discount.load(cursor.getString(12), drarilixContext)
            clientAnketaForm = cursor.getString(13)
            formAnswer = cursor.getString(14)
            Requisites = cursor.getString(15)
            createDate = Date(cursor.getLong(16))
            backgroundSend = (cursor.getInt(17) > 0)
            sentMessage = cursor.getString(18)
            TaskId = cursor.getString(19)
            ExtId = cursor.getString(20)
            ReceivedNumber = cursor.getString(21)
            workTimeCounter = cursor.getInt(22)
        }
        cursor.close()
        cursor = drarilixContext.db.rawQuery("SELECT Good,Count,Unit,BasePrice,Sum,ClientRest,Form,FormAnswer,Bonus,Facing,Requisites " +
                "FROM " + tableTable!!.Name + " " +
                "WHERE Doc=" + id.toString() + " " +
                "ORDER BY [Index]", null)
        var count = 0
        while (cursor.moveToNext()) {
            // Row indexes are renumbered from 0 in query order; the stored [Index] value itself is
            // not kept.
            val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, count++)
            val good = cursor.getString(0)
            row.good = Good.load(good!!, drarilixContext)
            row.count = cursor.getDouble(1)
            row.unit = GoodUnit.load(drarilixContext, good, cursor.getString(2))
            row.price = cursor.getDouble(3)
            row.bonus = cursor.getDouble(8)
            // A NULL rest or facing stays null, which keeps it apart from an entered 0.0;
            // docSumInt and checkClientRests rely on this.
            row.clientRest = if (cursor.isNull(5)) null else cursor.getDouble(5)
            row.clientFacing = if (cursor.isNull(9)) null else cursor.getDouble(9)
            row.requisites = cursor.getString(10)
            table[good] = row
        }
        cursor.close()

        // Category ids are added to the existing Categories set.
        cursor = drarilixContext.db.rawQuery("SELECT PropertyID " +
                "FROM Properties " +
                "WHERE TableID=" + headerTable.Id.toString() + " AND ObjectID='" + Number.toString() + "'", null)
        while (cursor.moveToNext())
            Categories.add(cursor.getString(0))
        cursor.close()
    }

    /**
     * Base save first, then the subclass-extendable doSave.
     */
    override fun Save(deleteFlag: Boolean) {
        super.Save(deleteFlag)
        doSave(deleteFlag)
    }

    /**
     * Validates the document unless deleting, then replaces the stored header, rows, properties
     * and DocReasons entry. When deleteFlag is set, everything is written under the negated
     * number; Number 7 becomes ID -7 and Doc -7.
     */
    @Throws(MessageException::class)
    open fun doSave(deleteFlag: Boolean) {
        var number = Number
        if (deleteFlag)
            number = -number
        else {
            if ((client == null) || client.isVoid)
                throw MessageException(Globals.context, R.string.msgClientEmpty)
            // A delivery time of 0 means unset and is allowed; otherwise delivery must not precede
            // the document date.
            if (!selfDeliver && (delivery.time != 0L) && (delivery.time < Date.time))
                throw MessageException("Дата доставки меньше даты документа")
        }
        // A null sum means no row carries any data, so a non-delete save is refused as an empty
        // document.
        val docSumNullable = docSumInt
        val docSumOk = (docSumNullable != null)
        val docSum = docSumNullable ?: 0.0
        if (!deleteFlag && !docSumOk)
            throw MessageException(Globals.context, R.string.msgDocumentEmpty)
        // All writes below commit together. Any exception is wrapped in MessageException, and
        // endTransaction then runs without success, so the writes are discarded.
        drarilixContext.getDb().beginTransaction()
        try {
            if (!deleteFlag)
                // Runs before the rows are rewritten, so makeActs reads the previously stored rows
                // and reverses their effect on Goods.Acts.
                makeActs(true)
            val values = ContentValues()
            values.put("ID", number)
            values.put("Date", Date.time)
            values.put("ExtId", ExtId)
            values.put("Firm", if (firm == null) "" else firm.Id)
            values.put("Client", if (client == null) "" else client.Id)
            values.put("Contract", if (contract == null) "" else contract.Id)
            values.put("PriceType", if (priceType == null) "" else priceType.Id)
            values.put("Sum", docSum)
            values.put("SelfDeliv", selfDeliver)
            values.put("Sent", Sent)
            values.put("Printed", Printed)
            values.put("PrintedCheck", PrintedCheck)
            values.put("Comment", Comment)
            values.put("Passable", passable)
            values.put("Delivery", delivery.time)
            values.put("Discount", if (discount == null) "" else discount.Id)
            values.put("Form", clientAnketaForm)
            values.put("FormAnswer", formAnswer)
            values.put("Requisites", Requisites)
            values.put("CreateDate", createDate.time)
            values.put("WorkTime", workTimeCounter)
            values.put("BackgroundSend", backgroundSend)
            values.put("SentMessage", sentMessage)
            values.put("Task", TaskId)
            values.put("ReceivedNumber", ReceivedNumber)
            // replace inserts or overwrites the header by ID; a -1 result is only logged, and the
            // save goes on.
            if (drarilixContext.getDb().replace(headerTable.Name, null, values) == -1L)
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
            // Old rows are removed and all current rows reinserted. insertOrThrow throws on
            // failure, which rolls the whole save back.
            drarilixContext.getDb().execSQL("DELETE FROM " + tableTable!!.Name + " WHERE Doc=" + number.toString())
            for (row in table.values) {
                val tabvalues = ContentValues()
                tabvalues.put("[Index]", (row as GoodRow).index)
                tabvalues.put("Doc", number)
                tabvalues.put("Good", row.good.Id)
                tabvalues.put("Count", row.count)
                tabvalues.put("Unit", row.unit.Id)
                tabvalues.put("Coef", row.unit._coef)
                tabvalues.put("BasePrice", row.price)
                // The stored row Sum is price times count, with no rounding and no discount,
                // unlike docSum. Count 3 at price 1.005 stores 3.015.
                tabvalues.put("Sum", row.price * row.count)
                tabvalues.put("ClientRest", row.clientRest)
                tabvalues.put("Form", "")
                tabvalues.put("FormAnswer", "")
                tabvalues.put("Bonus", row.bonus)
                tabvalues.put("Facing", row.clientFacing)
                tabvalues.put("Requisites", row.requisites)
                drarilixContext.getDb().insertOrThrow(tableTable!!.Name, null, tabvalues)
            }
            // Categories are rewritten the same way as rows: delete by object and table, then
            // insert each one.
            drarilixContext.getDb().execSQL("DELETE FROM Properties WHERE ObjectID='" + number.toString() + "' AND TableID=" + headerTable.Id.toString())
            for (cat in Categories) {
                val pvalues = ContentValues()
                pvalues.put("PropertyID", cat)
                pvalues.put("TableID", headerTable.Id)
                pvalues.put("ObjectID", number.toString())
                pvalues.put("Value", "")
                drarilixContext.getDb().insertOrThrow("Properties", null, pvalues)
            }
            if (!deleteFlag) {
                // Now reads the rows just written and applies them to Goods.Acts with the opposite
                // sign.
                makeActs(false)
                // Delete-then-insert keeps exactly one DocReasons entry per saved document key.
                drarilixContext.getDb().execSQL("DELETE FROM DocReasons WHERE ID='DrariLixInternalId_" + headerTable.Id.toString() + "_" + number.toString() + "'")
                val dvalues = ContentValues()
                dvalues.put("ID", "DrariLixInternalId_" + headerTable.Id.toString() + "_" + number.toString())
                dvalues.put("TableID", 18)
                dvalues.put("DESCR", docInfo.Descr  + " №" + number.toString())
                dvalues.put("Firm", firm.Id)
                dvalues.put("Client", client.Id)
                dvalues.put("Contract", contract.Id)
                dvalues.put("Info", "")
                dvalues.put("Sum", docSum)
                dvalues.put("Extra", "")
                dvalues.put("Sort", -1)
                drarilixContext.getDb().insertOrThrow("DocReasons", null, dvalues)
            }
            // A received number is generated once, when none is set, and written back inside the
            // same transaction.
            if (ReceivedNumber.isEmpty()) {
                ReceivedNumber = formatDocNumber(false)
                if (ReceivedNumber.isNotEmpty()) {
                    drarilixContext.getDb().execSQL("UPDATE " + headerTable.Name + " SET ReceivedNumber=?1 WHERE ID=?2", arrayOf<Any>(ReceivedNumber, number))
                }
            }
            drarilixContext.getDb().setTransactionSuccessful()
        } catch (e: Exception) {
            throw MessageException(e)
        } finally {
            drarilixContext.getDb().endTransaction()
        }
    }

    /**
     * With rests required, collects every good sharing a 'КаналСбыта' property value with the
     * client. Each good whose table row has a non-null clientRest is then removed from that set.
     * Anything left raises an error. Example: channel goods A and B, where A's row has rest 0.0
     * and B's row has none; B remains, so the check throws. A rest of 0.0 counts as taken.
     */
    @Throws(MessageException::class)
    fun checkClientRests() {
        if (AgentSettings.isRestsMustBeTaken(drarilixContext.db)) {
            val minDocSamples = HashSet<String>()
            val cursor = drarilixContext.db.rawQuery("SELECT Properties.ObjectID AS Good\n" +
                    "FROM Properties\n" +
                    "   INNER JOIN Goods ON Goods.ID=Properties.ObjectID\n" +
                    "WHERE Properties.PropertyID='КаналСбыта' AND Properties.TableID=" + Globals.CurrentDatabase!!.metadata!!.Tables["Goods"]!!.Id.toString() + " AND Properties.Value IN (\n" +
                    "    SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=" + Globals.CurrentDatabase!!.metadata!!.Tables["Clients"]!!.Id.toString() + " AND ObjectID=?)\n", arrayOf(client.Id))
            while (cursor.moveToNext()) {
                val good = cursor.getString(0)
                minDocSamples.add(good)
            }
            cursor.close()
            for (row in table.values) {
                if (row.clientRest != null)
                    minDocSamples.remove(row.good.Id)
            }

            if (minDocSamples.size > 0)
                throw MessageException(Globals.context, R.string.msgMustTakeGoodRests)
        }
    }

    /**
     * Final; the base serializer runs for its checks and side effects, but only doSerialize's text
     * is returned.
     */
    @Throws(MessageException::class)
    final override fun Serialize(): String {
        super.Serialize()
        return doSerialize()
    }

    @Throws(MessageException::class)
    open fun doSerialize(): String {
        if (client.Id.startsWith("NC_"))
            throw MessageException(Globals.context, R.string.msgClientNotSent)
        if (AgentSettings.isRestsMustBeTaken(drarilixContext.db))
            checkClientRests()
        val warnings = ArrayList<Warning>()
        warnings.addAll(checkMinDocSum(drarilixContext, client, sum, nameMinSum))
        for (warning in warnings)
            if (warning.cantSend)
                throw MessageException(warning.text)
        val sb = StringBuilder()
        // Queries by the positive Number, so only the saved, non-deleted record is sent. With no
        // header row, the header line is left out.
        var cursor = drarilixContext.db.rawQuery("SELECT Date,ID,Firm,Client,Contract,SelfDeliv,Comment,PriceType,Passable,PKOSum,Delivery,Discount,Form,FormAnswer,CreateDate,Requisites,Task, WorkTime " +
                "FROM " + headerTable.Name + " " +
                "WHERE ID='" + Number.toString() + "'", null)
        if (cursor.moveToNext()) {
            val date = Date(cursor.getLong(0))
            val createDate = Date(cursor.getLong(14))
            // The document date takes its time of day from createDate; a date at 00:00 with
            // createDate 14:30:05 is sent as 14:30:05 on the same day.
            date.hours = createDate.hours
            date.minutes = createDate.minutes
            date.seconds = createDate.seconds
            val workTime = cursor.getInt(17)
            // workTime is in seconds; 90 gives a time 90,000 ms after createDate.
            val workTimeDate = Date(createDate.time + workTime * 1000)
            sb.append(Formatter.formatDate(date)).append("\t").append(cursor.getString(1))
            sb.append("\t")
            sb.append(formatDocNumber(false))
            sb.append("\t")
            sb.append(cursor.getString(2)).append("\t").append(cursor.getString(3))  // firm, client
            sb.append("\t").append(cursor.getString(4)).append("\t")  // contract
            sb.append(cursor.getInt(5))
            sb.append("\t")
            sb.append(cursor.getString(6)) // comment
            sb.append("\t").append(cursor.getString(7)).append("\t") // priceType
            sb.append(cursor.getInt(8)) // Passable
            sb.append("\t")
            sb.append(cursor.getDouble(9)) // PKOSum
            sb.append("\t")
            sb.append(Log.DateTimeToServerString(Date(cursor.getLong(10)))) // Delivery
            sb.append("\t")
            sb.append(cursor.getString(11)) // Discount
            sb.append("\t").append(cursor.getString(12)).append("\t")
            sb.append(cursor.getString(13)!!.replace("\r\n","\u001e").replace('\t', '\u001f')) // FormAnswer
            sb.append("\t")
            sb.append(Log.DateTimeToServerString(workTimeDate)) // CreateDate plus work time
            sb.append("\t")
            sb.append(cursor.getString(15).replace("\r\n","\u001e").replace('\t', '\u001f')) // Requisites
            sb.append("\t")
            sb.append(cursor.getString(16)) // Task
            sb.append("\t")
            sb.append(TextUtils.join("\u001f", photos)) // Photos
            sb.append("\r\n")
        }
        cursor.close()
        cursor = drarilixContext.db.rawQuery("SELECT PropertyID " +
                "FROM Properties " +
                "WHERE TableID=" + headerTable.Id.toString() + " AND ObjectID='" + Number.toString() + "'", null)
        // colCount starts at 1 so a tab goes before every category except the first.
        var colCount = 1
        while (cursor.moveToNext()) {
            if (colCount == 0)
                sb.append('\t')
            sb.append(cursor.getString(0))
            colCount = 0
        }
        cursor.close()
        sb.append("\r\n")
        // The inner join with Goods drops rows whose good is not in Goods.
        cursor = drarilixContext.db.rawQuery("SELECT Good,Count,Unit,Coef,BasePrice,Sum,ClientRest," + tableTable!!.Name + ".Form,FormAnswer,Bonus,Facing,Requisites  \n" +
                "FROM " + tableTable!!.Name + " INNER JOIN Goods  ON (Goods.ID=" + tableTable!!.Name + ".Good) \n" +
				"WHERE Doc='" + Number.toString() + "' \n" +
                "ORDER BY [Index]", null)
        while (cursor.moveToNext()) {
            sb.append(cursor.getString(0))
            sb.append("\t")
            sb.append(Log.formatDoubleToServer(cursor.getDouble(1))) // count
            sb.append("\t")
            sb.append(cursor.getString(2)) // unit
            sb.append("\t")
            sb.append(Log.formatDoubleToServer(cursor.getDouble(3))) // coef
            sb.append("\t")
            sb.append(Log.formatDoubleToServer(cursor.getDouble(4))) // price
            sb.append("\t")
            sb.append(Log.formatDoubleToServer(cursor.getDouble(5))) // sum
            sb.append("\t")
            // A null rest leaves an empty field between tabs; doImproveDoc reads an empty field
            // back as null.
            if (!cursor.isNull(6)) sb.append(Log.formatDoubleToServer(cursor.getDouble(6))) // clientRest
            sb.append("\t").append(cursor.getString(7)).append("\t")
            sb.append(cursor.getString(8)) // answer
            sb.append("\t")
            sb.append(Log.formatDoubleToServer(cursor.getDouble(9))) // bonus
            sb.append("\t")
            if (!cursor.isNull(10)) sb.append(Log.formatDoubleToServer(cursor.getDouble(10))) // clientFacing
            sb.append("\t")
            sb.append(cursor.getString(11).replace("\r\n","\u001e").replace('\t', '\u001f')) // Requisites
            sb.append("\r\n")
        }
        cursor.close()
        sb.append("\r\n")
        return sb.toString()
    }



    /**
     * Rebuilds the document from text in the layout doSerialize writes. The header is split into
     * at most 19 fields, which are read by position: 3 firm, 4 client, 5 contract, 6 self
     * delivery, 7 comment, 8 price type, 9 passable, 11 delivery, 12 discount, 16 requisites. The
     * second line (categories) is skipped. Empty text does nothing.
     */
    open fun doImproveDoc(activity: Activity, docString: String) {
        try {
            if (docString.length == 0)
                return
            // Trailing empty lines, such as the final blank line doSerialize writes, are dropped
            // before parsing.
            val lines = docString.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (lines.isEmpty())
                return
            val headers = lines[0].split(Regex("\t"), 19).toTypedArray()

            firm = Firm.load(headers[3], drarilixContext)
            client = Client.load(headers[4], drarilixContext)
            contract = Contract.load(drarilixContext, client.Id, headers[5], firm.Id)
            selfDeliver = headers[6] == "1"
            Comment = headers[7]
            priceType = PriceType.load(headers[8], drarilixContext)
            passable = headers[9] == "1"
            delivery = Log.ServerDateToDateTime(headers[11])
            discount = Discount.load(headers[12], drarilixContext)
            // Reverses doSerialize's escaping of CRLF and tab.
            Requisites = headers[16].replace("\u001e","\r\n").replace('\u001f', '\t')

			// The header fields above are already assigned when a row fails to parse; the thrown
			// exception does not restore them.
			table.clear()
            for (i in 2 until lines.size) {
                // Split into at most 12 fields, so the requisites field keeps any extra text.
                // Fields: 0 good, 1 count, 2 unit, 4 price, 6 rest, 9 bonus, 10 facing, 11
                // requisites.
                val args = lines[i].split(Regex("\t"), 12).toTypedArray()
                val good = Good.load(args[0], drarilixContext)
                if (good.isVoid)
                    throw MessageException(Globals.context, R.string.msgInvalidGoodId)
                val goodRow = GoodRow(drarilixContext.dbParams, drarilixContext.db, i - 1)
                goodRow.good = good
                goodRow.count = args[1].toDouble()
                val unit = GoodUnit.load(drarilixContext, good.Id, args[2])
                if (unit.isVoid)
                    throw MessageException(Globals.context, R.string.msgInvalidUnitId)
                goodRow.unit = unit
                goodRow.price = args[4].toDouble()
                goodRow.bonus = args[9].toDouble()
                goodRow.clientRest = if (args[6].isEmpty()) null else args[6].toDouble()
                goodRow.clientFacing = if (args[10].isEmpty()) null else args[10].toDouble()
                goodRow.requisites = args[11].replace("\u001e","\r\n").replace('\u001f', '\t')
                table[good.Id] = goodRow
            }
        } catch (e: MessageException) {
            // MessageException passes through with its message; any other error, such as a missing
            // field or a bad number, is wrapped.
            throw e
        } catch (e: Exception) {
            throw MessageException(e)
        }
    }

    /**
     * Final; the base processes the text first, then the subclass-extendable hook.
     */
    @Throws(MessageException::class)
    final override fun improveDoc(activity: Activity, docString: String) {
        super.improveDoc(activity, docString)
        doImproveDoc(activity, docString)
    }

    /**
     * Only acts when van selling is on and this is a SaleDocument. It reads the rows stored in the
     * database under Doc = Number, not the in-memory table, and moves Goods.Acts by
     * (Count+Bonus)*Coef for each. Count 2, Bonus 1 and Coef 10 add 30 when increment is true, or
     * subtract 30 otherwise.
     */
    open fun makeActs(increment: Boolean) {
        if (!AgentSettings.isVanSelling(drarilixContext.db))
            return
        if (this !is SaleDocument)
            return
        val doc = this as? SaleDocument

        val cur = drarilixContext.db.rawQuery("SELECT Good,Count+Bonus,Coef FROM " + (this as SaleDocument).tableTable!!.Name + " WHERE Doc=" + doc!!.Number.toString(), null)
        while (cur.moveToNext()) {
            val sign = if (increment) "+" else "-"
            val actSum = cur.getDouble(1) * cur.getDouble(2)
            val sql = "UPDATE Goods SET Acts=Acts" + sign + actSum.toString() + " WHERE ID=?"
            doc.drarilixContext.db.execSQL(sql, arrayOf<Any?>(cur.getString(0)))
        }
        cur.close()
    }

    // Row sums are rounded to hundredths before and after applying the discount percent
    open val sum: Double get() {
        val discount = discount.discount
        var result = 0.0
        for (row in table.values) {
            var rowSum = row.count * row.price
            if (!rowSum.isInfinite() && !rowSum.isNaN())
                rowSum = (rowSum * 100).roundToInt() / 100.0
            var rowTotal = rowSum - rowSum * discount / 100
            if (!rowTotal.isInfinite() && !rowTotal.isNaN())
                rowTotal = (rowTotal * 100).roundToInt() / 100.0
            result += rowTotal
        }
        return result
    }

    // Null when no row has a count, bonus, facing, rest or requisites filled in
    val docSumInt: Double?
        get() {
            // The same rounding as sum, but with Math.round and treating a null discount as 0.
            val discount = if (discount == null) 0.0 else discount.discount
            var result = 0.0
            var goodsOk = false
            for (row in table.values) {
                val rowSum = Math.round(row.count * row.price * 100) / 100.0
                result += Math.round((rowSum - rowSum * discount / 100) * 100) / 100.0
                // A row counts as filled even with count 0 if it has a bonus, facing, rest or
                // requisites. Such a document totals 0.0 rather than null and can still be saved.
                if ((row.count > 0) || (row.bonus > 0) || (row.clientFacing != null) || (row.clientRest != null) || (row.requisites.isNotEmpty())) {
                    goodsOk = true
                }
            }
            val docSumNullable = if (goodsOk) result else null
            return docSumNullable
        }

    /**
     * Sum for callers that need a number; an empty document reads as 0.0.
     */
    final override val docSum: Double
        get() = docSumInt ?: 0.0

    final override val clientIdForLocationCheck: String?
        get() = if (client == null) null else client.Id

    final override val docClient: Client?
        get() = client

    /**
     * Resets delivery to time zero, which doSave treats as no delivery date.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any  {
        super.clone()
        delivery = Date(0)
        return this
    }

}
