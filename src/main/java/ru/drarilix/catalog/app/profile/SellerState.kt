/*
 * Parcelable state of the seller screen: optional seller info, an availability flag, an optional
 * error and a loading flag.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import ru.drarilix.catalog.app.ShortSellerInfo

object Seller {

    @Parcelize
    data class State( // SellerState
        val sellerInfo: ShortSellerInfo?,
        val isUsed: Boolean, // признак доступности в базе распространения
        val error: Throwable?,
        // Visibility
        val isLoading: Boolean,
    ) : Parcelable
}
