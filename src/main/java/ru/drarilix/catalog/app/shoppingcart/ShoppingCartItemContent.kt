package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.ComposerImpl
import kotlin.jvm.internal.Lambda
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Composable content of a cart row: shows the item description
class ShoppingCartItemContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val onSetCount: ((ShoppingCartItem, Int) -> Unit)?,
    val isShowRest: Boolean,
) : Lambda<Unit>(2), (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, flags: Int) {
        // Skips only when the masked flags equal 2 and the composer allows it. For example, flags
        // 2 skips, while flags 3 (force bit set) runs.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The count is shown as plain text only when no setter callback exists.
            _accessItemDescr(
                contextDrariLix = contextDrariLix,
                item = item,
                isShowCount = onSetCount == null,
                isShowRest = isShowRest,
                composer = composer,
                changed = 0
            )
        }
    }
}
