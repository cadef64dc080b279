/*
 * Holds the search text and lets Android write it to a Parcel and rebuild it from one.
 * writeToParcel stores the single nullable string, and the Parcel constructor reads it back, so a
 * null search comes back as null. CREATOR is what the platform calls to rebuild instances.
 */
package ru.drarilix.catalog.app.mainpage

import android.os.Parcel
import android.os.Parcelable

data class State(
    val search: String?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(search)
    }

    companion object CREATOR : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel): State {
            return State(parcel)
        }

        override fun newArray(size: Int): Array<State?> {
            return arrayOfNulls(size)
        }
    }
}
