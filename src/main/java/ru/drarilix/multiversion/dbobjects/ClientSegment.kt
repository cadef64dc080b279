package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class ClientSegment : DbObject {

    @JvmField
    val _sort: Int?

    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String, sort: Int?) : super(dbParams, db, id, descr, 30) {
        _sort = sort
    }


    /**
     * Writes only Id, Descr and sort. writeValue tags the value's type, so a null sort can be told
     * apart from a number when read back with readValue.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeValue(_sort)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClientSegment?> = DatabaseParamsCreator(18)
    }
}
