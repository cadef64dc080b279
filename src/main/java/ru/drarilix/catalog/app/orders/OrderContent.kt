/*
 * Lays out the order screen as a vertically scrolling column, with the order's item list above its
 * body fields. Two dialogs appear only while their flags in the shared order state are true. The
 * item list receives the cart's items and a lookup callback built from the cart, the coroutine
 * scope and the snackbar host. The confirm-delete dialog passes the same state and back navigation
 * to its confirm button. Each dialog clears its own flag when dismissed.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.multiversion.documents.DrariLixContext

@Composable
internal fun OrderContent(
  paddings: PaddingValues,
  state: MutableState<Order.State>,
  contextDrariLix: DrariLixContext,
  shoppingCart: MutableState<ShoppingCart>,
  onNavigate: (Routing.Destination) -> Unit,
  coroutineScope: CoroutineScope,
  snackbarHostState: SnackbarHostState,
  onNavigateBack: () -> Unit
) {
  // The whole column scrolls as one, so a long item list pushes the body fields further down
  // instead of scrolling on its own.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(paddings)
      .verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Box(
      modifier = Modifier.fillMaxWidth(),
      contentAlignment = Alignment.TopStart
    ) {
      // The items come from the cart state rather than from the order, so cart changes recompose
      // this list while docReason only identifies the order.
      Items(
        contextDrariLix = contextDrariLix,
        order = state.value.docReason,
        items = shoppingCart.value.items,
        getItemByNomenclature = OrderItemsCallback(
          contextDrariLix = contextDrariLix,
          shoppingCart = shoppingCart,
          coroutineScope = coroutineScope,
          snackbarHostState = snackbarHostState
        ),
        onNavigate = onNavigate
      )
    }
    Surface(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
      OrderBody(state = state)
    }
  }
  // Reading state.value here subscribes this composable to the flag, so setting it to true
  // elsewhere shows the dialog on the next recomposition.
  if (state.value.isShowConfirmDelOrderDlg) {
    AlertDialog(
      onDismissRequest = {
        state.value = state.value.copy(isShowConfirmDelOrderDlg = false)
      },
      confirmButton = {
        OrderConfirmDelete(
          contextDrariLix = contextDrariLix,
          state = state,
          onNavigateBack = onNavigateBack
        )
      },
      dismissButton = { OrderDismissDelete(state = state) },
      text = { OrderConfirmDeleteText() }
    )
  }
  // DeleteOrderAction sets this flag when deleteOrder returns false; the dialog has no dismiss
  // button.
  if (state.value.isShowCantDelOrderDlg) {
    // A tap outside the dialog or a back press clears the flag; the confirm button gets the whole
    // state for its own handling.
    AlertDialog(
      onDismissRequest = {
        state.value = state.value.copy(isShowCantDelOrderDlg = false)
      },
      confirmButton = { OrderCantDeleteConfirm(state = state) },
      text = { OrderCantDeleteText(contextDrariLix = contextDrariLix) }
    )
  }
}
