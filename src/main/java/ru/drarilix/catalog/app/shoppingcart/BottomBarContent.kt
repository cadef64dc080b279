/*
 * Draws the shopping cart's bottom action row and picks its buttons by the isOrderMode flag in the
 * shared cart state. Outside order mode, one button calls onMakeOrderClick. In order mode, one
 * button clears the flag. The other launches onSendOrderClick in the given scope and then scrolls
 * to the offset in posOrderFields if the state reports an address error.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Implements the composable function type so the bar can be passed as a slot lambda, while the
 * MutableState and ScrollState objects stay shared with the caller.
 */
internal class BottomBarContent(
	private val state: MutableState<ShoppingCart.State>,
	private val contextDrariLix: DrariLixContext,
	private val onNavigate: (String) -> Unit,
	private val scope: CoroutineScope,
	private val stateMain: MutableState<Any?>,
	private val shoppingCart: MutableState<Any?>,
	private val stateScroll: ScrollState,
	private val posOrderFields: MutableFloatState,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		Row(
			modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
			horizontalArrangement = Arrangement.SpaceEvenly,
			verticalAlignment = Alignment.CenterVertically
		) {
			// Reading state.value here makes the row recompose whenever the mode flag changes.
			if (state.value.isOrderMode) {
				OutlinedButton(
					onClick = remember(state) { { state.value = state.value.copy(isOrderMode = false) } },
					border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
				) {
					Text(text = "Отменить заказ", color = MaterialTheme.colorScheme.primary)
				}
				Button(onClick = {
					scope.launch {
						// The address check below runs in the same coroutine only after this call
						// returns, so it sees the state as the send left it.
						onSendOrderClick(
						context = contextDrariLix,
						state = state,
						stateMain = stateMain,
						shoppingCart = shoppingCart
					)
						// Прокрутка к полям заказа при ошибке в адресе
						if (state.value.isAddressError) {
							// The stored offset is a float and animateScrollTo takes an Int, so
							// for example 412.6 is rounded to 413 pixels.
							stateScroll.animateScrollTo(posOrderFields.floatValue.roundToInt())
						}
					}
				}) {
					Text(text = "Отправить заказ")
				}
			}
			else {
				// The click lambda is remembered against the state, the context and the navigation
				// callback, and is rebuilt only when one of them changes.
				Button(onClick = remember(state, contextDrariLix, onNavigate) {
					{ onMakeOrderClick(state = state, context = contextDrariLix, onNavigate = onNavigate) }
				}) {
					Text(text = "Оформить заказ")
				}
			}
		}
	}
}
