/*
 * Reads reason documents from the local SQLite database and exposes their header and goods lines.
 * It picks between the DocReasons67 tables and the older DocReasons table by comparing
 * AgentSettings.getProtocolVersion with 5.5.67. The header is loaded lazily by the internalProps
 * getter and cached in _internalProps, which the full constructor and parcel reading fill up
 * front. The goods getter queries afresh on every call and reads internalProps for each line's
 * document type. The companion's load and getAll create reasons with only id and description, so
 * their other fields come from a later query.
 */
package ru.drarilix.multiversion.dbobjects

import com.huawei.hms.push.AgentSettings
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.Date
import ru.drarilix.common.Log
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.preferences.UserSettings

class DocReason : DbObject {
    /**
     * Built whenever a DocReason is created, from Globals, so Globals.CurrentDatabase must already
     * be set or the !! throws; the goods getter uses its dbParams and db to load each Good.
     */
    val contextDrarilix = DrariLixContext(Globals.context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database)
    /**
     * Header cache: null until the full constructor, parcel reading or the first internalProps
     * read sets it.
     */
    private var _internalProps: InternalProps? = null

    constructor(params: DatabaseParams, database: SQLiteDatabase) : super(params, database, 41)
    constructor(params: DatabaseParams, database: SQLiteDatabase, id: String?, descr: String?) : super(params, database, id, descr, 41)
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String, firmId: String, clientId: String, contractId: String,
                extra: String?, debt: Double, sum: Double, date: Date, number: String, tableId: Int, storageId: String, priceTypeId: String,
                comment: String, discountId: String, docType: Int, paymentType: PaymentType, bankCard: String, uniqueId: String, isRed: Boolean
    ): super(dbParams, db, id, descr, 41) {
        // Filling the cache here means internalProps on this object never queries the database.
        _internalProps = InternalProps(id, descr, firmId, clientId, contractId, extra, debt, sum, date, number, tableId,
            storageId, priceTypeId, comment, discountId, docType, paymentType, bankCard, uniqueId, isRed)
    }

    /**
     * One goods line. On protocol 5.5.67 and later every field comes from DocReasonTables; before
     * that the ids, Coef, DiscountId and DiscountSum stay null and the rest is parsed from the
     * packed Goods text.
     */
    class DocReasonGood(
        val Order: Int, val Good: String, var Count: Double, var Sum: Double, var VatRate: Double, var Vat: Double,
        val isCreditShipment : Boolean, val isShipmentToday : Boolean, val typeDoc: Int,
        val GoodId: String?, val StorageId: String?, val UnitId: String?, val PriceTypeId: String?,
        val Coef: Double?, val DiscountId: String?, val DiscountSum: Double?)

    class InternalProps(val id: String, val descr: String, val firmId: String, val clientId: String, val contractId: String,
                        val extra: String?, val debt: Double, val sum: Double, val date: Date, val number: String, val tableId: Int,
                        val storageId: String, val priceTypeId: String, val comment: String, val discountId: String,
                        val docType: Int, val paymentType: PaymentType, val bankCard: String, val uniqueId: String, val isRed: Boolean): Parcelable {
        /** The document the reason calls for (its DocType): 3 cash receipt, 4 buy, 5 sale, 6 order. */
        val workType: Int get() = docType

        override fun describeContents(): Int = 0

        /**
         * Writes the fields in declaration order, isRed as 1 or 0 and date as a serializable; the
         * reading side must take them in exactly this order or every later field shifts.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(descr)
            dest.writeString(firmId)
            dest.writeString(clientId)
            dest.writeString(contractId)
            dest.writeString(extra)
            dest.writeDouble(debt)
            dest.writeDouble(sum)
            dest.writeSerializable(date)
            dest.writeString(number)
            dest.writeInt(tableId)
            dest.writeString(storageId)
            dest.writeString(priceTypeId)
            dest.writeString(comment)
            dest.writeString(discountId)
            dest.writeInt(docType)
            dest.writeParcelable(paymentType, flags)
            dest.writeString(bankCard)
            dest.writeString(uniqueId)
            dest.writeInt(if (isRed) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InternalProps> = DatabaseParamsCreator(22)
        }
    }

    val internalProps: InternalProps
        get() {
            // Once cached, including the placeholder for a missing row, the header is never
            // queried again.
            if (_internalProps != null)
                return _internalProps!!
            if (AgentSettings.getProtocolVersion(db) >= UserSettings.ProtocolVersion(5, 5, 67)) {
                db.rawQuery("""
            SELECT ID,
                   Date,
                   Number,
                   TableId,
                   Firm,
                   Client,
                   Contract,
                   Storage,
                   Sum,
                   Debt,
                   PriceType,
                   Comment,
                   Discount,
                   Descr,
                   DocType,
                   PaymentType,
                   BankCard,
                   UniqueId
            FROM DocReasons67
            WHERE ID = ?""", arrayOf(Id)).apply {
                    // With no row for Id the header is a placeholder with docType and tableId -1
                    // and date Date(0).
                    val props =
                        if (moveToNext()) {
                            // Indices follow the SELECT list: index 13 (Descr) feeds both descr
                            // and isRed, which is true when the description contains " color".
                            // This table has no Extra column, so extra is empty, and a null
                            // BankCard or UniqueId becomes an empty string.
                            InternalProps(getString(0), getString(13), getString(4),
                                getString(5), getString(6), "", getDouble(9), getDouble(8),
                                Log.ServerDateToDateTime(getString(1)), getString(2),
                                getInt(3), getString(7), getString(10), getString(11),
                                getString(12), getInt(14), Log.paymentTypeFromId(getInt(15)),
                                getString(16) ?: "", getString(17) ?: "",
                                getString(13).contains(" color")
                            )
                        } else
                            InternalProps("", "", "", "", "", "", 0.0, 0.0, Date(0), "", -1,
                                "", "", "", "", -1, PaymentTypeEmpty(contextDrarilix.context), "", "", false
                            )
                    // The cursor comes from apply, not use, so it is closed by hand before the
                    // return inside the block ends the getter.
                    close()
                    // Reading the header also overwrites the base Descr with the stored
                    // description.
                    Descr = props.descr
                    _internalProps = props
                    return props
                }
            } else {
                db.rawQuery("""
            SELECT ID, Firm, Client, Contract, Info, Sum, Extra, DESCR
            FROM DocReasons
            WHERE ID = ?""", arrayOf(Id)).apply {
                    val props = if (moveToNext()) {
                        // The old table has no type, date or number: docType and tableId become
                        // 41, date the current time, Info becomes comment and Sum becomes debt
                        // while sum stays 0.0.
                        InternalProps(getString(0), getString(7), getString(1), getString(2), getString(3), getString(6), getDouble(5),
                            0.0, Date(), "", 41, "", "", getString(4), "", 41, PaymentTypeEmpty(contextDrarilix.context), "", "",
                            getString(7).contains(" color"))
                    } else {
                        InternalProps("", "", "", "", "", "", 0.0, 0.0, Date(0), "", -1, "", "", "", "", -1,
                            PaymentTypeEmpty(contextDrarilix.context), "", "", false)
                    }
                    close()
                    Descr = props.descr
                    _internalProps = props
                    return props
                }
            }
        }

    /**
     * Not cached: each read runs the query and loads every Good again.
     */
    val goods: Array<DocReasonGood>
    get() {
        if (AgentSettings.getProtocolVersion(contextDrarilix.db) >= UserSettings.ProtocolVersion(5, 5, 67)) {
            val lst = arrayListOf<DocReasonGood>()
            db.rawQuery("""SELECT
    DocReasonTables.[Index],
    DocReasonTables.Doc,
    DocReasonTables.Good,
    DocReasonTables.Storage,
    DocReasonTables.Count,
    DocReasonTables.Unit,
    DocReasonTables.PriceType,
    DocReasonTables.Coef,
    DocReasonTables.Sum,
    DocReasonTables.Discount,
    DocReasonTables.DiscountSum,
    DocReasonTables.MarkingCodes,
    DocReasons67.DocType,
    DocReasons67.Date,
    Firms.UseVAT
FROM DocReasonTables
    INNER JOIN DocReasons67 ON DocReasons67.ID=DocReasonTables.Doc
    INNER JOIN Firms ON DocReasons67.Firm=Firms.ID
WHERE DocReasonTables.Doc = ?""".trimIndent(), arrayOf(Id)).apply {
                // Computed once per call so every line compares against the same moment.
                val todayServerDate = Log.DateToServerString(Date())

                while (moveToNext()) {
                    val goodRef = getString(2)
                    val good = Good.load(contextDrarilix.dbParams, contextDrarilix.db, goodRef)
                    // Lines whose Good loads with an empty Id are skipped, so the result can be
                    // shorter than the row count and Order values can have gaps.
                    if (good.Id == "")
                        continue

                    val goodDate = getString(13)
                    // Firms.UseVAT decides whether Vat is extracted from the line sum with the
                    // good's rate or left at 0.0.
                    val useVAT = if (getInt(14) > 0) true else false
                    // isCreditShipment is true only when the reason's DocType column is 12;
                    // isShipmentToday needs the first ten characters of the reason's Date to equal
                    // the whole server string for now, and a null Date gives false. typeDoc reads
                    // internalProps, which queries the header once.
                    lst.add(
                        DocReasonGood(
                            getInt(0),
                            good.internalProps.fullName,
                            getDouble(4),
                            getDouble(8),
                            good.internalProps.vatRate,
                            if (useVAT) Log.extractVat(
                                getDouble(8),
                                good.internalProps.vatRate
                            ) else 0.0,
                            getInt(12) == 12,
                            if (goodDate == null) false else goodDate.take(10) == todayServerDate,
                            internalProps.docType,
                            good.Id,
                            getString(3),
                            getString(5),
                            getString(6),
                            getDouble(7),
                            getString(9),
                            getDouble(10)
                        )
                    )
                }
                close()
            }
            return lst.toTypedArray()
        } else {
            val lst = arrayListOf<DocReasonGood>()
            // An Id that is blank after trimming returns an empty array without querying; the
            // newer branch has no such check.
            if (Id.trim() != "")
                db.rawQuery("""SELECT Goods, CreditShipment, DateShipment
FROM DocReasons
WHERE ID = ? AND Goods IS NOT NULL""".trimIndent(), arrayOf(Id)).apply {
                    var fields: List<String>
                    while (moveToNext()) {
                        // Goods column holds records separated by 0x1E, fields within a record by 0x1F
                        for (record in getString(0).split(Regex("\u001e"))) {
                            fields = record.split('\u001f')
                            // Records with fewer than five fields are dropped without taking an
                            // Order number, and fields past the fifth are ignored: with records of
                            // 5, 4 and 6 fields the kept lines get Order 0 and 1.
                            if (fields.size < 5)
                                continue
                            // Credit and shipment date come from the row, not the record, so all
                            // lines of one row share them; a null CreditShipment counts as credit,
                            // the shipment date must equal Log.formatDate of now exactly, and
                            // unparsable numbers become 0.0.
                            val shipmentDate = getString(2)
                            lst.add(
                                DocReasonGood(
                                    lst.size,
                                    fields[0],
                                    fields[1].toDoubleOrNull() ?: 0.0,
                                    fields[2].toDoubleOrNull() ?: 0.0,
                                    fields[3].toDoubleOrNull() ?: 0.0,
                                    fields[4].toDoubleOrNull() ?: 0.0,
                                    isNull(1) || getInt(1) > 0,
                                    if (shipmentDate == null) false else shipmentDate == Log.formatDate(
                                        Globals.context,
                                        Date()
                                    ),
                                    internalProps.docType, null, null, null, null, null, null, null
                                )
                            )
                        }
                    }
                    close()
                }
            return lst.toTypedArray()
        }
    }

    /**
     * Reads the base part first, then the header, mirroring writeObjToParcel; a restored header
     * means internalProps needs no query afterwards.
     */
    override fun readObjFromParcel(parcel: Parcel) {
        super.readObjFromParcel(parcel)
        _internalProps = parcel.readParcelable(InternalProps::class.java.classLoader)
    }

    override fun writeObjToParcel(dest: Parcel, flags: Int) {
        super.writeObjToParcel(dest, flags)
        // Goes through the getter, so an unloaded header is queried before writing and the parcel
        // always carries one.
        dest.writeParcelable(internalProps, flags)
    }

    /**
     * Two reasons are equal when their Ids match; description and header are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other !is DocReason) {
            return false
        }

        val other2: DocReason? = other

        return (this.Id == other2?.Id)
    }

    companion object {
        /** The reason with this id (its other fields are read when first used); an unknown id gives the empty reason. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): DocReason =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM " + (if (AgentSettings.getProtocolVersion(contextDrariLix.db) >= UserSettings.ProtocolVersion(5, 5, 67)) "DocReasons67" else "DocReasons") + " WHERE ID=?", arrayOf(id)).use {
                if (it.moveToNext()) DocReason(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0))
                else DocReason(contextDrariLix.dbParams, contextDrariLix.db)
            }

        /**
         * The reasons of this client, contract and firm (an empty id matches any), of docType when
         * given, dated no later than date when given. Before protocol 5.5.67 the plain DocReasons
         * table has no type and no date.
         */
        @JvmStatic
        fun getAll(contextDrariLix: DrariLixContext, date: Date?, client: Client, contract: Contract, firm: Firm, docType: Int?): Array<DocReason> {
            val db = contextDrariLix.db
            val new = AgentSettings.getProtocolVersion(db) >= UserSettings.ProtocolVersion(5, 5, 67)
            // Starting from 1=1 lets each filter append " AND ..." without checking whether it is
            // the first. For example, client C1, empty contract, firm F1 and docType 5 on the new
            // protocol give 1=1 AND Client=? AND Firm=? AND DocType=? with arguments C1, F1, 5.
            val where = StringBuilder("1=1")
            val args = ArrayList<String>()
            for ((column, id) in listOf("Client" to client.Id, "Contract" to contract.Id, "Firm" to firm.Id))
                if (id.isNotEmpty()) { where.append(" AND $column=?"); args.add(id) }
            // A docType of null or 0 adds no type filter, and the old table is never filtered by
            // type.
            if (new && docType != null && docType != 0) { where.append(" AND DocType=?"); args.add(docType.toString()) }
            val result = ArrayList<DocReason>()
            db.rawQuery("SELECT ID, DESCR FROM " + (if (new) "DocReasons67" else "DocReasons") + " WHERE " + where, args.toTypedArray()).use {
                while (it.moveToNext()) result.add(DocReason(contextDrariLix.dbParams, db, it.getString(0), it.getString(1)))
            }
            // Moves the given date to 23:59:59 of its day, keeping its milliseconds: with a date
            // at 14:00 a reason from 20:00 the same day is kept and one from the next morning is
            // dropped.
            val dayEnd = date?.let { Calendar.getInstance().apply { time = it; set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59) }.time }
            // Checking the date reads internalProps, querying the header of each reason; with no
            // date or on the old protocol the condition short-circuits and nothing is filtered or
            // read.
            return result.filter { dayEnd == null || !new || !it.internalProps.date.after(dayEnd) }.toTypedArray()
        }

        @JvmField val CREATOR: Parcelable.Creator<DocReason> = DatabaseParamsCreator(21)
    }
}
