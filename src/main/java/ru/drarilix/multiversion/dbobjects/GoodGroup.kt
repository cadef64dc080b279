/*
 * Models one row of the GoodGroups table: a goods group with a parent id, a sort value and a
 * HasItems count. Those three fields start at sentinels (-1, -1, "") and are filled either at once
 * by the companion load or later by loadReq. Both hasItems and parent call loadReq on demand.
 * parent then climbs one level by running a fresh load. An unknown id yields the empty group, and
 * parcels carry only Id and Descr.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

class GoodGroup : DbObject {

    /**
     * Only loadReq sets this, so a group built by the companion load still runs one extra query on
     * its first parent access.
     */
    var isLoaded = false

    // -1 until loaded from GoodGroups by loadReq()
    var _sort: Int

    /**
     * Raw HasItems value, where -1 means "not read yet" and tells hasItems to query.
     */
    var items: Int
    /**
     * "" means either no parent (a root group) or not loaded yet; a NULL Parent column is also
     * stored as "".
     */
    var idParent: String

    /**
     * Returns null only when idParent is empty. Otherwise it builds a new object on every access,
     * and a missing parent row gives the empty group rather than null.
     */
    val parent: GoodGroup?
        get() {
            if (!isLoaded) {
                loadReq()
            }
            if (idParent.length == 0)
                return null
            return GoodGroup.load(dbParams, db, idParent)
        }

    /**
     * For example, a database value of 0 returns false without a query, while -1 triggers loadReq.
     * If no row exists, items stays -1, so the result is false and the next call queries again.
     */
    fun hasItems(): Boolean {
        if (items < 0)
            loadReq()
        return items > 0

    }

    /**
     * When no row matches Id, the fields keep their old values but isLoaded still becomes true.
     */
    fun loadReq() {
        var dbCursor: Cursor
        val sql = "SELECT Parent, Sort,HasItems FROM GoodGroups WHERE ID=?"

        dbCursor = db.rawQuery(sql, arrayOf(Id))
        if (dbCursor.moveToNext()) {
            idParent = dbCursor.getString(0) ?: ""
            _sort = dbCursor.getInt(1)
            items = dbCursor.getInt(2)
        }
        dbCursor.close()

        isLoaded = true
    }

    /**
     * Every constructor resets the three lazy fields to their unloaded sentinels.
     */
    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(params, database, tableId) {
        this._sort = -1
        this.items = -1
        this.idParent = ""
    }

    constructor(params: DatabaseParams, database: SQLiteDatabase, id: String, descr: String, tableId: Int) : super(params, database, id, descr, tableId) {
        this._sort = -1
        this.items = -1
        this.idParent = ""
    }

    /**
     * Passes table id 3 to DbObject.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) : super(dbParams, db, id, descr, 3) {
        this._sort = -1
        this.items = -1
        this.idParent = ""
    }

    /**
     * Only Id and Descr travel, so parent, sort and items must be reloaded on the receiving side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        /**
         * Empty Id and Descr, the same result load gives for an unknown id.
         */
        @JvmStatic
        fun getEmpty(dbParams: DatabaseParams, db: SQLiteDatabase): GoodGroup = GoodGroup(dbParams, db, "", "")

        /**
         * Wraps the arguments in a DrariLixContext built with Globals.context.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): GoodGroup = load(id, DrariLixContext(Globals.context, dbParams, db))

        /** The group with this id, or the empty group when there is none. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): GoodGroup =
            contextDrariLix.db.rawQuery("SELECT DESCR, PARENT, Sort, HasItems FROM GoodGroups WHERE ID=?", arrayOf(id)).use {
                if (it.moveToNext()) GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0)).apply {
                    idParent = it.getString(1) ?: ""
                    _sort = it.getInt(2)
                    items = it.getInt(3)
                } else getEmpty(contextDrariLix.dbParams, contextDrariLix.db)
            }

        @JvmField
        val CREATOR: Parcelable.Creator<GoodGroup> = createParcelableCreator(::GoodGroup)
    }

}
