/*
 * Wraps the ShoppingCart composable as a composable function object. On each invoke it passes the
 * context by position and the main state and navigation callback by name.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.drarilix.multiversion.documents.DrariLixContext

class ShoppingCartLambda(
	private val contextDrariLix: DrariLixContext,
	private val stateMain: MutableState<Any?>,
	private val onNavigate: (String) -> Unit,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		ShoppingCart(
			contextDrariLix, stateMain = stateMain, onNavigate = onNavigate
		)
	}
}
