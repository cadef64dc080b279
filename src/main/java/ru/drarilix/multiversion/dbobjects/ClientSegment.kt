/*
 * Represents one row of ClientSegments as a DbObject that also carries an optional sort value.
 * load reads the description and sort by id, and writeToParcel writes id, description and sort in
 * that order.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class ClientSegment : DbObject {

    /**
     * Holds the Sort column, or null when that column is NULL in the row; writeValue keeps the
     * null in the parcel.
     */
    @JvmField
    val _sort: Int?

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String, sort: Int?) : super(dbParams, db, id, descr, 30) {
        _sort = sort
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeValue(_sort)
    }

    companion object {
        /** The segment with this id; an unknown id gives one with empty id and description. */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String?): ClientSegment =
            db.rawQuery("SELECT DESCR, Sort FROM ClientSegments WHERE ID=?", arrayOf(id ?: "")).use {
                // A found row keeps the requested id, and a missing DESCR falls back to an empty
                // string.
                if (it.moveToNext()) ClientSegment(dbParams, db, id!!, it.getString(0) ?: "", if (it.isNull(1)) null else it.getInt(1))
                else ClientSegment(dbParams, db, "", "", null)
            }

        @JvmField
        val CREATOR: Parcelable.Creator<ClientSegment?> = DatabaseParamsCreator(18)
    }
}
