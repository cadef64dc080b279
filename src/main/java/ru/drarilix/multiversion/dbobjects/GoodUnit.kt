/*
 * Holds one row of the Units table for a good: coefficient, weight, Type flags, code and a barcode
 * string. All loaders share one column list, UNIT_FIELDS, so column indexes 0 to 6 mean the same
 * thing everywhere. Single-unit loads go through read, which returns the first matching row or an
 * empty GoodUnit. getAll returns every matching row. Two units are equal when both the good id and
 * the unit Id match. Parcels start with TableId and then the fields in a fixed order.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class GoodUnit : DbObject {

    var _barcode: String = ""
    /**
     * Default 1.0 is what the empty unit from read carries.
     */
    var _coef: Double = 1.0
    var _goodId: String = ""
    var _code: String = ""
    var _weight: Double = 0.0
    /**
     * Flag set; loadBase selects rows where (Type & 2) = 2, so Type 3 or 6 qualify and Type 1 or 4
     * do not.
     */
    var _type: Int = 0

    /**
     * Empty unit with table id 7 and all fields at their defaults.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, 7) {}

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, goodId: String, id: String, descr: String, coef: Double, weight: Double, type: Int, code: String, barcode: String) : super(dbParams, db, id, descr, 7) {
        _goodId = goodId
        _coef = coef
        _weight = weight
        _type = type
        _code = code
        _barcode = barcode
    }

    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(
        params,
        database,
        tableId
    )

    /**
     * Descr, coefficient and barcode are ignored, so two units with the same Id but different
     * goods are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is GoodUnit) {
            return false
        }

        if (other._goodId != this._goodId) {
            return false
        }
        return other.Id == this.Id
    }

    /**
     * This write order is what the parcel reader must follow, with TableId first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TableId)
        dest.writeString(_goodId)
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeDouble(_coef)
        dest.writeDouble(_weight)
        dest.writeInt(_type)
        dest.writeString(_code)
        dest.writeString(_barcode)
    }

    companion object {
        private const val UNIT_FIELDS = "ID, DESCR, Coef, Weight, Type, Code, BarCode"

        /**
         * The where text is spliced into the SQL while the values go through args. LIMIT 1 keeps
         * only the first match. NULL Descr, Code and BarCode become "".
         */
        private fun read(dbParams: DatabaseParams, db: SQLiteDatabase, goodId: String, where: String, args: Array<String>): GoodUnit =
            db.rawQuery("SELECT $UNIT_FIELDS FROM Units WHERE $where LIMIT 1", args).use {
                if (it.moveToNext()) GoodUnit(dbParams, db, goodId, it.getString(0), it.getString(1) ?: "", it.getDouble(2), it.getDouble(3),
                    it.getInt(4), it.getString(5) ?: "", it.getString(6) ?: "")
                else GoodUnit(dbParams, db)
            }

        /** The unit unitId of good goodId; an unknown one gives the empty unit. */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, goodId: String, unitId: String): GoodUnit =
            read(dbParams, db, goodId, "Good=? AND ID=?", arrayOf(goodId, unitId))

        @JvmStatic
        fun load(contextDrariLix: DrariLixContext, goodId: String, unitId: String): GoodUnit =
            load(contextDrariLix.dbParams, contextDrariLix.db, goodId, unitId)

        /** The base unit of the good (Type has bit 2), or the empty unit. */
        @JvmStatic
        fun loadBase(dbParams: DatabaseParams, db: SQLiteDatabase, goodId: String): GoodUnit =
            read(dbParams, db, goodId, "Good=? AND (Type & 2)=2", arrayOf(goodId))

        /** All units of good goodId, in Type order. */
        @JvmStatic
        fun getAll(dbParams: DatabaseParams, database: SQLiteDatabase?, goodId: String): List<GoodUnit> {
            // A null database falls back to dbParams.Database, and the !! throws if that is null
            // too.
            val db = database ?: dbParams.Database!!
            return db.rawQuery("SELECT $UNIT_FIELDS FROM Units WHERE Good=? ORDER BY Type", arrayOf(goodId)).use {
                // generateSequence stops at the first null, which happens once the cursor is
                // exhausted. toList runs inside use, so every row is read before the cursor
                // closes. A good with no units gives an empty list.
                generateSequence { if (it.moveToNext()) GoodUnit(dbParams, db, goodId, it.getString(0), it.getString(1) ?: "",
                    it.getDouble(2), it.getDouble(3), it.getInt(4), it.getString(5) ?: "", it.getString(6) ?: "") else null }.toList()
            }
        }

        /**
         * The same list as getAll above, returned as an array.
         */
        @JvmStatic
        fun getAll(goodId: String, contextDrariLix: DrariLixContext): Array<GoodUnit> =
            getAll(contextDrariLix.dbParams, contextDrariLix.db, goodId).toTypedArray()

        @JvmField
        val CREATOR: Parcelable.Creator<GoodUnit> = DatabaseParamsCreator(28)
    }

}
