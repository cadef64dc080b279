/*
 * Renders one of three padded screen bodies, chosen by classId, which each public constructor
 * fixes to 0, 1 or 2. The private fields are untyped slots whose meaning changes with the variant:
 * stateLazyAllItems holds a LazyGridState for 0, a CoroutineScope for 1 and a float state for 2,
 * and invoke casts every slot back to the type its constructor stored. Variant 0 shows AllItems,
 * variant 1 a Content built from a coroutine scope and snackbar host, and variant 2 a
 * shopping-cart Content with remembered callbacks plus a dimmed busy overlay. Any change to a
 * constructor's slot mapping must be mirrored in the matching invoke branch, or composition fails
 * with a ClassCastException.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.NavigateToLambda
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.profile.FabLambda
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart.State as ShoppingCartState
import ru.drarilix.catalog.app.shoppingcart.ShoppingCartClickBlocker
import ru.drarilix.common.ui.NumberFieldLambda
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.SummaryActivityContent
import ru.belrorex.database.DbModel

// classId selects which screen content is rendered inside the padded box
class ItemsContentLambda private constructor(
    private val classId: Int,
    private val state: Any?,
    private val contextDrariLix: DrariLixContext,
    private val stateLazyAllItems: Any?,
    private val onSetShoppingCart: Any?,
    private val stateMain: Any?,
    private val router: Any?,
) {

    /**
     * Variant 0 puts each argument in the slot of the same name; onSetShoppingCart is later cast
     * to the Function3 interface that SetShoppingCartCountAction implements.
     */
    constructor(
        contextDrariLix: DrariLixContext,
        state: MutableState<State>,
        stateMain: MutableState<Controller.MainState>,
        stateLazyAllItems: LazyGridState,
        onSetShoppingCart: SetShoppingCartCountAction,
        router: Router,
    ): this(
        classId = 0,
        state = state,
        contextDrariLix = contextDrariLix,
        stateLazyAllItems = stateLazyAllItems,
        onSetShoppingCart = onSetShoppingCart,
        stateMain = stateMain,
        router = router,
    )

    /**
     * Variant 1 stores its arguments crosswise: the main state goes into state, the shopping-cart
     * state into stateMain, the scope into stateLazyAllItems and the snackbar host into
     * onSetShoppingCart, and branch 1 of invoke reads them back the same way.
     */
    constructor(
        coroutineScope: CoroutineScope,
        snackbarHostState: SnackbarHostState,
        contextDrariLix: DrariLixContext,
        stateMain: MutableState<Controller.MainState>,
        state: MutableState<ShoppingCartState>,
        router: Function1<Router.Route, Unit>,
    ): this(
        classId = 1,
        state = stateMain,
        contextDrariLix = contextDrariLix,
        stateLazyAllItems = coroutineScope,
        onSetShoppingCart = snackbarHostState,
        stateMain = state,
        router = router,
    )

    /**
     * Variant 2 puts the shopping-cart state into state, the cart into stateMain, the FAB
     * visibility float into stateLazyAllItems and the category scroll state into
     * onSetShoppingCart.
     */
    constructor(
        stateLazyTopCategories: ScrollState,
        state: MutableState<ShoppingCartState>,
        stateShoppingCart: MutableState<ShoppingCart>,
        modifierVisibilityFab: ParcelableSnapshotMutableFloatState,
        router: Function1<Router.Route, Unit>,
        contextDrariLix: DrariLixContext,
    ): this(
        classId = 2,
        state = state,
        contextDrariLix = contextDrariLix,
        stateLazyAllItems = modifierVisibilityFab,
        onSetShoppingCart = stateLazyTopCategories,
        stateMain = stateShoppingCart,
        router = router,
    )

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Only constructor 2 sets classId to 2, so the else branch serves it; no public
        // constructor reaches else with any other value.
        when (classId) {
            0 -> {
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues = paddingValues)) {
                    val setShoppingCart = onSetShoppingCart as Function3<DbModel.ItemInfo, GoodUnit, Double, Any?>
                    // Reading search and counterUpdate through .value here subscribes this branch,
                    // so a change to either state recomposes AllItems with the new values.
                    AllItems(
                        contextDrariLix = contextDrariLix,
                        search = (state as MutableState<State>).value.search,
                        counterUpdate = (stateMain as MutableState<Controller.MainState>).value.counterUpdate,
                        stateLazyAllItems = stateLazyAllItems as LazyGridState,
                        onSetShoppingCart = remember(setShoppingCart) {
                            { itemInfo: DbModel.ItemInfo, unit: GoodUnit, count: Double ->
                                setShoppingCart(itemInfo, unit, count)
                                // Drops whatever setShoppingCart returns so the lambda yields
                                // Unit; remember keyed on setShoppingCart keeps one lambda
                                // instance across recompositions until the action object changes.
                                Unit
                            }
                        },
                        router = NavigateToLambda(
                            router = router as Router,
                            navigationType = 6
                        ),
                    )
                }
            }
            1 -> {
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues = paddingValues)) {
                    // These casts undo the crosswise storage done by the variant 1 constructor, so
                    // each argument regains its own type.
                    Content(
                        coroutineScope = stateLazyAllItems as CoroutineScope,
                        snackbarHostState = onSetShoppingCart as SnackbarHostState,
                        contextDrariLix = contextDrariLix,
                        stateMain = state as MutableState<Controller.MainState>,
                        state = stateMain as MutableState<ShoppingCartState>,
                        router = router as Function1<Router.Route, Unit>,
                    )
                }
            }
            else -> {
                // Cast outside the Box so the busy overlay below can read the same state.
                val shoppingCartState = state as MutableState<ShoppingCartState>
                val shoppingCart = stateMain as MutableState<ShoppingCart>
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues = paddingValues)) {
                    // Both values are read during composition, so an update to the cart state or
                    // to the cart recomposes this Content.
                    val itemsShoppingCart = shoppingCartState.value
                    val items = shoppingCart.value.items

                    // Rebuilt only when the context, cart state or cart object changes; the result
                    // is cast to a Function3 of item, unit and count when it is handed to Content.
                    val onSummaryActivity = remember(contextDrariLix, shoppingCartState, shoppingCart) {
                        SummaryActivityContent(
                            contextDrariLix,
                            shoppingCartState,
                            shoppingCart,
                            4
                        )
                    }

                    // The two barcode handlers and the FAB click below each wrap the same cart
                    // state and differ only by lambdaId; keying remember on that state keeps them
                    // stable until it changes.
                    val onDownloadCardBarcode = remember(shoppingCartState) {
                        NumberFieldLambda(
                            state = shoppingCartState,
                            lambdaId = 21
                        )
                    }

                    val onUploadCardBarcode = remember(shoppingCartState) {
                        NumberFieldLambda(
                            state = shoppingCartState,
                            lambdaId = 22
                        )
                    }

                    val fabClick = remember(shoppingCartState) {
                        FabLambda(
                            state = shoppingCartState,
                            lambdaId = 24
                        )
                    }

                    Content(
                        contextDrariLix = contextDrariLix,
                        modifierVisibilityFab = stateLazyAllItems as ParcelableSnapshotMutableFloatState,
                        stateLazyTopCategories = onSetShoppingCart as ScrollState,
                        itemsShoppingCart = itemsShoppingCart,
                        items = items,
                        onSummaryActivity = onSummaryActivity as Function3<DbModel.ItemInfo, GoodUnit, Double, Unit>,
                        onDownloadCardBarcode = onDownloadCardBarcode as (Any?) -> Unit,
                        onUploadCardBarcode = onUploadCardBarcode as (Any?) -> Unit,
                        fabClick = fabClick as () -> Unit,
                        router = router as Function1<Router.Route, Unit>,
                    )
                }

                // Dimmed overlay that swallows input while the cart is busy
                if (shoppingCartState.value.isWaiting) {
                    // Emitted after the padded Box and filling the full size without the padding,
                    // tinted black at 0.38 alpha; the pointerInput key Unit means its handler
                    // starts once and is not restarted on recomposition.
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(
                                color = Color.Black.copy(
                                    alpha = 0.38f
                                ),
                                shape = RectangleShape
                            )
                            .pointerInput(
                                key1 = Unit,
                                block = ShoppingCartClickBlocker(2, null)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // An 80 dp full-width row, centred in the overlay, holds the progress
                        // spinner centred both ways.
                        Row(
                            modifier = Modifier.fillMaxWidth().height(80.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}
