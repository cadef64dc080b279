/*
 * Holds the arguments for ItemActions so that a cart row's action controls can be composed later
 * by invoking the object like a function.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Re-runs ItemActions with the captured arguments
class ItemActionsContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val isInCart: Boolean,
    val onAddToShoppingCart: () -> Unit,
    val onSetCount: (ShoppingCartItem, Int) -> Unit,
    val changed: Int,
    val defaultFlags: Int,
) {
    @Composable
    operator fun invoke() {
        // Forwards the stored context, item, in-cart flag and both callbacks as named arguments.
        ItemActions(
            contextDrariLix = contextDrariLix,
            item = item,
            isInCart = isInCart,
            onAddToShoppingCart = onAddToShoppingCart,
            onSetCount = onSetCount
        )
    }
}
