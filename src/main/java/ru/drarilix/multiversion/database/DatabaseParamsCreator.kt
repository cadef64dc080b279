package ru.drarilix.multiversion.database

import android.os.Parcel
import android.os.Parcelable

/**
 * The Parcelable.Creator of a class that ParcelCreator reads back under classId, typed for that
 * class (a row object of the current database, a way point, ...).
 */
class DatabaseParamsCreator<T>(classId: Int) : Parcelable.Creator<T> {
    private val creator = ParcelCreator(classId)

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = creator.createFromParcel(parcel) as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = creator.newArray(size) as Array<T>
}
