package ru.drarilix.catalog.app.orders

import android.content.Context
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getGoodBasePrices
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.catalog.app.profile.BottomBar
import ru.drarilix.catalog.app.profile.Seller
import ru.drarilix.catalog.app.profile.SellerAction
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart.State as ShoppingCartState
import ru.drarilix.multiversion.DrarilixTopBar
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotoActivity
import ru.drarilix.multiversion.photo.PhotoTopBarActions
import ru.drarilix.multiversion.photo.PhotoTopBarNavigationIcon
import ru.drarilix.multiversion.photo.PhotoTopBarTitle
import ru.belrorex.database.DbModel as Drarilix55DbModel
import ru.belrorex.database.DbModel.ShoppingCartItem

/**
 * One class serves several screens: every constructor packs its arguments into these six untyped
 * slots, and invoke() casts them back by classId. A mismatch between the slot order and the casts
 * throws ClassCastException, or fails later for generic type arguments, which are unchecked.
 */
class Order3 private constructor(
    private val classId: Int,
    private val contextDrariLix: Any?,
    private val state: MutableState<*>,
    private val scrollBehavior: Any?,
    private val shoppingCart: Any?,
    private val onNavigateBack: Any?,
) {
    /**
     * The last two states are stored crossed: secondState goes into scrollBehavior and firstState
     * into shoppingCart. Branch 2 reads shoppingCart before scrollBehavior, so
     * SellerBottomBarClick still receives firstState, then secondState.
     */
    constructor(
        state: MutableState<Seller.State>,
        context: Context,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        router: Router,
    ) : this(2, context, state, secondState, firstState, router)

    /**
     * The caller picks classId. Use 0 for the order top bar, or any value other than 0, 2 and 3
     * for the radio list. Passing 2 or 3 here makes invoke() cast these slots to that variant's
     * types. (Material3's DropdownMenu column, which the optimiser had merged into this class as
     * variant 1, stands in Order3Library.kt.)
     */
    constructor(
        contextDrariLix: Any?,
        scrollBehavior: Any?,
        state: MutableState<*>,
        shoppingCart: Any?,
        onNavigateBack: () -> Unit,
        classId: Int,
    ) : this(classId, contextDrariLix, state, scrollBehavior, shoppingCart, onNavigateBack)

    /**
     * Slots: names into contextDrariLix, listState into scrollBehavior, activity into shoppingCart,
     * name into onNavigateBack. Branch 3 reads them back in constructor order.
     */
    constructor(
        names: Array<String>,
        listState: LazyListState,
        activity: PhotoActivity,
        name: String,
        state: MutableState<*>,
    ) : this(3, names, state, listState, activity, name)

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                val orderState = state as MutableState<Order.State>
                val docReason = orderState.value.docReason
                // Only the latest status counts. An empty status list gives isCompleted = false.
                val status = orderState.value.statuses.lastOrNull()
                val isCompleted = status != null && status.isCompleted
                // Keyed on orderState, so the same lambda survives recomposition and is rebuilt
                // only when a different state object is passed.
                val onShowStatuses = remember(orderState) {
                    { orderState.value = orderState.value.copy(isShowConfirmDelOrderDlg = true) }
                }
                val cart = shoppingCart as MutableState<ShoppingCart>
                val context = contextDrariLix as DrariLixContext
                val onAddToCart = remember(cart, context, orderState) {
                    OrderCartAction(cart, context, orderState)
                }
                TopBar(
                    context,
                    scrollBehavior as TopAppBarScrollBehavior,
                    docReason,
                    isCompleted,
                    onShowStatuses,
                    onAddToCart,
                    onNavigateBack as () -> Unit
                )
            }

            2 -> {
                val sellerState = state as MutableState<Seller.State>
                BottomBar(
                    sellerState.value,
                    SellerAction(
                        sellerState,
                        contextDrariLix as Context,
                        shoppingCart as MutableState<Controller.MainState>,
                        scrollBehavior as MutableState<ShoppingCart?>,
                        onNavigateBack as Router
                    )
                )
            }

            3 ->
                DrarilixTopBar(
                    { PhotoTopBarTitle() },
                    navigationIcon = { PhotoTopBarNavigationIcon() }
                ) {
                    PhotoTopBarActions(
                        contextDrariLix as Array<String>,
                        scrollBehavior as LazyListState,
                        shoppingCart as PhotoActivity,
                        onNavigateBack as String,
                        state
                    )
                }

            else -> Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // Here contextDrariLix holds the options. Only each Pair's second (the label) is
                // shown, and the callback receives the index.
                val scope = scrollBehavior as CoroutineScope
                val selected = state as MutableIntState
                val onSelect = shoppingCart as (Int) -> Unit
                val onDismiss = onNavigateBack as () -> Unit
                for ((i, pair) in (contextDrariLix as Array<Pair<*, String>>).withIndex()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable {
                                // The selection is set at once, so the radio redraws before the
                                // launched callbacks run.
                                selected.intValue = i
                                scope.launch {
                                    // onSelect always runs before onDismiss, inside the same
                                    // coroutine.
                                    onSelect(i)
                                    onDismiss()
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted text fills the spare width, which keeps the radio at the
                        // row's end.
                        Text(pair.second, Modifier.fillMaxWidth().weight(1.0f, true))
                        RadioButton(
                            selected = i == selected.intValue,
                            onClick = {
                                scope.launch {
                                    onSelect(i)
                                    onDismiss()
                                }
                            },
                            modifier = Modifier
                        )
                    }
                }
            }
        }
    }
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
                    // Entries with a null GoodId are skipped. The check runs against the cart as
                    // it was before this call.
                    if (good.GoodId != null && items.none { it.good.Id == good.GoodId }) {
                        missing.add(good)
                    }
                }
                for (good in missing) {
                    val loadedGood = Good.load(good.GoodId!!, contextDrariLix)
                    // UnitId must be non-null for every missing good, otherwise !! throws.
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
