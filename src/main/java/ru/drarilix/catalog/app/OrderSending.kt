package ru.drarilix.catalog.app

import android.content.Context
import kotlinx.coroutines.runBlocking
import ru.drarilix.multiversion.documents.DrariLixContext

/** A good's id as the cart keys its lines ("<manufacturer>:<good id>"). */
typealias GoodId = String

/**
 * The blocking form of sending the cart's order (Controller.sendOrder with the phones): the order
 * goes with the client's kept address; the phone and its signature are the confirmed ones that
 * Controller.sendOrder reads from the settings.
 */
fun sendOrderBlock(
    phone: String,
    phoneShop: String,
    state: Controller.MainState,
    shoppingCart: Controller.ShoppingCart,
    contextDrariLix: DrariLixContext,
): Result<Pair<Controller.MainState, ShoppingCart>> = runBlocking {
    val address = contextDrariLix.context.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("ClientAddress", "") ?: ""
    Controller.sendOrder(contextDrariLix, state, ShoppingCart(shoppingCart.items), "", address)
}
