package ru.drarilix.catalog.app

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import ru.belrorex.database.DbModel

/**
 * Array fields make data-class equality compare array references, not item contents.
 */
@Parcelize
data class ShoppingCart(
    val items: Array<DbModel.ShoppingCartItem>
) : Parcelable
