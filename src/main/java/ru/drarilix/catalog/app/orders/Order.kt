package ru.drarilix.catalog.app.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.`MainActivity$onCreate$1`
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getGoodBasePrices
import ru.belrorex.database.DbModel as Drarilix55DbModel
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart.State as ShoppingCartState
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.OrderStatus
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.DbModel.ShoppingCartItem

/** Where the order screen leads: a good of the order opens its card. */
class Routing {
    class Destination(val route: String)
}

/**
 * An order of the orders list: its top bar (delete while not completed, put its goods into the
 * cart), its goods, its description and statuses. A local order shows how its sending goes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Order(
    stateMain: MutableState<Order.State>,
    idOrder: String,
    onNavigateBack: () -> Unit,
    onNavigate: (Routing.Destination) -> Unit,
    contextDrariLix: DrariLixContext,
) {
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    @Suppress("UNCHECKED_CAST")
    val shoppingCart = Controller.LocalShoppingCart.current as MutableState<ShoppingCart>
    if (idOrder.startsWith("DrariLixInternalId_")) {
        LaunchedEffect(idOrder) { sendOrderStatus(contextDrariLix, idOrder, stateMain) }
    }
    Scaffold(
        Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { OrderTopBar(contextDrariLix, scrollBehavior, stateMain, shoppingCart, onNavigateBack) },
        snackbarHost = { OrderSnackbarHost(snackbarHostState, 0)() }
    ) { paddings ->
        OrderContent(paddings, stateMain, contextDrariLix, shoppingCart, onNavigate, coroutineScope, snackbarHostState, onNavigateBack)
    }
}

/**
 * The order's top bar: delete (while not completed) asks first, and the cart button puts the
 * order's goods that are not in the cart yet into it (OrderCartAction).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OrderTopBar(
    contextDrariLix: DrariLixContext,
    scrollBehavior: TopAppBarScrollBehavior,
    orderState: MutableState<Order.State>,
    shoppingCart: MutableState<ShoppingCart>,
    onNavigateBack: () -> Unit,
) {
    val docReason = orderState.value.docReason
    // Only the latest status counts. An empty status list gives isCompleted = false.
    val status = orderState.value.statuses.lastOrNull()
    val isCompleted = status != null && status.isCompleted
    // Keyed on orderState, so the same lambda survives recomposition and is rebuilt
    // only when a different state object is passed.
    val onShowStatuses = remember(orderState) {
        { orderState.value = orderState.value.copy(isShowConfirmDelOrderDlg = true) }
    }
    val cart = shoppingCart
    val context = contextDrariLix
    val onAddToCart = remember(cart, context, orderState) {
        OrderCartAction(cart, context, orderState)
    }
    TopBar(
        context,
        scrollBehavior,
        docReason,
        isCompleted,
        onShowStatuses,
        onAddToCart,
        onNavigateBack
    )
}

/**
 * Constructor 1 swaps slots: screenState is kept in shoppingCart and the cart in state. The else
 * branch reads them crossed to match.
 */
internal class OrderCartAction private constructor(
    private val classId: Int,
    private val shoppingCart: MutableState<*>,
    private val contextDrariLix: DrariLixContext,
    private val state: MutableState<*>,
) : () -> Unit {
    constructor(
        shoppingCart: MutableState<ShoppingCart>,
        contextDrariLix: DrariLixContext,
        state: MutableState<Order.State>,
    ) : this(0, shoppingCart, contextDrariLix, state)

    constructor(
        contextDrariLix: DrariLixContext,
        screenState: MutableState<ShoppingCartState>,
        shoppingCart: MutableState<ShoppingCart>,
    ) : this(1, screenState, contextDrariLix, shoppingCart)

    override fun invoke() {
        when (classId) {
            0 -> {
                // Adds the goods of the order's reason that are not in the cart yet
                val cart = shoppingCart as MutableState<ShoppingCart>
                val docReason = (state as MutableState<Order.State>).value.docReason
                val value = cart.value
                val client = getClient(contextDrariLix)
                val items = value.items
                val list = items.toMutableList()
                val missing = ArrayList<DocReason.DocReasonGood>()
                for (good in docReason.goods) {
                    // Entries with a null GoodId or UnitId are skipped. The check runs against the
                    // cart as it was before this call.
                    if (good.GoodId != null && good.UnitId != null && items.none { it.good.Id == good.GoodId }) {
                        missing.add(good)
                    }
                }
                for (good in missing) {
                    val loadedGood = Good.load(good.GoodId!!, contextDrariLix)
                    val unit = GoodUnit.load(contextDrariLix, good.GoodId!!, good.UnitId!!)
                    val prices = getGoodBasePrices(contextDrariLix, client, loadedGood)
                    val goodManufacturer =
                        (contextDrariLix.dbModel as Drarilix55DbModel).getGoodManufacturer(loadedGood)
                    list.add(
                        ShoppingCartItem(
                            loadedGood,
                            goodManufacturer,
                            unit,
                            good.Count,
                            prices.second.toDouble(),
                            prices.first.toDouble()
                        )
                    )
                }
                // The cart is saved before the state is assigned, so a failed save leaves the
                // shown cart unchanged. Existing items keep their order, and new ones are
                // appended. With nothing missing, the same contents are saved and reassigned.
                saveShoppingCart(contextDrariLix, ShoppingCart(list.toTypedArray()))
                cart.value = ShoppingCart(list.toTypedArray())
            }

            else -> {
                // Empties the cart and resets the first flag of the cart screen state
                val cart = state as MutableState<ShoppingCart>
                saveShoppingCart(contextDrariLix, ShoppingCart(emptyArray<ShoppingCartItem>()))
                cart.value = ShoppingCart(emptyArray<ShoppingCartItem>())
                val screenState = shoppingCart as MutableState<ShoppingCartState>
                // copy(false) sets the first constructor parameter of the state.
                screenState.value = screenState.value.copy(false)
            }
        }
    }
}

/** The order's saved state: the doc reason and its statuses (OrderStatuses rows, by Sort). */
fun loadOrderState(contextDrariLix: DrariLixContext, idOrder: String): Order.State {
    val docReason = DocReason.load(idOrder, contextDrariLix)
    val statuses = ArrayList<OrderStatus>()
    contextDrariLix.db.rawQuery(
        "SELECT ID, Descr, Info, Link, Time, Sort, Completed FROM OrderStatuses WHERE [Order] = ? ORDER BY [Sort]",
        arrayOf(idOrder)
    ).use { cursor ->
        while (cursor.moveToNext()) {
            statuses.add(OrderStatus(contextDrariLix.dbParams, contextDrariLix.db, cursor.getString(0), cursor.getString(1),
                idOrder, cursor.getString(2), cursor.getString(3), Log.ServerDateToDateTime(cursor.getString(4)),
                cursor.getInt(5), cursor.getInt(6) != 0))
        }
    }
    return Order.State(docReason, statuses.toTypedArray(), false, false)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar(
    contextDrariLix: DrariLixContext,
    scrollBehavior: TopAppBarScrollBehavior,
    docReason: DocReason,
    isCompleted: Boolean,
    onDelete: () -> Unit,
    onAddToCart: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    TopAppBar(
        title = { Text(docReason.internalProps.number) },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) { Icon(Icons.Filled.ArrowBack, stringResource(R.string.back)) }
        },
        actions = {
            // a completed order stays
            if (!isCompleted)
                IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, stringResource(R.string.delete_order)) }
            IconButton(onClick = onAddToCart) { Icon(Icons.Filled.AddShoppingCart, stringResource(R.string.put_to_cart)) }
        },
        scrollBehavior = scrollBehavior
    )
}

/** The goods of the order; those not in the cart yet can be put there. */
@Composable
internal fun Items(
    contextDrariLix: DrariLixContext,
    order: DocReason,
    items: Array<ShoppingCartItem>,
    getItemByNomenclature: (ShoppingCartItem) -> Unit,
    onNavigate: (Routing.Destination) -> Unit,
) {
    val rows = remember(order) {
        val client = getClient(contextDrariLix)
        order.goods.filter { it.GoodId != null && it.UnitId != null }.map { good ->
            val loadedGood = Good.load(good.GoodId!!, contextDrariLix)
            val prices = getGoodBasePrices(contextDrariLix, client, loadedGood)
            ShoppingCartItem(loadedGood, (contextDrariLix.dbModel as DbModel).getGoodManufacturer(loadedGood),
                GoodUnit.load(contextDrariLix, good.GoodId, good.UnitId!!), good.Count,
                prices.second.toDouble(), prices.first.toDouble())
        }
    }
    Column {
        for (item in rows) {
            Item(contextDrariLix, item, items.any { it.good.Id == item.good.Id }, { getItemByNomenclature(item) }, onNavigate)
        }
    }
}

/** One good of the order: its name, count and unit; a tap opens its card. */
@Composable
internal fun Item(
    contextDrariLix: DrariLixContext,
    item: ShoppingCartItem,
    isInCart: Boolean,
    onPutToShoppingCart: () -> Unit,
    onNavigate: (Routing.Destination) -> Unit,
) {
    ListItem(
        headlineContent = { Text(item.good.Descr) },
        supportingContent = { Text(Log.formatDoubleTrimZeros(item.count) + " " + item.unit.Descr) },
        trailingContent = {
            if (!isInCart)
                IconButton(onClick = onPutToShoppingCart) { Icon(Icons.Filled.AddShoppingCart, stringResource(R.string.put_to_cart)) }
        },
        modifier = Modifier.clickable { onNavigate(Routing.Destination("GoodCard/" + item.good.Id)) }
    )
}

/** Puts one good of the order into the cart; a refusal shows in the snackbar. */
internal class OrderItemsCallback(
    private val contextDrariLix: DrariLixContext,
    private val shoppingCart: MutableState<ShoppingCart>,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (ShoppingCartItem) -> Unit {
    override fun invoke(item: ShoppingCartItem) {
        val result = Controller.setShoppingCartCount(contextDrariLix, shoppingCart.value, item.good, item.manufacturer, item.unit, item.count)
        result.onSuccess { shoppingCart.value = it }
        result.exceptionOrNull()?.let { e -> coroutineScope.launch { showErrorSnackbar(e, snackbarHostState) } }
    }
}

/** The order's description (number and date) and its statuses, the latest last. */
@Composable
internal fun OrderBody(state: MutableState<Order.State>) {
    val docReason = state.value.docReason
    Column(Modifier.padding(8.dp)) {
        `MainActivity$onCreate$1`(docReason, Log.formatDate(LocalContext.current, docReason.internalProps.date),
            docReason.internalProps.comment.lines().filter { it.isNotBlank() }, 11)()
        for (status in state.value.statuses) Info(status)
    }
}

/** One status of the order: its name and time, and what the seller adds. */
@Composable
fun Info(status: OrderStatus) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(status.Descr, style = MaterialTheme.typography.bodyLarge)
        Text(Log.formatDate(LocalContext.current, status.time), style = MaterialTheme.typography.bodySmall)
        if (status.info.isNotBlank()) Text(status.info, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The confirm button of the delete dialog: deletes the order, then goes back. */
@Composable
internal fun OrderConfirmDelete(contextDrariLix: DrariLixContext, state: MutableState<Order.State>, onNavigateBack: () -> Unit) {
    `MainActivity$onCreate$1`(contextDrariLix, state, onNavigateBack, 10)()
}

@Composable
internal fun OrderDismissDelete(state: MutableState<Order.State>) {
    TextButton(onClick = { state.value = state.value.copy(isShowConfirmDelOrderDlg = false) }) { Text(stringResource(R.string.cancel)) }
}

@Composable
internal fun OrderConfirmDeleteText() {
    Text(stringResource(R.string.confirm_del_order))
}

@Composable
internal fun OrderCantDeleteConfirm(state: MutableState<Order.State>) {
    TextButton(onClick = { state.value = state.value.copy(isShowCantDelOrderDlg = false) }) { Text(stringResource(R.string.ok)) }
}

@Composable
internal fun OrderCantDeleteText(contextDrariLix: DrariLixContext) {
    Text(stringResource(R.string.order_cant_delete))
}
