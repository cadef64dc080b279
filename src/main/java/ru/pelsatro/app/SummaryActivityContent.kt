package ru.pelsatro.app

import androidx.compose.runtime.MutableState
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * The catalog cart's count setter under the name the catalog main page gives it (ItemsContentLambda
 * hands it to the cart content with [classId] 4): the item's good gets the count in the unit through
 * Controller.setShoppingCartCount; the new cart replaces [shoppingCart], a failure is shown as the
 * cart screen's error.
 */
internal class SummaryActivityContent(
    private val contextDrariLix: DrariLixContext,
    private val shoppingCartState: MutableState<ShoppingCart.State>,
    private val shoppingCart: MutableState<Controller.ShoppingCart>,
    private val classId: Int
) : (DbModel.ItemInfo, GoodUnit, Double) -> Unit {
    override fun invoke(item: DbModel.ItemInfo, unit: GoodUnit, count: Double) {
        Controller.setShoppingCartCount(contextDrariLix, shoppingCart.value, item.good, item.manufacturer, unit, count)
            .onSuccess { shoppingCart.value = it }
            .onFailure { shoppingCartState.value = shoppingCartState.value.copy(error = it.message ?: it.toString()) }
    }
}
