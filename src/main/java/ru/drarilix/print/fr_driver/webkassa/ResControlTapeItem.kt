/*
 * A control tape entry that can be passed between components as a Parcelable.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Parcel
import android.os.Parcelable

class ResControlTapeItem(val OperationTypeText: String, val Sum: Double, val Date: String,
                         val EmployeeCode: Int, val IsOffline: Boolean,
                         val Number: String, val ExternalOperationId: String) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match the read order in the Parcel constructor field for field, or
     * every later value is read wrong.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(OperationTypeText)
        dest.writeDouble(Sum)
        dest.writeString(Date)
        dest.writeInt(EmployeeCode)
        // The boolean is stored as 1 or 0; reading treats any positive int as true.
        dest.writeInt(if (IsOffline) 1 else 0)
        dest.writeString(Number)
        dest.writeString(ExternalOperationId)
    }

    companion object CREATOR : Parcelable.Creator<ResControlTapeItem> {
        override fun createFromParcel(src: Parcel) = ResControlTapeItem(src)

        override fun newArray(size: Int) = arrayOfNulls<ResControlTapeItem>(size)
    }

    /**
     * readString()!! throws if the parcel holds null at that position, which can happen when the
     * parcel was written in a different order.
     */
    constructor(src: Parcel) : this(
            OperationTypeText = src.readString()!!,
            Sum = src.readDouble(),
            Date = src.readString()!!,
            EmployeeCode = src.readInt(),
            IsOffline = src.readInt() > 0,
            Number = src.readString()!!,
            ExternalOperationId = src.readString()!!)
}
