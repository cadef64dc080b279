/*
 * Models a Storages row with only Id and Descr, under table id 39. An empty Id means the storage
 * is chosen automatically: getAuto builds that instance with a localized label, load falls back to
 * it for unknown ids, and isAutoselect checks for it. Parcels carry Id and Descr.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

class Storage : DbObject {
    /**
     * Storage with table id 39 whose Id and Descr are left to DbObject.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, 39) {}
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(dbParams, db, id, descr, 39) {}

    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(
        params,
        database,
        tableId
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        /**
         * Also has an empty Id, so isAutoselect is true, but its Descr is blank, unlike getAuto.
         */
        @JvmStatic
        fun getEmpty(dbParams: DatabaseParams, db: SQLiteDatabase): Storage = Storage(dbParams, db, "", "")

        /** The storage with an empty id that stands for "chosen automatically". */
        @JvmStatic
        fun getAuto(contextDrariLix: DrariLixContext): Storage =
            Storage(contextDrariLix.dbParams, contextDrariLix.db, "", contextDrariLix.context.getString(R.string.contractAuto))

        /**
         * Wraps the arguments in a DrariLixContext built with Globals.context.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): Storage = load(id, DrariLixContext(Globals.context, dbParams, db))

        /** The storage with this id; an unknown id gives the automatic storage, never null. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): Storage =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM Storages WHERE ID=?", arrayOf(id)).use {
                // A found row keeps the requested id, with a NULL DESCR turned into "".
                if (it.moveToNext()) Storage(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0) ?: "")
                else getAuto(contextDrariLix)
            }

        /**
         * The lambda picks the four-argument constructor, so a storage from a parcel carries only
         * Id and Descr.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Storage> = createParcelableCreator { dp, db, id: String, descr: String -> Storage(dp, db, id, descr) }

    }

    // An empty Id marks the auto-select storage
    fun isAutoselect(): Boolean {
        return Id.isEmpty()
    }
}
