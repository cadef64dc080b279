/*
 * Loads, saves, opens and serializes an inventory document whose header, goods rows and category
 * links live in three tables. Load fills the inherited fields from the database, and doSave writes
 * those fields back in one transaction. doSerialize does not read the in-memory rows: it reads
 * header, categories and rows back from the database, so it reflects the last non-reserved save.
 * Reserved copies are kept under the negated number, and Load maps them back to a positive Number.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils

import java.util.Date
import java.util.UUID

import kotlin.math.abs

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.preferences.UserSettings
import ru.pelsatro.documents.InventoryDocument as InventoryDocument_54

/**
 * Passes the current date, blank strings, false flags, zero counters, empty collections and blank
 * Firm, Client, Storage and PriceType objects to the base constructor, so a new document starts
 * empty until Load or the caller fills it.
 */
class InventoryDocument(context: DrariLixContext) :
    InventoryDocument_54(
        context, Date(),
        1, "", "", false,
        false, false, Date(), HashSet(), "", "", "", "",
        0, Firm(context.dbParams, context.db, "", ""),
        Client(context.dbParams, context.db).apply {
            this._internalProps = Client.InternalProps()
        },
        Storage(context.dbParams, context.db, "", ""),
        PriceType(
            context.dbParams,
            context.db,
            "",
            ""
        ),
        HashMap(), "", ""
    ) {

    override fun Load(docId: Int) {
        super.Load(docId)
        // Table gets a new map instead of being cleared, so rows from super.Load or an earlier
        // load are dropped before the rows query fills it.
        Table = HashMap()

        var sql: String
        val headerTable = this.headerTable
        sql = ("SELECT Date,Firm,Storage,Client,PriceType,Comment,"
                + "Sent,Printed,Form,FormAnswer,Requisites,CreateDate,"
                + "BackgroundSend,SentMessage, Task, ExtId, ReceivedNumber, WorkTime, CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, UniqueId "
                + "FROM " + headerTable.Name + " WHERE ID=" + docId)
        var c = drarilixContext.db.rawQuery(sql, null)

        try {
        // If no header row matches docId, the header fields keep their previous values, but rows
        // and categories are still queried.
        if (c.moveToFirst()) {
            // A reserved document is stored under a negative ID, so abs restores the visible
            // number; for example, docId -12 gives Number 12.
            Number = abs(docId)
            Date = Date(c.getLong(0))
            Firm = ru.drarilix.multiversion.dbobjects.Firm.load(c.getString(1), drarilixContext)
            Storage = ru.drarilix.multiversion.dbobjects.Storage.load(c.getString(2), drarilixContext)
            docClient = Client.load(c.getString(3), drarilixContext)
            PriceType = ru.drarilix.multiversion.dbobjects.PriceType.load(c.getString(4), drarilixContext)
            Comment = c.getString(5)
            Sent = c.getInt(6) > 0
            Printed = c.getInt(7) > 0
            AnketaForm = c.getString(8)
            FormAnswer = c.getString(9)
            Requisites = c.getString(10)
            createDate = Date(c.getLong(11))
            backgroundSend = c.getInt(12) > 0
            sentMessage = c.getString(13)
            TaskId = c.getString(14)
            ExtId = c.getString(15)
            ReceivedNumber = c.getString(16)
            workTimeCounter = c.getInt(17)

            // Columns 18 to 20 (CreateDateTime, CreateLatitude, CreateLongitude) go to the base
            // class together.
            setBaseValues(c.getLong(18), c.getDouble(19), c.getDouble(20))
            numberSecondValue = c.getString(21)
            // UUID.fromString throws IllegalArgumentException when the stored UniqueId is not a
            // valid UUID string, which aborts Load.
            uniqueId = UUID.fromString(c.getString(22))
        }
        } finally {
            c.close()
        }

        // Row indexes are renumbered from 0 in stored [Index] order, whatever the stored values
        // were.
        var index = 0
        sql = ("SELECT Good,Count,Unit,Price,Form,FormAnswer,Requisites"
                + " FROM " + tableTable.Name + " WHERE Doc=?1 ORDER BY [Index]")
        c = drarilixContext.db.rawQuery(sql, arrayOf(docId.toString()))
        while (c.moveToNext()) {
            val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, index++)
            row.good = Good.load(c.getString(0), drarilixContext)
            row.count = c.getDouble(1)
            row.unit = GoodUnit.load(drarilixContext, row.good.Id, c.getString(2))
            row.price = c.getDouble(3)
            row.requisites = c.getString(6)
            // Rows are keyed by good Id, so a second row for the same good replaces the first,
            // even though index has already advanced past it.
            Table.put(row.good.Id, row)
        }
        c.close()

        // ObjectID is compared as quoted text because doSave stores it as docId.toString().
        sql = ("SELECT PropertyID FROM Properties WHERE TableID=" + headerTable.Id + " AND ObjectID='" + docId
                + "'")
        c = drarilixContext.db.rawQuery(sql, null)
        while (c.moveToNext()) {
            Categories.add(c.getString(0))
        }
        c.close()
    }

    // Builds an explicit intent for InventoryActivity with action "Open" and the document ID, and
    // starts it from the given activity.
    override fun doOpen(activity: Activity, id: Int) {
        val i = Intent()
        i.setClass(Globals.context, InventoryActivity::class.java)
        i.setAction("Open")
        i.putExtra("ID", id)
        activity.startActivity(i)
    }

    @Throws(MessageException::class)
    override fun doSave(reserve: Boolean) {
        val headerTable = this.headerTable
        val tableTable = this.tableTable
        val db = drarilixContext.db

        // A reserved document is stored under the negated number
        val docId = if (reserve) -Number else Number

        // Checks run only for a normal save, so a reserve save may store a document with no
        // storage, no client or no rows.
        if (!reserve) {
            // The save is refused only when both storage and client are missing or have blank Ids;
            // either one alone is enough.
            if (Storage == null || Storage.Id.isEmpty()) {
                if (docClient == null || docClient.Id.isEmpty()) {
                    throw MessageException(Globals.context, R.string.msgNoSkladNoClient)
                }
            }
            if (Table.isEmpty()) {
                throw MessageException(Globals.context, R.string.msgDocumentEmpty)
            }
        }

        // Header, rows, categories and the number update commit together, and endTransaction rolls
        // back unless setTransactionSuccessful was reached.
        db.beginTransaction()
        try {
            var values: ContentValues
            var s: String

            values = ContentValues()
            // replace keyed by ID overwrites an existing header with the same ID, so repeated
            // saves update one row.
            values.put("ID", docId)
            // Date!! and createDate!! throw when unset, and the catch below turns that into a
            // MessageException.
            values.put("Date", Date!!.time)
            values.put("ExtId", ExtId)
            values.put("Firm", Firm.Id)
            values.put("Storage", if (Storage == null) "" else Storage.Id)
            values.put("Client", if (docClient == null) "" else docClient.Id)
            values.put("PriceType", if (PriceType == null) "" else PriceType.Id)
            values.put("Sent", Sent)
            values.put("Printed", Printed)
            values.put("Comment", Comment)
            values.put("Form", AnketaForm)
            values.put("FormAnswer", FormAnswer)
            values.put("Requisites", Requisites)
            values.put("CreateDate", createDate!!.time)
            values.put("WorkTime", workTimeCounter)
            values.put("BackgroundSend", backgroundSend)
            // Every save clears SentMessage.
            values.put("SentMessage", "")
            values.put("Task", TaskId)
            values.put("ReceivedNumber", ReceivedNumber)
            values.put("NumberSecond", numberSecondValue)
            values.put("UniqueId", uniqueId.toString())
            values.putAll(getBaseValues())
            s = headerTable.Name

            // A failed replace is logged and ends the save, so the transaction does not commit.
            if (db.replace(s, null, values) == -1L) {
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
                throw MessageException(Globals.context, R.string.msgErrorSavingDocument)
            }

            // Rows are rewritten wholesale: all rows under docId are deleted and each entry in
            // Table is inserted, so rows removed from Table also leave the database.
            s = "DELETE FROM " + tableTable.Name + " WHERE Doc=?1"
            db.execSQL(s, arrayOf<Any>(docId.toString()))

            for (row in Table.values) {
                val cv = ContentValues()
                // Load orders by this [Index] value, so reload order follows row.index, not map
                // iteration order.
                cv.put("[Index]", row.index)
                cv.put("Doc", docId)
                cv.put("Good", row.good.Id)
                cv.put("Count", row.count)
                cv.put("Unit", row.unit.Id)
                // Coef is not read back by Load; doSerialize sends it.
                cv.put("Coef", row.unit._coef)
                cv.put("Price", row.price)
                // Row-level Form and FormAnswer are always saved blank.
                cv.put("Form", "")
                cv.put("FormAnswer", "")
                cv.put("Requisites", row.requisites)
                db.insert(tableTable.Name, null, cv)
            }

            // Category links get the same delete-then-insert treatment, with ObjectID written as
            // text to match Load's lookup.
            s = "DELETE FROM Properties WHERE ObjectID=?1 AND TableID=?2"
            db.execSQL(
                s,
                arrayOf<Any>(docId.toString(), headerTable.Id.toString())
            )
            for (categoryId in Categories) {
                values = ContentValues()
                values.put("PropertyID", categoryId)
                values.put("TableID", headerTable.Id)
                values.put("ObjectID", docId.toString())
                values.put("Value", "")
                db.insert("Properties", null, values)
            }

            // A received number is assigned only while the field is empty; if
            // formatDocNumber(false) returns empty, the column stays empty and the next save tries
            // again.
            if (ReceivedNumber!!.isEmpty()) {
                ReceivedNumber = formatDocNumber(false)
                if (ReceivedNumber!!.isNotEmpty()) {
                    s = "UPDATE " + headerTable.Name + " SET ReceivedNumber=?1 WHERE ID=?2"
                    // The update runs inside the transaction after the replace, so the header row
                    // it targets already exists.
                    db.execSQL(s, arrayOf<Any?>(ReceivedNumber, docId))
                }
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // Every exception is wrapped in a new MessageException here, including the one thrown
            // for a failed replace.
            throw MessageException(e)
        } finally {
            db.endTransaction()
        }
    }

    @Throws(MessageException::class)
    override fun doSerialize(): String {
        // A client whose Id starts with "NC_" blocks serialization with msgClientNotSent.
        if (docClient != null && docClient.Id.startsWith("NC_")) {
            throw MessageException(Globals.context, R.string.msgClientNotSent)
        }

        val headerTable = this.headerTable
        val tableTable = this.tableTable
        val db = drarilixContext.db

        // The protocol version decides below whether UniqueId is appended to the header line.
        val p = AgentSettings.getProtocolVersion(db)
        val sb = StringBuilder()
        var c: Cursor
        var sql: String
        var first: Boolean

        // Line breaks and tabs inside values are replaced by the 0x1E / 0x1F separators
        sql = ("SELECT Date,ID,Firm,Storage,Client,PriceType,Comment,Form,FormAnswer,CreateDate,WorkTime,Requisites,Task,CreateDateTime, CreateLatitude, CreateLongitude, UniqueId "
                + "FROM " + headerTable.Name
                + "\nWHERE ID='" + Number + "'")
        // The query uses the positive Number, so a reserved copy stored under -Number is never
        // serialized.
        c = db.rawQuery(sql, null)
        try {
        // Output is a header line, one tab-separated categories line and one line per row,
        // followed by an empty line. If no header row exists, the header line is simply missing.
        if (c.moveToNext()) {
            // Values are tab-separated, and free-text fields have CRLF and tabs replaced so each
            // record stays on one line.
            sb.append(Formatter.formatDateTime(Date(c.getLong(0)))).append("\t")
                .append(c.getString(1)).append("\t")
                .append(formatDocNumber(false)).append("\t")
                .append(c.getString(2)).append("\t")
                .append(c.getString(3)).append("\t")
                .append(c.getString(4)).append("\t")
                .append(c.getString(5)).append("\t")
                .append(c.getString(6)).append("\t")
                .append(c.getString(7)).append("\t")
                .append(c.getString(8).replace("\r\n", "\u001e").replace('\t', '\u001f')).append("\t")
                .append(Formatter.formatDateTime(Date(c.getLong(9)))).append("\t")
                .append(c.getString(10)).append("\t")
                .append(c.getString(11).replace("\r\n", "\u001e").replace('\t', '\u001f')).append("\t")
                .append(c.getString(12)).append("\t")
                .append(TextUtils.join("\u001f", photos))
            // Location data follows the joined photo list directly; no tab is added here.
            sb.append(serializeCreateAndSendLocations(c.getLong(13), c.getDouble(14), c.getDouble(15)))
            // UniqueId is sent only for protocol 5050090 or later; for example, 5050089 omits it
            // and 5050090 appends a tab and the UUID.
            if (p.toInt() >= 5050090) {
                sb.append("\t").append(c.getString(16))
            }
            sb.append("\r\n")
        }
        } finally {
            c.close()
        }

        sql = ("SELECT PropertyID FROM Properties WHERE TableID=" + headerTable.Id
                + " AND ObjectID='" + Number + "'")
        c = db.rawQuery(sql, null)
        first = true
        // Categories are tab-separated on one line; with none, the line is empty but still ends
        // with CRLF.
        while (c.moveToNext()) {
            if (!first) {
                sb.append('\t')
            }
            first = false
            sb.append(c.getString(0))
        }
        c.close()
        sb.append("\r\n")

        // The inner join with Goods drops rows whose good is missing from Goods. Ordering by
        // Goods.Sort can differ from the [Index] order that Load uses.
        sql = ("SELECT Good,Count,Unit,Coef,Price," + tableTable.Name + ".Form,FormAnswer,Requisites "
                + " \r\nFROM " + tableTable.Name + " INNER JOIN Goods "
                + " ON (Goods.ID=" + tableTable.Name + ".Good)"
                + " \r\nWHERE Doc='" + Number + "'"
                + " \r\nORDER BY Goods.Sort")
        c = db.rawQuery(sql, null)
        while (c.moveToNext()) {
            // Count, Coef and Price go through Log.formatDoubleToServer, while the other columns
            // are sent as stored strings.
            sb.append(c.getString(0)).append("\t")
                .append(Log.formatDoubleToServer(c.getDouble(1))).append("\t")
                .append(c.getString(2)).append("\t")
                .append(Log.formatDoubleToServer(c.getDouble(3))).append("\t")
                .append(Log.formatDoubleToServer(c.getDouble(4))).append("\t")
                .append(c.getString(5)).append("\t")
                .append(c.getString(6)).append("\t")
                .append(c.getString(7).replace("\r\n", "\u001e").replace('\t', '\u001f'))
                .append("\r\n")
        }
        c.close()

        // The final empty line closes the rows section.
        sb.append("\r\n")

        return sb.toString()
    }

    // A new DocInfoFactory is built on each access, and !! throws if it returns null for this
    // class.
    override val docInfo: DocInfo
        get() = DocInfoFactory().fromClass(drarilixContext.dbParams, InventoryDocument::class.java)!!

}
