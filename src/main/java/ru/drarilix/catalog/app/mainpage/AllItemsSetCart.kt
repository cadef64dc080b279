/*
 * Binds one item to the page's cart callback, so a cell reports only the chosen unit and count,
 * and the item is added as the first argument.
 */
package ru.drarilix.catalog.app.mainpage

import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.belrorex.database.DbModel

internal class AllItemsSetCart(
    private val onSetShoppingCart: (
        itemInfo: DbModel.ItemInfo,
        unit: GoodUnit,
        count: Double
    ) -> Unit,
    private val itemInfo: DbModel.ItemInfo
) : (GoodUnit, Double) -> Unit {
    override fun invoke(p1: GoodUnit, p2: Double) {
        onSetShoppingCart(itemInfo, p1, p2)
    }
}
