@file:JvmName("MainPagePartsKt")

package kotlin

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.catalog.CatalogSearchResultAction
import ru.drarilix.catalog.app.catalog.Dimensions
import ru.drarilix.catalog.app.catalog.FilterGoods
import ru.drarilix.catalog.app.catalog.GroupItems
import ru.drarilix.catalog.app.catalog.GoodsGridItemBuilder
import ru.drarilix.catalog.app.catalog.NavigationCallbacks
import ru.drarilix.catalog.app.catalog.goodsSuggestionsProvider
import ru.drarilix.catalog.app.catalog.ShoppingCartActionSpecs
import ru.drarilix.catalog.app.catalog.ShoppingCartErrorData
import ru.drarilix.catalog.app.catalog.newAdapterState
import ru.drarilix.catalog.app.catalog.renderItems
import ru.drarilix.catalog.app.catalog.setCartCount
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getClientPriceType
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.catalog.ui.controls.search
import ru.drarilix.multiversion.documents.DrariLixContext

/** How the main page loads its goods, by the seller's loadDataAnalyze setting. */
object Constants {
    enum class DefaultDynamicLoadItemTypes(val value: String) {
        DYNAMIC_LOAD_NEW("new"), DYNAMIC_LOAD_NEW_PAGE("page"), NEVER_USE_DYNAMIC("never")
    }
    val valueToTypeMap = DefaultDynamicLoadItemTypes.entries.associateBy { it.value }
}

/** The main page's search, a state that a Bundle keeps (the chosen search, or null). */
object Authorisation {
    @Parcelize
    class SimpleAuth(private var stored: SearchResult? = null) : MutableState<Any?>, Parcelable {
        @IgnoredOnParcel
        private val state = mutableStateOf<Any?>(stored)
        override var value: Any?
            get() = state.value
            set(v) { stored = v as SearchResult?; state.value = v }
        override fun component1(): Any? = value
        override fun component2(): (Any?) -> Unit = { value = it }
    }
}

/** The suggestions for the typed text: the goods and groups the search index finds, the last ones kept in [found]. */
class ItemsProvider(private val context: DrariLixContext, private val groupId: String?) : suspend (String) -> List<SearchResult> {
    var found: List<SearchResult> = emptyList()
    override suspend fun invoke(query: String): List<SearchResult> = goodsSuggestionsProvider(context, SearchController(context.context), query).also { found = it }
}

/**
 * A chosen suggestion opens its good's card or its group (CatalogSearchResultAction); a text not found becomes the main page's search.
 * The hits are kept by the provider, which a turned screen builds anew while its list comes back: then the text is looked up again.
 */
fun renderRouter(context: DrariLixContext, mainState: MutableState<Any?>, router: Router, provider: ItemsProvider): (String) -> SearchResult = { text ->
    val open = CatalogSearchResultAction(context, mutableStateOf(GroupItems.State(FilterGoods(FilterGoods.ListModeEnum.GRID, false), false)), router::navigate)
    provider.found.firstOrNull { it.toString() == text }?.also(open) ?: SearchResult(text, null).also { result ->
        context.coroutineScope.launch { provider(text).firstOrNull { it.toString() == text }?.also(open) ?: run { mainState.value = result } }
    }
}

/** Puts a good in the cart from the main page; an error shows in the snackbar. */
fun onSetShoppingCart(
    context: DrariLixContext,
    cart: MutableState<Controller.ShoppingCart>,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
): (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData? = { specs, count, _ ->
    setCartCount(context, cart, specs, count)?.also { coroutineScope.launch { snackbarHostState.showSnackbar(it.message) } }
}

/** Back to the top of the goods. */
@Composable
fun ScrollFABUp(coroutineScope: CoroutineScope, showButton: Boolean, listState: LazyGridState) {
    if (showButton) SmallFloatingActionButton(onClick = { coroutineScope.launch { listState.animateScrollToItem(0) } }) {
        Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
    }
}

/** The search field of the top bar: typing asks for suggestions, the keyboard's search takes the text; an emptied text shows all goods, as the clear icon does. */
@Composable
fun SearchTitle(mainState: MutableState<Any?>, searchState: SearchSuggestionsState) {
    val text = rememberSaveable { mutableStateOf(mainState.value?.toString() ?: "") }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    TextField(text.value, { text.value = it; if (it.isEmpty()) mainState.value = null; scope.launch { search(it, searchState) } },
        // where the field ends (dp in the root), so the suggestions list is drawn right under it
        Modifier.onGloballyPositioned { searchState.saveable.value = searchState.saveable.value.copy(positionY = density.run { (it.positionInRoot().y + it.size.height).toDp().value }) },
        placeholder = { Text(stringResource(R.string.search)) }, singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            mainState.value = SearchResult(text.value, null)
            searchState.saveable.value = searchState.saveable.value.copy(isShown = false)
        }),
        trailingIcon = if (text.value.isEmpty()) null else ({
            androidx.compose.material3.IconButton(onClick = { text.value = ""; mainState.value = null; scope.launch { search("", searchState) } }) {
                Icon(Icons.Filled.Clear, contentDescription = null)
            }
        }))
}

@Composable
fun SuggestionItem(suggestion: String) {
    Text(suggestion, Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
}

/** The goods of the seller for the main page, paged by [pageSize]. */
class ItemsSource(
    val context: DrariLixContext,
    val listState: LazyGridState,
    val key: String,
    val pageSize: Int,
    val onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
)

@Composable
fun ItemsCollectionStart(context: DrariLixContext, listState: LazyGridState, key: String,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?) =
    remember(key) { ItemsSource(context, listState, key, 20, onSetShoppingCart) }

@Composable
fun ItemsCollectionPage(context: DrariLixContext, listState: LazyGridState, key: String,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?) =
    remember(key) { ItemsSource(context, listState, key, 100, onSetShoppingCart) }

@Composable
fun ItemsCollection(context: DrariLixContext, listState: LazyGridState, key: String,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?) =
    remember(key) { ItemsSource(context, listState, key, Int.MAX_VALUE, onSetShoppingCart) }

/** Shows the source's goods that match the main page's search; with no goods at all it asks for a reload. */
class Compare(
    private val src: ItemsSource,
    private val mainState: MutableState<Any?>,
    private val context: DrariLixContext,
    private val router: Router,
    private val onEmpty: () -> Unit,
) {
    @Composable
    fun compare() {
        val search = mainState.value?.toString()?.takeIf { it.isNotBlank() }
        val cart = Controller.LocalShoppingCart.current
        val scope = rememberCoroutineScope()
        val adapter = remember(src, search) {
            val client = getClient(context)
            val priceType = getClientPriceType(context, client)
            val discount = client.discount?.discount ?: 0.0
            LazyAdapter(src.pageSize) { key, size ->
                (context.dbModel as DbModel).loadGoodsPage(null, search, false, DbModel.SortType.Standard, priceType, discount, key as DbModel.GoodsKey?, size)
            }
        }
        val stateAdapter = remember(adapter) { mutableStateOf(newAdapterState()) }
        if (search == null && stateAdapter.value.isEndFound && stateAdapter.value.idxLastDiscovered < 0) {
            LaunchedEffect(src) { onEmpty() }
        }
        val sizeImage = remember { mutableStateOf(0) }
        LazyVerticalGrid(
            GridCells.Adaptive(160.dp), state = src.listState, contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(Dimensions.heightGapGoodsGridItems),
            horizontalArrangement = Arrangement.spacedBy(Dimensions.widthGapGoodsGridItems),
        ) {
            renderItems(adapter, stateAdapter, scope) { item ->
                GoodsGridItemBuilder(item, context, sizeImage, cart.value.items, src.onSetShoppingCart,
                    NavigationCallbacks.provideGoodCardCallback { router.navigate(it) })
            }
        }
    }
}
