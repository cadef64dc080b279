/*
 * Fetches orders with statuses via the context and overwrites state with a new Orders.State, the
 * same steps as loadOrdersState.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.MutableState
import androidx.navigation.getOrdersAndStatuses
import ru.drarilix.multiversion.documents.DrariLixContext

internal suspend fun reloadOrdersState(
    state: MutableState<Orders.State>,
    contextDrariLix: DrariLixContext
) {
    val orders = getOrdersAndStatuses(contextDrariLix)
    state.value = Orders.State(orders)
}
