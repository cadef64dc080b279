/*
 * Holds a set of goods filter options and makes it Parcelable. Three of the options are tri-state
 * (true, false or unset), and the set also carries a filter group and an array of special item
 * strings. writeToParcel and the Parcel constructor must mirror each other field by field, because
 * a Parcel carries no field names and one missing or extra int shifts every later read.
 */
package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.dbobjects.FilterGoodGroup

data class GoodsFilter(
    val filterPresent: Boolean,
    val filterHasPrice: Boolean?,
    val filterHistory: Boolean,
    val filterChannel: Boolean,
    val filterColored: Boolean,
    val filterSpecial: Boolean?,
    val filterLowLabels: Boolean?,
    val filterGoodGroup: FilterGoodGroup,
    val filterSpecialItems: Array<String>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable flags are written as a presence marker followed by the value
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (filterPresent) 1 else 0)
        // Example: null writes only 0, false writes 1 then 0, and true writes 1 then 1.
        if (filterHasPrice == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (this.filterHasPrice) 1 else 0)
        }
        out.writeInt(if (filterHistory) 1 else 0)
        out.writeInt(if (filterChannel) 1 else 0)
        out.writeInt(if (filterColored) 1 else 0)

        if (filterSpecial == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (filterSpecial) 1 else 0)
        }

        if (filterLowLabels == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (filterLowLabels) 1 else 0)
        }

        // filterGoodGroup is non-null, so a value is always written here, and the !! on the read
        // side relies on that.
        out.writeParcelable(this.filterGoodGroup, flags)
        out.writeStringArray(this.filterSpecialItems)
    }

    companion object CREATOR : Parcelable.Creator<GoodsFilter> {
        override fun createFromParcel(parcel: Parcel): GoodsFilter {
            return GoodsFilter(parcel)
        }

        override fun newArray(size: Int): Array<GoodsFilter?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        filterPresent = parcel.readInt() > 0,
        filterHasPrice = parcel.readInt().takeIf { it != 0 }
            ?.let { parcel.readInt() > 0 },
        filterHistory = parcel.readInt() > 0,
        filterChannel = parcel.readInt() > 0,
        filterColored = parcel.readInt() > 0,
        filterSpecial = parcel.readInt().takeIf { it != 0 }
            ?.let { parcel.readInt() > 0 },
        filterLowLabels = parcel.readInt().takeIf { it != 0 }
            ?.let { parcel.readInt() > 0 },
        filterGoodGroup = parcel.readParcelable(FilterGoodGroup::class.java.classLoader)!!,
        filterSpecialItems = parcel.createStringArray() ?: emptyArray()
    )
}
