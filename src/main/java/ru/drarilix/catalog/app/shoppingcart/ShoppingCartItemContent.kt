/*
 * Describes one cart row's content and composes ItemDescr from the stored item when invoked like a
 * function.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Composable content of a cart row: shows the item description
class ShoppingCartItemContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val onSetCount: ((ShoppingCartItem, Int) -> Unit)?,
    val isShowRest: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The count is shown only when there is no setter: a null onSetCount gives isShowCount =
        // true, and any callback gives false.
        ItemDescr(
            contextDrariLix = contextDrariLix,
            item = item,
            isShowCount = onSetCount == null,
            isShowRest = isShowRest
        )
    }
}
