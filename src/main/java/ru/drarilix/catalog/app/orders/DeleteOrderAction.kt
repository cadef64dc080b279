/*
 * Deletes the order held in the shared state from a background coroutine. On success it goes back
 * to the previous screen on the main thread. On failure it sets the flag that opens the
 * cannot-delete dialog.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.drarilix.catalog.app.Controller
import ru.drarilix.multiversion.documents.DrariLixContext

internal class DeleteOrderAction(
  val contextDrariLix: DrariLixContext,
  val state: MutableState<Order.State>,
  val onNavigateBack: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    // GlobalScope is not tied to the screen's lifecycle, so the deletion keeps running after the
    // screen leaves composition.
    GlobalScope.launch {
      val orderToDelete = state.value.docReason
      if (Controller.deleteOrder(contextDrariLix, orderToDelete))
        withContext(Dispatchers.Main) { onNavigateBack() }
      else state.value = state.value.copy(isShowCantDelOrderDlg = true)
    }
  }
}
