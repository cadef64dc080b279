/*
 * Scrolls the cart to its end only while the state's scrollToEnd flag is set.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToEnd(
	state: MutableState<ShoppingCart.State>,
	stateScroll: ScrollState,
) {
	// Анимация скрола корзины в конец заполнения корзины
	if (!state.value.scrollToEnd) return
	stateScroll.animateScrollTo(stateScroll.maxValue)
	// Clearing the flag makes repeat calls do nothing.
	state.value = state.value.copy(
		scrollToEnd = false
	)
}
