/*
 * Captures the arguments Order needs, so the order screen can be composed again by invoking this
 * object with no arguments from a composable context.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.drarilix.multiversion.documents.DrariLixContext

private class OrderRestart(
  val stateMain: MutableState<Order.State>,
  val idOrder: String,
  val onNavigateBack: () -> Unit,
  val onNavigate: (Routing.Destination) -> Unit,
  val contextDrariLix: DrariLixContext,
  val changed: Int,
) {
  /** Calls Order again with the captured arguments. */
  @Composable
  operator fun invoke() {
    Order(
      stateMain = stateMain,
      idOrder = idOrder,
      onNavigateBack = onNavigateBack,
      onNavigate = onNavigate,
      contextDrariLix = contextDrariLix
    )
  }
}
