/*
 * Keeps a questionnaire-style document in SQLite: one header row in the "Ankets" table, item rows
 * in "AnketaTables", and category links in "Properties". New fills defaults, Load reads all three
 * tables into the fields, Save validates and writes them back, and Serialize builds tab-separated
 * text from what is already stored. Each final override calls the base class first and then an
 * open do* hook, so subclasses change behaviour by overriding the hooks. Serialize reads the
 * database rather than the fields, so it reflects the document only as last saved.
 */
package ru.pelsatro.documents

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils

import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Client.InternalProps
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

/**
 * Every instance gets fixed base defaults, the current time and a fresh random UUID.
 */
open class AnketaDocument(mContext: DrariLixContext) : DrariLixDocument(mContext, Date(), 1, "", "", "", false, false, false, "", Date(), HashSet(), "", "", "", "", 0, null, null, null, UUID.randomUUID()) {
    @JvmField var Firm: Firm? = null
    @JvmField var Client: Client? = null
    @JvmField var ClientAnketaForm: String = ""
    @JvmField var FormAnswer: String = ""
    /**
     * Rows are keyed by good ID, so a good read twice in doLoad keeps only its last row.
     */
    @JvmField val Table = HashMap<String, GoodRow>()

    final override fun Load(id: Int) {
        super.Load(id)
        doLoad(id)
    }

    final override fun New() {
        super.New()

        // Uses the configured default client when there is one; otherwise an empty Client with new
        // InternalProps, so later code finds its internal properties set.
        val defaultClientId = ru.drarilix.multiversion.dbobjects.Client.getDefaultClient(drarilixContext.db)
        if (defaultClientId != null) {
            Client = ru.drarilix.multiversion.dbobjects.Client.load(drarilixContext.dbParams, drarilixContext.db, defaultClientId)
        } else {
            Client = Client(drarilixContext.dbParams, drarilixContext.db)
            Client!!._internalProps = InternalProps()
        }

        Firm = Firm(drarilixContext.dbParams, drarilixContext.db)
        // Takes the first row the query returns; with no firms the blank Firm made above stays.
        val firmReader = drarilixContext.db.rawQuery("SELECT ID,DESCR FROM Firms", null)
        if (firmReader.moveToNext()) {
            Firm = Firm(drarilixContext.dbParams, drarilixContext.db, firmReader.getString(0), firmReader.getString(1))
        }
        firmReader.close()
    }

    final override fun Save(onlyLocal: Boolean) {
        super.Save(onlyLocal)
        doSave(onlyLocal)
    }

    final override fun Serialize(): String {
        super.Serialize()
        return doSerialize()
    }

    final override val docClient: Client?
        get() = Client
    final override val clientIdForLocationCheck: String?
        get() = if (Client == null) null else Client!!.Id

    override val headerTable: Metadata.Table
        get() = Globals.CurrentDatabase!!.metadata!!.Tables["Ankets"]!!

    override val docInfo: DocInfo
        get() = DocInfoFactory().fromClass(drarilixContext.dbParams, AnketaDocument::class.java)!!

    final override fun startActivity(aContext: Activity, id: Int) {
        super.startActivity(aContext, id)
        doOpen(aContext, id)
    }

    /**
     * Reads the header, then the rows in [Index] order, then the category IDs. With no header row
     * the header fields keep their values, but rows and categories are still read for that id.
     */
    open fun doLoad(id: Int) {
        var sql = "SELECT Date,Firm,Client,Comment,Sent,Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage, Task, ExtId, ReceivedNumber, WorkTime" +
                " FROM " + headerTable.Name +
                " WHERE ID=" + Integer.toString(id)
        val cursor = drarilixContext.db.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            // doSave stores documents saved only locally under a negative ID, so the absolute
            // value gives the document number back; for example id -17 gives Number 17.
            Number = Math.abs(id)
            Date = Date(cursor.getLong(0))
            val firmUid = cursor.getString(1)
            if (firmUid != null) {
                Firm = ru.drarilix.multiversion.dbobjects.Firm.load(firmUid, drarilixContext)
            }
            Client = ru.drarilix.multiversion.dbobjects.Client.load(drarilixContext.dbParams, drarilixContext.db, cursor.getString(2))
            Comment = cursor.getString(3)
            Sent = cursor.getInt(4) > 0
            ClientAnketaForm = cursor.getString(5)
            FormAnswer = cursor.getString(6)
            Requisites = cursor.getString(7)
            createDate = Date(cursor.getLong(8))
            backgroundSend = cursor.getInt(9) > 0
            sentMessage = cursor.getString(10)
            TaskId = cursor.getString(11)
            ExtId = cursor.getString(12)
            ReceivedNumber = cursor.getString(13)
            workTimeCounter = cursor.getInt(14)
        }
        cursor.close()

        sql = "SELECT Good,FormAnswer FROM " + tableTable.Name +
                " WHERE Doc=" + Integer.toString(id) +
                " ORDER BY [Index]"
        val tableReader = drarilixContext.db.rawQuery(sql, null)
        // Row indexes are 0-based and follow the stored [Index] order.
        var i = 0
        while (tableReader.moveToNext()) {
            val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, i)
            val uid = tableReader.getString(0)
            row.good = Good.load(uid, drarilixContext)
            row.formAnswer = tableReader.getString(1)
            Table[uid] = row
            i++
        }
        tableReader.close()

        // ObjectID holds the ID as text, so it is quoted here while TableID is not.
        sql = "SELECT PropertyID FROM Properties WHERE TableID=" + Integer.toString(headerTable.Id) + " AND ObjectID='" + Integer.toString(id) + "'"
        val propReader = drarilixContext.db.rawQuery(sql, null)
        // Adds to Categories without clearing it first.
        while (propReader.moveToNext()) Categories.add(propReader.getString(0))
        propReader.close()
    }

    override val tableTable: Metadata.Table
        get() = Globals.CurrentDatabase!!.metadata!!.Tables["AnketaTables"]!!

    open fun doOpen(context: Activity, id: Int) {
        val intent = Intent()
        intent.setClass(Globals.context, AnketaActivity::class.java)
        intent.action = "Open"
        intent.putExtra("ID", id)

        context.startActivity(intent)
    }

    @Throws(MessageException::class)
    open fun doSave(onlyLocally: Boolean) {
        // Client and form are required only for a full save. A local-only save stores the negated
        // number, for example Number 17 as ID -17, which doLoad turns back into 17.
        var number = Number
        if (!onlyLocally) {
            if (Client == null || Client!!.Id.isEmpty()) throw MessageException(
                    Globals.context, R.string.msgClientEmpty)
            if (ClientAnketaForm.isBlank()) throw MessageException(Globals.context, R.string.msgAnketaEmpty)
        } else number = -number

        var cv = ContentValues()

        cv.put("ID", number)
        cv.put("Date", Date.time)
        cv.put("ExtId", ExtId)
        cv.put("Client", if (Client == null) "" else Client!!.Id)
        cv.put("Sent", Sent)
        cv.put("Comment", Comment)
        cv.put("Form", ClientAnketaForm)
        cv.put("FormAnswer", FormAnswer)
        cv.put("Requisites", Requisites)
        cv.put("CreateDate", createDate.time)
        cv.put("WorkTime", workTimeCounter)
        cv.put("BackgroundSend", backgroundSend)
        cv.put("SentMessage", "")
        cv.put("Task", TaskId)
        cv.put("ReceivedNumber", ReceivedNumber)

        // replace inserts the row or overwrites the row with the same ID. A failure is only
        // logged, and rows and categories are still written.
        if (drarilixContext.db.replace(headerTable.Name, null, cv) == -1L) Log.logError(
                Globals.context.getString(R.string.msgErrorSavingDocument))

        // Rows are rewritten by deleting every stored row and inserting them again; insertOrThrow
        // stops the save with an exception on the first failed insert.
        drarilixContext.db.execSQL("DELETE FROM " + tableTable.Name + " WHERE Doc=" + Integer.toString(number))
        for (row in Table.values) {
            cv = ContentValues()
            cv.put("[Index]", row.index)
            cv.put("Doc", number)
            cv.put("Good", row.good.Id)
            cv.put("FormAnswer", row.formAnswer)
            drarilixContext.db.insertOrThrow(tableTable.Name, null, cv)
        }

        // Categories use the same delete-then-insert pattern, linked by table ID and the text form
        // of the number.
        drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID='" + Integer.toString(number) + "' AND TableID=" + Integer.toString(headerTable.Id))
        for (s in Categories) {
            cv = ContentValues()
            cv.put("PropertyID", s)
            cv.put("TableID", headerTable.Id)
            cv.put("ObjectID", Integer.toString(number))
            cv.put("Value", "")
            drarilixContext.db.insertOrThrow("Properties", null, cv)
        }

        // The first save with an empty ReceivedNumber gets one from formatDocNumber(false). It is
        // written back only if non-empty, so a blank result is tried again on the next save.
        if (ReceivedNumber.isEmpty()) {
            ReceivedNumber = formatDocNumber(false);
            if (ReceivedNumber.isNotEmpty()) {
                drarilixContext.db.execSQL("UPDATE " + this.headerTable.Name + " SET ReceivedNumber=?1 WHERE ID=?2", arrayOf(ReceivedNumber, number))
            }
        }
    }

    @Throws(MessageException::class)
    open fun doSerialize(): String {
        var count = 0
        // A client whose Id starts with "NC_" stops serialization with msgClientNotSent.
        if (Client!!.Id.startsWith("NC_")) throw MessageException(Globals.context,
            R.string.msgClientNotSent)
        val res = StringBuilder()
        // Selects by the positive Number, so the output comes from what was last saved.
        var sql = "SELECT Date,ID,Firm,Client,Comment,Form,FormAnswer,CreateDate,Requisites,Task, WorkTime" +
                "\nFROM " + headerTable.Name +
                "\nWHERE ID='" + Integer.toString(Number) + "'"
        val cursorHeader = drarilixContext.db.rawQuery(sql, null)
        if (cursorHeader.moveToNext()) {
            // Keeps the calendar day of Date and takes the time of day from createDate. For
            // example, Date 5 March and createDate 09:15:30 give 5 March 09:15:30.
            val date = Date(cursorHeader.getLong(0))
            val createDate = Date(cursorHeader.getLong(7))
            date.hours = createDate.hours
            date.minutes = createDate.minutes
            date.seconds = createDate.seconds
            res.append(Log.DateTimeToServerString(date)).append("\t")
                .append(cursorHeader.getString(1)).append("\t")
                .append(cursorHeader.getString(5)).append("\t\t")
                .append(cursorHeader.getString(3)).append("\t\t")
                .append(cursorHeader.getString(4)).append("\t")
                .append(cursorHeader.getString(6)
                    .replace('\t', '\u001F')
                    .replace("\r\n", "\u001E")).append("\t")
                .append(
                    Log.DateTimeToServerString(
                        Date(createDate.time + cursorHeader.getInt(10) * 1000)
                    )
                ).append("\t")
                .append(
                    cursorHeader.getString(8)
                        .replace("\r\n", "\u001E")
                        .replace('\t', '\u001F')
                ).append("\t")
                .append(cursorHeader.getString(9)).append("\t")
                .append(TextUtils.join("\u001F", photos))
                .append("\r\n")
        }
        cursorHeader.close()

        sql = "SELECT PropertyID FROM Properties WHERE TableID=" + Integer.toString(headerTable.Id) + " AND ObjectID='" + Integer.toString(Number) + "'"
        val tableFields = drarilixContext.db.rawQuery(sql, null)
        // Category IDs form a second line with tabs between them. The count check keeps a tab from
        // appearing before the first ID.
        while (tableFields.moveToNext()) {
            if (count != 0) res.append('\t')
            res.append(tableFields.getString(0))
            count++
        }
        tableFields.close()
        // The closing CRLF is added even when there are no categories, giving an empty second
        // line.
        return res.append("\r\n").toString()
    }
}
