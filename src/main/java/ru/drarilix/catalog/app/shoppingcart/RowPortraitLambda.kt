/*
 * Packs two number-field values, their errors, their change callbacks and an error-clearing
 * callback into a composable object, so the row can be passed around as a plain lambda.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.Composable
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.print.international.TajikNumberWords
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

class RowPortraitLambda(
	private val words: TajikNumberWords,
	private val options: OrderItemActivityCompose.Companion.Options,
	private val unit: GoodUnit,
	private val firstValue: String,
	private val firstError: OrderItemActivityCompose.Companion.NumberError,
	private val secondValue: String,
	private val secondError: OrderItemActivityCompose.Companion.NumberError,
	private val onFirstChange: (String) -> Unit,
	private val onSecondChange: (String) -> Unit,
	private val onClearError: () -> Unit,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// run makes words the receiver in scope for the ClientRestRowPortrait call, and the other
		// arguments are passed in their declared order.
		words.run {
			ClientRestRowPortrait(
				options, unit, firstValue, firstError, secondValue, secondError, onFirstChange, onSecondChange,
				onClearError
			)
		}
	}
}
