/*
 * Holds one cashbox shift's number and its open and close dates as a Parcelable, so arrays of it
 * can travel inside ResShiftHistory. writeToParcel and createFromParcel must keep the same field
 * order.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Parcel
import android.os.Parcelable

/** Информация о смене кассы. */
class Shift(
    @Suppress("unused", "PropertyName")
    val ShiftNumber: Int,
    @Suppress("unused", "PropertyName")
    val OpenDate: String,
    @Suppress("unused", "PropertyName")
    val CloseDate: String
) : Parcelable {

    /** Конструктор по умолчанию (заглушка). */
    constructor() : this(0, "", "")

    /**
     * Wherever a Shift is shown through its string form, only the opening date appears.
     */
    override fun toString(): String {
        return OpenDate
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ShiftNumber)
        dest.writeString(OpenDate)
        dest.writeString(CloseDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Shift> {
        override fun createFromParcel(parcel: Parcel): Shift {
            // Reads number, OpenDate, CloseDate in write order; a null date makes !! throw.
            return Shift(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Shift?> {
            return arrayOfNulls(size)
        }
    }
}
