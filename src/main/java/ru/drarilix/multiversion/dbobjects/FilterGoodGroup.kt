/*
 * Holds a goods filter that is either a GoodGroup, a free text string, or both, and writes them to
 * a Parcel as a presence flag, then the group when present, then the string.
 */
package ru.drarilix.multiversion.dbobjects

import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class FilterGoodGroup(val goodGroup: GoodGroup?, val str: String?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The 0/1 marker tells a reader whether group data follows, since a null group writes
        // nothing of its own; str is written last in both cases.
        if (goodGroup == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            goodGroup.writeToParcel(out, flags)
        }
        out.writeString(str)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterGoodGroup) return false
        if (goodGroup != other.goodGroup) return false
        if (str != other.str) return false
        return true
    }

    override fun toString(): String {
        // The display text prefers the group's Descr, then str, and falls back to an empty string
        // when both are null.
        return goodGroup?.Descr ?: str ?: ""
    }

    override fun hashCode(): Int {
        var result = goodGroup?.Id?.hashCode() ?: 0
        result = 31 * result + (str?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterGoodGroup> = DatabaseParamsCreator(24)
    }
}
