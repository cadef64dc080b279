/*
 * Fetches orders with their statuses through the given context and publishes them as a new
 * Orders.State.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.MutableState
import androidx.navigation.getOrdersAndStatuses
import ru.drarilix.multiversion.documents.DrariLixContext

internal suspend fun loadOrdersState(
    state: MutableState<Orders.State>,
    contextDrariLix: DrariLixContext
) {
    val orders = getOrdersAndStatuses(contextDrariLix)
    state.value = Orders.State(orders)
}
