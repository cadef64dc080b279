/*
 * Binds one item to the page's click callback, so a cell's no-argument click reports that item's
 * good.
 */
package ru.drarilix.catalog.app.mainpage

import ru.drarilix.multiversion.dbobjects.Good
import ru.belrorex.database.DbModel

class AllItemsItemClick(
    private val onItemClicked: (good: Good?) -> Unit,
    private val itemInfo: DbModel.ItemInfo
) : () -> Unit {
    override fun invoke() {
        onItemClicked(itemInfo.good)
    }
}
