/*
 * Represents one row of the Goods table. Loading reads only the id and description; every other
 * column is read on first access to internalProps and cached for the life of the object. The
 * group, barcode and minimum sale quantity are also computed lazily, while base and client prices
 * are queried again on each call. As a PhotoOwner it lists photo paths built from the Picture
 * column. A parcel carries only Id and Descr, so a recreated Good reloads everything else from
 * Globals.CurrentDatabase.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.os.Parcel
import android.os.Parcelable
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.DatabaseParams

class Good : DbObject, PhotoOwner {
    /** Whether a good carries marking labels: none, mandatory, or optional (Goods.IsMarkable 0, 1, 2). */
    enum class Markable { NotMarkable, Markable, MarkableOptional }

    companion object {
        @JvmStatic
        fun getEmpty(contextDrariLix: DrariLixContext): Good = Good(contextDrariLix.dbParams, contextDrariLix.db, "", "")

        /**
         * A null id becomes "", and a null db falls back to dbParams.Database, which throws if
         * that is also null.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase?, id: String?): Good = load(id ?: "", DrariLixContext(Globals.context, dbParams, db ?: dbParams.Database!!))

        @JvmStatic
        fun load(dbParams: DatabaseParams, id: String): Good = load(dbParams, dbParams.Database!!, id)

        /** The good with this id (its other fields are read when first used); an unknown id gives the empty good. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): Good =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM Goods WHERE ID=?", arrayOf(id)).use {
                // A NULL description becomes "". When no row matches, the result is getEmpty,
                // whose Id and Descr are both "", not a good carrying the requested id.
                if (it.moveToNext()) Good(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0) ?: "")
                else getEmpty(contextDrariLix)
            }

        /** The good as load gives it, with clientIdForLocationCheck = clientId (its photos check that client's location). */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase?, id: String, clientId: String?): Good =
            load(id, DrariLixContext(Globals.context, dbParams, db ?: dbParams.Database!!)).apply { clientIdForLocationCheck = clientId }

        /**
         * Same as the overload above, but reuses an existing context instead of building one from
         * Globals.context.
         */
        @JvmStatic
        fun load(contextDrariLix: DrariLixContext, id: String, clientId: String?): Good =
            load(id, contextDrariLix).apply { clientIdForLocationCheck = clientId }

        /**
         * createFromParcel delegates to the Parcel constructor, which must read the strings in the
         * order writeToParcel writes them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Good> = object : Parcelable.Creator<Good> {
            override fun createFromParcel(parcel: Parcel): Good = Good(parcel)
            override fun newArray(size: Int): Array<Good?> = arrayOfNulls(size)
        }
    }

    /**
     * For version "5.4" the group comes from Goods.PARENT through internalProps. For every other
     * version, including "5.5" (whose internalProps holds an empty group), it is the assigned
     * group with the lowest GoodGroups.Sort. A good with no assignment gets an empty group with id
     * "".
     */
    val group: GoodGroup by lazy {
        if (dbParams.version == "5.4") {
            internalProps.group
        } else {
            val cursor = db.rawQuery("""SELECT GoodGroupAssign.GoodGroup
                            FROM GoodGroupAssign
                                INNER JOIN GoodGroups ON GoodGroups.ID=GoodGroupAssign.GoodGroup
                            WHERE GoodGroupAssign.Good=?
                            ORDER BY GoodGroups.Sort
                            LIMIT 1""", arrayOf(Id))
            val result = if (cursor.moveToNext())
                GoodGroup.load(dbParams, db, cursor.getString(0))
            else GoodGroup(dbParams, db, "", "")
            cursor.close()
            result
        }
    }

    /**
     * _color stays null, so color falls back to the stored Goods.Color.
     */
    internal constructor(dbParams: DatabaseParams, db: SQLiteDatabase, Id: String, Descr: String) :
            super(dbParams, db, Id, Descr, 4) {
        _color = null
    }

    /**
     * A non-null color overrides the stored one. A null color falls back to Goods.Color on first
     * read.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, Id: String, Descr: String?, color: Int?, clientIdForLocationCheck: String?) :
            super(dbParams, db, Id, Descr, 4) {
        _color = color
        this.clientIdForLocationCheck = clientIdForLocationCheck
    }

    /**
     * Reads Id then Descr, matching writeToParcel. Requires Globals.CurrentDatabase and its
     * Database to be set, or the !! throws.
     */
    constructor(parcel: Parcel) :
            super(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, 4) {
        Id = parcel.readString() ?: ""
        Descr = parcel.readString() ?: ""
        _color = null
    }

    /**
     * COALESCE takes the price for priceTypeId, then the price for the default price type, then 0.
     * For example, with only a default-type row of 120 the result is 120.0. An id absent from
     * Goods returns no row and gives 0.0.
     */
    fun getBasePrice(priceTypeId: String): Double {
        val priceTypeDef = dbParams.defaultPriceType
        var result = 0.0
        val cursor = db.rawQuery("SELECT COALESCE(PricesSel.Price,PricesDef.Price,0) FROM Goods   LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType=?))   LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType=?)) WHERE Goods.ID=?",
            arrayOf(priceTypeId, priceTypeDef.toString(), Id))
        result = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return result
    }

    val baseUnit: GoodUnit
        get() = internalProps.baseUnit

    override var clientIdForLocationCheck: String? = null

    /** The barcode of the good's base unit ("" when it has none). */
    val barcode: String by lazy { GoodUnit.loadBase(dbParams, db, Id)._barcode }

    /**
     * The numbered parameters ?1..?3 bind in array order to Id, idClient and idContract. The
     * result is null when no row matches all three, and the first returned row wins if several do.
     */
    fun getClientPrice(idClient: String, idContract: String): Double? {
        val cursor = db.rawQuery(
            """
            SELECT Price
            FROM ClientPrices
            WHERE Good=?1 AND Client=?2 AND Contract=?3
        """, arrayOf(Id, idClient, idContract)
        )
        val result = if (cursor.moveToNext())
            cursor.getDouble(0)
        else
            null
        cursor.close()
        return result
    }

    /**
     * Set only by the constructors. It takes priority over internalProps.color.
     */
    private val _color: Int?

    val color: Int get() = _color ?: internalProps.color

    val defaultUnit: GoodUnit
        get() = internalProps.defaultUnit

    override val descrPhotoOwner: String get() {
        return Descr
    }

    /**
     * A fixed folder name, independent of the good.
     */
    override val directory: String get() {
        return "Товары"
    }

    override val idPhotoOwner: String get() {
        return Id
    }

    /**
     * Reads the "МинЕдПродажи" property row for this good, keyed by the Goods table id from
     * metadata. The value is parsed with US number format, so "2.5" gives 2.5. If the table is
     * missing from metadata, no row exists (SQLiteDoneException), or the value is unparsable, the
     * result is 0.0; only the last case is logged. The statement is closed in finally on every
     * path.
     */
    private val minEdProdBase: Double by lazy {
        var result = 0.0
        val table = dbParams.metadata!!.Tables["Goods"]
        if (table != null)
            db.compileStatement("SELECT Value FROM Properties WHERE TableID = ? AND ObjectID = ? AND PropertyID = ?")
                .apply {
                    bindLong(1, table.Id.toLong())
                    bindString(2, Id)
                    bindString(3, "МинЕдПродажи")
                    try {
                        result = NumberFormat.getInstance(Locale.US).parse(simpleQueryForString())?.toDouble()
                            ?: 0.0
                    } catch (e: SQLiteDoneException) {
                    } catch (e: Exception) {
                        Log.logError(e)
                    } finally {
                        close()
                    }
                }
        result
    }

    /**
     * Converts the minimum from base units by dividing by dest's coefficient. Fractional goods
     * round to one decimal, others round up. Example: base 10 with coef 3 gives 3.333, which
     * becomes 3.3 when fract is set and 4.0 otherwise.
     */
    fun getMinEdProd(dest: GoodUnit): Double {
        val minEdProd = minEdProdBase / dest._coef
        return if (internalProps.fract) {
            (minEdProd * 10.0).roundToInt() / 10.0
        } else {
            ceil(minEdProd)
        }
    }

    /**
     * Holds every column that is loaded lazily. Both loaders set minEdProd to null.
     */
    data class InternalProps(val fullName: String, val gtd: String, val country: String, val countryCode: String,
                             val picture: String, val longDescr: String, val extra: String, val group: GoodGroup,
                             val color: Int, val sort: Int,
                             val priceEditable: Boolean, val discountEditable: Boolean, val typePriceEditable: Boolean,
                             val fract: Boolean, val vatRate: Double,
                             val baseUnit: GoodUnit, val defaultUnit: GoodUnit,
                             val minEdProd: Double?,
                             val isMarkable: Markable,
                             val isAvailableForSale: Boolean)

    /**
     * The first read runs one query chosen by dbParams.version and stores the result in
     * _internalProps; later reads return the cached value. "5.5" has a column layout of its own,
     * and every other version shares the second layout.
     */
    val internalProps: InternalProps
        get() {
            return _internalProps ?: run {
                _internalProps = if (dbParams.version == "5.5") {
                    // The join on Units.Good yields one row per unit of the good, each repeating
                    // the same Goods columns. A good with no units gives one row whose unit
                    // columns are NULL.
                    val cursor = db.rawQuery("""
            SELECT
                Goods.FullName,
                Goods.Color,
                Goods.PriceEditable,
                Goods.Fract,
                Goods.VatValue,
                Goods.Sort,
                Goods.GTD,
                Goods.Country,
                Goods.Picture,
                Goods.LongDescr,
                COALESCE(Goods.CountryCode,''),
                Units.ID,
                Units.Type,
                Goods.IsMarkable,
                Goods.Extra,
                isAvailableForSale
            FROM Goods
                LEFT OUTER JOIN Units ON Units.Good=?
            WHERE Goods.ID=?
            """, arrayOf(Id, Id))
                    // Bit 2 fills the local baseUnit, which becomes InternalProps.defaultUnit. Bit
                    // 1 fills purePrice, which becomes InternalProps.baseUnit. If several units
                    // share a bit the last one wins, and a unit of type 3 fills both.
                    var baseUnit = GoodUnit(dbParams, db)
                    var purePrice = GoodUnit(dbParams, db)
                    // Units.Type: bit 1 marks the base unit, bit 2 the default unit
                    while (cursor.moveToNext()) {
                        // A NULL Units.Type reads as 0, so a good without units keeps the empty
                        // GoodUnit placeholders.
                        val type = cursor.getInt(12)
                        if (type and 2 == 2) {
                            baseUnit = GoodUnit.load(dbParams, db, Id, cursor.getString(11))
                        }
                        if (type and 1 == 1) {
                            purePrice = GoodUnit.load(dbParams, db, Id, cursor.getString(11))
                        }
                    }
                    // The loop left the cursor past the end, so it rewinds to read the Goods
                    // columns. No row means the id is not in Goods.
                    val props = if (cursor.moveToFirst()) {
                        // PriceEditable is a bit mask: 2 is price, 4 is price type, 8 is discount,
                        // and 1 turns all three on. For example, 10 (2+8) allows price and
                        // discount edits but not price type.
                        val types = cursor.getInt(2)
                        var priceEditable = types and 2 > 0
                        var discEditable = types and 8 > 0
                        var typePriceEditable = types and 4 > 0
                        if (types and 1 > 0) priceEditable = true.also { discEditable = it }.also { typePriceEditable = it }
                        cursor.moveToFirst()

                        // Indexes follow the SELECT order above. The group is left empty because
                        // the group property queries GoodGroupAssign for this version.
                        InternalProps(
                            cursor.getString(0),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(10),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(14) ?: "",
                            GoodGroup(dbParams, db, "", ""),
                            cursor.getInt(1),
                            cursor.getInt(5),
                            priceEditable,
                            discEditable,
                            typePriceEditable,
                            cursor.getInt(3) != 0,
                            cursor.getDouble(4),
                            purePrice,
                            baseUnit,
                            null,
                            when (cursor.getInt(13)) {
                                // Any IsMarkable value outside 0..2 is treated as Markable.
                                0 -> Markable.NotMarkable
                                1 -> Markable.Markable
                                2 -> Markable.MarkableOptional
                                else -> Markable.Markable
                            },
                            cursor.getInt(15) == 1
                        )
                    } else {
                        // Defaults for an id missing from Goods: blank text, zero numbers, nothing
                        // editable or markable, but available for sale.
                        InternalProps("", "", "", "", "", "", "", GoodGroup(dbParams, db, "", ""), 0, 0, false, false, false, false, 0.0, GoodUnit(dbParams, db), GoodUnit(dbParams, db), null, Markable.NotMarkable, true)
                    }
                    cursor.close()
                    props
                } else {
                    // This layout adds PARENT at index 5, shifting the later columns by one, and
                    // has no IsMarkable or isAvailableForSale columns.
                    val cursor = db.rawQuery("""
            SELECT
                Goods.FullName,
                Goods.Color,
                Goods.PriceEditable,
                Goods.Fract,
                Goods.VatValue,
                Goods.PARENT,
                Goods.Sort,
                Goods.GTD,
                Goods.Country,
                Goods.Picture,
                Goods.LongDescr,COALESCE(Goods.CountryCode,''),
                Units.ID,
                Units.Type,
                Goods.Extra
            FROM Goods
                LEFT OUTER JOIN Units ON Units.Good=?
            WHERE Goods.ID=?
            """, arrayOf(Id, Id))
                    var baseUnit = GoodUnit(dbParams, db)
                    var purePrice = GoodUnit(dbParams, db)
                    while (cursor.moveToNext()) {
                        val type = cursor.getInt(13)
                        if (type and 2 == 2) {
                            baseUnit = GoodUnit.load(dbParams, db, Id, cursor.getString(12))
                        }
                        if (type and 1 == 1) {
                            purePrice = GoodUnit.load(dbParams, db, Id, cursor.getString(12))
                        }
                    }
                    val props = if (cursor.moveToFirst()) {
                        // Here PriceEditable is read as a plain flag, while discount and
                        // price-type editing are always allowed. The group is loaded from PARENT.
                        InternalProps(
                            cursor.getString(0),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(11),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(14) ?: "",
                            GoodGroup.load(dbParams, db, cursor.getString(5)),
                            cursor.getInt(1),
                            cursor.getInt(6),
                            cursor.getInt(2) != 0,
                            true, true,
                            cursor.getInt(3) != 0,
                            cursor.getDouble(4),
                            purePrice,
                            baseUnit,
                            null,
                            Markable.NotMarkable,
                            true
                        )
                    } else {
                        InternalProps("", "", "", "", "", "", "", GoodGroup(dbParams, db, "", ""), 0, 0, false, false, false, false, 0.0, GoodUnit(dbParams, db), GoodUnit(dbParams, db), null, Markable.NotMarkable, true)
                    }
                    cursor.close()
                    props
                }
                // Returns the value just stored; no later call queries again.
                _internalProps!!
            }
        }

    /**
     * Never reset, so changes to the database after the first read are not seen by this instance.
     */
    private var _internalProps: InternalProps? = null

    override val staticPhotos: Array<String> get() {
        val picture = internalProps.picture.split('\u001F').toTypedArray()
        return if (picture.isEmpty() || picture[0].isEmpty()) {
            emptyArray()
        } else {
            Array(picture.size) {
                "ТоварыПросмотр/${picture[it]}"
            }
        }
    }

    override val tableIdPhotoOwner: Int get() {
        return TableId
    }

    /**
     * Only Id and Descr are written. Color, clientIdForLocationCheck and the cached properties are
     * lost and are reloaded or reset on the receiving side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(Id)
            writeString(Descr)
        }
    }

}
