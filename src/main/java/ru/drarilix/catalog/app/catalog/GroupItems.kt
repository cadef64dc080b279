package ru.drarilix.catalog.app.catalog

import android.content.Context
import android.os.Parcelable
import android.util.LruCache
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.ItemImage
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getClientPriceType
import ru.drarilix.catalog.app.loadGoodsPage
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

/** The goods of a catalog group (route "GroupItems/{id}"): a grid or a list, the filter dialog, add to cart. */
object GroupItems {
    @Parcelize
    data class State(val filter: FilterGoods, val isFilterDialogVisible: Boolean, val searchString: String = "") : Parcelable
}

/** How the goods of a group are shown: grid or list, and only the goods ordered before ("history"). */
@Parcelize
data class FilterGoods(val listMode: ListModeEnum, val isFilterHistory: Boolean) : Parcelable {
    enum class ListModeEnum { LIST, GRID }
}

/** A "put to cart" of the goods grid: the good (with manufacturer and prices) and the unit, null for the good's sale unit. */
class ShoppingCartActionSpecs(val item: DbModel.ItemInfo, val unit: GoodUnit?)

/** Why the cart was left as it was. */
class ShoppingCartErrorData(val message: String)

/** The gaps between the goods' cells. */
object Dimensions {
    val heightGapGoodsGridItems = 8.dp
    val widthGapGoodsGridItems = 8.dp
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupItems(contextDrariLix: DrariLixContext, stateMain: MutableState<Any?>, groupId: String, router: Router) {
    val context = LocalContext.current
    val prefs = context.getSharedPreferences(GroupItems::class.java.name, Context.MODE_PRIVATE)
    val state = rememberSaveable {
        mutableStateOf(GroupItems.State(FilterGoods(
            runCatching { FilterGoods.ListModeEnum.valueOf(prefs.getString("listViewMode", null) ?: "") }.getOrDefault(FilterGoods.ListModeEnum.GRID),
            prefs.getBoolean("isFilterHistory", false)), false))
    }
    val cart = Controller.LocalShoppingCart.current
    val group = remember(groupId) { GoodGroup.load(groupId, contextDrariLix) }
    val filter = state.value.filter
    val search = state.value.searchString
    val adapter = remember(groupId, filter.isFilterHistory, search) {
        val client = getClient(contextDrariLix)
        val priceType = getClientPriceType(contextDrariLix, client)
        val discount = client.discount?.discount ?: 0.0
        mutableStateOf(LazyAdapter(20) { key, size ->
            loadGoodsPage(contextDrariLix, groupId, search, filter.isFilterHistory, DbModel.SortType.Standard, priceType, discount, key as DbModel.GoodsKey?, size)
        })
    }
    val gridState = rememberLazyGridState()
    val listState = rememberLazyListState()
    val scrollState = { (if (state.value.filter.listMode == FilterGoods.ListModeEnum.GRID) gridState else listState) as ScrollableState }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    @Suppress("UNCHECKED_CAST")
    val main = stateMain as MutableState<Controller.MainState>
    Scaffold(
        topBar = {
            TopAppBar(
                title = { CatalogTopBarTitle(group) },
                navigationIcon = { IconButton(onClick = { router.navigateBack() }) { GoodsGridLabels.BackIcon() } },
                actions = {
                    IconButton(onClick = { state.value = state.value.copy(isFilterDialogVisible = true) }) { GoodsGridLabels.FilterLabel() }
                }
            )
        },
        floatingActionButton = {
            SmallFloatingActionButton(onClick = { scope.launch { groupItemsScrollToTop(state, scrollState()) } }) { GoodsGridLabels.ScrollIcon() }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        // the scroll state is picked where the mode is read: Scaffold's content may rerun before GroupItems does
        content = { padding ->
            GroupItemsContent(state, contextDrariLix, cart, main, scrollState(),
                { specs, count, _ ->
                    setCartCount(contextDrariLix, cart, specs, count)?.also { scope.launch { snackbar.showSnackbar(it.message) } }
                },
                { router.navigate(it) }, adapter)(padding)
        }
    )
}

/** Puts the good in the cart with [count] (0 takes it out) and keeps the cart; the error, if the cart could not be kept. */
internal fun setCartCount(context: DrariLixContext, cart: MutableState<ShoppingCart>, specs: ShoppingCartActionSpecs, count: Double): ShoppingCartErrorData? {
    val good = specs.item.good
    val items = cart.value.items
    val old = items.firstOrNull { it.good.Id == good.Id }
    val newItems = when {
        count <= 0 -> items.filter { it !== old }
        old != null -> items.map { if (it === old) it.copy(count = count) else it }
        else -> {
            val unit = specs.unit ?: saleUnit(context, good) ?: return ShoppingCartErrorData(context.context.getString(R.string.nothing_found))
            items.toList() + DbModel.ShoppingCartItem(good, specs.item.manufacturer, unit, count, specs.item.priceDefault ?: 0.0, specs.item.priceClient ?: 0.0)
        }
    }.toTypedArray()
    return saveShoppingCart(context, newItems).fold({ cart.value = ShoppingCart(newItems); null }, { ShoppingCartErrorData(it.message ?: it.toString()) })
}

/** The unit goods are sold in (the unit whose Type has bit 2, as the goods' pages price them). */
private fun saleUnit(context: DrariLixContext, good: Good): GoodUnit? =
    context.db.rawQuery("SELECT ID FROM Units WHERE Good=? AND (Type & 2)==2 LIMIT 1", arrayOf(good.Id)).use {
        if (it.moveToNext()) GoodUnit.load(context, good.Id, it.getString(0)) else null
    }

/** The filter: grid or list, only the goods ordered before. */
@Composable
internal fun FiltersDialog(filter: FilterGoods, onDismiss: () -> Unit, onChange: (FilterGoods) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { GoodsGridLabels.FilterLabel() },
        text = {
            Column {
                for (mode in FilterGoods.ListModeEnum.entries) {
                    Row(Modifier.fillMaxWidth().selectable(filter.listMode == mode) { onChange(filter.copy(listMode = mode)) },
                        verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(filter.listMode == mode, null)
                        Text(stringResource(if (mode == FilterGoods.ListModeEnum.GRID) R.string.grid else R.string.list))
                    }
                }
                Row(Modifier.fillMaxWidth().clickable { onChange(filter.copy(isFilterHistory = !filter.isFilterHistory)) },
                    verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(filter.isFilterHistory, null)
                    Text(stringResource(R.string.orders))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } }
    )
}

/** Above the goods: tells when only the goods ordered before are shown. */
@Composable
internal fun GroupItemsHeader(state: MutableState<GroupItems.State>, contextDrariLix: DrariLixContext) {
    if (state.value.filter.isFilterHistory)
        Text(stringResource(R.string.orders), Modifier.padding(8.dp), color = MaterialTheme.colorScheme.primary)
}

/** The goods of the adapter's pages as grid cells; pages load as the grid reaches them. */
internal fun LazyGridScope.renderItems(
    adapter: LazyAdapter, stateAdapter: MutableState<LazyAdapter.State>, scope: CoroutineScope,
    itemContent: (DbModel.ItemInfo) -> @Composable LazyGridItemScope.() -> Unit,
) {
    items(count(stateAdapter.value)) { index ->
        (adapter.getItem(index, stateAdapter, scope) as DbModel.ItemInfo?)?.let { itemContent(it)(this) }
    }
}

/** The goods of the adapter's pages as list rows. */
internal fun LazyListScope.renderItems(
    adapter: LazyAdapter, stateAdapter: MutableState<LazyAdapter.State>, scope: CoroutineScope,
    itemContent: (DbModel.ItemInfo) -> @Composable LazyItemScope.() -> Unit,
) {
    items(count(stateAdapter.value)) { index ->
        (adapter.getItem(index, stateAdapter, scope) as DbModel.ItemInfo?)?.let { itemContent(it)(this) }
    }
}

/** The items known so far, and one more while the end is not found (asking for it loads the next page). */
private fun count(state: LazyAdapter.State) = if (state.isEndFound) state.idxLastDiscovered + 1 else state.idxLastDiscovered + 2

/** A new paging state: nothing loaded yet. */
internal fun newAdapterState() = LazyAdapter.State(mutableMapOf(), -1, LruCache<Int, LazyAdapter.Chunk>(10), false, false)

internal fun GoodsGridItemBuilder(
    item: DbModel.ItemInfo,
    contextDrariLix: DrariLixContext,
    stateSizeImage: MutableState<Int>,
    shoppingCart: Array<DbModel.ShoppingCartItem>,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit,
): @Composable LazyGridItemScope.() -> Unit = {
    GoodCell(item, contextDrariLix, shoppingCart.firstOrNull { it.good.Id == item.good.Id }?.count ?: 0.0, onSetShoppingCart, onItemClicked, withImage = true)
}

internal fun GoodsListItemBuilder(
    item: DbModel.ItemInfo,
    contextDrariLix: DrariLixContext,
    stateSizeImage: MutableState<Int>,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val cart = Controller.LocalShoppingCart.current
    GoodCell(item, contextDrariLix, cart.value.items.firstOrNull { it.good.Id == item.good.Id }?.count ?: 0.0, onSetShoppingCart, onItemClicked)
}

/** A good: its photo (in the grid, withImage: its width measured by the cell), name, manufacturer, price; the button puts one more in the cart. */
@Composable
private fun GoodCell(
    item: DbModel.ItemInfo,
    contextDrariLix: DrariLixContext,
    inCart: Double,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onItemClicked: (Good) -> Unit,
    withImage: Boolean = false,
) {
    ElevatedCard(Modifier.fillMaxWidth().clickable { onItemClicked(item.good) }) {
        if (withImage) ItemImage(contextDrariLix, item.good, CardDefaults.outlinedShape, remember { mutableStateOf(0) })
        Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.good.Descr, style = MaterialTheme.typography.titleSmall, maxLines = 3)
            if (item.manufacturer.isNotEmpty()) Text(item.manufacturer, style = MaterialTheme.typography.bodySmall)
            Text(Formatter.formatSumWithoutCents(contextDrariLix, item.priceClient ?: 0.0, true))
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { onSetShoppingCart(ShoppingCartActionSpecs(item, null), inCart + 1, null) }) { GoodsGridLabels.CartIcon() }
                if (inCart > 0) Text(Formatter.formatDoubleTrimZeros(inCart))
            }
        }
    }
}
