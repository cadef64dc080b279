package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import ru.drarilix.multiversion.documents.DrariLixContext

private class OrderScreenLambda(
  val stateMain: MutableState<Order.State>,
  val idOrder: String,
  val onNavigateBack: () -> Unit,
  val onNavigate: (Routing.Destination) -> Unit,
  val contextDrariLix: DrariLixContext,
  val changed: Int,
): (Composer, Int) -> Unit {
  /**
   * Calls Order again with the captured arguments, ignoring value; changed goes through
   * updateChangedFlags with its lowest bit set.
   */
  override fun invoke(composer: Composer, value: Int) {
    Order(
      stateMain = stateMain,
      idOrder = idOrder,
      onNavigateBack = onNavigateBack,
      onNavigate = onNavigate,
      contextDrariLix = contextDrariLix,
      composer,
      updateChangedFlags(changed or 0x0001)
    )
  }
}
