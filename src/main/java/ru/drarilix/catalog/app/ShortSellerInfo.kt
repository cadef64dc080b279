package ru.drarilix.catalog.app

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

// A seller as the catalog server lists it (moved out of Controller so the parcel creators of the
// seller screens' states need not compile Controller with them).
@Parcelize
@Serializable
data class ShortSellerInfo(
    val id: String,
    val name: String,
    val descr: String,
    val address: String = "",
    val phones: String = "",
    val site: String = "",
    val image: String,
    val isPublished: Boolean
) : Parcelable {
    /**
     * Splits on commas, trims and drops blank entries, so " 1, ,2" gives ["1","2"] and the
     * default empty phones gives an empty array.
     */
    fun getArrayPhones() = phones.split(",").map { it.trim() }.filter { it.isNotBlank() }.toTypedArray()
}

@Parcelize
@Serializable
data class ShortSellerInfoNoImage(
    val id: String,
    val name: String,
    val descr: String,
    val address: String = "",
    val phones: String = "",
    val site: String = "",
    val isPublished: Boolean
) : Parcelable
