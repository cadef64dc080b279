/*
 * Packs one shift, an array of shifts, control tape items and a PDF path into a Parcelable, so the
 * state can travel inside an Intent or Bundle. writeToParcel and createFromParcel handle the
 * fields in the same order (shift, shifts, items, path), so any change to one must be made in the
 * other too.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Parcel
import android.os.Parcelable

data class WKJournalState(
    val shift: Shift,
    val shifts: Array<Shift>,
    val items: Array<ResControlTapeItem>,
    val pathPdf: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<WKJournalState> {
        override fun createFromParcel(parcel: Parcel): WKJournalState {
            // If the parcel held null for the shift or for either array, the !! reads throw. A
            // null path becomes an empty string instead.
            return WKJournalState(
                parcel.readParcelable(Shift::class.java.classLoader)!!,
                parcel.readParcelableArray(Shift::class.java.classLoader)!!
                    .map { it as Shift }.toTypedArray(),
                parcel.readParcelableArray(ResControlTapeItem::class.java.classLoader)!!
                    .map { it as ResControlTapeItem }.toTypedArray(),
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<WKJournalState?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(shift, 0)
        dest.writeParcelableArray(shifts, 0)
        dest.writeParcelableArray(items, 0)
        dest.writeString(pathPdf)
    }

    override fun describeContents(): Int {
        return 0
    }

}
