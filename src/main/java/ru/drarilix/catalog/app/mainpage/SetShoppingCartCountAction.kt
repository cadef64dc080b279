/*
 * Sets one item's count for a unit in the cart held in a MutableState by calling
 * Controller.setShoppingCartCount with the current cart and writing the new cart back on success.
 * On failure the cart is left unchanged and a coroutine is launched to report the exception via
 * the snackbar host. The classId branches differ only in that reporting block, and both return the
 * Result to the caller.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.catalog.GroupItemsShoppingCartError
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

class SetShoppingCartCountAction(
    private val contextDrariLix: DrariLixContext,
    private val shoppingCart: MutableState<ShoppingCart>,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val classId: Int
): Function3<DbModel.ItemInfo, GoodUnit, Double, Any?> {

     override fun invoke(
        item: DbModel.ItemInfo,
        unit: GoodUnit,
        double: Double
    ): Any? {
        when (classId) {
            0 -> {
                val newShoppingCart = Controller.setShoppingCartCount(
                    contextDrariLix = contextDrariLix,
                    shoppingCart = shoppingCart.value,
                    good = item.good,
                    manufacturer = item.manufacturer,
                    unit = unit,
                    count = double
                )
                // getOrThrow cannot throw here because it only runs when isSuccess is true; on
                // failure the state keeps its old cart.
                if (newShoppingCart.isSuccess) shoppingCart.value = newShoppingCart.getOrThrow()
                val exception = newShoppingCart.exceptionOrNull()
                if (exception != null) {
                    // showSnackbar suspends, so it runs in a launched coroutine and invoke returns
                    // the Result without waiting for the snackbar.
                    coroutineScope.launch {
                        // A null message falls back to toString, which still gives at least the
                        // exception's class name.
                        val message = exception.message ?: exception.toString()
                        snackbarHostState.showSnackbar(message)
                    }
                }
                return newShoppingCart
            }
            else -> {
                val newShoppingCart = Controller.setShoppingCartCount(
                    contextDrariLix = contextDrariLix,
                    shoppingCart = shoppingCart.value,
                    good = item.good,
                    manufacturer = item.manufacturer,
                    unit = unit,
                    count = double
                )
                if (newShoppingCart.isSuccess) shoppingCart.value = newShoppingCart.getOrThrow()
                val exception = newShoppingCart.exceptionOrNull()
                if (exception != null) {
                    // Same failure path as branch 0, but the launched block is a
                    // GroupItemsShoppingCartError built from the snackbar host and the exception.
                    coroutineScope.launch(
                        block = GroupItemsShoppingCartError(
                            snackbarHostState = snackbarHostState,
                            exception = exception
                        )
                    )
                }
                return newShoppingCart
            }
        }
    }
}
