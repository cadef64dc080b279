/*
 * Wraps one row picked from an arbitrary SQL query. The query text stays with the object. load
 * runs that query as a subquery and filters it by Id, and the query must expose Id, Descr and Info
 * columns. Parcels carry TableId, Id, Descr, query and Info. The CREATOR rebuilds the object
 * against Globals.CurrentDatabase.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

class QueryObject : DbObject {

    /**
     * SQL text spliced into the FROM clause by load; it is not a parameter.
     */
    var query: String = ""
    var Info: String = ""

    /**
     * Empty object with table id -1.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) : super(dbParams, db, -1) {}
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String, query: String, info: String, tableID: Int) : super(
        dbParams,
        db,
        id,
        descr,
        tableID
    ) {
        this.query = query
        this.Info = info
    }

    constructor(params: DatabaseParams, database: SQLiteDatabase, tableId: Int) : super(
        params,
        database,
        tableId
    )

    /**
     * This order must match createFromParcel: TableId, Id, Descr, query, Info.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(TableId)
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeString(query)
        dest.writeString(Info)
    }

    companion object {
        /**
         * The row id of query (its Id, Descr and Info columns, as the query picker lists them);
         * no such row gives the empty object.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, query: String, id: String?): QueryObject =
            db.rawQuery("SELECT srcQuery.Id, srcQuery.Descr, srcQuery.Info FROM ($query) AS srcQuery WHERE srcQuery.Id=?", arrayOf(id ?: "")).use {
                // NULL columns become "", and the loaded object gets table id -1. A null id
                // argument was matched as "".
                if (it.moveToNext()) QueryObject(dbParams, db, it.getString(0) ?: "", it.getString(1) ?: "", query, it.getString(2) ?: "", -1)
                else QueryObject(dbParams, db)
            }

        @JvmField
        val CREATOR: Parcelable.Creator<QueryObject> = object : Parcelable.Creator<QueryObject> {
            // Reads in writeToParcel's order, TableId first, into the current database.
            override fun createFromParcel(parcel: Parcel): QueryObject {
                // TableId is read first to match the write order. The four readString calls then
                // run left to right into id, descr, query and info. Both CurrentDatabase and its
                // Database must be non-null or the !! throws.
                val tableId = parcel.readInt()
                return QueryObject(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, tableId)
            }

            override fun newArray(size: Int): Array<QueryObject?> = arrayOfNulls(size)
        }
    }

}
