/*
 * Stores a buy document in SQLite as a header row, ordered goods rows and category rows in
 * Properties, and turns it into tab-separated text for the server. New and Load in the companion
 * build a BuyDocument55Parcelable, either with defaults or from the header, rows and properties
 * for an ID. doSave writes all of that in one transaction and calls makeActs before and after the
 * writes to rebuild stock movements. doSerialize reads back from the database rather than from
 * in-memory fields, so it reflects the last save. doImproveDoc overwrites the header references
 * and the goods table from server text.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils

import java.net.URLDecoder
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap

import kotlin.math.abs
import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DocUtil
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.BuyDocument54
import ru.belrorex.database.Metadata

/**
 * Abstract base for the buy document; every member casts this to BuyDocument55Parcelable, so only
 * that subclass can run the logic here. It passes storage to no superclass, which is why storage
 * is declared below.
 */
open abstract class BuyDocument55(
    drarilixContext: DrariLixContext,
    Date: Date,
    number: Int,
    numberSecond: String?,
    extId: String?,
    Comment: String,
    sent: Boolean,
    backgroundSend: Boolean,
    printed: Boolean,
    PrintedCheck: String,
    createDate: Date,
    categories: MutableSet<String>,
    Requisites: String,
    sentMessage: String,
    TaskId: String,
    ReceivedNumber: String,
    workTimeCounter: Int,
    createDateTime: Date?,
    createLatitude: Double?,
    createLongitude: Double?,
    Firm: Firm,
    Client: Client,
    Contract: Contract,
    PriceType: PriceType,
    Discount: Discount,
    storage: Storage,
    Passable: Boolean,
    ClientAnketaForm: String,
    FormAnswer: String,
    paymentType: PaymentType,
    bankCard: String,
    uniqueId: java.util.UUID,
    table: MutableMap<String, GoodRow>
) : BuyDocument54(
    drarilixContext,
    Date,
    number,
    numberSecond,
    extId,
    Comment,
    sent,
    backgroundSend,
    printed,
    PrintedCheck,
    createDate,
    categories,
    Requisites,
    sentMessage,
    TaskId,
    ReceivedNumber,
    workTimeCounter,
    createDateTime,
    createLatitude,
    createLongitude,
    uniqueId,
    Firm,
    Client,
    Contract,
    PriceType,
    Discount,
    ClientAnketaForm,
    FormAnswer,
    paymentType,
    bankCard,
    table
) {

    /**
     * Redeclared abstract so the concrete subclass supplies the backing field; doSave stores it as
     * text via toString and Load rebuilds it with UUID.fromString.
     */
    abstract override var uniqueId: java.util.UUID
    /**
     * Header storage, not passed to BuyDocument54; doSave writes it only when the goods table has
     * no storage column of its own.
     */
    abstract var storage: Storage
    abstract override var paymentType: PaymentType
    abstract override var bankCard: String

    /**
     * The factory runs once per instance, on first access; if it returns null, the !! throws
     * NullPointerException at that moment rather than at construction.
     */
    private val docInfoLazy = lazy {
        DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!!
    }

    override val docInfo: DocInfo
        get() =
            docInfoLazy.value

    /**
     * Payment type and bank card are reset on the same object that super.clone was called on, and
     * that object is what is returned.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        super.clone()
        (this as BuyDocument55Parcelable).paymentType = PaymentTypeEmpty()
        (this as BuyDocument55Parcelable).bankCard = ""
        return this
    }

    /**
     * Opens BuyActivity with action "Open" and a "Sale" DocType extra, passing the document number
     * so the activity can find the saved document.
     */
    override fun doOpen(Activity: Activity, docNumber: Int) {
        var intent = Intent()
        intent.setClass(Globals.context, BuyActivity::class.java);
        intent.setAction("Open");
                intent.putExtra("DocType", "Sale");
                intent.putExtra("", docNumber);
                Activity.startActivity(intent);
    }

    /**
     * Output has four parts, each ended by CRLF: one header line, one line of category IDs, one
     * line per goods row, and a final empty line. Fields are tab-separated.
     */
    @Throws(MessageException::class)
    override fun doSerialize():String {
        // Serialization is refused with msgClientNotSent when the client ID matches this prefix
        // check.
        if ((this as BuyDocument55Parcelable).client.Id.startsWith("", false)) {
            throw MessageException(Globals.context, R.string.msgClientNotSent)
        }
        else {
            val sb = StringBuilder()
            // The protocol version decides which trailing fields are appended, both on the header
            // line and on each goods line.
            val scv = AgentSettings.getProtocolVersion(drarilixContext.db)
            // The header is read by the positive Number; doSave stores server copies under the
            // negated ID, so this query finds the local copy.
            var cur: Cursor =
                drarilixContext.db.rawQuery("""
            SELECT
                Date, ID,
                Firm, Client, Contract,
                Storage,
                PriceType,
                Comment,
                Passable,
                CreateDate,
                WorkTime,
                Discount,
                Form, FormAnswer,
                Requisites,
                Task,
                CreateDateTime, CreateLatitude, CreateLongitude,
                PaymentType, BankCard, UniqueId
            FROM ${HeaderTable.Name}
            WHERE ID=?""".trimIndent(), arrayOf((this as BuyDocument55Parcelable).Number.toString()))
            // If no header row exists, the header line is omitted entirely, but the category and
            // row sections are still written.
            if (cur.moveToNext()) {
                // Column 15 is Task; it is mapped to the reason value written after the requisites
                // field.
                val reason = convertDocReasonIdOnSend(drarilixContext, cur.getString(15), Metadata())
                // Embedded CRLFs are dropped and tabs in FormAnswer and Requisites become U+001F,
                // so a free-text value cannot break the tab/line framing; doImproveDoc maps U+001F
                // back to tab.
                sb.append(Log.DateToServerString(Date(cur.getLong(0)))).append('\t')
                        .append(cur.getString(1)).append('\t')
                        .append(formatDocNumber(false)).append(
                                '\t'
                            )
                            .append(cur.getString(2)).append(
                                '\t'
                            ).append(cur.getString(3)).append(
                                '\t'
                            ).append(cur.getString(4))
                            .append('\t').append(cur.getString(5)).append('\t')
                            .append(cur.getString(6)).append('\t')
                            .append(cur.getString(7)).append('\t')
                            .append(cur.getInt(8)).append('\t')
                            .append(Log.DateToServerString(Date(cur.getLong(9))))
                            .append('\t')
                            .append(cur.getString(10)).append(
                                '\t'
                            ).append(cur.getString(11)).append('\t').append(
                                cur.getString(12)
                            )
                            .append('\t').append(
                                cur.getString(13).replace("\r\n", "").replace('\t', '\u001f')
                            )
                            .append('\t').append(
                                cur.getString(14).replace("\r\n", "").replace('\t', '\u001f')
                            )
                            .append('\t').append(reason).append('\t')
                // Photos are joined with an empty separator and appended without a leading tab.
                sb.append(TextUtils.join("", photos))
                // Columns 16 to 18 hold the creation time and coordinates; the helper formats them
                // together.
                sb.append(
                    serializeCreateAndSendLocations(
                        cur.getLong(16),
                        cur.getDouble(17),
                        cur.getDouble(18)
                    )
                )
                // Payment type is written as its stored integer ID, followed by the bank card
                // text.
                sb.append('\t').append(cur.getInt(19)).append(
                        '\t'
                )
                            .append(cur.getString(20))
                // UniqueId is sent only when the protocol version is at least 5050090; older
                // versions get a header line without it.
                if (scv.toInt() >= 5050090) sb.append('\t').append(cur.getString(21));
                sb.append("\r\n")
            }
            // Category IDs for this document come from Properties, keyed by HeaderTable.Id and the
            // number as text, as doSave writes them.
            cur.close()
            var cur2: Cursor =
                drarilixContext.db.rawQuery(
                    "SELECT PropertyID FROM Properties WHERE TableID=${HeaderTable.Id} AND ObjectID='${(this as BuyDocument55Parcelable).Number}'",
                    null
                )
            // A tab goes only between IDs, so no categories gives an empty line and one category
            // gives just its ID.
            var first = true
            while (cur2.moveToNext()) {
                if (!first) sb.append('\t');
                first = false
                sb.append(cur2.getString(0))
            }
            cur2.close()
            sb.append("\r\n")
            // Rows come out in [Index] order, the same order in which doSave and doImproveDoc
            // number them.
            cur = drarilixContext.db.rawQuery(
                """
                SELECT Good,Count,Unit,Coef,Storage,BasePrice,Sum,${TableTable.Name}.Form,FormAnswer,Bonus,Requisites,Series  
                FROM ${TableTable.Name} INNER JOIN Goods  ON (Goods.ID=${TableTable.Name}.Good) 
                WHERE Doc='${(this as BuyDocument55Parcelable).Number}' 
                ORDER BY [Index]
            """.trimIndent(), null
            )
            // Per row: good, count, unit, coef, storage, base price, sum and cleaned requisites;
            // doubles go through formatDoubleToServer so the number format stays fixed.
            while (cur.moveToNext()) {
                sb.append(cur.getString(0)).append('\t').append(
                    Log.formatDoubleToServer(
                        cur.getDouble(
                            1
                        )
                    )
                ).append('\t').append(cur.getString(2)).append('\t').append(
                    Log.formatDoubleToServer(
                        cur.getDouble(3)
                    )
                ).append('\t').append(cur.getString(4)).append('\t').append(
                    Log.formatDoubleToServer(
                        cur.getDouble(5)
                    )
                ).append('\t').append(Log.formatDoubleToServer(cur.getDouble(6))).append('\t')
                    .append(
                        cur.getString(10).replace("\r\n", "").replace('\t', '\u001f')
                    )
                // Series (column 11) is turned into labels and appended only from protocol version
                // 5050060 on, the same threshold doImproveDoc checks when reading series.
                if (scv.toInt() >= 5050060) sb.append('\t')
                    .append(DocUtil.exportLabels(labelsFromDocTableString(cur.getString(11))));
                sb.append("\r\n")
            }
            cur.close()
            // The empty final line marks the end of the rows section.
            sb.append("\r\n")
            return sb.toString()
        }
    }

    /**
     * Writes the header, goods rows and category properties in one transaction. Any exception
     * inside is wrapped in MessageException, and endTransaction in finally rolls everything back
     * unless setTransactionSuccessful was reached.
     */
    @Throws(MessageException::class)
    override fun doSave(saveToServer: Boolean) {
        var number = (this as BuyDocument55Parcelable).Number
        if (saveToServer) {
            // A server copy is stored under the negated number, so it gets its own header, rows
            // and properties beside the local document; Load applies abs to recover the positive
            // number.
            number = -number
        } else {
            // The client check applies only to local saves; server copies may have no client.
            if (!(this as BuyDocument55Parcelable).client?.Id.isNullOrEmpty()) {
            } else {
                throw MessageException(Globals.context, R.string.msgClientEmpty)
            }
        }
        // Percentage discount applied to every row when computing the header total.
        val sitePriceFraction = (this as BuyDocument55Parcelable).discount.discount
        var hasRows = false
        // Header Sum is built from rounded, discounted row sums, while each row's own Sum column
        // below is price times count with no rounding or discount.
        var total = 0.0
        for (item in (this as BuyDocument55Parcelable).table.values) {
            val price = item.price
            // Row sum and its discounted value are each rounded to kopecks
            val sum = (item.count * price * 100).roundToInt() / 100.0
            // Example: count 2, price 12.345 gives sum 24.69; with a 10% discount that is 22.221,
            // which rounds to 22.22 and is added to total.
            total += ((sum - sum * sitePriceFraction / 100) * 100).roundToInt() / 100.0
            // A row counts as content when it has a count, a bonus or requisites; a table of only
            // zero rows is empty.
            if (item.count > 0 || item.bonus > 0 || item.requisites.isNotEmpty()
            ) hasRows = true
        }
        // Server copies skip the empty-document check.
        if (saveToServer || hasRows) {
        } else {
            throw MessageException(Globals.context, R.string.msgDocumentEmpty)
        }
        drarilixContext.db.beginTransaction()
        // When the goods table has its own Storage column, the header Storage is saved blank;
        // otherwise it holds the header storage ID.
        val hasStorage = AgentSettings.hasStorageInBuyTable(drarilixContext.db)
        try {
            // With clear=true, makeActs only deletes existing stock movements before the rows are
            // rewritten; the call with false after the writes recomputes them.
            if (!saveToServer) makeActs(true);
            var cv = ContentValues()
            // Because replace is used, saving again under the same ID overwrites the existing
            // header row.
            cv.put("ID", number);
                        cv.put("Date", (this as BuyDocument55Parcelable).Date.time);
                        cv.put("ExtId", (this as BuyDocument55Parcelable).ExtId);
            cv.put("Firm",  (this as BuyDocument55Parcelable).firm?.Id ?: "");
                        cv.put("Client",  (this as BuyDocument55Parcelable).client?.Id ?: "");
                        cv.put("Contract",  (this as BuyDocument55Parcelable).contract?.Id ?: "");
                        cv.put("Storage", if (hasStorage or ( (this as BuyDocument55Parcelable).storage == null)) ""
                else (this as BuyDocument55Parcelable).storage?.Id)
                        cv.put("PriceType",  (this as BuyDocument55Parcelable).priceType?.Id ?: "");
                        cv.put("Sum", total);
                        cv.put("Sent", (this as BuyDocument55Parcelable).Sent);
            cv.put("Printed", (this as BuyDocument55Parcelable).Printed);
                        cv.put("PrintedCheck", (this as BuyDocument55Parcelable).PrintedCheck);
                        cv.put("Comment", (this as BuyDocument55Parcelable).Comment);
                        cv.put("Passable", (this as BuyDocument55Parcelable).passable);
                        cv.put("Discount", (this as BuyDocument55Parcelable).discount?.Id ?: "");
                        cv.put("Form", (this as BuyDocument55Parcelable).clientAnketaForm)
                        cv.put("FormAnswer", (this as BuyDocument55Parcelable).formAnswer)
                        cv.put("Requisites", (this as BuyDocument55Parcelable).Requisites);
                        cv.put("CreateDate", (this as BuyDocument55Parcelable).createDate.time);
                        cv.put("WorkTime", (this as BuyDocument55Parcelable).workTimeCounter);
                        cv.put("BackgroundSend",(this as BuyDocument55Parcelable).backgroundSend)
                        cv.put("SentMessage","")
                        cv.put("Task", (this as BuyDocument55Parcelable).TaskId);
                        cv.put("ReceivedNumber",(this as BuyDocument55Parcelable).ReceivedNumber);
                        cv.put("NumberSecond", numberSecondValue);
                        cv.put("PaymentType", (this as BuyDocument55Parcelable).paymentType.getId());
                        cv.put("BankCard", (this as BuyDocument55Parcelable).bankCard);
                        cv.put("UniqueId", (this as BuyDocument55Parcelable).uniqueId.toString());
            // Base values are added last, so any key they share with the fields above replaces it.
            cv.putAll((this as BuyDocument55Parcelable).getBaseValues());
            // A failed replace is only logged; the transaction still goes on to write rows and
            // properties.
            if ( (this as BuyDocument55Parcelable).drarilixContext.db
                    .replace(HeaderTable.Name, null, cv) == -1L
            ) {
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
            }
            (this as BuyDocument55Parcelable).drarilixContext.db
                .execSQL("DELETE FROM ${TableTable.Name} WHERE Doc=$number")
            // Rows were deleted above and are reinserted from the in-memory table in its iteration
            // order; insertOrThrow makes any insert failure roll back the whole save.
            for (item in (this as BuyDocument55Parcelable).table.values) {
                cv = ContentValues()
                cv.put("Doc", number)
                cv.put("[Index]", item.index)
                cv.put("Good", item.good.Id)
                cv.put("Storage", item.storage.Id)
                cv.put("Count", item.count)
                cv.put("Unit", item.unit.Id)
                cv.put("Coef", item.unit._coef)
                cv.put("BasePrice", item.price)
                cv.put("Sum", item.price * item.count)
                cv.put("Form", "")
                cv.put("FormAnswer", "")
                cv.put("Bonus", item.bonus)
                cv.put("Requisites", item.requisites)
                // Series values are joined with newlines into one column.
                cv.put("Series", item.series.joinToString("\n"))
                (this as BuyDocument55Parcelable).drarilixContext.db
                    .insertOrThrow(TableTable.Name, null, cv)
            }
            (this as BuyDocument55Parcelable).drarilixContext.db
                .execSQL("DELETE FROM Properties WHERE ObjectID='" + number.toString() + "' AND TableID=" + HeaderTable.Id.toString())
            // Categories are stored as Properties rows with an empty Value, keyed by the header
            // table ID and the signed number.
            for (category in (this as BuyDocument55Parcelable).Categories) {
                cv = ContentValues()
                cv.put("PropertyID", category)
                cv.put("TableID", HeaderTable.Id)
                cv.put("ObjectID", number.toString())
                cv.put("Value", "")
                (this as BuyDocument55Parcelable).drarilixContext.db
                    .insertOrThrow("Properties", null, cv)
            }
            // Stock movements are rebuilt only for local saves and read the rows just written, so
            // this call must come after the inserts.
            if (!saveToServer) makeActs(false);
            // A received number is assigned only once: it is formatted from the document number
            // and written back only if the result is not empty.
            if (ReceivedNumber.isNullOrEmpty()) {
                ReceivedNumber = formatDocNumber(false)
                if (!ReceivedNumber.isNullOrEmpty()) {
                    (this as BuyDocument55Parcelable).drarilixContext.db.execSQL(
                        "UPDATE ${HeaderTable.Name} SET ReceivedNumber=?1 WHERE ID=?2",
                        arrayOf(ReceivedNumber, number)
                    )
                }
            }
            (this as BuyDocument55Parcelable).drarilixContext.db.setTransactionSuccessful()
        } catch (e: Exception) {
            throw MessageException(e)
        } finally {
            (this as BuyDocument55Parcelable).drarilixContext.db.endTransaction()
        }
    }

    /**
     * Reads server text: the first CRLF line is the header, each later line is a goods row.
     * Invalid good or unit IDs throw MessageException to the caller. Any other error, such as a
     * bad number or too few cells, is only logged, and the table may then be left partly rebuilt.
     */
    override fun doImproveDoc(context: Activity?, docString: String) {
        try {
            // Empty input, or input made only of empty lines, leaves the document unchanged.
            if (docString.isEmpty()) return
            var sRows =
                docString.split("\r\n").dropLastWhile { it.isEmpty() }
            if (sRows
                    .isEmpty()
            ) return
            val fdv = AgentSettings.getProtocolVersion(drarilixContext.db)
            // Only header cells 3 to 7, 9, 12 and 15 are used; the contract is loaded for the
            // just-loaded client and firm.
            var sCells = sRows[0].split("\t").toTypedArray()
            (this as BuyDocument55Parcelable).firm = Firm.load(sCells[3], drarilixContext)
            (this as BuyDocument55Parcelable).client = Client.load(sCells[4], drarilixContext)
            (this as BuyDocument55Parcelable).contract =
                Contract.load(
                    drarilixContext,
                    (this as BuyDocument55Parcelable).client.Id,
                    sCells[5],
                    (this as BuyDocument55Parcelable).firm.Id
                )
            (this as BuyDocument55Parcelable).storage = Storage.load(sCells[6], drarilixContext)
            (this as BuyDocument55Parcelable).priceType = PriceType.load(sCells[7], drarilixContext)
            (this as BuyDocument55Parcelable).passable = sCells[9] == "1"
            (this as BuyDocument55Parcelable).discount =
                Discount.load(
                    sCells[12],
                    drarilixContext
                )
            (this as BuyDocument55Parcelable).Requisites =
                sCells[15].replace("", "\r\n")
                    .replace('\u001F', '\t')
            (this as BuyDocument55Parcelable).table.clear()
            // Row indexes start at 1 here. Rows are keyed by good ID, so a good that appears twice
            // keeps only its last row.
            for (i in 1 until sRows.size) {
                sCells = sRows[i].split("\t").toTypedArray()
                val good: Good = Good.load(sCells[0], drarilixContext)
                // An unknown good aborts the whole import with a user-visible message.
                if (good.isVoid) throw MessageException(Globals.context, R.string.msgInvalidGoodId);
                val row =
                    GoodRow(drarilixContext.dbParams, drarilixContext.db, i).apply { this.good = good }
                row.setCount(sCells[1].toDouble())
                val unit = GoodUnit.load(drarilixContext, good.Id, sCells[2])
                // The unit must belong to the good; an unknown unit aborts the import like an
                // unknown good.
                if (unit.isVoid) throw MessageException(
                    Globals.context,
                    R.string.msgInvalidUnitId
                ) else row.unit = unit
                row.storage = Storage.load(sCells[4], drarilixContext)
                row.price = sCells[5].toDouble()
                row.requisites =
                    sCells[7].replace("", "\r\n").replace('\u001F', '\t')
                // Series are read only from protocol version 5050060 on, URL-decoded as UTF-8,
                // matching the label export in doSerialize.
                if (fdv.toInt() >= 5050060) {
                    row.series =
                        sCells[8].split(*charArrayOf())
                            .map { URLDecoder.decode(it, "UTF-8") }.toTypedArray()
                }
                (this as BuyDocument55Parcelable).table[good.Id] = row
            }
            (context as BuyActivity).setModified(true)
            (context as BuyActivity).updateTitle()
        } catch (e: MessageException) {
            throw e
        } catch (e: Exception) {
            Log.logError(e)
        }


    }
    /**
     * Rebuilds the GoodActions stock movements for this document, keyed by fullId. It does nothing
     * unless van selling is on, and with clear=true it only deletes.
     */
    override fun makeActs(clear: Boolean) {
        // Local holder for one good and its quantity in base units.
        class GoodCount {
            var count: Double = 0.0
            var idGood: String? = null
        }

        var drarilixContext = (this as BuyDocument55Parcelable).drarilixContext
        if (!AgentSettings.isVanSelling(drarilixContext.db)) {
            return
        }
        // Stock movements are only recorded for the van's default storage
        val defaultStorage = AgentSettings.getDefaultStorage(drarilixContext.dbParams, drarilixContext.db)
        // Without a default storage, existing movements are left alone as well.
        if (defaultStorage != null) {
            drarilixContext.db
                .execSQL(
                    "DELETE FROM GoodActions WHERE Doc=?",
                    arrayOf(fullId)
                )
            if (clear) {
                return
            }
            val listGoods: MutableList<GoodCount> = java.util.ArrayList()
            // Quantity includes bonus and is scaled by Coef; for example count 3, bonus 1 and coef
            // 12 give 48 base units. Rows from other storages are ignored.
            val cursor: Cursor =
                drarilixContext.db
                    .rawQuery(
                        "SELECT Good, (Count+Bonus)*Coef FROM " + TableTable.Name + " " +
                                "WHERE Doc=?1 AND Storage=?2",
                        arrayOf((this as BuyDocument55Parcelable).Number.toString(), defaultStorage)
                    )
            while (cursor.moveToNext()) {
                listGoods.add(
                    GoodCount().apply {
                        this.idGood = cursor.getString(0)
                        this.count = cursor.getDouble(1)
                    }
                )
            }
            cursor.close()
            // No matching rows leaves the document with no movements after the delete above.
            if (listGoods.size == 0) {
                return
            }
            val sql: String =
                "INSERT INTO GoodActions(Doc, Good, Storage, Firm, Count) " +
                        "VALUES(?1, ?2, ?3, ?4, ?5)"
            // One compiled statement is reused: doc, storage and firm are bound once, and only
            // good and count are rebound for each insert.
            val statement: SQLiteStatement = drarilixContext.db.compileStatement(sql)
            statement.bindString(1, fullId)
            statement.bindString(3, defaultStorage)
            statement.bindString(4, (this as BuyDocument55Parcelable).firm.Id)
            listGoods.forEach { goodCount ->
                statement.bindString(2, goodCount.idGood)
                statement.bindDouble(5, goodCount.count)
                statement.execute()
            }
        }
    }

    companion object {
        /**
         * Builds a document from the header with this ID; when no header row exists it falls back
         * to New, and rows and categories for the ID are still read into that document.
         */
        fun Load(drarilixContext: DrariLixContext, id: Int): BuyDocument55Parcelable {
            // Table names come from the current database metadata, so Globals.CurrentDatabase and
            // its metadata must be set, or the !! operators throw.
            val table1 = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoices"]!!
            val table2 = Globals.CurrentDatabase!!.metadata!!.Tables["ReceiptInvoiceTables"]
            var cur: Cursor = drarilixContext.db.rawQuery("SELECT Date,Firm,Client,"
                    + "Contract,Storage,Sum,Comment,Sent,Printed,"
                    + "PriceType,Passable,Discount,Form,FormAnswer,Requisites,"
                    + "CreateDate,BackgroundSend,SentMessage,Task, ExtId, ReceivedNumber, WorkTime, PrintedCheck, "
                    + "CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, PaymentType, BankCard, UniqueId "
                    + "FROM " + table1.Name + " WHERE ID="
                    + id.toString(), null)
            // Cursor column indexes follow the SELECT list, for example 26 is NumberSecond, 19
            // ExtId and 29 UniqueId. abs makes a negative server-copy ID into a positive number.
            // Text columns with !! throw if the stored value is NULL.
            val buyDocument = try { if (cur.moveToFirst()) BuyDocument55Parcelable(
                drarilixContext,
                cur.getLong(0).let { Date(it) },
                abs(id),
                cur.getString(26) as String?,
                cur.getString(19) as String?,
                cur.getString(6)!!,
                cur.getInt(7) > 0,
                cur.getInt(16) > 0,
                cur.getInt(8) > 0,
                cur.getString(22)!!,
                cur.getLong(15).let { Date(it) },
                HashSet(),
                cur.getString(14)!!,
                cur.getString(17)!!,
                cur.getString(18)!!,
                cur.getString(20)!!,
                cur.getInt(21),
                cur.getLong(23).let { Date(it) },
                cur.getDouble(24).let { it },
                cur.getDouble(25).let { it },
                Firm.load(cur.getString(1), drarilixContext),
                Client.load(cur.getString(2), drarilixContext),
                Contract.load(drarilixContext, cur.getString(2), cur.getString(3), cur.getString(1)),
                PriceType.load(cur.getString(9), drarilixContext),
                Discount.load(cur.getString(11), drarilixContext),
                Storage.load(cur.getString(4), drarilixContext),
                cur.getInt(10) > 0,
                cur.getString(12)!!,
                cur.getString(13)!!,
                Log.paymentTypeFromId(cur.getInt(27)),
                cur.getString(28)!!,
                java.util.UUID.fromString(cur.getString(29)),
                LinkedHashMap()
            ) else New(drarilixContext) } finally { cur.close() }
            // Rows are read in [Index] order and numbered from 0, unlike doImproveDoc, which
            // starts at 1.
            cur = drarilixContext.db.rawQuery("""
               SELECT Good,Storage,Count,Unit,BasePrice,Sum,Form,FormAnswer,Bonus,Requisites,Series
               FROM ${table2!!.Name}
               WHERE Doc=${id}
               ORDER BY [Index]
               """.trimIndent(), null)
            var index = 0
            while (cur.moveToNext()) {
                val good: Good = Good.load(cur.getString(0), drarilixContext)
                val row =
                    GoodRow(drarilixContext.dbParams, drarilixContext.db, index++).apply {
                        this.good = good
                    }
                row.storage = Storage.load(cur.getString(1), drarilixContext)
                row.setCount(cur.getDouble(2))
                row.unit = GoodUnit.load(drarilixContext, good.Id, cur.getString(3))
                row.price = cur.getDouble(4)
                row.setBonus(cur.getDouble(8))
                row.requisites = cur.getString(9)
                // A NULL Series gives an empty array, and blank pieces are dropped.
                row.series = cur.getString(10)?.split(*charArrayOf())?.filter { it.isNotBlank() }?.toTypedArray() ?: arrayOf()
                // Keyed by good ID, so a later row for the same good replaces the earlier one.
                buyDocument.table[good.Id] = row
            }
            cur.close()
            cur = drarilixContext.db.rawQuery("SELECT PropertyID FROM Properties WHERE TableID="
                        + table1.Id.toString() + " AND ObjectID='"
                        + id.toString() + "'", null)
            while (cur.moveToNext()) {
                buyDocument.Categories.add(cur.getString(0))
            }
            cur.close()
            // The superclass Load runs last, after the header, rows and categories are in place.
            buyDocument.Load(id)
            return buyDocument
        }

        /**
         * Creates an unsaved document with number 1, a random UniqueId, empty payment type, no
         * creation time or coordinates, and Passable set to true.
         */
        fun New(drarilixContext: DrariLixContext): BuyDocument55Parcelable {
            // The default client is used when one is configured; otherwise a blank client gets
            // fresh internal props.
            var defClient = Client.getDefaultClient(drarilixContext.db)
            val client =
                if (defClient != null) Client.load(defClient, drarilixContext) else Client(
                    drarilixContext.dbParams, drarilixContext.db
                ).apply { _internalProps = Client.InternalProps() }
            var firm = Firm(drarilixContext.dbParams, drarilixContext.db)
            // The first row returned from Firms becomes the firm; with no firms, the blank firm
            // created above remains.
            var cur = drarilixContext.db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            if (cur.moveToNext()) {
                firm = Firm(drarilixContext.dbParams, drarilixContext.db, cur.getString(0), cur.getString(1))
            }
            cur.close()
            // The contract is blank apart from being tied to the chosen firm.
            val contract =
                Contract(drarilixContext.dbParams, drarilixContext.db).apply {
                    FirmId = firm.Id
                }
            val priceType = PriceType.getDefault(drarilixContext.dbParams, drarilixContext.db)
            val discount = Discount(drarilixContext.dbParams, drarilixContext.db, "", "Без скидки")
            val date = Date()
            val createDateTime = Date()
            val requisites = HashSet<String>()
            // The default storage is loaded when configured; otherwise a placeholder storage with
            // an empty ID is labelled with the contractAuto string.
            val defStorage = AgentSettings.getDefaultStorage(drarilixContext.dbParams, drarilixContext.db)
            val storage = if (defStorage != null) Storage.load(
                drarilixContext.dbParams,
                drarilixContext.db,
                defStorage
            ) else Storage(drarilixContext.dbParams, drarilixContext.db, "", Globals.context.getString(R.string.contractAuto))
            val buyDocument = BuyDocument55Parcelable(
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
                createDateTime,
                requisites,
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
                storage,
                true,
                "",
                "",
                PaymentTypeEmpty(),
                "",
                java.util.UUID.randomUUID(),
                LinkedHashMap()
            )
            // The superclass New initialisation runs after all fields are set.
            buyDocument.New()
            return buyDocument
        }
    }
}
