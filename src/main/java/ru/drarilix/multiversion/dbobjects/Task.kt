/*
 * Task is a parcelable database object holding task fields such as type, dates, client, photo
 * flag, color and text extras, and it is passed through Android Parcels. writeToParcel and CREATOR
 * act as a pair: one writes every field in a fixed sequence and the other reads it back.
 * Rebuilding a Task also ties it to the currently open database from Globals, since the database
 * handle is not stored in the parcel.
 */
package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/**
 * The first four arguments and the constant 34 go straight to DbObject; every other field is a
 * read-only property set only here.
 */
class Task(Params: DatabaseParams, Database: SQLiteDatabase, Id: String, Descr: String?, val type: Int, val date: Date?,
           val client: Client?, val photoRequired: Boolean, val color: Int, val endDate: Date?,
           val extra: String?, val picture: String?) : DbObject(Params, Database, Id, Descr, 34) {
    /**
     * Field order here must match the reads in CREATOR exactly. date and endDate may be null,
     * so they are written as Serializable values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Id)
        dest.writeString(Descr)
        dest.writeInt(type)
        dest.writeSerializable(date)
        // A null client is allowed here; CREATOR reads it back with Client's class loader.
        dest.writeParcelable(client, 0)
        // The Boolean is stored as 1 or 0, and CREATOR turns it back with != 0.
        dest.writeInt(if(photoRequired) 1 else 0)
        dest.writeInt(color)
        dest.writeSerializable(endDate)
        dest.writeString(extra)
        dest.writeString(picture)
    }

    companion object {
        // Reads the fields back in the order written by writeToParcel
        @JvmField
        val CREATOR: Parcelable.Creator<Task> = object : Parcelable.Creator<Task> {
            override fun createFromParcel(parcel: Parcel): Task {
                // Globals.CurrentDatabase and its Database must be non-null when a Task is
                // unparcelled, or the !! throws.
                val params = Globals.CurrentDatabase!!
                // The Id read must not be null, because of the !! here.
                return Task(params, params.Database!!, parcel.readString()!!, parcel.readString(), parcel.readInt(),
                    parcel.readSerializable() as Date?, parcel.readParcelable(Client::class.java.classLoader),
                    parcel.readInt() != 0, parcel.readInt(), parcel.readSerializable() as Date?,
                    parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Task?> = arrayOfNulls(size)
        }
    }
}
