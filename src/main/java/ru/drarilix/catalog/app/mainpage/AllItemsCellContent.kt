/*
 * Draws one goods cell of the main page, picked by classId: 0 gives a grid tile and any other
 * value gives a list row. One instance is built with the shared cart state and callbacks, then
 * called once per item. A non-null item is matched against the cart by its good, and its cell gets
 * callbacks bound to that item. A null item draws an empty good with no cart entry.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.drarilix.catalog.app.GridGoodItem
import ru.drarilix.catalog.app.ListGoodItem
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.catalog.GoodsGridSlot4
import ru.drarilix.catalog.app.catalog.GoodsGridSlot5
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

class AllItemsCellContent(
    private val classId: Int,
    private val contextDrariLix: DrariLixContext,
    private val stateSizeImage: MutableState<Int>,
    private val shoppingCart: MutableState<ShoppingCart>,
    private val onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
    private val onItemClicked: (good: Good?) -> Unit
) {

    @Composable
    operator fun invoke(p1: DbModel.ItemInfo?) {
        if (p1 != null) {
            // find returns the first cart line whose good equals this item's good, or null when
            // the good is not in the cart. That result reaches the cell as unitsOf. Because
            // shoppingCart.value is read here, a change to the cart recomposes the cell.
            val good: DbModel.ShoppingCartItem? = shoppingCart.value.items.find { itemShopCart ->
                itemShopCart.good == p1.good
            }
            when(classId) {
                0    -> GridGoodItem(
                    contextDrariLix = contextDrariLix,
                    itemInfo = p1,
                    stateSizeImage = stateSizeImage,
                    unitsOf = good,
                    onSetShoppingCart = AllItemsSetCart(onSetShoppingCart, p1),
                    onItemClicked = AllItemsItemClick(onItemClicked, p1)
                )

                else -> ListGoodItem(
                    contextDrariLix = contextDrariLix,
                    itemInfo = p1,
                    stateSizeImage = stateSizeImage,
                    unitsOf = good,
                    onSetShoppingCart = AllItemsSetCart(onSetShoppingCart, p1),
                    onItemClicked = AllItemsItemClick(onItemClicked, p1)
                )
            }
        }
        else {
            // Item not loaded yet: draw an empty placeholder cell
            when(classId) {
                0    -> GridGoodItem(
                    contextDrariLix = contextDrariLix,
                    itemInfo = DbModel.ItemInfo(Good.getEmpty(contextDrariLix), "", null, null),
                    stateSizeImage = stateSizeImage,
                    unitsOf = null,
                    onSetShoppingCart = AllItemsPlaceholder.UNIT_NOOP,
                    onItemClicked = AllItemsState.UNIT
                )

                else -> ListGoodItem(
                    contextDrariLix = contextDrariLix,
                    itemInfo = DbModel.ItemInfo(Good.getEmpty(contextDrariLix), "", null, null),
                    stateSizeImage = stateSizeImage,
                    unitsOf = null,
                    onSetShoppingCart = GoodsGridSlot4,
                    onItemClicked = GoodsGridSlot5
                )
            }
        }
    }
}
