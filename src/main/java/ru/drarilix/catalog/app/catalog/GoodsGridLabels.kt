/*
 * Hosts the two composables that show the loaded goods, a fixed-column grid and a single-column
 * list, plus a holder of reusable labels and icons for the catalog screen. Both composables keep
 * an image-size state and remember a fresh adapter state keyed on the adapter, the screen state
 * and the update counter. They pass everything to the content builders. In the grid the image size
 * is also the column count.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter

// Занимается отображением реальных данных в виде таблицы
@Composable internal fun GoodsGrid(
    contextDrariLix: DrariLixContext,
    adapter: LazyAdapter,
    state: GroupItems.State,
    shoppingCart: Array<DbModel.ShoppingCartItem>,
    counterUpdate: Int,
    stateLazyList: LazyGridState,
    header: (@Composable () -> Unit)? = null,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit
)
{
    // Starts at 2 columns. The same MutableState is handed to each item as stateSizeImage, so if
    // an item writes 3 the grid re-lays out with three columns.
    val stateSizeImage = remember { mutableStateOf(2) }
    // Keyed on adapter, state and counterUpdate. A new filter, a new adapter or a bumped counter
    // discards the old adapter state and starts again from newAdapterState.
    val stateAdapter = remember(adapter, state, counterUpdate) { mutableStateOf(newAdapterState()) }
    LazyVerticalGrid(
        columns = GridCells.Fixed(stateSizeImage.value),
        state = stateLazyList,
        verticalArrangement = Arrangement.spacedBy(Dimensions.heightGapGoodsGridItems),
        horizontalArrangement = Arrangement.spacedBy(Dimensions.widthGapGoodsGridItems),
        content = GoodsGridContentBuilder(
            header = header,
            adapter = adapter,
            stateAdapter = stateAdapter,
            scope = rememberCoroutineScope(),
            contextDrariLix = contextDrariLix,
            stateSizeImage = stateSizeImage,
            shoppingCart = shoppingCart,
            onSetShoppingCart = onSetShoppingCart,
            onItemClicked = rememberUpdatedState(onItemClicked).value
        )
    )
}

@Composable internal fun GoodsList(
    contextDrariLix: DrariLixContext,
    modifier: Modifier = Modifier,
    adapter: LazyAdapter,
    state: GroupItems.State,
    counterUpdate: Int,
    stateLazyList: LazyListState,
    header: (@Composable () -> Unit)?,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit
)
{
    // In the list the size starts at 1 and sets no column count; it only reaches the item
    // builders.
    val stateSizeImage = remember { mutableStateOf(1) }
    val stateAdapter = remember(adapter, state, counterUpdate) { mutableStateOf(newAdapterState()) }
    LazyColumn(
        modifier,
        stateLazyList,
        verticalArrangement = Arrangement.spacedBy(Dimensions.heightGapGoodsGridItems),
        content = GoodsListContentBuilder(
            header = header,
            adapter = adapter,
            stateAdapter = stateAdapter,
            scope = rememberCoroutineScope(),
            contextDrariLix = contextDrariLix,
            stateSizeImage = stateSizeImage,
            onSetShoppingCart = onSetShoppingCart,
            onItemClicked = rememberUpdatedState(onItemClicked).value
        )
    )
}

/**
 * Shared composable lambdas for labels and icons, held as companion values so every caller reuses
 * the same instances.
 */
internal class GoodsGridLabels
{
    companion object
    {
        // A no-op handler for unit and quantity changes, for places that must supply such a
        // callback but ignore it.
        val UnitDefault: (GoodUnit, Double) -> Unit = { _, _ ->

        }
        val FilterLabel = @Composable
        {
            Text(stringResource(R.string.filter),)
        }
        val GridIcon = @Composable
        {
            Icon(Icons.Outlined.GridView, stringResource(R.string.grid))
        }
        val ListIcon = @Composable
        {
            Icon(Icons.AutoMirrored.Outlined.List, stringResource(R.string.list))
        }
        // Uses the auto-mirrored arrow, which flips in right-to-left layouts.
        val BackIcon = @Composable
        {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
        }
        // The non-mirrored filled arrow with the same description, which keeps pointing left in
        // right-to-left layouts.
        val BackIconAlt: @Composable () -> Unit = {
            Icon(Icons.Filled.ArrowBack, stringResource(R.string.back))
        }
        val CartIcon = @Composable
        {
            Icon(Icons.Filled.AddShoppingCart, stringResource(R.string.put_to_cart))
        }
        val ScrollIcon = @Composable
        {
            Icon(Icons.Filled.ArrowUpward, stringResource(R.string.scroll_to_start))
        }
        // The message for an empty result. Its color comes from the current Material color scheme.
        val EmptyLabel = @Composable
        {
            Text(text = stringResource(R.string.nothing_found), color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}
