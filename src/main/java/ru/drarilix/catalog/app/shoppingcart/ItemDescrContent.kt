/*
 * Holds the arguments for ItemDescr so that an item description can be composed later by invoking
 * the object like a function.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Re-runs ItemDescr with the captured arguments
class ItemDescrContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val isShowCount: Boolean,
    val isShowRest: Boolean,
    val changed: Int,
) {
    @Composable
    operator fun invoke() {
        // Passes both display flags through as stored, so the creator of this object decides
        // whether the count and the rest appear.
        ItemDescr(
            contextDrariLix = contextDrariLix,
            item = item,
            isShowCount = isShowCount,
            isShowRest = isShowRest
        )
    }
}
