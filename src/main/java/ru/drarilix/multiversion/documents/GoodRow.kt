/*
 * Models one goods line of a document: the good with its storage, unit and price type, plus price,
 * count, bonus, client rest and facing, series, discount and stock rests. The quantity setters
 * read good.internalProps.fract, so assign good before quantities. Totals, sums and the display
 * colour are derived from these fields on demand, while applyDiscount stores its amount in
 * discountSum for getSum to subtract. Rows sort by index, then by group and good order. They are
 * written to and read from a Parcel in one fixed field order.
 */
package ru.drarilix.multiversion.documents

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbwidgets.DoubleGoodCountField

class GoodRow : Comparable<Any?>, Parcelable, Serializable {
    val db: SQLiteDatabase
    val dbParams: DatabaseParams
    /**
     * Primary key in compareTo; only rows with equal index fall back to group and good ordering.
     */
    var index: Int

    var storage: Storage
    var good: Good
    var unit: GoodUnit
    var priceType: PriceType
    var color = 0
    var requisites = ""
    var formAnswer = ""
    /**
     * Nullable backing values keep "never set" apart from zero. isEmpty and the Parcel format both
     * test for null, while the public getters read null as 0.0.
     */
    private var _price: Double? = null
    private var _count: Double? = null
    private var _bonus: Double? = null

    private var _rest: GoodRest? = null
    private var _restMainStorage: GoodRest? = null
    private var _restTotal: GoodRest? = null
    private var _clientRest: Double? = null
    private var _clientFacing: Double? = null

    private var _series: Array<String>? = null
    var priceMinRec: Double? = null
    var price: Double get() = _price ?: 0.0; set(d) { _price = d }
    /**
     * Unlike the property setter, this accepts null, so the getter falls back to 0.0 again.
     */
    fun setPrice(d: Double?) { _price = d }
    /**
     * The count and bonus setters floor values for goods that are not fractional, so 2.7 becomes
     * 2.0 and -1.5 becomes -2.0.
     */
    var count: Double get() = _count ?: 0.0; set(d) = setCount(d)
    var bonus: Double get() = _bonus ?: 0.0; set(d) = setBonus(d)
    /**
     * The setter is renamed for the JVM because its default name and parameter type would match
     * setClientRest(Double?) below.
     */
    var clientRest: Double? get() = _clientRest; @JvmName("putClientRest") set(d) = setClientRest(d)
    var clientFacing: Double? get() = _clientFacing; @JvmName("putClientFacing") set(d) = setClientFacing(d)
    /**
     * An unset series reads as a new empty array on each access, but writeToParcel writes the raw
     * nullable value.
     */
    var series: Array<String> get() = _series ?: arrayOf(); set(d) { _series = d }

    var discount: Discount
    var discountSum = 0.0

    var salesHelp: SalesHelp? = null

    /**
     * Starts with placeholder objects, some labelled from string resources, so Globals.context
     * must already be set. All quantities start unset.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, index: Int) {
        this.db=db
        this.dbParams=dbParams
        this.index = index
        storage = Storage(dbParams, db, "", Globals.context.getString(R.string.contractAuto))
        good = Good(dbParams, db, "", "")
        unit = GoodUnit(dbParams, db)
        discount = Discount(dbParams, db, "", Globals.context.getString(R.string.no_discount))
        priceType = PriceType(dbParams, db, "", "")
        salesHelp = null
    }

    /**
     * Each setter checks the good held at call time; assigning another good later does not
     * re-round stored values.
     */
    fun setBonus(d: Double?) {
        _bonus = if (!good.internalProps.fract) {
            d?.let { Math.floor(it) }
        } else {
            d
        }
    }

    fun setCount(d: Double?) {
        _count = if (d != null && !good.internalProps.fract) {
            Math.floor(d)
        } else {
            d
        }
    }

    fun setClientRest(d: Double?) {
        _clientRest = if (d != null && !good.internalProps.fract) {
            Math.floor(d)
        } else {
            d
        }
    }

    fun setClientFacing(d: Double?) {
        _clientFacing = if (d != null && !good.internalProps.fract) {
            Math.floor(d)
        } else {
            d
        }
    }

    /**
     * A row counts as empty when count, bonus, client facing and client rest are each null or
     * zero. Price, discount and series are ignored.
     */
    fun isEmpty() = (_count==null || _count==0.0) && (_bonus==null || _bonus==0.0) && (_clientFacing==null || _clientFacing==0.0) && (_clientRest==null || _clientRest==0.0)

    /**
     * Only Countable rests are checked, and quantities are converted by unit._coef before
     * comparing. Example: count 3 and bonus 1 with _coef 6 give 24, which is flagged against a
     * rest of 20. An unset rest reads as Countable(0.0), so the check still runs.
     */
    fun isNotValidCount(): Boolean {
        val r = rest
        return r is Countable
                && (count+bonus)>0
                && ((count+bonus)*unit._coef)>r.rest
    }

    /**
     * Prefers priceMinRec when it is above zero, then the explicitly set price, then 0.0. For
     * example, priceMinRec 0.0 with price 120.0 gives 120.0.
     */
    val mRPrice: Double
        get() = if (priceMinRec?:0.0>0.0)
                    priceMinRec!!
                else if (_price!=null)
                    _price!!
                else 0.0
    fun getTotal(): Double {
        return count+bonus
    }
    /**
     * Only count is charged, not bonus: price 10, count 3 and discountSum 1.5 give 28.5.
     * discountSum is not recomputed here.
     */
    fun getSum() = price*count - discountSum
    /** Rests of the good: in the row's storage, in the main storage and in all storages; unset ones read as Countable(0.0). */
    var rest: GoodRest get() = _rest ?: Countable(0.0); set(v) { _rest = v }
    var restTotal: GoodRest get() = _restTotal ?: Countable(0.0); set(v) { _restTotal = v }
    var restMainStorage: GoodRest get() = _restMainStorage ?: Countable(0.0); set(v) { _restMainStorage = v }

    /**
     * Rows with equal index order by group _sort, then good sort, then description. A row without
     * a group comes before one with a group. Unloaded groups are loaded on the spot, so comparing
     * can trigger loading. A null other puts this row after it, and a non-GoodRow other fails the
     * cast.
     */
    override fun compareTo(other: Any?): Int {
        return if (other == null) 1 else when {
            this.index == (other as GoodRow?)!!.index -> {
                val g1 = good.group
                val g2 = other.good.group

                if ((g1 != null) && (g2 != null)) {
                    if (!g1.isLoaded) {
                        g1.loadReq()
                    }
                    if (!g2.isLoaded) {
                        g2.loadReq()
                    }
                    if (g1._sort < g2._sort) {
                        -1
                    } else if (g1._sort > g2._sort) {
                        1
                    } else {
                        if (good.internalProps.sort < other.good.internalProps.sort) {
                            -1
                        } else if (good.internalProps.sort > other.good.internalProps.sort) {
                            1
                        } else {
                            good.Descr.compareTo(other.good.Descr)
                        }
                    }
                } else if (g1 == null && g2 != null) {
                    -1
                } else if (g1 != null && g2 == null) {
                    1
                } else {
                    if (good.internalProps.sort < other.good.internalProps.sort) {
                        -1
                    } else if (good.internalProps.sort > other.good.internalProps.sort) {
                        1
                    } else {
                        good.Descr.compareTo(other.good.Descr)
                    }
                }
            }
            // Indices differ here, so index alone decides: 2 against 5 gives -1, and 5 against 2
            // gives 1.
            this.index < other.index -> -1
            else -> 1
        }
    }

    /**
     * Colours by priority. Red marks a count above stock, then a non-zero caller background
     * applies, then blue for a sales channel, purple when special, and unigreen when history or
     * plan is non-empty; otherwise 0. Call it after count, bonus, unit and rest are current.
     */
    fun updateColor(context: Context, @ColorInt backgroundColor: Int, special: Boolean) {
        when {
            isNotValidCount() -> color = context.resources.getColor(R.color.red)
            backgroundColor!=0 -> color = backgroundColor
            salesHelp?.Channel == true ->
                color = context.resources.getColor(R.color.blue)
            special -> color = context.resources.getColor(R.color.purple)
            salesHelp?.History?.isEmpty()==false || salesHelp?.Plan?.isEmpty()==false -> color = context.resources.getColor(R.color.unigreen)
            else -> color = 0
        }
    }

    /**
     * Treats d.discount as a percent rounded to cents: price 10, count 3 and discount 5 give
     * round(150)/100 = 1.5. The amount is a snapshot, so reapply after price or count change.
     */
    fun applyDiscount(d: Discount) {
        discount = d
        discountSum = (price * count).let { Math.round(d.discount * it)/100.0 }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, with db and dbParams taken from
     * the context object written first. Each optional value is preceded by a byte: 0 for null, 1
     * for present.
     */
    constructor(inParcel: Parcel) {
        val msc = inParcel.readParcelable<DrariLixContext>(
            DrariLixContext::class.java.classLoader
        )!!
        db = msc.db
        dbParams = msc.dbParams
        index = inParcel.readInt()
        color = inParcel.readInt()
        requisites = inParcel.readString()!!
        formAnswer = inParcel.readString()!!
        storage = inParcel.readParcelable<Storage>(Storage::class.java.classLoader)!!
        good = inParcel.readParcelable<Good>(Good::class.java.classLoader)!!
        unit = inParcel.readParcelable<GoodUnit>(GoodUnit::class.java.classLoader)!!
        priceType = inParcel.readParcelable<PriceType>(PriceType::class.java.classLoader)!!
        _price = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }
        _count = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }
        _bonus = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }
        _rest = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readParcelable<GoodRest>(GoodRest::class.java.classLoader)
        }

        _restMainStorage = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readParcelable<GoodRest>(GoodRest::class.java.classLoader)
        }

        _restTotal = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readParcelable<GoodRest>(GoodRest::class.java.classLoader)
        }

        _clientRest = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }

        _clientFacing = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }

        priceMinRec = if (inParcel.readByte() == 0.toByte()) {
            null
        } else {
            inParcel.readDouble()
        }

        _series = inParcel.createStringArray()

        discount = inParcel.readParcelable<Discount>(Discount::class.java.classLoader)!!
        discountSum = if (inParcel.readByte() == 0.toByte()) {
            0.0
        } else {
            inParcel.readDouble()
        }

        salesHelp = inParcel.readParcelable<SalesHelp>(SalesHelp::class.java.classLoader)
    }

    /**
     * This field order is the wire format and must stay mirrored in the Parcel constructor. A
     * fresh context built from Globals.context goes first so the reader can recover db and
     * dbParams.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(DrariLixContext(Globals.context, dbParams, db), 0)
        dest.writeInt(index)
        dest.writeInt(color)
        dest.writeString(requisites)
        dest.writeString(formAnswer)
        dest.writeParcelable(storage, flags)
        dest.writeParcelable(good, flags)
        dest.writeParcelable(unit, flags)
        dest.writeParcelable(priceType, flags)
        if (_price == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(_price!!)
        }
        if (_count == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(_count!!)
        }
        if (_bonus == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(_bonus!!)
        }
        if (_rest == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeParcelable(_rest, flags)
        }
        if (_restMainStorage == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeParcelable(_restMainStorage, flags)
        }
        if (_restTotal == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeParcelable(_restTotal, flags)
        }
        if (_clientRest == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(_clientRest!!)
        }
        if (_clientFacing == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(_clientFacing!!)
        }
        if (priceMinRec == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(priceMinRec!!)
        }
        dest.writeStringArray(_series)
        dest.writeParcelable(discount, flags)
        if (discountSum == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeDouble(discountSum)
        }
        dest.writeParcelable(salesHelp, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodRow> = object : Parcelable.Creator<GoodRow> {
            override fun createFromParcel(parcel: Parcel): GoodRow = GoodRow(parcel)
            override fun newArray(size: Int): Array<GoodRow?> = arrayOfNulls(size)
        }

        /**
         * Multiplies d by the unit's _coef (1.0 without a unit) and formats the result for the
         * good. d 2 with _coef 12 formats 24. The row and Globals.CurrentDatabase must be
         * non-null.
         */
        @JvmStatic
        fun FormatCount(row: GoodRow?, d: Double): String {
            val g = row!!.good
            val u = row.unit
            Log.assertTrue("good_54 is null", g != null)
            return Formatter.formatGoodBaseCount(
                d * (u?._coef
                    ?: 1.0),
                g,
                u,
                false,
                false,
                Globals.CurrentDatabase!!.showRestAsUpSht()
            )
        }

        @JvmStatic
        fun FormatCount(row: GoodRow?, rest: GoodRest?): String {
            val g = row!!.good
            val u = row.unit
            return Formatter.formatGoodBaseCount(
                Globals.context, rest, g, u, false, false,
                Globals.CurrentDatabase!!.showRestAsUpSht()
            )
        }

        /**
         * Always shows exactly two decimals in the default locale, so 1.5 becomes 1.50 and 3
         * becomes 3.00. Separators follow the locale.
         */
        @JvmStatic
        fun FormatSum(dSum: Double): String {
            val formatter = NumberFormat.getInstance() as DecimalFormat
            formatter.maximumFractionDigits = 2
            formatter.minimumFractionDigits = 2
            formatter.format(0.0)
            return formatter.format(dSum)
        }

        /**
         * Builds a two-count field for the row's good and unit, with units hidden and zero shown,
         * and returns its text. For goods that are not fractional, each non-null count is rounded
         * to nearest, so 2.6 becomes 3.0 where the row setters would floor it to 2.0.
         */
        @JvmStatic
        fun FormatMerch(row: GoodRow?, n1: Double?, n2: Double?): String {
            val wField = DoubleGoodCountField()
            wField.count1 = null
            wField.count2 = null
            wField.result = ""
            wField.good = null
            wField.Unit = null
            wField.ShowUnit = false
            wField.ShowZero = true
            wField.baseCount = false
            wField.resultFormatted = false
            wField.good = row!!.good
            val g = wField.good
            wField.Unit = row.unit
            wField.resultFormatted = false
            wField.count1 = n1
            Log.assertTrue("good_54 is null", g != null)
            if (g != null && !g.internalProps.fract && wField.count1 != null) {
                wField.count1 = Math.round(wField.count1!!).toDouble()
            }
            wField.resultFormatted = false
            wField.count2 = n2
            Log.assertTrue("good_54 is null", g != null)
            if (g != null && !g.internalProps.fract && wField.count2 != null) {
                wField.count2 = Math.round(wField.count2!!).toDouble()
            }
            wField.resultFormatted = false
            return wField.toString()
        }
    }
}
