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

        /**
         * The client with this id as a route point: its address and comment, and its position
         * (the one taken on the device first, else the one loaded). An unknown id gives an empty
         * point.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): WayPoint =
            db.rawQuery(
                """SELECT Clients.DESCR, Clients.Address, Clients.Comment,
                    COALESCE(ClientsGPS.Latitude, Clients.Latitude), COALESCE(ClientsGPS.Longitude, Clients.Longitude)
                FROM Clients LEFT OUTER JOIN ClientsGPS ON ClientsGPS.Id=Clients.Id
                WHERE Clients.ID=?""", arrayOf(id)
            ).use {
                if (it.moveToNext()) WayPoint(dbParams, db, id, it.getString(0), it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4))
                else WayPoint(dbParams, db, "", "", "", "", 0.0, 0.0)
            }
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
