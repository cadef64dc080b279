package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.MutableState

import ru.drarilix.multiversion.dbobjects.DocReason

import ru.drarilix.catalog.app.Controller
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Loads the sending status of the order and stores it in [state].
 */

suspend fun sendOrderStatus(context: DrariLixContext, orderId: String, state: MutableState<Order.State>) {
    val order = DocReason.load(orderId, context)
    // State is read after the load, so the copy keeps other fields at their latest values.
    val oldValue = state.value
    state.value = oldValue.copy(statuses = arrayOf(Controller.getSendingOrderStatus(context, order)))
}
