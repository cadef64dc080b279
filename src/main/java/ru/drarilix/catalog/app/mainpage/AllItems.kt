package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.catalog.newAdapterState
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getClientPriceType
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter

/**
 * All goods of the seller that match the search, as a two-column grid read page by page
 * (AllItemsGridContent); the cells share one measured photo width.
 */
@Composable
fun AllItems(
    contextDrariLix: DrariLixContext,
    searchString: String,
    counterUpdate: Int,
    gridState: LazyGridState,
    onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
    onItemClicked: (good: Good?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    @Suppress("UNCHECKED_CAST")
    val shoppingCart = Controller.LocalShoppingCart.current as MutableState<ShoppingCart>
    val stateSizeImage = remember { mutableStateOf(0) }
    // a new search or a finished load reads the goods again
    val adapterDelegate = remember(searchString, counterUpdate) {
        val client = getClient(contextDrariLix)
        val priceType = getClientPriceType(contextDrariLix, client)
        val discount = client.discount?.discount ?: 0.0
        val search = searchString.takeIf { it.isNotBlank() }
        mutableStateOf<LazyAdapter?>(LazyAdapter(100) { key, size ->
            (contextDrariLix.dbModel as DbModel).loadGoodsPage(null, search, false, DbModel.SortType.Standard, priceType, discount, key as DbModel.GoodsKey?, size)
        })
    }
    val stateAdapter = remember(adapterDelegate) { mutableStateOf(newAdapterState()) }
    val content = AllItemsGridContent(stateAdapter, scope, adapterDelegate, contextDrariLix, stateSizeImage, shoppingCart,
        onSetShoppingCart, onItemClicked)
    LazyVerticalGrid(
        GridCells.Fixed(2), state = gridState, contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content(this) }
}
