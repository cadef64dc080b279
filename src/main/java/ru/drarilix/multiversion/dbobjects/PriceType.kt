package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

/**
 * Price types use table id 10.
 */
class PriceType(dbParams: DatabaseParams, db: SQLiteDatabase, id: String, descr: String) :
    DbObject(dbParams, db, id, descr, 10) {

    /**
     * Only Id and Descr are parceled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceType> = createParcelableCreator(::PriceType)
    }

}
