/*
 * Produces the content lambdas that the goods grid and goods list run to lay out their items. Each
 * puts an optional header item first, then every good the LazyAdapter yields through renderItems,
 * drawing each good with the grid or list item builder. The adapter, its state and the coroutine
 * scope all go to renderItems. Cart data and callbacks pass unchanged to each item, and only the
 * grid variant receives the cart contents.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter

// Содержимое таблицы товаров
internal fun GoodsGridContentBuilder(
    header: (@Composable () -> Unit)?,
    adapter: LazyAdapter,
    stateAdapter: MutableState<LazyAdapter.State>,
    scope: CoroutineScope,
    contextDrariLix: DrariLixContext,
    stateSizeImage: MutableState<Int>,
    shoppingCart: Array<DbModel.ShoppingCartItem>,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit
): LazyGridScope.() -> Unit = {
    if (header != null)
        item(
            span = GoodsGridItemConfig.ItemSpan,
            content = GoodsGridHeaderItem(header)
        )
    renderItems(adapter, stateAdapter, scope) { good ->
        GoodsGridItemBuilder(
            item = good,
            contextDrariLix = contextDrariLix,
            stateSizeImage = stateSizeImage,
            shoppingCart = shoppingCart,
            onSetShoppingCart = onSetShoppingCart,
            onItemClicked = onItemClicked
        )
    }
}

// Содержимое списка товаров
internal fun GoodsListContentBuilder(
    header: (@Composable () -> Unit)?,
    adapter: LazyAdapter,
    stateAdapter: MutableState<LazyAdapter.State>,
    scope: CoroutineScope,
    contextDrariLix: DrariLixContext,
    stateSizeImage: MutableState<Int>,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit
): LazyListScope.() -> Unit = {
    if (header != null)
        item {
            // A list has no columns, so the header needs no span here. In the grid it uses
            // GoodsGridItemConfig.ItemSpan to fill a whole row.
            header()
        }
    renderItems(adapter, stateAdapter, scope) { good ->
        GoodsListItemBuilder(
            item = good,
            contextDrariLix = contextDrariLix,
            stateSizeImage = stateSizeImage,
            onSetShoppingCart = onSetShoppingCart,
            onItemClicked = onItemClicked
        )
    }
}
