/*
 * Returns the Scaffold body for the catalog group screen. It shows the filter dialog while the
 * state asks for it, and shows the goods as a list or grid, chosen by the filter's list mode. One
 * ScrollableState comes in for both modes and is cast to the concrete lazy state. The caller must
 * therefore pass a LazyListState in list mode and a LazyGridState in grid mode, or a
 * ClassCastException is thrown. Both modes show GroupItemsHeader and open a good's card through
 * NavigationCallbacks.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.LazyAdapter

// Содержимое посредине вне зависимости от варианта отображения
internal fun GroupItemsContent(
    state: MutableState<GroupItems.State>,
    contextDrariLix: DrariLixContext,
    shoppingCart: MutableState<ShoppingCart>,
    stateMain: State<Controller.MainState>,
    stateLazyList: ScrollableState,
    onSetShoppingCart: (ShoppingCartActionSpecs, Double, HashMap<String, Double?>?) -> ShoppingCartErrorData?,
    onNavigate: (String) -> Unit,
    adapter: State<LazyAdapter>
): @Composable (PaddingValues) -> Unit = { scaffoldPadding ->
    if (state.value.isFilterDialogVisible)
        FiltersDialog(
            state.value.filter,
            {
                // Dismissing only hides the dialog. The filter is changed and saved by the
                // FilterAndPriceHandler passed next.
                state.value = state.value.copy(isFilterDialogVisible = false)
            },
            FilterAndPriceHandler(state, contextDrariLix)
        )
    Box(Modifier.fillMaxSize().padding(scaffoldPadding), contentAlignment = Alignment.TopStart) {
        // The Scaffold padding goes on the outer box, so the column starts inside it.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
            // A mode other than LIST or GRID draws nothing.
            when (state.value.filter.listMode) {
                FilterGoods.ListModeEnum.LIST -> {
                    GoodsList(
                        contextDrariLix = contextDrariLix,
                        modifier = Modifier,
                        adapter = adapter.value,
                        state = state.value,
                        counterUpdate = stateMain.value.counterUpdate,
                        stateLazyList = stateLazyList as LazyListState,
                        header = { GroupItemsHeader(state, contextDrariLix) },
                        onSetShoppingCart = { specs, count, values -> onSetShoppingCart(specs, count, values) },
                        onItemClicked = NavigationCallbacks.provideGoodCardCallback(onNavigate)
                    )
                }

                FilterGoods.ListModeEnum.GRID -> {
                    // The cart items are read from the shared cart state during composition, so a
                    // cart change recomposes the grid with the current contents.
                    GoodsGrid(
                        contextDrariLix = contextDrariLix,
                        adapter = adapter.value,
                        state = state.value,
                        shoppingCart = shoppingCart.value.items,
                        counterUpdate = stateMain.value.counterUpdate,
                        stateLazyList = stateLazyList as LazyGridState,
                        header = { GroupItemsHeader(state, contextDrariLix) },
                        onSetShoppingCart = { specs, count, values -> onSetShoppingCart(specs, count, values) },
                        onItemClicked = NavigationCallbacks.provideGoodCardCallback(onNavigate)
                    )
                }

                else -> {}
            }
        }
    }
}
