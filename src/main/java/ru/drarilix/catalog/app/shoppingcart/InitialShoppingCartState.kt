/*
 * Builds a fresh mutable cart state and seeds the address from the ClientAddress entry of the
 * Global shared preferences.
 */
package ru.drarilix.catalog.app.shoppingcart

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.drarilix.multiversion.Globals

internal val initialShoppingCartState: () -> MutableState<ShoppingCart.State> = {
	mutableStateOf(ShoppingCart.State(
		false,
		Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
			.let {
				// Any exception during the read, such as a non-string value under that key, falls
				// back to an empty address.
				try {
					it.getString("ClientAddress", "") ?: ""
				} catch (e: Exception) {
					""
				}
			},
		false,
		"",
		null,
		false,
		false,
		true
	))
}
