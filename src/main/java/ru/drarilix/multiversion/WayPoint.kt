package ru.drarilix.multiversion

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator
import ru.drarilix.multiversion.dbobjects.DbObject

/**
 * A route point with address, comment and coordinates.
 */
class WayPoint(dbParams: DatabaseParams, db: SQLiteDatabase, Id: String, descr: String?, val address: String?, val comment: String?, val latitude: Double, val longitude: Double)
    : DbObject(dbParams, db, Id, descr, 1){

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WayPoint> = DatabaseParamsCreator(13)
    }

    /**
     * Writes Id, Descr, address, comment, latitude and longitude in that order; reading must
     * follow the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id);
        dest.writeString(Descr);
        dest.writeString(address)
        dest.writeString(comment)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

}
