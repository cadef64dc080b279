/*
 * Parcelable search result holding either typed text or a picked item, with equality and hashing
 * over both fields so equal results match in sets and maps.
 */
package ru.drarilix.catalog.ui.controls

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class SearchResult(val searchString: String?, val searchItem: Parcelable? = null) : Parcelable {
    override fun toString(): String {
        // Text wins over the item, and with both null the result reads as an empty string.
        return searchString ?: (searchItem?.toString() ?: "")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResult) return false

        if (searchString != other.searchString) return false
        if (searchItem != other.searchItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = searchString?.hashCode() ?: 0
        result = 31 * result + (searchItem?.hashCode() ?: 0)
        return result
    }
}
