package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class Discount : DbObject {

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(dbParams, db, id, descr, 9)

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, tableId: Int) : super(dbParams, db, tableId)

    @JvmField
    var _discount = 0.0
    @JvmField
    var reqLoaded = false

    /**
     * Queried once by Id and cached. reqLoaded is set even when no row matches, so a missing row
     * gives 0.0 without querying again.
     */
    val discount:Double
        get() {
            if (!reqLoaded) {
                val cursor = db.rawQuery(
                    "SELECT Discount\rFROM Discounts WHERE ID=?", arrayOf(Id)
                )
                if (cursor.moveToNext()) {
                    _discount = cursor.getDouble(0)
                }
                cursor.close()
                reqLoaded = true
            }
            return _discount
        }

    /**
     * Only Id and Descr are written; the cached discount and reqLoaded are not.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Discount?> = DatabaseParamsCreator(20)
    }
}
