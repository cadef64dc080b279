/*
 * Holds the parcelable UI state for a sellers screen: two nullable seller arrays, a search string,
 * an error, a loading flag and a dialog flag. Data classes compare array properties by reference.
 * So equals, hashCode and toString are overridden to compare, hash and print the array contents
 * instead.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.drarilix.catalog.app.ShortSellerInfoNoImage

class Sellers
{
    // Parcelize generates the code that writes and reads the six constructor properties.
    @Parcelize
    @Suppress("ArrayInDataClass")
    data class State(
        val sellersAll: Array<ShortSellerInfoNoImage>?,
        val sellers: Array<ShortSellerInfoNoImage>?,
        val search: String?,
        val error: Throwable?,
        val isLoading: Boolean,
        val isShowAddSellerDialog: Boolean,
    ) : Parcelable
    {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as State

            // Two null arrays match, and a null never matches a non-null array. Two non-null
            // arrays match only when contentEquals finds the same elements in the same order.
            if (sellersAll != null) {
                if (other.sellersAll == null) return false
                if (!sellersAll.contentEquals(other.sellersAll)) return false
            } else if (other.sellersAll != null) return false
            if (sellers != null) {
                if (other.sellers == null) return false
                if (!sellers.contentEquals(other.sellers)) return false
            } else if (other.sellers != null) return false
            if (search != other.search) return false
            // Throwable does not override equals, so unless a subclass does, two states holding
            // distinct error objects with the same message are unequal.
            if (error != other.error) return false
            if (isLoading != other.isLoading) return false
            if (isShowAddSellerDialog != other.isShowAddSellerDialog) return false

            return true
        }

        // Mirrors equals so equal states hash alike: content hashes for the arrays, 0 for each
        // null, and a multiplier of 31 at each step. For example, all-null fields with both flags
        // false give 31*1237+1237 = 39584.
        override fun hashCode(): Int {
            var result = sellersAll?.contentHashCode() ?: 0
            result = 31 * result + (sellers?.contentHashCode() ?: 0)
            result = 31 * result + (search?.hashCode() ?: 0)
            result = 31 * result + (error?.hashCode() ?: 0)
            result = 31 * result + isLoading.hashCode()
            result = 31 * result + isShowAddSellerDialog.hashCode()
            return result
        }

        // Arrays are printed by content, not by identity
        override fun toString(): String =
            "State(sellersAll=" + sellersAll.contentToString() +
                ", sellers=" + sellers.contentToString() +
                ", search=" + search +
                ", error=" + error +
                ", isLoading=" + isLoading +
                ", isShowAddSellerDialog=" + isShowAddSellerDialog + ")"

    }
}
