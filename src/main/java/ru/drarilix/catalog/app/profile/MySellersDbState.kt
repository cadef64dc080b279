/*
 * Describes one seller database for the profile screen: its parameters, whether it is current,
 * whether a full load is running, a message and an optional error. equals and hashCode cover all
 * five fields, and writeToParcel and CREATOR keep them in declaration order.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.database.DatabaseParams

class MySellersDbState(
    val dbParams: DatabaseParams,
    val isCurrent: Boolean,
    val isFullLoadRunning: Boolean,
    val msg: String,
    val error: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MySellersDbState) return false

        if (dbParams != other.dbParams) return false
        if (isCurrent != other.isCurrent) return false
        if (isFullLoadRunning != other.isFullLoadRunning) return false
        if (msg != other.msg) return false
        if (error != other.error) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(dbParams, flags)
        // Booleans travel as ints, and the reader takes any non-zero value as true.
        dest.writeInt(if (isCurrent) 1 else 0)
        dest.writeInt(if (isFullLoadRunning) 1 else 0)
        // msg has to be non-null on the way back, since the reader applies !! to it; error may be
        // null.
        dest.writeString(msg)
        dest.writeString(error)
    }

    override fun hashCode(): Int {
        var result = dbParams.hashCode()
        result = 31 * result + isCurrent.hashCode()
        result = 31 * result + isFullLoadRunning.hashCode()
        result = 31 * result + msg.hashCode()
        // A null error adds 0 to the hash, in line with equals, which treats two null errors as
        // equal.
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MySellersDbState(dbParams=$dbParams, isCurrent=$isCurrent, isFullLoadRunning=$isFullLoadRunning, msg=$msg, error=$error)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MySellersDbState> = object : Parcelable.Creator<MySellersDbState> {
            override fun createFromParcel(parcel: Parcel): MySellersDbState {
                // readParcelable loads DatabaseParams with its own class loader; a null value
                // fails the !!.
                return MySellersDbState(
                    dbParams = parcel.readParcelable<DatabaseParams>(DatabaseParams::class.java.classLoader)!!,
                    isCurrent = parcel.readInt() != 0,
                    isFullLoadRunning = parcel.readInt() != 0,
                    msg = parcel.readString()!!,
                    error = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MySellersDbState?> = arrayOfNulls(size)
        }
    }
}
