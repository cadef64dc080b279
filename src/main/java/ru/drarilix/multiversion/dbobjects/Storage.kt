package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

/**
 * Storages use table id 39 when built through the first two constructors.
 */
class Storage : DbObject {
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, 39) {}
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(dbParams, db, id, descr, 39) {}

    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(
        params,
        database,
        tableId
    )

    /**
     * Only Id and Descr are parceled. An empty Id therefore survives as the auto-select marker.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Storage> = createParcelableCreator { dp, db, id: String, descr: String -> Storage(dp, db, id, descr) }

    }

    // An empty Id marks the auto-select storage
    fun isAutoselect(): Boolean {
        return Id.isEmpty()
    }
}
