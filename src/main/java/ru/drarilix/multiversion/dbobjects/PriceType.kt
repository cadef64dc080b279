/*
 * Models a PriceTypes row that carries only Id and Descr, under table id 10. A lookup by id falls
 * back to an instance with empty Id and Descr. getDefault tries three steps in turn: the id from
 * dbParams.defaultPriceType turned into a string, then whichever row the unordered SELECT returns
 * first, then the empty price type. Parcels carry Id and Descr.
 */
package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

class PriceType(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) :
    DbObject(dbParams, db, id, descr, 10) {

    /**
     * Id then Descr, the only state this class has.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        /**
         * Wraps the arguments in a DrariLixContext built with Globals.context.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): PriceType = load(id, DrariLixContext(Globals.context, dbParams, db))

        /** The price type with this id; an unknown id gives one with empty ID and DESCR. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): PriceType =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM PriceTypes WHERE ID=?", arrayOf(id)).use {
                // A NULL DESCR becomes "" while the Id is kept.
                if (it.moveToNext()) PriceType(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0) ?: "")
                else PriceType(contextDrariLix.dbParams, contextDrariLix.db, "", "")
            }

        /** The price type named by the database's default, else the first one, else an empty one. */
        @JvmStatic
        fun getDefault(dbParams: DatabaseParams, db: SQLiteDatabase): PriceType =
            db.rawQuery("SELECT ID,DESCR FROM PriceTypes WHERE ID=?", arrayOf(dbParams.defaultPriceType.toString())).use { c ->
                if (c.moveToNext()) PriceType(dbParams, db, c.getString(0), c.getString(1)) else null
            } ?: db.rawQuery("SELECT ID,DESCR FROM PriceTypes", null).use { c ->
                if (c.moveToNext()) PriceType(dbParams, db, c.getString(0), c.getString(1)) else null
            } ?: PriceType(dbParams, db, "", "")

        /**
         * Built by createParcelableCreator from the constructor reference.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PriceType> = createParcelableCreator(::PriceType)
    }

}
