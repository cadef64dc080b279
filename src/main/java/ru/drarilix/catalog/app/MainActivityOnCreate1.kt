package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.catalog.GoodCard
import ru.drarilix.catalog.app.orders.Order
import ru.drarilix.catalog.app.orders.DeleteOrderAction
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.controls.CountSelectField
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * One lambda class serves several composable bodies. classId picks the body, and the meaning of
 * captured1..captured3 depends on it. Any id without its own branch falls into the final branch,
 * which expects a context, a cart item and the router. (The library code that was
 * merged into this class stands in MainActivityOnCreate1Library.kt.)
 */
class `MainActivity$onCreate$1`(val captured1: Any?, val captured2: Any?, val captured3: Any?, val classId: Int) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        val c1 = captured1
        val c2 = captured2
        val c3 = captured3
        when (classId) {
            // the main page's top bar: the search field
            8 -> TopAppBar(title = { SearchTitle(c3 as MutableState<Any?>, c1 as SearchSuggestionsState) },
                scrollBehavior = c2 as TopAppBarScrollBehavior)
            // the confirm button of the delete-order dialog
            10 -> {
                val context = c1 as DrariLixContext
                val state = c2 as MutableState<Order.State>
                val onDone = c3 as () -> Unit
                // The click handler is rebuilt only when one of its captured inputs changes.
                val onClick = remember(context, state, onDone) { DeleteOrderAction(context, state, onDone) }
                TextButton(onClick) { Text(stringResource(R.string.ok)) }
            }
            // the activity's content: the main state, the cart, the navigation (Content.kt)
            0 -> Content(c1 as MainActivity, c2 as String?, c3 as String?)
            // the catalog tree's top bar
            6 -> {
                val onBack = c3 as () -> Any?
                // The back handler wrapper is rebuilt only when a different onBack instance
                // arrives.
                val onBackRemembered = remember(onBack) { { onBack() } }
                java9.util.`_access$TopBar`(c1 as TopAppBarScrollBehavior, c2 as GoodGroup, onBackRemembered)
            }
            // the good card's top bar; the state is read here, so a change of it recomposes the bar
            7 -> kotlin.TopBar(c1 as TopAppBarScrollBehavior, (c2 as MutableState<*>).value as GoodCard.State, c3 as () -> Unit)
            // the main page's scroll-up button
            9 -> ScrollFABUp(c2 as CoroutineScope, (c1 as State<*>).value as Boolean, c3 as LazyGridState)
            // the add-to-cart dialog's body: stock text and the count field
            13 -> Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(16.dp)) {
                val context = c1 as DrariLixContext
                val model = context.dbModel as DbModel
                val good = c2 as Good
                // The availability text is chosen from the good's stock status in the model:
                // in stock, or on order.
                Text(stringResource(if (model.isGoodInStock(good)) R.string.available_in_stock else R.string.available_on_order),
                    style = MaterialTheme.typography.bodyMedium)
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    val dlgState = c3 as MutableState<AddToShoppingCartDlg.State>
                    // The count-change handler is rebuilt only when the dialog state object
                    // changes, not when its value does.
                    val onCountChange = remember(dlgState) {
                        { count: Double?, unit: GoodUnit? ->
                            dlgState.value = dlgState.value.copy(unit = unit ?: dlgState.value.unit, count = count ?: dlgState.value.count)
                        }
                    }
                    CountSelectField(context, good, dlgState.value.unit, dlgState.value.count, onCountChange)
                }
            }
            // the order's description: number and date, then the list, separated by ", "
            11 -> Column {
                // The description is formatted from the reason's internal number and the
                // captured string, in that order.
                Text(stringResource(R.string.order_descr, (c1 as DocReason).internalProps.number, c2 as String),
                    style = MaterialTheme.typography.titleSmall)
                Text((c3 as List<*>).joinToString(", "), style = MaterialTheme.typography.titleSmall)
            }
            // the add-to-cart dialog's OK button
            12 -> {
                val onAdd = c1 as (GoodUnit, Double) -> Unit
                val dlgState = c2 as MutableState<AddToShoppingCartDlg.State>
                val onDismiss = c3 as () -> Unit
                // The add handler captures onAdd, onDismiss and the dialog state, and is
                // rebuilt when any of them changes.
                val onClick = remember(onAdd, dlgState, onDismiss) {
                    { onAdd(dlgState.value.unit, dlgState.value.count); onDismiss() }
                }
                TextButton(onClick) { Text(stringResource(R.string.ok)) }
            }
            // a cart item's image in the outlined card's shape; a tap opens the good's photos
            else -> {
                val item = c2 as DbModel.ShoppingCartItem
                val router = c3 as Router
                ItemImage(c1 as DrariLixContext, item, CardDefaults.outlinedShape) { photo ->
                    router.navigateGoodPhotos((photo as? Int) ?: 0, item.good.Id)
                }
            }
        }
    }
}
