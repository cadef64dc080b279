/*
 * Keeps the seller-databases screen state, an optional error plus database states keyed by name,
 * and moves it through a Parcel; as a data class, its equality compares the error and the map.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcel
import android.os.Parcelable

class MySellers {
    data class State(
        val error: String?,
        val databases: Map<String, MySellersDbState>,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: the error, the entry count, then each key followed by its database state; the
         * reader follows the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
            dest.writeInt(databases.size)
            for ((k, v) in databases) {
                dest.writeString(k)
                v.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    val error: String? = parcel.readString()
                    // mutableMapOf keeps insertion order, so entries come back in the order they
                    // were written; a zero count gives an empty map, and a null key fails the !!.
                    val databases: MutableMap<String, MySellersDbState> = mutableMapOf()
                    repeat(parcel.readInt()) {
                        val key: String = parcel.readString()!!
                        val value: MySellersDbState = MySellersDbState.CREATOR.createFromParcel(parcel)
                        databases[key] = value
                    }
                    return State(
                        error = error,
                        databases = databases
                    )
                }

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }


}
