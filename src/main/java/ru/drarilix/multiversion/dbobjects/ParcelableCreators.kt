package ru.drarilix.multiversion.dbobjects

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Creator of a row object parcelled as its Id and Descr, read back in the current database. */
inline fun <reified T> createParcelableCreator(crossinline make: (DatabaseParams, SQLiteDatabase, String, String) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T =
            make(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

/** Creator of a row object parcelled by writeObjToParcel, read back in the current database. */
inline fun <reified T : DbObject> createParcelableCreator(crossinline make: (DatabaseParams, SQLiteDatabase) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T =
            make(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { readObjFromParcel(parcel) }

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
