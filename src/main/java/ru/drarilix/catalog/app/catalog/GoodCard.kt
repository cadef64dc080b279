package ru.drarilix.catalog.app.catalog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import ru.belrorex.database.DbModel
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.`MainActivity$onCreate$1`
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.getGoodBasePrices
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlgStateInit
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

/** The good card's state (route "GoodCard/{id}"). */
object GoodCard {
    /**
     * [catalogItem]: the good with its sale unit and prices; [shoppingCartItem]: its line in the
     * cart, if there is one.
     */
    @Parcelize
    data class State(
        val catalogItem: DbModel.ShoppingCartItem,
        val shoppingCartItem: DbModel.ShoppingCartItem?,
        val isAddToCardDialogVisible: Boolean,
    ) : Parcelable {
        constructor(good: Good, context: DrariLixContext, cart: MutableState<ShoppingCart>) : this(
            catalogItem(good, context), cart.value.items.firstOrNull { it.good.Id == good.Id }, false
        )

        companion object {
            /** Puts the good in the cart with the unit and count of the dialog; an error goes to the snackbar. */
            fun addToShoppingCart(
                context: DrariLixContext, cart: MutableState<ShoppingCart>, item: DbModel.ShoppingCartItem, unit: GoodUnit,
                count: Double, state: MutableState<State>, scope: CoroutineScope, snackbar: SnackbarHostState,
            ) {
                val specs = ShoppingCartActionSpecs(DbModel.ItemInfo(item.good, item.manufacturer, item.basepriceNoDiscount, item.basepriceWithDiscount), unit)
                val error = setCartCount(context, cart, specs, count)
                state.value = state.value.copy(
                    isAddToCardDialogVisible = false,
                    shoppingCartItem = cart.value.items.firstOrNull { it.good.Id == item.good.Id }
                )
                if (error != null) scope.launch { snackbar.showSnackbar(error.message) }
            }

            private fun catalogItem(good: Good, context: DrariLixContext): DbModel.ShoppingCartItem {
                val unit = context.db.rawQuery("SELECT ID FROM Units WHERE Good=? AND (Type & 2)==2 LIMIT 1", arrayOf(good.Id))
                    .use { if (it.moveToNext()) GoodUnit.load(context, good.Id, it.getString(0)) else GoodUnit.loadBase(context.dbParams, context.db, good.Id) }
                val prices = getGoodBasePrices(context, getClient(context), good)
                return DbModel.ShoppingCartItem(good, "", unit, 0.0, prices.second, prices.first)
            }
        }
    }
}

/** The good's stock in words: in stock, or on order (the unsent cart order [skipDocId] left aside). */
fun formatRest(context: DrariLixContext, good: Good, skipDocId: String): String? {
    val rest = runCatching { GoodRest.sum(context.dbModel.getRests(good, null, skipDocId).values) }.getOrNull() ?: return null
    val count = (rest as? ru.drarilix.multiversion.database.Countable)?.rest ?: (rest as? ru.drarilix.multiversion.database.Many)?.rest
    return context.context.getString(if (count != null && count > 0) R.string.available_in_stock else R.string.available_on_order)
}

/** Opens a link of the good's description in the browser. */
fun Controller.Companion.openURL(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** How many of the good, in its unit, go to the cart. */
@Composable
fun AddToShoppingCartDlg(
    context: DrariLixContext, good: Good, unit: GoodUnit, count: Double,
    onDismiss: () -> Unit, onOk: (GoodUnit, Double) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    val state = rememberSaveable { AddToShoppingCartDlgStateInit(unit, count)() as MutableState<ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg.State> }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(good.Descr) },
        // the stock text and the count field; OK adds, then closes
        text = { `MainActivity$onCreate$1`(context, good, state, 13)() },
        confirmButton = { `MainActivity$onCreate$1`(onOk, state, onDismiss, 12)() },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
