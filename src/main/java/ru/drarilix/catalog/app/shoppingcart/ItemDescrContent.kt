package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

// Recompose-scope callback: re-runs ItemDescr with the captured arguments
class ItemDescrContent(
    val contextDrariLix: DrariLixContext,
    val item: ShoppingCartItem,
    val isShowCount: Boolean,
    val isShowRest: Boolean,
    val changed: Int,
) : Lambda<Unit>(2), (ComposerImpl, Int) -> Unit {
    /**
     * The flags argument is unused; only the captured changed value reaches ItemDescr.
     */
    override fun invoke(composer: ComposerImpl, flags: Int) {
        // Setting bit 0 of changed forces ItemDescr to re-execute rather than skip.
        _accessItemDescr(
            contextDrariLix = contextDrariLix,
            item = item,
            isShowCount = isShowCount,
            isShowRest = isShowRest,
            composer = composer,
            changed = Updater.updateChangedFlags(changed or 1)
        )
    }
}
