/*
 * Holds the login screen's saved phone number as a Parcelable State. writeToParcel and the Parcel
 * constructor use the same single string.
 */
package ru.drarilix.catalog.app

import android.os.Parcel
import android.os.Parcelable

object LoginScreen {
    data class State(val phoneOld: String) : Parcelable {
        /**
         * A null string read back becomes "", so phoneOld is never null.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(phoneOld)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "State(phoneOld=$phoneOld)"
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
}
