/*
 * Carries the server's answer to a cashbox shift-history request through an Android Parcel. The
 * init block reads Cashbox, Skip, Take, Total and Shifts in exactly the order writeToParcel writes
 * them, so the two must change together. CREATOR rebuilds an instance by passing the Parcel to the
 * constructor.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Parcel
import android.os.Parcelable

/** Ответ на запрос истории смен кассы. */
class ResShiftHistory(src: Parcel) : Parcelable {
    @Suppress("unused", "PropertyName")
    val Cashbox: String

    @Suppress("unused", "PropertyName")
    val Skip: Int

    @Suppress("unused", "PropertyName")
    val Take: Int

    @Suppress("unused", "PropertyName")
    val Total: Int

    @Suppress("unused", "PropertyName")
    val Shifts: Array<Shift>

    init {
        // readString()!! throws if the cashbox was written as null.
        Cashbox = src.readString()!!
        Skip = src.readInt()
        Take = src.readInt()
        Total = src.readInt()
        // массив читается как Parcelable[], элементы приводятся по одному
        Shifts = src.readParcelableArray(Shift::class.java.classLoader)!!.map { it as Shift }.toTypedArray()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Cashbox)
        dest.writeInt(Skip)
        dest.writeInt(Take)
        dest.writeInt(Total)
        // Written with flags 0; init reads the array back with Shift's class loader and casts each
        // element.
        dest.writeParcelableArray(Shifts, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResShiftHistory> {
        override fun createFromParcel(parcel: Parcel): ResShiftHistory {
            return ResShiftHistory(parcel)
        }

        /**
         * Elements stay null until filled by the caller.
         */
        override fun newArray(size: Int): Array<ResShiftHistory?> {
            return arrayOfNulls(size)
        }
    }
}
