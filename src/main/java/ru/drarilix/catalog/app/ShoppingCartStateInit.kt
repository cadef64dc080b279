/*
 * Supplies the starting shopping cart state: a cart over an empty item array, held with
 * neverEqualPolicy so every write, even of an equal cart, recomposes its readers.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import kotlin.jvm.functions.Function0
import ru.belrorex.database.DbModel

object ShoppingCartStateInit: Function0<MutableState<ShoppingCart>> {
    
      override fun invoke(): MutableState<ShoppingCart> {
        return mutableStateOf(
            value = ShoppingCart(arrayOf<DbModel.ShoppingCartItem>()), policy = neverEqualPolicy()
        )
    }
}
