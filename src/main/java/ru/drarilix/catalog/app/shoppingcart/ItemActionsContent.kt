package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Recompose-scope callback: re-runs ItemActions with the captured arguments
class ItemActionsContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val isInCart: Boolean,
    val onAddToShoppingCart: () -> Unit,
    val onSetCount: (ShoppingCartItem, Int) -> Unit,
    val changed: Int,
    val defaultFlags: Int,
) : Lambda<Unit>(2), (ComposerImpl, Int) -> Unit {
    /**
     * The incoming flags are ignored and the captured changed value is reused, so a re-run sees
     * the same arguments as the call that created this callback.
     */
    override fun invoke(composer: ComposerImpl, flags: Int) {
        // Setting bit 0 of changed forces ItemActions to run its body again instead of skipping on
        // this restart.
        _accessItemActions(
            contextDrariLix = contextDrariLix,
            item = item,
            isInCart = isInCart,
            onAddToShoppingCart = onAddToShoppingCart,
            onSetCount = onSetCount,
            composer = composer,
            changed = Updater.updateChangedFlags(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
