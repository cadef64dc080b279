/*
 * Represents a row of Discounts whose numeric discount is read lazily. load builds one from a
 * description lookup and leaves the value unread. The discount getter then queries the value once
 * and caches it behind reqLoaded. getAll reads every row together with its value and marks each
 * one loaded, so no further query runs.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class Discount : DbObject {

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(dbParams, db, id, descr, 9)

    /**
     * Creates a discount with empty id and description under the caller's table id.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, tableId: Int) : super(dbParams, db, tableId)

    @JvmField
    var _discount = 0.0
    @JvmField
    var reqLoaded = false

    val discount:Double
        get() {
            // The flag is set even when no row matches, so an unknown Id keeps 0.0 and is not
            // queried again.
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
     * Writes only Id and Descr, leaving out the cached value and the loaded flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        /**
         * Wraps the parameters in a DrariLixContext built with Globals.context and delegates to
         * the other load.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): Discount = load(id, DrariLixContext(Globals.context, dbParams, db))

        /** The discount with this id; an unknown id gives one with empty id and description. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): Discount =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM Discounts WHERE ID=?", arrayOf(id)).use {
                if (it.moveToNext()) Discount(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0) ?: "")
                else Discount(contextDrariLix.dbParams, contextDrariLix.db, "", "")
            }

        /** Every discount, by description, with its value already read. */
        @JvmStatic
        fun getAll(dbParams: DatabaseParams, db: SQLiteDatabase): Array<Discount> =
            db.rawQuery("SELECT ID, DESCR, Discount FROM Discounts ORDER BY DESCR", null).use {
                // The row ID is passed on as read, and a missing DESCR falls back to an empty
                // string.
                generateSequence { if (it.moveToNext()) Discount(dbParams, db, it.getString(0), it.getString(1) ?: "")
                    .apply { _discount = it.getDouble(2); reqLoaded = true } else null }.toList().toTypedArray()
            }

        @JvmField
        val CREATOR: Parcelable.Creator<Discount?> = DatabaseParamsCreator(20)
    }
}
