/*
 * Keeps a goods movement document: a source and a destination firm and storage, a price type, and
 * rows in Table keyed by good id. Load reads the header, rows and category properties from the
 * database into fields. doSave checks the storages and writes all three back in one transaction.
 * Serialize reads the saved record back and builds tab-separated text. improveDoc parses scanned
 * text into the fields and refreshes MovementActivity. makeActs keeps GoodActions records for the
 * agent's default storage in step with the rows, and it does anything only when van selling is on.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.preferences.UserSettings

/**
 * Passes fixed defaults and a fresh random UUID to the base document; New or Load then fills the
 * real values.
 */
public open class MovementDocument public constructor(context: DrariLixContext) : DrariLixDocument(
    context, Date(), 1, "", "", "", false, false, false, "", Date(),
    HashSet(), "", "", "", "", 0, null, null, null, UUID.randomUUID()) {

    /**
     * Keyed by good id, so a second row for the same good replaces the first in improveDoc and
     * Load. doSave inserts rows in HashMap iteration order, while each row keeps its own index.
     */
    public var Table: HashMap<String, GoodRow?> = HashMap()

    public var FirmSource: Firm? = null
    /**
     * A plain field for Java callers; doSave refuses null or an empty Id.
     */
    @JvmField public var StorageSource: Storage? = null
    public var FirmDestination: Firm? = null
    /**
     * A plain field for Java callers; doSave refuses null or an empty Id, and makeActs compares
     * its Id with the default storage.
     */
    @JvmField public var StorageDestination: Storage? = null
    public var PriceType: PriceType?  = null
    public var Passable: Boolean = true
    /**
     * Saved to the header's Form column and read back from column 10 in Load.
     */
    public var AnketaForm: String? = ""
    public var FormAnswer: String? = ""

    /**
     * Starts MovementActivity with action "Open" and the document id in the extra "ID"; open for
     * overriding.
     */
    open fun doOpen(activity: Activity, idDoc: Int) {
        val intent = Intent();
        intent.setClass(Globals.context, MovementActivity::class.java)
        intent.action = "Open"

        intent.putExtra("ID", idDoc)
        activity.startActivity(intent)
    }

    /**
     * Always null for this type, so a location check gets no client id from it.
     */
    final override val clientIdForLocationCheck: String?
        get() = null

    /**
     * Built anew on each access from the db params and the runtime class, so subclasses get their
     * own info; the !! throws if the factory returns null.
     */
    override val docInfo: DocInfo
        get() = DocInfoFactory().fromClass(drarilixContext.dbParams, this.javaClass)!!

    /**
     * Throws NullPointerException if the database, its metadata or the "Movements" entry is
     * missing.
     */
    override val headerTable: Metadata.Table
        get() = Globals.CurrentDatabase!!.metadata!!.Tables!!["Movements"]!!

    /**
     * May be null: Delete checks it, but doSave, Load and Serialize dereference it with !!.
     */
    override val tableTable: Metadata.Table?
        get() = Globals.CurrentDatabase!!.metadata!!.Tables!!["MovementTables"]

    @Throws(MessageException::class)
    final override fun startActivity(activity: Activity, idDocument: Int) {
        // If the base step throws MessageException, doOpen is not reached.
        super.startActivity(activity, idDocument)
        doOpen(activity, idDocument)
    }


    final override fun improveDoc(activity: Activity, barcode: String) {
        try {
            if (barcode.isEmpty())
                return

            // Splits on CR LF and drops trailing empty strings, so text that ends in CR LF gives
            // no empty last row. Row 0 is the header and each later row is one table line.
            val rows = barcode.split("\r\n").dropLastWhile { it.isEmpty() };
            if (rows.isEmpty())
                return;

            // Читаю шапку
            var cols = rows[0].split("\t", limit = 13);
            // With limit 13, column 12 keeps any further tabs. A header with fewer than 13 columns
            // throws IndexOutOfBounds, which the generic catch logs and reports, after some header fields
            // are already replaced.
            FirmSource = Firm.load(cols[3], drarilixContext);
            StorageSource = Storage.load(cols[4], drarilixContext);
            FirmDestination = Firm.load(cols[5], drarilixContext);
            StorageDestination = Storage.load(cols[6], drarilixContext);
            PriceType = ru.drarilix.multiversion.dbobjects.PriceType.load(cols[7], drarilixContext);
            Comment = cols[8];
            // Only the exact text "1" counts as true.
            Passable = cols[9] == "1";
            // Reverses the escaping used in Serialize: the two escape characters become CR LF and
            // tab again.
            Requisites = cols[12].replace("\u001E", "\r\n").replace('\u001F', '\t');

            // Old rows are dropped only after the header has parsed; an error in a later row
            // leaves Table partly filled.
            Table.clear();
            // Читаю табличную часть
            for (i in 1 until rows.count()) {
                // Row columns: 0 good id, 1 count, 2 unit id, 4 storage id, 5 requisites; column 3
                // is not read. With limit 6, any further tabs stay inside the requisites.
                cols = rows[i].split("\t", limit = 6);

                val good = Good.load(cols[0], drarilixContext)
                if (good.isVoid)
                    throw MessageException(Globals.context, R.string.msgInvalidGoodId)

                // Indexes start at 1 because row 0 is the header, whereas Load numbers rows from
                // 0.
                val line: GoodRow = GoodRow(drarilixContext.dbParams, drarilixContext.db, i);
                line.good = good;
                // A malformed number throws NumberFormatException, which is logged and reported,
                // and the activity is not refreshed.
                line.count = cols[1].toDouble();

                // The unit is looked up for this good's id, so a unit id that belongs to another
                // good counts as void.
                val unit = GoodUnit.load(drarilixContext, good.Id, cols[2])
                if (unit.isVoid)
                    throw MessageException(Globals.context, R.string.msgInvalidUnitId);
                line.unit = unit;
                line.storage = Storage.load(cols[4], drarilixContext);
                line.requisites = cols[5].replace("\u001E", "\r\n").replace('\u001F', '\t');

                // A later row for the same good overwrites the earlier one.
                Table.put(good.Id, line);
            }

            (activity as MovementActivity).prepareControls(false);
            // The activity is refreshed only after every row has parsed. The cast above throws
            // ClassCastException for any other activity, and the generic catch wraps that.
            activity.setModified(true);
            activity.updateInfoFields();
            activity.updateTitle();
        } catch (e: MessageException) {
            // MessageException is rethrown so the user sees it; any other exception is logged
            // and wrapped in a MessageException.
            throw e;
        }
        catch (e: Exception) {
            Log.logError(e);
            throw MessageException(e);
        }
    }

    /**
     * Validates first and then writes the header, rows and categories in one transaction. Any
     * exception inside the try rolls back and surfaces as a MessageException.
     */
    @Throws(MessageException::class)
    public fun doSave(deleted: Boolean) {
        // When deleted, the header is stored under the negated number, so 17 becomes -17. Rows and
        // properties take that number too.
        var number: Int = this.Number;
        if (deleted)
         number = -number;

        // Local copies let the null checks smart-cast before the Id is read.
        val sourceStorage = StorageSource
        if (sourceStorage == null || sourceStorage.Id.isEmpty())
            throw MessageException(Globals.context, R.string.msgNoSkladSource)

        val destinationStorage = StorageDestination
        if (destinationStorage == null || destinationStorage.Id.isEmpty())
            throw MessageException(Globals.context, R.string.msgNoSkladDestination)

        if (this is LoadDocument) {
            if (StorageDestination == StorageSource)
                throw MessageException(Globals.context, R.string.msgInvalidStorage);
        } else if (this is UnloadDocument) {
            if (StorageDestination == StorageSource)
                throw MessageException(Globals.context, R.string.msgInvalidStorage);
        }

        // Compares the two Storage objects with ==, which uses equals.
        if (StorageDestination == StorageSource)
            throw MessageException(Globals.context, R.string.msgSkladSrcDstEquals);

        // A document with no rows is refused before the transaction starts.
        if (Table.isEmpty())
            throw MessageException(Globals.context, R.string.msgDocumentEmpty)

        drarilixContext.db.beginTransaction();
        if (!deleted)
            // Clears this document's GoodActions records first; makeActs(false) writes them again
            // from the saved rows.
            makeActs(true); // Сначала зачищаем акции по документу
        try {
            val values: ContentValues = ContentValues();
            values.put("ID", number);
            // Dates are stored as epoch milliseconds.
            values.put("Date", Date.time);
            values.put("Passable", Passable);
            values.put("ExtId", ExtId)
            values.put("FirmSource", if (FirmSource == null) "" else FirmSource!!.Id);
            values.put("FirmDestination", if (FirmDestination == null) "" else FirmDestination!!.Id);
            values.put("StorageSource", if (StorageSource == null) "" else StorageSource!!.Id);
            values.put("StorageDestination", if (StorageDestination == null) "" else StorageDestination!!.Id);
            values.put("PriceType", if (PriceType == null) "" else PriceType!!.Id);
            values.put("Sent", Sent);
            values.put("Printed", Printed);
            values.put("Comment", Comment);
            values.put("Form", AnketaForm);
            values.put("FormAnswer", FormAnswer);
            values.put("Requisites", Requisites);
            values.put("CreateDate", createDate.time);
            values.put("WorkTime", workTimeCounter);
            values.put("BackgroundSend", backgroundSend);
            values.put("SentMessage", "");
            values.put("Task", TaskId);
            values.put("ReceivedNumber", ReceivedNumber);
            values.put("NumberSecond", numberSecondValue);
            values.put("UniqueId", uniqueId.toString());
            // The base values are added last, so any same-named key put above is overwritten.
            values.putAll(getBaseValues());

            // replace inserts or overwrites by key. A -1 result is logged and aborts the
            // transaction.
            if (drarilixContext.db.replace(headerTable!!.Name, null, values) == -1L) {
                Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));
                throw MessageException(Globals.context, R.string.msgErrorSavingDocument);
            }

            // Удаляем табл.часть
            drarilixContext.db.execSQL("DELETE FROM " + tableTable!!.Name + " WHERE Doc=" + this.Number.toString());

            // Записываем табличную часть
            for (itemRow in Table.values) {
                // Each row stores its own index, good, storage, count, unit and the unit's
                // coefficient, with Form and FormAnswer left empty.
                val vls = ContentValues();
                vls.put("[Index]", itemRow!!.index);
                vls.put("Doc", number);
                vls.put("Good", itemRow.good.Id);
                vls.put("Storage", itemRow.storage.Id)
                vls.put("Count", itemRow.count);
                vls.put("Unit", itemRow.unit.Id);
                vls.put("Coef", itemRow.unit._coef);
                vls.put("Form", "");
                vls.put("FormAnswer", "");
                vls.put("Requisites", itemRow.requisites);
                drarilixContext.db.insert(tableTable!!.Name, null, vls);
            }


            // Удаляем все свойства
            drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID=" + "'" + this.Number.toString() + "'" + " AND TableID=" + headerTable!!.Id.toString());
            // Записываем текущие свойства
            for (item in Categories) {
                // Each category id becomes one Properties row with an empty Value, keyed by the
                // header table id and the number as text.
                val vls = ContentValues();
                vls.put("PropertyID", item);
                vls.put("TableID", headerTable!!.Id);
                vls.put("ObjectID", number.toString());
                vls.put("Value", "");
                drarilixContext.db.insert("Properties", null, vls);
            }

            // Runs after the rows are inserted, because makeActs reads Count*Coef back from the
            // table.
            if (!deleted)
                makeActs(false);

            // ReceivedNumber must be non-null here. An empty one is filled once from
            // formatDocNumber and written only to the header row.
            if (ReceivedNumber!!.isEmpty()) {
                // Номер ещё не присвоен - берём форматированный номер документа
                ReceivedNumber = formatDocNumber(false)

                if (ReceivedNumber!!.isNotEmpty()) {
                    drarilixContext.db.execSQL("UPDATE " + headerTable!!.Name + " SET ReceivedNumber=?1 WHERE ID=?2",
                            arrayOf<Any?>(ReceivedNumber, number)
                    )
                }
            }
            // Reached only if every step succeeded; otherwise endTransaction in finally rolls the
            // work back.
            drarilixContext.db.setTransactionSuccessful();
        }
        catch (e: Exception) {
            // A MessageException raised inside is wrapped again as well.
            throw MessageException(e);
        }
        finally {
            drarilixContext.db.endTransaction();
        }
    }

    @Throws(MessageException::class)
    final override fun Delete(sync: Boolean) {
        super.Delete(sync)

        if (Sent)
            throw MessageException(Globals.context, R.string.msgDeleteSentDocument);
        if (Printed && AgentSettings.isPrintedDocsNotEditable(drarilixContext.db))
            throw MessageException(Globals.context, R.string.msgDeletePrintedDocument);

        makeActs(true)
        drarilixContext.db.execSQL("DELETE FROM " + headerTable!!.Name + " WHERE ID=" + Number.toString())
        if (tableTable != null)
            drarilixContext.db.execSQL("DELETE FROM " + tableTable!!.Name + " WHERE Doc=" + Number.toString())
    }

    /**
     * Fills the fields from three queries: the header by ID, the rows in [Index] order, then the
     * category ids.
     */
    final override fun Load(idDocument: Int) {
        super.Load(idDocument);

        Table = HashMap<String, GoodRow?>()

        var sql: String = ("SELECT Date,FirmSource,StorageSource, FirmDestination, StorageDestination,PriceType,Comment,Passable,Sent,Printed,Form,FormAnswer,Requisites,"
                + "CreateDate,BackgroundSend,SentMessage, Task, ExtId, ReceivedNumber, WorkTime, "
                + "CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, UniqueId FROM "
                + headerTable!!.Name + " WHERE ID=" + idDocument.toString())

        var cursor = drarilixContext.db.rawQuery(sql, null);
        // If no header matches, the header fields and Number keep their earlier values, yet rows
        // and categories are still read.
        if (cursor.moveToFirst()) {
            Number = idDocument;
            Date = Date(cursor.getLong(0));
            FirmSource = Firm.load(cursor.getString(1), drarilixContext);
            StorageSource = Storage.load(cursor.getString(2), drarilixContext);
            FirmDestination = Firm.load(cursor.getString(3), drarilixContext);
            StorageDestination = Storage.load(cursor.getString(4), drarilixContext);
            PriceType = ru.drarilix.multiversion.dbobjects.PriceType.load(cursor.getString(5), drarilixContext);
            Comment = cursor.getString(6);
            // Flags are stored as integers, and any positive value counts as true.
            Passable = cursor.getInt(7) > 0;
            Sent = cursor.getInt(8) > 0;
            Printed = cursor.getInt(9) > 0;
            AnketaForm = cursor.getString(10);
            FormAnswer = cursor.getString(11);
            Requisites = cursor.getString(12);
            createDate = Date(cursor.getLong(13));
            backgroundSend = cursor.getInt(14) > 0;
            sentMessage = cursor.getString(15);
            TaskId = cursor.getString(16);
            ExtId = cursor.getString(17);
            ReceivedNumber = cursor.getString(18);
            workTimeCounter = cursor.getInt(19);
            setBaseValues(cursor.getLong(20), cursor.getDouble(21), cursor.getDouble(22));
            numberSecondValue = cursor.getString(23);
            // UUID.fromString throws if the column is null or not a UUID.
            uniqueId = UUID.fromString(cursor.getString(24));

        }
        cursor.close();

        sql = ("SELECT Good,Count,Unit,Form,FormAnswer,Requisites,Storage FROM "
                + tableTable!!.Name + " WHERE Doc=" + idDocument.toString() + " ORDER BY [Index]")
        cursor = drarilixContext.db.rawQuery(sql, null);
        // Rows are numbered from 0 in [Index] order, and duplicate goods collapse as in
        // improveDoc.
        var i = 0;
        while (cursor.moveToNext()) {
            val row: GoodRow = GoodRow(drarilixContext.dbParams, drarilixContext.db, i);
            row.good = Good.load(cursor.getString(0), drarilixContext);
            row.count = cursor.getDouble(1);
            // The unit is looked up for the row's good.
            row.unit = GoodUnit.load(drarilixContext, row.good.Id, cursor.getString(2));
            row.requisites = cursor.getString(5);
            row.storage = Storage.load(cursor.getString(6), drarilixContext);

            Table.put(row.good.Id, row);
            i++
        }
        cursor.close();

        sql = "SELECT PropertyID FROM Properties WHERE TableID=" + headerTable!!.Id.toString() + " AND ObjectID=" +
                "'" + Number.toString() + "'";
        cursor = drarilixContext.db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Categories.add(cursor.getString(0));
        }
        cursor.close();
    }

    /** A firm change starts that side's storage over, as New does: doSave asks for it again. */
    fun fillStorageSource() { StorageSource = Storage(drarilixContext.dbParams, drarilixContext.db) }

    /**
     * The destination counterpart of fillStorageSource.
     */
    fun fillStorageDestination() { StorageDestination = Storage(drarilixContext.dbParams, drarilixContext.db) }

    /**
     * Replaces the contents in place, so doSave writes exactly the given ids.
     */
    fun setCategories(categories: Collection<String>) {
        Categories.clear()
        Categories.addAll(categories)
    }

    /**
     * After the base reset, both firms and the price type take their defaults, both storages start
     * as new Storage objects, and the rows are dropped.
     */
    public override fun New() {
        super.New();

        FirmSource = Firm.getDefault(drarilixContext.dbParams, drarilixContext.db)
        FirmDestination = Firm.getDefault(drarilixContext.dbParams, drarilixContext.db)
        StorageSource = Storage(drarilixContext.dbParams, drarilixContext.db)
        StorageDestination = Storage(drarilixContext.dbParams, drarilixContext.db)
        PriceType = ru.drarilix.multiversion.dbobjects.PriceType.getDefault(drarilixContext.dbParams, drarilixContext.db)
        Table = HashMap<String, GoodRow?>()
    }

    @Throws(MessageException::class)
    final override fun Save(sync: Boolean) {
        super.Save(sync);

        doSave(sync)
    }

    @Throws(MessageException::class)
    final override fun Serialize(): String {
        super.Serialize()

        val sb = StringBuilder()
        val proto = AgentSettings.getProtocolVersion(drarilixContext.db)

        var sql =
            "SELECT Date, ID, FirmSource, StorageSource, FirmDestination, StorageDestination, PriceType, " +
                    "Comment, Passable, Form, FormAnswer, CreateDate, WorkTime, Requisites, Task," +
                    "CreateDateTime, CreateLatitude, CreateLongitude, UniqueId FROM " + headerTable!!.Name +
                    "\nWHERE ID='" + Number.toString() + "'"
        var cursor = drarilixContext.db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            // Время документа берём из даты создания
            var date: Date = Date(cursor.getLong(0))
            val createDate: Date = Date(cursor.getLong(11))
            date.hours = createDate.hours
            date.minutes = createDate.minutes
            date.seconds = createDate.seconds
            // Fields are tab-separated. FormAnswer and Requisites have CR LF and tab escaped so
            // each stays one field on one line. Photos follow Task, joined by an escape character,
            // and the location text is appended directly after them.
            sb.append(Formatter.formatDateTime(date)).append('\t')
                .append(cursor.getString(1)).append('\t')                         // ID
                .append(formatDocNumber(false)).append('\t')                      // Number
                .append(cursor.getString(2)).append('\t')                         // Firm
                .append(cursor.getString(3)).append('\t')                         // Storage
                .append(cursor.getString(4)).append('\t')                         // Firm
                .append(cursor.getString(5)).append('\t')                         // Storage
                .append(cursor.getString(6)).append('\t')                         // PriceType
                .append(cursor.getString(7)).append('\t')                         // Comment
                .append(cursor.getInt(8)).append('\t')                            // Passable
                .append(cursor.getString(9)).append('\t')                         // Form
                .append(cursor.getString(10).replace("\r\n", "\u001E")
                        .replace('\t', '\u001F')).append('\t')  // FormAnswer
                .append(Formatter.formatDateTime(createDate)).append('\t')       // CreateDate
                .append(cursor.getString(12)).append('\t')                        // WorkTime
                .append(cursor.getString(13).replace("\r\n", "\u001E")
                        .replace('\t', '\u001F')).append('\t')  // Requisites
                .append(cursor.getString(14)).append('\t')                        // Task
                .append(TextUtils.join("\u001F", photos))
                .append(serializeCreateAndSendLocations(cursor.getLong(15),
                        cursor.getDouble(16), cursor.getDouble(17)));                           // Photos, [location create], [location send]
            // явно указываем идентификацию документа только при использовании протокола большего или
            // равного 5.5.0.9
            if (proto.toInt() >= 5050090)
                sb.append('\t').append(cursor.getString(18));                    // uniqueId
            sb.append("\r\n")
        }
        cursor.close();

        // Категории
        sql = ("SELECT PropertyID FROM Properties WHERE TableID=" + headerTable!!.Id.toString()
                + " AND ObjectID=" + "'" + Number.toString() + "'")
        cursor = drarilixContext.db.rawQuery(sql, null);
        // i starts at 1 so the first id gets no tab, and every later id gets a leading tab: a, b,
        // c give a, tab, b, tab, c. With no categories the line is empty.
        var i = 1;
        while (cursor.moveToNext()) {
            if (i == 0)
                sb.append('\t')
            sb.append(cursor.getString(0))
            i = 0
        }
        cursor.close();
        sb.append("\r\n")

        // Table
        sql = ("SELECT Good,Count,Unit,Coef,Storage," + tableTable!!.Name + ".Form," +
                "FormAnswer,Requisites  \r\nFROM " + tableTable!!.Name + " INNER JOIN Goods " +
                " ON (Goods.ID=" + tableTable!!.Name + ".Good) \r\nWHERE Doc='" +
                Number.toString() + "' \r\nORDER BY [Index]")
        // The inner join with Goods drops rows whose good is missing from Goods.
        cursor = drarilixContext.db.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val count = cursor.getDouble(1)

            // Count and Coef go through Log.formatDoubleToServer; column 3 is the stored
            // coefficient, not the current unit's.
            sb.append(cursor.getString(0)).append('\t') // good
                    .append(Log.formatDoubleToServer(count)).append('\t') // count
                    .append(cursor.getString(2)).append('\t') // unit
                    .append(Log.formatDoubleToServer(cursor.getDouble(3))).append('\t') // coef

                    .append(cursor.getString(4)).append('\t') // storage
                    .append(cursor.getString(5)).append('\t') // form
                    .append(cursor.getString(6)).append('\t') // form answer
                    .append(cursor.getString(7).replace("\r\n", "\u001E")
                            .replace('\t', '\u001F'))
                            .append("\r\n") // requisites
        }
        cursor.close()
        // This extra CR LF ends the table section.
        sb.append("\r\n")

        return sb.toString()
    }

    /**
     * With zachistka true, it only deletes this document's GoodActions records. Otherwise it
     * rewrites them: one negative record per row on the default storage and, when the destination
     * is that storage, a positive record for every row.
     */
    fun makeActs(zachistka: Boolean) {
        if (!AgentSettings.isVanSelling(drarilixContext.db))
            return

        // Получаем склад, по которому мы работаем
        val skladId = AgentSettings.getDefaultStorage(drarilixContext.dbParams, drarilixContext.db) ?: return

        // The Doc key joins the table name and number with an underscore: number 12 in table
        // Movements gives Movements_12.
        val timeStr = headerTable!!.Name + "_" + Number.toString()

        // Удаляем прежние записи
        drarilixContext.db.execSQL("DELETE FROM " + "GoodActions" + " WHERE Doc=?"
        ,
                Array<Any>(1) { timeStr }
        )


        if (zachistka)
            return

        val tbl = ArrayList<GoodCount>()
        // Count*Coef converts to base units, so 3 units with coefficient 12 give 36. Only rows on
        // the default storage are read.
        val sql =
                "SELECT Good, Count*Coef FROM " + tableTable!!.Name + " WHERE Doc=?1 AND Storage=?2"
        val cursor = drarilixContext.db.rawQuery(sql, arrayOf(Number.toString(), skladId))
        while (cursor.moveToNext()) {
            val temp = GoodCount()
            temp.idGood = cursor.getString(0)
            temp.count = cursor.getDouble(1)
            tbl.add(temp)
        }
        cursor.close()

        if (tbl.size > 0) {
            val statement = drarilixContext.db.compileStatement("INSERT INTO GoodActions(Doc, Good, Storage, Count) VALUES(?1, ?2, ?3, ?4)")
            // Doc and storage stay bound for every insert; only the good and the count are rebound
            // per row.
            statement.bindString(1, timeStr)
            statement.bindString(3, skladId)

            // Пишем записи и списываем товар
            var count: Double
            for (tmp in tbl) {
                statement.bindString(2, tmp.idGood)

                // Outgoing quantities are negated, so 36 is written as -36.
                count = -tmp.count // Расход - табл.часть
                statement.bindDouble(4, count)
                statement.execute()
            }
            statement.close()
        }

        // Если склад документа равен складу ТП - делаем еще и приход
        if (StorageDestination!!.Id == skladId) {
            tbl.clear()

            // This query has no storage filter, so every row counts as income, including rows
            // already written as outgo. A row of 36 on the default storage yields both -36 and
            // +36.
            val sql1 = "SELECT Good, Count*Coef FROM " + tableTable!!.Name + " WHERE Doc=?1"
            val c1 = drarilixContext.db.rawQuery(sql1, arrayOf(Number.toString()))

            while (c1.moveToNext()) {
                val t = GoodCount()
                t.idGood = c1.getString(0)
                t.count = c1.getDouble(1)
                tbl.add(t)
            }
            c1.close()

            val statement = drarilixContext.db.compileStatement("INSERT INTO GoodActions(Doc, Good, Storage, Count) VALUES(?1, ?2, ?3, ?4)")
            statement.bindString(1, timeStr)
            statement.bindString(3, skladId)

            var count: Double
            for (tmp in tbl) {
                statement.bindString(2, tmp.idGood)
                count = tmp.count; // Приход - табл.часть
                statement.bindDouble(4, count)
                statement.execute()
            }
            statement.close()
        }
    }
}
