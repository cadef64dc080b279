/*
 * Renders one of four composable screens chosen by an integer id: the order top bar (0), a seller
 * bottom bar (2), a photo top bar with actions (3), or a scrollable radio list (any other id).
 * Each public constructor packs its own typed arguments into the same six untyped slots, and
 * invoke() casts them back according to classId, so what a slot holds depends on which constructor
 * built the object. Casts of MutableState type arguments are unchecked, so a wrongly typed state
 * fails only when its value is later read, while a wrong outer type throws ClassCastException
 * during composition.
 */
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
 * Being private, this constructor is reached only through the public ones, each of which fixes a
 * slot layout for one branch of invoke(); the second lets the caller pick classId.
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
     * Builds the seller variant (classId 2) with swapped slots: firstState goes into shoppingCart
     * and secondState into scrollBehavior. Branch 2 therefore reads firstState as the main state
     * and secondState as the cart.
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
            // the order's top bar (OrderTopBar in Order.kt)
            0 -> OrderTopBar(
                contextDrariLix as DrariLixContext,
                scrollBehavior as TopAppBarScrollBehavior,
                state as MutableState<Order.State>,
                shoppingCart as MutableState<ShoppingCart>,
                onNavigateBack as () -> Unit
            )

            2 -> {
                // Reading sellerState.value here subscribes this composition to it, so BottomBar
                // recomposes whenever the seller state is replaced.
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
                    // state is passed on without a cast, so PhotoTopBarActions gets whatever
                    // MutableState the third constructor was given.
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
                // This branch also needs scrollBehavior to be a CoroutineScope, state a
                // MutableIntState, and shoppingCart and onNavigateBack the two callbacks; any
                // other layout throws at these casts.
                val selected = state as MutableIntState
                val onSelect = shoppingCart as (Int) -> Unit
                val onDismiss = onNavigateBack as () -> Unit
                // Example: for arrayOf(a to "Cash", b to "Card"), two 48 dp rows are drawn;
                // tapping "Card" sets selected to 1, then runs onSelect(1) and onDismiss() in that
                // order.
                for ((i, pair) in (contextDrariLix as Array<Pair<*, String>>).withIndex()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable {
                                // Written before the launch, so the mark moves without waiting for
                                // the coroutine to be dispatched; only the row click writes it,
                                // the RadioButton's own onClick below does not.
                                selected.intValue = i
                                // onSelect and onDismiss run in one coroutine, so dismissal always
                                // follows the selection callback; if onSelect throws, onDismiss is
                                // skipped.
                                scope.launch {
                                    onSelect(i)
                                    onDismiss()
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f, fill = true) gives the label all the width the RadioButton
                        // leaves, pushing the button to the row's end.
                        Text(pair.second, Modifier.fillMaxWidth().weight(1.0f, true))
                        // Reading selected.intValue here makes the buttons recompose when the
                        // index changes, so at most one shows as selected.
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
