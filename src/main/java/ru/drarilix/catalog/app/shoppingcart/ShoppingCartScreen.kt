package ru.drarilix.catalog.app.shoppingcart

import android.content.Context
import android.net.Uri
import android.os.Parcel
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.dp
import ru.belrorex.database.DbModel
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.saveShoppingCart
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.catalog.app.Controller.ShoppingCart as CartItems
import android.os.Parcelable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.huawei.hms.push.LocationIcon
import ru.drarilix.catalog.huawei.R

/**
 * The shopping cart page: the goods with their counts, "clear", and the order (delivery address,
 * comment) that Controller.sendOrder sends to the seller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShoppingCart(contextDrariLix: DrariLixContext, stateMain: MutableState<Any?>, onNavigate: (String) -> Unit) {
    val state = rememberSaveable { initialShoppingCartState() }
    val cart = Controller.LocalShoppingCart.current
    val scope = rememberCoroutineScope()
    val stateScroll = rememberScrollState()
    val posOrderFields = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(state.value.scrollToEnd) { scrollToEnd(state, stateScroll) }
    val setItems: (Array<DbModel.ShoppingCartItem>) -> Unit = { items ->
        saveShoppingCart(contextDrariLix, items).onSuccess { cart.value = CartItems(items) }
            .onFailure { state.value = state.value.copy(error = it.message ?: it.toString()) }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = shoppingCartLambda6, actions = {
                if (cart.value.items.isNotEmpty()) IconButton(onClick = { setItems(emptyArray()) }) { shoppingCartLambda7() }
            })
        },
        bottomBar = {
            @Suppress("UNCHECKED_CAST")
            if (cart.value.items.isNotEmpty())
                BottomBarContent(state, contextDrariLix, onNavigate, scope, stateMain, cart as MutableState<Any?>, stateScroll, posOrderFields)()
        }
    ) { paddings ->
        Box(Modifier.padding(paddings)) {
            Content(contextDrariLix, posOrderFields, stateScroll, state.value, cart.value.items,
                { item, count ->
                    setItems(cart.value.items.mapNotNull { if (it === item) (if (count > 0) it.copy(count = count.toDouble()) else null) else it }.toTypedArray())
                },
                { state.value = state.value.copy(address = it, isAddressError = false) },
                { state.value = state.value.copy(comment = it) },
                { state.value = state.value.copy(error = null) },
                onNavigate)
        }
    }
    if (state.value.isShowOrderSentDialog)
        AlertDialog(
            onDismissRequest = { state.value = state.value.copy(isShowOrderSentDialog = false) },
            text = shoppingCartLambda5,
            confirmButton = { TextButton(onClick = { state.value = state.value.copy(isShowOrderSentDialog = false) }, content = shoppingCartLambda4) }
        )
}

/** The cart's lines, then (in order mode) the address and comment fields and the error. */
@Composable
internal fun Content(
    context: DrariLixContext,
    posOrderFields: MutableFloatState,
    stateScroll: ScrollState,
    state: ShoppingCart.State,
    items: Array<DbModel.ShoppingCartItem>,
    onSetCount: (DbModel.ShoppingCartItem, Int) -> Unit,
    onAddressChange: (String) -> Unit,
    onCommentChange: (String) -> Unit,
    onClearError: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(stateScroll).padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (item in items) {
            ElevatedCard(Modifier.fillMaxWidth().clickable { onNavigate("GoodCard/" + Uri.encode(item.good.Id)) }) {
                Column(Modifier.padding(8.dp)) {
                    ShoppingCartItemContent(context, item, onSetCount, false)()
                    ItemActionsContent(context, item, true, {}, onSetCount, 0, 0)()
                }
            }
        }
        if (state.isOrderMode) {
            OutlinedTextField(
                value = state.address, onValueChange = onAddressChange, label = shoppingCartLambda8,
                isError = state.isAddressError, trailingIcon = shoppingCartLambda9,
                modifier = Modifier.fillMaxWidth().onGloballyPositioned { posOrderFields.floatValue = it.positionInParent().y }
            )
            OutlinedTextField(value = state.comment, onValueChange = onCommentChange, label = shoppingCartLambda10, modifier = Modifier.fillMaxWidth())
        }
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable(onClick = onClearError))
        }
        if (state.isWaiting) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/** The good's name, price of its unit and, if asked, the count in the cart. */
@Composable
internal fun ItemDescr(contextDrariLix: DrariLixContext, item: DbModel.ShoppingCartItem, isShowCount: Boolean, isShowRest: Boolean) {
    Text(item.good.Descr, style = MaterialTheme.typography.titleMedium)
    Text(stringResource(R.string.price_for_unit, Formatter.formatSumWithoutCents(contextDrariLix, item.basepriceNoDiscount, true), item.unit.Descr))
    if (isShowCount) Text(Formatter.formatDoubleTrimZeros(item.count))
}

/** The count with − and + (the count 0 takes the line out of the cart). */
@Composable
internal fun ItemActions(
    contextDrariLix: DrariLixContext,
    item: DbModel.ShoppingCartItem,
    isInCart: Boolean,
    onAddToShoppingCart: () -> Unit,
    onSetCount: (DbModel.ShoppingCartItem, Int) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (!isInCart) {
            Button(onClick = onAddToShoppingCart) { Text(stringResource(R.string.put_to_cart)) }
            return@Row
        }
        val count = item.count.toInt()
        OutlinedButton(onClick = { onSetCount(item, count - 1) }) { Text("−") }
        Text(count.toString(), Modifier.padding(horizontal = 16.dp))
        OutlinedButton(onClick = { onSetCount(item, count + 1) }) { Text("+") }
    }
}

/** "Create order": the address and comment fields show and the page scrolls to them. */
internal fun onMakeOrderClick(state: MutableState<ShoppingCart.State>, context: DrariLixContext, onNavigate: (String) -> Unit) {
    state.value = state.value.copy(isOrderMode = true, scrollToEnd = true, error = null)
}

/**
 * "Send order": the address is required; the order goes to the seller (Controller.sendOrder), the
 * address is kept for the next order and the emptied cart and main state are taken over.
 */
internal suspend fun onSendOrderClick(
    context: DrariLixContext,
    state: MutableState<ShoppingCart.State>,
    stateMain: MutableState<Any?>,
    shoppingCart: MutableState<Any?>,
) {
    val address = state.value.address.trim()
    if (address.isEmpty()) {
        state.value = state.value.copy(isAddressError = true)
        return
    }
    state.value = state.value.copy(isWaiting = true, error = null)
    Controller.sendOrder(context, stateMain.value as Controller.MainState, shoppingCart.value as CartItems, state.value.comment, address)
        .onSuccess { (main, cart) ->
            context.context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("ClientAddress", address).apply()
            stateMain.value = main
            shoppingCart.value = cart
            state.value = state.value.copy(isWaiting = false, isOrderMode = false, comment = "", isShowOrderSentDialog = true)
        }
        .onFailure { state.value = state.value.copy(isWaiting = false, error = it.message ?: it.toString()) }
}
