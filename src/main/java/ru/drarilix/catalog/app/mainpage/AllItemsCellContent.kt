package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.Composer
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

/**
 * Draws one item as a grid cell (classId 0) or a list row (any other id). A null item draws an
 * empty placeholder instead. In the grid placeholder the callbacks only check types or return
 * nothing.
 */
class AllItemsCellContent(
    private val classId: Int,
    private val contextDrariLix: DrariLixContext,
    private val stateSizeImage: MutableState<Int>,
    private val shoppingCart: MutableState<ShoppingCart>,
    private val onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
    private val onItemClicked: (good: Good?) -> Unit
) : Function3<DbModel.ItemInfo?, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST", "OmitOverrideModifier")
    override fun invoke(p1: DbModel.ItemInfo?, p2: Composer, p3: Int) {
        var i: Int = p3
        // When the caller gave no change info for the item, the composer is asked and its answer
        // is recorded in i.
        if (p3 and 0x0000000E == 0x00000000) { i = i or if (p2.changed(p1)) 0x00000004 else 0x00000002 }
        if (i and 0x0000005B != 0x00000012 || !p2.skipping) {
            if (p1 != null) {
                // Grid and list use different group keys, so one layout's slots are never matched
                // to the other's.
                p2.startReplaceableGroup(when(classId) {
                    0    -> 435315148
                    else -> 428997358
                })
                // Cart line for this item, matched by equal good; the first match wins. Null when
                // the item is not in the cart.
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
                        onItemClicked = AllItemsItemClick(onItemClicked, p1),
                        composer = p2,
                        changed = 0x00000180 or ((i shl 3) and 0x00000070)
                    )

                    else -> ListGoodItem(
                        contextDrariLix = contextDrariLix,
                        itemInfo = p1,
                        stateSizeImage = stateSizeImage,
                        unitsOf = good,
                        onSetShoppingCart = AllItemsSetCart(onSetShoppingCart, p1),
                        onItemClicked = AllItemsItemClick(onItemClicked, p1),
                        composer = p2,
                        changed = 0x00000180 or ((i shl 3) and 0x00000070)
                    )
                }
                // Closes the group opened above; every start must be paired with this end.
                p2.end(false)
            }
            else {
                // Item not loaded yet: draw an empty placeholder cell
                when(classId) {
                    0    -> {
                        // Placeholder groups have their own keys, so a cell that turns from empty
                        // to loaded replaces its content rather than reusing it.
                        p2.startReplaceableGroup(435315700)
                        GridGoodItem(
                            contextDrariLix = contextDrariLix,
                            itemInfo = DbModel.ItemInfo(getEmpty(contextDrariLix), "", null, null),
                            stateSizeImage = stateSizeImage,
                            unitsOf = null,
                            onSetShoppingCart = AllItemsPlaceholder.UNIT_NOOP,
                            onItemClicked = AllItemsState.UNIT,
                            composer = p2,
                            changed = 0x00036D80
                        )
                    }

                    else -> {
                        p2.startReplaceableGroup(428997831)
                        ListGoodItem(
                            contextDrariLix = contextDrariLix,
                            itemInfo = DbModel.ItemInfo(getEmpty(contextDrariLix), "", null, null),
                            stateSizeImage = stateSizeImage,
                            unitsOf = null,
                            onSetShoppingCart = GoodsGridSlot4,
                            onItemClicked = GoodsGridSlot5,
                            composer = p2,
                            changed = 0x00036D80
                        )
                    }
                }
                // Closes whichever placeholder group was opened in the branch above.
                p2.end(false)
            }
        } else p2.skipToGroupEnd()
    }
}
