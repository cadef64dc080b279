/*
 * Stores, reloads and exports an inventory audit document: a header with firm, storage, client and
 * price type, a table of good rows keyed by good Id, and a set of category properties. Load reads
 * the header, rows and categories back from the database, or falls back to New when no header row
 * exists. Change adds rows from the fast counter. Save writes everything in one transaction.
 * Serialize builds tab-separated server text from what is already in the database, so it reflects
 * only the last save. Save and Serialize each run the base class step before their own.
 */
package ru.pelsatro.documents


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils

import java.util.Date
import java.util.HashMap
import java.util.HashSet

import kotlin.math.abs

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

// Документ "Ревизия ТМЦ"
open class InventoryDocument(
    drarilixContext: DrariLixContext,
    date: Date,
    num: Int,
    extId: String,
    comment: String,
    sent: Boolean,
    backgroundSend: Boolean,
    printed: Boolean,
    createDate: Date,
    categories: HashSet<String>,
    requisites: String,
    sendMessage: String,
    taskId: String,
    receivedNumber: String,
    workTimeCounter: Int,
    var Firm: Firm,
    final override var docClient: Client,
    var Storage: Storage,
    var PriceType: PriceType,
    var Table: HashMap<String, GoodRow> = HashMap(),
    var AnketaForm: String = "",
    var FormAnswer: String = ""
) : DrariLixDocument(
    drarilixContext, date, num, "", extId, comment,
    sent, backgroundSend, printed, "", createDate, categories, requisites,
    sendMessage, taskId, receivedNumber, workTimeCounter
) {
    /**
     * The client Id is the one used for the base class location check; it may be empty for a new
     * document.
     */
    final override val clientIdForLocationCheck: String? get() = docClient.Id
    /**
     * Both table descriptors are resolved once per instance from the current database metadata,
     * and the not-null assertions throw if the database or either table is missing.
     */
    final override val headerTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables.get("Inventories")!!
    final override val tableTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables.get("InventoryTables")!!
    /**
     * Built on first access from the db params and the runtime class, so a subclass gets its own
     * DocInfo.
     */
    override val docInfo: DocInfo by lazy { DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    @Throws(MessageException::class)
    /** A row the fast counter changed joins the table; a new row goes after the others. */
    fun Change(row: GoodRow?, modified: Boolean) {
        if (row == null || !modified) return
        // A new row with a negative index gets one more than the largest index in the table, or 1
        // when the table is empty. For example, with indexes 1 and 3 it gets 4. A row whose good
        // is already in the table keeps its own index and replaces the old row.
        if (!Table.containsKey(row.good.Id) && row.index < 0) row.index = (Table.values.maxOfOrNull { it.index } ?: 0) + 1
        Table[row.good.Id] = row
    }

    /**
     * The base delete runs first. The checks then refuse sent documents, and printed ones when the
     * printed-docs setting forbids editing, before the header and its rows are removed by Number.
     */
    final override fun Delete(docDateFromApp: Boolean) {
        super.Delete(docDateFromApp)
        if (Sent) throw MessageException(Globals.context, R.string.msgDeleteSentDocument)
        if (Printed && AgentSettings.isPrintedDocsNotEditable(drarilixContext.db)) throw MessageException(Globals.context, R.string.msgDeletePrintedDocument)
        drarilixContext.db.execSQL("DELETE FROM " + headerTable.Name + " WHERE ID=" + Number)
        drarilixContext.db.execSQL("DELETE FROM " + tableTable.Name + " WHERE Doc=" + Number)
    }

    @Throws(MessageException::class)
    final override fun Save(docDateFromApp: Boolean) {
        // The base save runs first, then the inventory-specific write.
        super.Save(docDateFromApp)
        doSave(docDateFromApp)
    }

    @Throws(MessageException::class)
    final override fun Serialize(): String {
        // The base result is discarded; only the text built from the database is returned.
        super.Serialize()
        return doSerialize()
    }

    final override fun improveDoc(activity: Activity, docString: String) {
        super.improveDoc(activity, docString)
    }

    final override fun startActivity(activity: Activity, ID: Int) {
        // The base step runs before the inventory screen is opened.
        super.startActivity(activity, ID)
        doOpen(activity, ID)
    }

    /**
     * Opens InventoryActivity with action "Open" and the document ID as extra "ID", started from
     * the given activity.
     */
    open fun doOpen(activity: Activity, ID: Int) {
        val intent = Intent()
        intent.setClass(Globals.context, InventoryActivity::class.java)
        intent.action = "Open"
        intent.putExtra("ID", ID)
        activity.startActivity(intent)
    }

    open fun doSave(docDateFromApp: Boolean) {
        val tableTable = this.tableTable
        val headerTable = this.headerTable
        var number = Number
        // When the date comes from the app, the row is stored under the negated number, so Number
        // 7 is saved as ID -7, and the storage/client and empty-table checks are skipped. Load
        // later turns the ID back into a positive number with abs.
        if (docDateFromApp)
            number = -number
        else {
            // Either a storage or a client is enough, but not neither.
            if (this.Storage?.Id.isNullOrEmpty() && this.docClient.Id.isNullOrEmpty())
                throw MessageException(Globals.context, R.string.msgNoSkladNoClient)
            if (this.Table.values.isEmpty())
                throw MessageException(Globals.context, R.string.msgDocumentEmpty)
        }
        // Every write below happens in one transaction. Any exception is rethrown as
        // MessageException before setTransactionSuccessful is reached, so endTransaction in the
        // finally block rolls the whole save back.
        drarilixContext.db.beginTransaction()
        try {
            try {
                // Header row values. replace overwrites an existing header with the same ID, and
                // SentMessage is always cleared.
                var values = ContentValues()
                values.put("ID", number)
                values.put("Date", Date.time)
                values.put("ExtId", ExtId)
                values.put("Firm", this.Firm.Id)
                values.put("Storage", this.Storage?.Id ?: "")
                values.put("Client", this.docClient.Id)
                values.put("PriceType", this.PriceType.Id)
                values.put("Sent", this.Sent)
                values.put("Printed", this.Printed)
                values.put("Comment", Comment)
                values.put("Form", this.AnketaForm)
                values.put("FormAnswer", this.FormAnswer)
                values.put("Requisites", Requisites)
                values.put("CreateDate", createDate.time)
                values.put("WorkTime", workTimeCounter)
                values.put("BackgroundSend", backgroundSend)
                values.put("SentMessage", "")
                values.put("Task", TaskId)
                values.put("ReceivedNumber", ReceivedNumber)

                // A failed replace is logged and ends the save, so the transaction does not
                // commit.
                if (drarilixContext.db.replace(headerTable.Name, null, values) == -1L) {
                    Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
                    throw MessageException(Globals.context, R.string.msgErrorSavingDocument)
                }

                // All stored rows of this document are deleted and then reinserted from Table, so
                // rows removed from the map disappear from the database. Row Form and FormAnswer
                // are always written empty, and Coef comes from the row's unit.
                drarilixContext.db.execSQL("DELETE FROM ${tableTable.Name} WHERE Doc=?1", arrayOf<Any>("$number"))
                for (row in Table.values) {
                    values = ContentValues()
                    values.put("[Index]", row.index)
                    values.put("Doc", number)
                    values.put("Good", row.good.Id)
                    values.put("Count", row.count)
                    values.put("Unit", row.unit.Id)
                    values.put("Coef", row.unit._coef)
                    values.put("Price", row.price)
                    values.put("Form", "")
                    values.put("FormAnswer", "")
                    values.put("Requisites", row.requisites)
                    drarilixContext.db.insert(tableTable.Name, null, values)
                }
                // Categories are rewritten the same way: old Properties rows for this object and
                // header table are removed, then one row per category is inserted with an empty
                // Value.
                drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID=?1 AND TableID=?2",
                        arrayOf<Any>("$number", "${headerTable.Id}"))
                for (name in Categories) {
                    values = ContentValues()
                    values.put("PropertyID", name)
                    values.put("TableID", headerTable.Id)
                    values.put("ObjectID", "" + number)
                    values.put("Value", "")
                    drarilixContext.db.insert("Properties", null, values)
                }
                // A received number is assigned only once, on the first save that leaves it empty,
                // and it is written back inside the same transaction.
                if (ReceivedNumber.isEmpty()) {
                    ReceivedNumber = formatDocNumber(false)
                    if (ReceivedNumber.isNotEmpty()) {
                        drarilixContext.db.execSQL("UPDATE ${headerTable.Name} SET " +
                                "ReceivedNumber=?1 WHERE ID=?2", arrayOf<Any?>(ReceivedNumber, number))
                    }
                }
                drarilixContext.db.setTransactionSuccessful()
            } catch (e: Exception) {
                throw MessageException(e)
            }
        } finally {
            drarilixContext.db.endTransaction()
        }
    }

    /**
     * A client whose Id starts with "NC_" stops serialization with a message.
     */
    open fun doSerialize(): String {
        if (docClient.Id.startsWith("NC_"))
            throw MessageException(Globals.context, R.string.msgClientNotSent)

        var query: String
        var cursor: Cursor
        var tableTable = this.headerTable
        val result = StringBuilder()
        // Reads the saved header by Number. A negative-ID header written with the app date is not
        // matched here.
        query = """
            SELECT Date,ID,Firm,Storage,Client,PriceType,Comment,Form,FormAnswer,CreateDate,Requisites,Task,WorkTime
            FROM ${tableTable.Name}
            WHERE ID='$Number'
            """.trimIndent()
        cursor = drarilixContext.db.rawQuery(query, null)
        try {
        if (cursor.moveToNext()) {
            // The date part comes from Date and the time of day from CreateDate. The end time is
            // CreateDate plus WorkTime seconds. For example, CreateDate 10:00:00 with WorkTime 90
            // gives 10:01:30.
            val dt = Date(cursor.getLong(0))
            val ct = Date(cursor.getLong(9))
            dt.hours = ct.hours
            dt.minutes = ct.minutes
            dt.seconds = ct.seconds
            val wt = cursor.getInt(12)
            val endDt = Date(ct.time + wt*1000)
            result.append(Log.DateTimeToServerString(dt)).append("\t").append(cursor.getString(1))
                    .append("\t").append(formatDocNumber(false)).append("\t").append(cursor.getString(2)).append("\t")
                    .append(cursor.getString(3)).append("\t").append(cursor.getString(4)).append("\t")
                    .append(cursor.getString(5)).append("\t").append(cursor.getString(6)).append("\t")
                    .append(cursor.getString(7)).append("\t")
                    .append(cursor.getString(8)!!.replace("\r\n", "\u001E").replace('\t', '\u001f')).append("\t")
                    .append(Log.DateTimeToServerString(endDt)).append("\t")
                    .append(cursor.getString(10).replace("\r\n", "\u001E").replace('\t', '\u001f')).append("\t")
                    .append(cursor.getString(11)).append("\t")
                    .append(TextUtils.join("\u001f", photos))
                    .append("\r\n")
        }
        } finally {
            cursor.close()
        }

        tableTable = this.headerTable
        // The second line lists the category Ids, joined by tabs. It is empty when there are none.
        val st = "SELECT PropertyID FROM Properties WHERE TableID=${tableTable.Id} AND " +
                "ObjectID='${Number}'"
        cursor = drarilixContext.db.rawQuery(st, null)
        var first = true
        while (cursor.moveToNext()) {
            if (!first) result.append('\t')
            result.append(cursor.getString(0))
            first = false
        }
        cursor.close()

        // Ends the category line even when it is empty, so the row section always starts on the
        // third line.
        result.append("\r\n")

        tableTable = this.tableTable
        // Rows are joined to Goods and exported in Goods.Sort order, not by the stored [Index].
        // Rows whose good is missing from Goods are left out.
        query = """SELECT Good,Count,Unit,Coef,Price,${tableTable.Name}.Form,FormAnswer,Requisites
            FROM ${tableTable.Name} INNER JOIN Goods 
            |ON (Goods.ID=${tableTable.Name}.Good) 
            |WHERE Doc='"""+Number + """'
            |ORDER BY Goods.Sort""".trimMargin()
        cursor = drarilixContext.db.rawQuery(query, null)
        while (cursor.moveToNext()) {
            // One line per row. Count, coefficient and price go through the server number format,
            // and text columns are written as stored.
            result.append(cursor.getString(0)).append("\t")
                .append(Log.formatDoubleToServer(cursor.getDouble(1))).append("\t")
                .append(cursor.getString(2)).append("\t")
                .append(Log.formatDoubleToServer(cursor.getDouble(3))).append("\t")
                .append(Log.formatDoubleToServer(cursor.getDouble(4))).append("\t")
                .append(cursor.getString(5)).append("\t")
                .append(cursor.getString(6)).append("\t")
                .append(cursor.getString(7)).append("\r\n")
        }
        cursor.close()
        // A trailing empty line closes the document text.
        return result.append("\r\n").toString()
    }

    companion object {
        // Загрузить документ
        fun Load(drarilixContext: DrariLixContext, ID: Int): InventoryDocument {
            // Looks up the same two metadata tables that the instance fields use.
            val headerTable = Globals.CurrentDatabase!!.metadata!!.Tables.get("Inventories")!!
            val tableTable = Globals.CurrentDatabase!!.metadata!!.Tables.get("InventoryTables")!!
            var query = "SELECT Date,Firm,Storage,Client,PriceType,Comment,Sent,Printed,Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage, Task, ExtId, ReceivedNumber, WorkTime FROM " +
                    "${headerTable.Name} WHERE ID=${ID}"
            val db = drarilixContext.db
            var cursor = db.rawQuery(query, null)
            val doc: InventoryDocument
            try {
            if (cursor.moveToFirst()) {
                // The ID may be negative for documents saved with the app date; the document
                // number is its absolute value.
                val num = abs(ID)
                val date = Date(cursor.getLong(0))
                val firm = Firm.load(cursor.getString(1), drarilixContext)
                val storage = Storage.load(cursor.getString(2), drarilixContext)
                val client = Client.load(cursor.getString(3), drarilixContext)
                val priceType = PriceType.load(cursor.getString(4), drarilixContext)
                val comment = cursor.getString(5)
                val sent = cursor.getInt(6) > 0
                val printed = cursor.getInt(7) > 0
                val form = cursor.getString(8)
                val formAnswer = cursor.getString(9)
                val requisites = cursor.getString(10)
                val createDate = Date(cursor.getLong(11))
                val backgroundSend = cursor.getInt(12) > 0
                val sendMessage = cursor.getString(13)
                val taskId = cursor.getString(14)
                val extId = cursor.getString(15)
                val receivedNumber = cursor.getString(16)
                val workTimeCounter = cursor.getInt(17)

                // Text columns are asserted non-null, so a NULL in any of them throws here. Table
                // and categories start empty and are filled below.
                doc = InventoryDocument(drarilixContext, date, num, extId, comment!!,
                        sent, backgroundSend, printed, createDate, HashSet(), requisites!!,
                        sendMessage!!, taskId!!, receivedNumber!!, workTimeCounter,
                        firm, client, storage, priceType, HashMap(), form!!, formAnswer!!)
                doc.Load(ID)
            } else
                doc = New(drarilixContext)
            } finally {
                cursor.close()
            }
            // Rows are still read for the requested ID when the header was missing and New was
            // used. They are read in stored [Index] order, and rowIndex renumbers them from 0. Two
            // rows with the same good leave only the later one in Table.
            query = "SELECT Good,Count,Unit,Price,Form,FormAnswer,Requisites FROM ${tableTable.Name} WHERE Doc=?1 ORDER BY [Index]"
            cursor = db.rawQuery(query, arrayOf(ID.toString()))
            var rowIndex = 0
            while (cursor.moveToNext()) {
                val row = GoodRow(drarilixContext.dbParams, db, rowIndex++)
                row.good = Good.load(cursor.getString(0), drarilixContext)
                row.count = cursor.getDouble(1)
                row.unit = GoodUnit.load(drarilixContext, row.good.Id, cursor.getString(2))
                row.price = cursor.getDouble(3)
                row.requisites = cursor.getString(6)
                doc.Table.put(row.good.Id, row)
            }
            cursor.close()

            val number = ID
            // Category Ids are collected from Properties for the header table and the requested
            // ID.
            query = "SELECT PropertyID FROM Properties WHERE TableID=${headerTable.Id} AND " +
                    "ObjectID='${number}'"
            cursor = db.rawQuery(query, null)
            while (cursor.moveToNext()) {
                doc.Categories.add(cursor.getString(0))
            }
            cursor.close()

            return doc
        }

        // Создать новый документ
        fun New(drarilixContext: DrariLixContext): InventoryDocument {
            // Date and CreateDate both start at the current time.
            val createDate = Date()
            val date = Date()
            val categories = HashSet<String>()

            var firm = Firm(drarilixContext.dbParams, drarilixContext.db)
            // The first row returned from Firms becomes the firm. If there is none, an empty Firm
            // object is kept.
            var cursor = drarilixContext.db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            if (cursor.moveToNext())
                firm = Firm(drarilixContext.dbParams, drarilixContext.db, cursor.getString(0), cursor.getString(1))
            cursor.close()

            val client = Client(drarilixContext.dbParams, drarilixContext.db)
            val storage = Storage(drarilixContext.dbParams, drarilixContext.db)
            val priceType = PriceType.getDefault(drarilixContext.dbParams, drarilixContext.db)
            val table = HashMap<String, GoodRow>()
            // Number starts at 1, with empty text fields, an empty client and storage, and the
            // default price type.
            val s = InventoryDocument(drarilixContext, date, 1, "", "",
                    false, false, false, createDate, categories, "",
                    "", "", "", 0, firm, client, storage, priceType, table)
            // The base New step runs on the built document before it is returned.
            s.New()
            return s
        }
    }
}
