package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.ShortSellerInfo
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.controls.PhoneButton

/**
 * A seller of the catalog (route "Seller/{id}"): its logo, name, contacts and description as the
 * server gives them; "select" connects the seller (SellerAction: its database and a full load).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Seller(router: Router, id: String, stateMain: MutableState<Controller.MainState>) {
    val context = LocalContext.current
    val state = rememberSaveable { mutableStateOf(Seller.State(null, false, null, true)) }
    @Suppress("UNCHECKED_CAST")
    val shoppingCart = Controller.LocalShoppingCart.current as MutableState<ShoppingCart?>
    LaunchedEffect(id) {
        if (state.value.sellerInfo == null) SellerInfoLoader(context, id, state)()
        state.value = state.value.copy(isLoading = false)
    }
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    Scaffold(
        topBar = { TopBar(scrollBehavior, router) },
        bottomBar = { BottomBar(state.value, SellerAction(state, context, stateMain, shoppingCart, router)) }
    ) { padding -> SellerContent(state).Body(padding) }
}

/** The seller screen's bottom bar: the button that connects the seller, once its info is loaded. */
@Composable
fun BottomBar(state: Seller.State, onClick: () -> Unit) {
    if (state.sellerInfo != null)
        BottomAppBar {
            Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                ProfileScopedLambdaBodies.INSTANCE.selectSellerButtonText()
            }
        }
}

/** The seller screen's top bar: its title and the back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar(scrollBehavior: TopAppBarScrollBehavior, router: Router) {
    TopAppBar(
        title = { Text(stringResource(R.string.seller)) },
        navigationIcon = { TopBarButton(router, 0)() },
        scrollBehavior = scrollBehavior
    )
}

/** The seller's sections: header, contacts, description. */
@Composable
internal fun Content(state: Seller.State) {
    val info = state.sellerInfo ?: return
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        for (section in 0..2) SellerDetailsSection(info, 0, section)()
    }
}

/** The logo (loaded after the screen shows) and the name. */
@Composable
internal fun Header(sellerInfo: ShortSellerInfo) {
    val context = LocalContext.current
    val image = remember(sellerInfo.id) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(sellerInfo.id) { SellerHeaderLoader(context, sellerInfo, image)() }
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        image.value?.let { Image(it, sellerInfo.name, Modifier.size(96.dp)) }
        Text(sellerInfo.name, style = MaterialTheme.typography.headlineSmall)
    }
}

/** The address, site and phones; a phone button dials the number. */
@Composable
internal fun Contacts(sellerInfo: ShortSellerInfo) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (sellerInfo.address.isNotBlank()) Text(sellerInfo.address)
        if (sellerInfo.site.isNotBlank()) Text(sellerInfo.site)
        for (phone in sellerInfo.getArrayPhones()) PhoneButton(phone)
    }
}

@Composable
internal fun Description(sellerInfo: ShortSellerInfo) {
    Text(sellerInfo.descr)
}

/** Shown while the seller is read from the server. */
@Composable
internal fun Progress() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
internal fun ErrorDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } }
    )
}
