package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.MutableState

import ru.drarilix.multiversion.dbobjects.DocReason

import ru.drarilix.catalog.app.Controller
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Loads the sending status of the order and stores it in [state].
 */
suspend fun sendOrderStatusAgain(context: DrariLixContext, orderId: String, state: MutableState<Order.State>) {
    val order = DocReason.load(orderId, context)
    val oldValue = state.value
    // copy keeps every other field of the current state and replaces status with a one-element
    // array.
    state.value = oldValue.copy(statuses = arrayOf(Controller.getSendingOrderStatus(context, order)))
}
