package ru.drarilix.catalog.app

import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.text.GoodImagesPreview

import kotlinx.parcelize.Parcelize

import ru.belrorex.database.DbModel
import ru.belrorex.documents.saleorder.OrderDocument
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

/**
 * Array fields make data-class equality compare array references, not item contents.
 */
@Parcelize
data class ShoppingCart(
    val items: Array<DbModel.ShoppingCartItem>
) : Parcelable

/**
 * Keeps the cart as the seller's unsent order (the order that loadShoppingCart reads back): its
 * lines are replaced by the cart's items and the order is saved; a new order when there is none.
 * An empty cart (cleared, or its order sent) deletes the unsent order: an order without lines can't be saved.
 */
fun saveShoppingCart(context: DrariLixContext, items: Array<DbModel.ShoppingCartItem>): Result<Unit> = runCatching {
    val cartOrder = (context.dbModel as DbModel).loadShoppingCartOrder()
    if (items.isEmpty()) return@runCatching cartOrder?.Delete(false) ?: Unit
    val order = cartOrder ?: OrderDocument.New(context)
    order.table.clear()
    items.forEachIndexed { index, item ->
        order.table[item.good.Id] = GoodRow(context.dbParams, context.db, index).apply {
            good = item.good
            unit = item.unit
            count = item.count
            price = item.basepriceWithDiscount
        }
    }
    order.Save(false)
}

fun saveShoppingCart(context: DrariLixContext, cart: Controller.ShoppingCart): Result<Unit> = saveShoppingCart(context, cart.items)

@JvmName("saveShoppingCartOf")
fun DrariLixContext.saveShoppingCart(items: Array<DbModel.ShoppingCartItem>): Result<Unit> = saveShoppingCart(this, items)

/** A cart line's photo in the given shape; a tap on it calls onClick with the photo's index. */
@Composable
fun ItemImage(contextDrariLix: DrariLixContext, item: DbModel.ShoppingCartItem, shape: Shape, onClick: (Any?) -> Unit) {
    val side = with(LocalDensity.current) { 96.dp.roundToPx() }
    Box(Modifier.size(96.dp).clickable { onClick(0) }) {
        GoodImagesPreview(contextDrariLix, IntSize(side, side), item.good, false, shape)
    }
}
