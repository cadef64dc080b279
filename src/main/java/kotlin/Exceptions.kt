/*
 * Shows one catalog good as a Compose screen. It loads the good by id and keeps a saveable
 * GoodCard.State built from that good and the cart from Controller.LocalShoppingCart. The Scaffold
 * has a collapsing large top bar, a floating add-to-cart button and a scrollable body. The button
 * only sets isAddToCardDialogVisible in that state; Content reacts by showing
 * AddToShoppingCartDlg, whose confirm callback passes the chosen unit and count, the state, the
 * coroutine scope and the snackbar host to GoodCard.State.addToShoppingCart. The body stacks the
 * image, price, short description, quantity already in the cart and the long HTML description, and
 * tapping the image navigates to a gallery route.
 */
@file:JvmName("GoodCardKt")
package kotlin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.util.LongSparseArray

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.huawei.location.lite.common.log.LogLocation

import java.io.Serializable
import java.lang.reflect.Field
import java.util.ArrayList

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.catalog.AddToShoppingCartDlg
import ru.drarilix.catalog.app.catalog.GoodCard
import ru.drarilix.catalog.app.catalog.openURL
import ru.drarilix.catalog.app.catalog.formatRest
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

@JvmField
var _addShoppingCart: ImageVector? = null

/**
 * Entry composable for the screen: idGood picks the good, onNavigateBack is wired to the top bar's
 * back icon, and onNavigate receives the gallery route built in Content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoodCard(
    contextDrariLix: DrariLixContext,
    stateMain: MutableState<*>,
    idGood: String,
    onNavigateBack: () -> Unit,
    onNavigate: (String) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Good.load runs on every recomposition, but its result only seeds the state on the first
    // pass, because the rememberSaveable initializer below is not re-run while the state is kept.
    val good = Good.load(idGood, contextDrariLix)
    val cartGoods = Controller.LocalShoppingCart.current
    // The whole screen reads this single state and replaces it through copy, so any change
    // recomposes the top bar and body together.
    val state = rememberSaveable {
        mutableStateOf(GoodCard.State(good, contextDrariLix, cartGoods))
    }

    // Shared with Content and, through it, with addToShoppingCart, so that code can show messages
    // in the Scaffold's snackbar host.
    val snackbarHostState = remember { SnackbarHostState() }

    // The large top bar collapses while the body scrolls up and re-expands on any downward scroll;
    // nestedScroll on the Scaffold feeds the body's scroll events to this behavior.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopBar(scrollBehavior, state.value, onNavigateBack)
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AddToShoppingCartButton {
                // A new State via copy, not a mutation, so the MutableState registers a change and
                // Content recomposes with the dialog shown.
                state.value = state.value.copy(isAddToCardDialogVisible = true)
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
        content = { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // innerPadding keeps the body from drawing under the top bar.
                Content(coroutineScope, snackbarHostState, contextDrariLix, state, stateMain, onNavigate)
            }
        }
    )
}

@Composable
fun GoodDescr(context: DrariLixContext, good: Good) {
    // An empty country becomes null so the country line below is skipped entirely.
    val country = good.internalProps.country.ifEmpty { null }

    // remember without keys computes the stock text once for this composition, so it does not
    // refresh if the cart order changes while the card stays open.
    val shoppingCart = remember {
        // context.dbModel must be a ru.belrorex.database.DbModel, otherwise this cast throws.
        val lastShoppingCart = (context.dbModel as ru.belrorex.database.DbModel).loadShoppingCartOrder()
        // When no cart order is loaded, an empty id is passed to formatRest instead of a null.
        formatRest(context, good, lastShoppingCart?.fullId ?: "")
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(good.internalProps.fullName)

        if (country != null)
            Text(
                stringResource(R.string.country_value, country),
                style = MaterialTheme.typography.bodyMedium
            )

        // formatRest may return null, and then no stock line is drawn.
        if (shoppingCart != null) {
            Text(
                text = shoppingCart,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

}

@Composable
fun GoodFullDescr(context: Context, good: Good) {
    val descr = good.internalProps.longDescr
    // A blank long description draws nothing, not even the divider.
    if (descr.isBlank()) return

    val text = Log.htmlToAnnotatedString(
        descr.replace("\u000F", "<br>")
    )

    Divider()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // On a tap, only the first annotation covering the tapped character offset is checked, and
        // only one tagged "URL" acts: its item is passed to Controller.openURL with the Android
        // context.
        ClickableText(
            text = text,
            modifier = Modifier.semantics { },
            style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onBackground),
            onClick = { offset ->
                text
                    .getStringAnnotations(offset, offset)
                    .firstOrNull()
                    ?.let { ann ->
                        if (ann.tag == "URL") {
                            Controller.openURL(
                                context,
                                ann.item
                            )
                        }
                    }
            })
    }
}

@Composable
fun GoodImage(context: DrariLixContext, good: Good, onClick: (Any?) -> Unit) {
    // Holds whatever GoodImagesPreview last reported as the displayed image; the outer clickable
    // passes it to onClick, so a tap before any report passes null.
    val isTapped = remember { mutableStateOf<Any?>(null) }
    val imageWidthSize = remember { mutableStateOf(IntSize.Zero) }
    // Two passes: while no size is known, an empty full-width box 320dp high is laid out only to
    // measure; onSizeChanged stores that size, which recomposes into the preview sized to it. The
    // remembered size then keeps the second branch.
    if (imageWidthSize.value == IntSize.Zero)
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(320.dp)
            .onSizeChanged {
                imageWidthSize.value = it
            }) {} // grab max available width
    else {
        Box(
            modifier = Modifier.clickable { onClick(isTapped.value) }
        ) {
            GoodImagesPreview(
                context,
                imageWidthSize.value,
                good,
                true,
                RectangleShape
            ) { _, image -> isTapped.value = image }
        }
    }
}

@Composable
fun GoodPrice(context: DrariLixContext, price: Double, priceFull: Double, unit: GoodUnit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shown amount is price scaled by unit._coef, e.g. price 50.0 with _coef 12.0 shows
        // 600 next to unit.Descr.
        Text(
            stringResource(
                R.string.price_for_unit,
                Formatter.formatSumWithoutCents(context, unit._coef * price, true),
                unit.Descr
            ),
            color = MaterialTheme.colorScheme.tertiary
        )
        // The crossed-out full price appears only when it exceeds the discounted one; equal prices
        // show a single figure.
        if (priceFull > price) {
            Text(
                text = Formatter.formatSumWithoutCents(context, unit._coef * priceFull, true),
                Modifier.padding(start = 6.dp),
                style = MaterialTheme.typography.bodyMedium,
                textDecoration = TextDecoration.LineThrough
            )
        }
    }
}

@Composable
internal fun AddToShoppingCartButton(onClick: () -> Unit) {
    // The icon comes from the lazily built vector cached in _addShoppingCart.
    FloatingActionButton(onClick = onClick) {
        Icon(getAddShoppingCart(), contentDescription = null)
    }
}

@Composable
private fun Content(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: DrariLixContext,
    state: MutableState<GoodCard.State>,
    stateMain: MutableState<*>,
    onNavigate: (String) -> Unit
) {
    // An existing cart line is preferred, so the dialog opens with the cart's unit and count;
    // otherwise the catalog item is used. A count below 1, such as 0 or 0.5, starts the dialog at
    // 1.0.
    if (state.value.isAddToCardDialogVisible) {
        val item = state.value.shoppingCartItem ?: state.value.catalogItem
        val cartGoods = Controller.LocalShoppingCart.current
        // The dismiss callback only hides the dialog again; the confirm callback hands state and
        // scope to addToShoppingCart, so that call can update the screen state and post a snackbar
        // itself.
        AddToShoppingCartDlg(
            context,
            item.good,
            item.unit,
            if (item.count < 1.0) 1.0 else item.count,
            { state.value = state.value.copy(isAddToCardDialogVisible = false) },
            { unit: GoodUnit, count: Double ->
                GoodCard.State.addToShoppingCart(
                    context, cartGoods, item, unit, count, state, scope, snackbarHostState
                )
            }
        )
    }

    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // Builds "<id>/gallery/<image>", with the tapped value cast to String? and URL-encoded so
        // characters like slashes or spaces cannot split the route segment.
        GoodImage(context, state.value.catalogItem.good) { image ->
            onNavigate("${state.value.catalogItem.good.Id}/gallery/${Uri.encode(image as String?)}")
        }
        // The 80dp bottom padding leaves room below the text, where the floating cart button sits.
        Column(
            modifier = Modifier.padding(8.dp, 8.dp, 8.dp, 80.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Prices and unit come from the catalog item, not the cart line, so they follow the
            // catalog unit even when the cart holds another one.
            GoodPrice(
                context,
                state.value.catalogItem.basepriceWithDiscount,
                state.value.catalogItem.basepriceNoDiscount,
                state.value.catalogItem.unit
            )
            GoodDescr(context, state.value.catalogItem.good)
            // Copied to a local so the null check smart-casts for the count formatting below.
            val shoppingCartItem = state.value.shoppingCartItem
            if (shoppingCartItem != null) {
                Text(
                    stringResource(
                        R.string.in_shopping_cart,
                        Formatter.formatCount(shoppingCartItem.count, shoppingCartItem.unit, true)
                    )
                )
            }
            // GoodFullDescr needs the plain Android Context because openURL takes it, hence
            // context.context.
            GoodFullDescr(context.context, state.value.catalogItem.good)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar(
    scrollBehavior: TopAppBarScrollBehavior,
    state: GoodCard.State,
    onNavigateBack: () -> Unit
) {
    // The title reads the state passed in, so it follows any state replacement, and it collapses
    // along with the shared scroll behavior.
    LargeTopAppBar(
        title = {
            Text(state.catalogItem.good.internalProps.fullName)
        },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
        },
        actions = {},
        scrollBehavior = scrollBehavior
    )
}

/**
 * Builds the cart icon vector with the material icon builder on the first call and returns the
 * cached instance afterwards.
 */
fun getAddShoppingCart(): ImageVector {
    if (_addShoppingCart != null)
        return _addShoppingCart!!

    _addShoppingCart = materialIcon(name = "Outlined.AddShoppingCart") {
        materialPath {
            moveTo(11.0f, 9.0f)
            horizontalLineToRelative(2.0f)
            lineTo(13.0f, 6.0f)
            horizontalLineToRelative(3.0f)
            lineTo(16.0f, 4.0f)
            horizontalLineToRelative(-3.0f)
            lineTo(13.0f, 1.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(3.0f)
            lineTo(8.0f, 4.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(3.0f)
            verticalLineToRelative(3.0f)
            close()
            moveTo(7.0f, 18.0f)
            curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
            reflectiveCurveTo(5.9f, 22.0f, 7.0f, 22.0f)
            reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
            reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
            close()
            moveTo(17.0f, 18.0f)
            curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
            reflectiveCurveToRelative(0.89f, 2.0f, 1.99f, 2.0f)
            reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
            reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
            close()
            moveTo(8.1f, 13.0f)
            horizontalLineToRelative(7.45f)
            curveToRelative(0.75f, 0.0f, 1.41f, -0.41f, 1.75f, -1.03f)
            lineToRelative(3.86f, -7.01f)
            lineTo(19.42f, 4.0f)
            lineToRelative(-3.87f, 7.0f)
            lineTo(8.53f, 11.0f)
            lineTo(4.27f, 2.0f)
            lineTo(1.0f, 2.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(2.0f)
            lineToRelative(3.6f, 7.59f)
            lineToRelative(-1.35f, 2.44f)
            curveTo(4.52f, 15.37f, 5.48f, 17.0f, 7.0f, 17.0f)
            horizontalLineToRelative(12.0f)
            verticalLineToRelative(-2.0f)
            lineTo(7.0f, 15.0f)
            lineToRelative(1.1f, -2.0f)
            close()
        }
    }
    // The non-null assertion holds because the field was assigned just above.
    return _addShoppingCart!!
}
