/*
 * Wraps the Content composable in an object of the composable function type, so its ten inputs are
 * captured once and forwarded in their declared order on every invoke.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import java.math.BigDecimal
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * Takes a ShoppingCart.State value rather than a MutableState, so Content sees the state as it was
 * when this object was built.
 */
internal class ContentLambda(
	private val context: DrariLixContext,
	private val posOrderFields: MutableFloatState,
	private val stateScroll: ScrollState,
	private val state: ShoppingCart.State,
	private val items: Array<DbModel.ShoppingCartItem>,
	private val onSetShoppingCartCount: (DbModel.ShoppingCartItem, Int) -> Unit,
	private val onAddressChange: (String) -> Unit,
	private val onCommentChange: (String) -> Unit,
	private val onClearError: () -> Unit,
	private val onNavigate: (String) -> Unit,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		Content(
			context, posOrderFields, stateScroll, state, items, onSetShoppingCartCount, onAddressChange,
			onCommentChange, onClearError, onNavigate
		)
	}
}
