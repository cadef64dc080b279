package ru.drarilix.catalog.app

import android.content.Context
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.grid.LazyGridSlots
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.FloatingActionButtonKt
import androidx.compose.material3.MenuKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.ShapesKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.material3.tokens.OutlinedCardTokens
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.runtime.saveable.SaverKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.compose.`NavHostControllerKt$NavControllerSaver$1`
import androidx.work.`JobListenableFuture$1`
import com.huawei.hms.opendevice.m
import com.huawei.hms.push.g
import com.huawei.hms.push.r
import java.util.Arrays
import java9.util.J8Arrays
import kotlin.ExceptionsKt
import kotlin.TuplesKt
import kotlin.enums.EnumEntriesKt
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import okhttp3.`Handshake$peerCertificates$2`
import okhttp3.Request
import okhttp3.RequestBody
import ru.drarilix.catalog.app.catalog.GoodCard
import ru.drarilix.catalog.app.mainpage.`ComposableSingletons$MainPageKt`
import ru.drarilix.catalog.app.orders.`ComposableSingletons$OrderKt`
import ru.drarilix.catalog.app.orders.`OrderKt$Items$1$1$2`
import ru.drarilix.catalog.app.orders.`OrderKt$Order$5$3$1$1`
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg
import ru.drarilix.catalog.app.shoppingcart.`ComposableSingletons$AddToShoppingCartDlgKt`
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.controls.`SearchFieldKt$SearchField$1$4$2`
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.catalog.ui.theme.DrariLixTheme
import ru.drarilix.common.ui.`FieldKt$NumberField$2$1`
import ru.drarilix.common.ui.`FieldKt$NumberField$3$1`
import ru.drarilix.common.ui.`FieldKt$NumberField$5$2`
import ru.drarilix.common.ui.`FieldKt$NumberField$7$1$2$1`
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.`SummaryActivity$onCreate$1`
import ru.belrorex.database.DbModel

/**
 * One lambda class serves several composable bodies and one grid-slot calculation. classId picks
 * the body, and the meaning of captured1..captured3 depends on it. Any id without its own branch
 * falls into the final branch, which expects a context, a cart item and a draw result.
 */
class `MainActivity$onCreate$1`(val captured1: Any?, val captured2: Any?, val captured3: Any?, val classId: Int) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * The argument array becomes captured1, and route and route2 become captured2 and captured3.
     * This form always runs as case 5.
     */
    constructor(route: String?, route2: String?, args: Array<Any?>?) : this(args, route, route2, 5)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val companion = Modifier.Companion
        val policy = Composer.Companion.Empty
        val unit = Unit
        val c1 = captured1
        val c2 = captured2
        val c3 = captured3
        when (classId) {
            8 -> {
                val impl = p1 as ComposerImpl
                // Under this mask, the value 2 means none of the lambda's inputs changed. While
                // the composer is skipping, the whole group is kept as it is.
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    TuplesKt.`_access$TopBar`(c1 as SearchSuggestionsState, c2 as Request.Builder, c3 as MutableState<*>, impl, 8)
                }
                return unit
            }
            10 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceableGroup(939289179)
                    val context = c1 as DrariLixContext
                    val changed = impl.changed(context)
                    val state = c2 as MutableState<*>
                    val stateChanged = changed or impl.changed(state)
                    val onDone = c3 as Function0<*>
                    // These checks use "or", not "||", so that each changed/changedInstance call
                    // runs on every composition. Each call records its value in the slot table,
                    // and skipping one would shift the slots read afterwards.
                    val anyChanged = stateChanged or impl.changedInstance(onDone)
                    var remembered = impl.rememberedValue()
                    // The click handler is rebuilt only when one of its captured inputs changes or
                    // nothing has been remembered yet. Otherwise the same instance is reused.
                    if (anyChanged || remembered === policy) {
                        remembered = `OrderKt$Order$5$3$1$1`(context, state, onDone, 0)
                        impl.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<*>
                    impl.end(false)
                    CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$OrderKt`.lambda_1, impl, 805306368, 510)
                }
                return unit
            }
            0 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val activity = c1 as MainActivity
                    DrariLixTheme(false, ThreadMap_jvmKt.composableLambda(impl, -1537895150, `SummaryActivity$onCreate$1`(13, activity)), impl, 48, 1)
                    val context = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                    // The main state is saved and restored across configuration changes. It has no
                    // input keys, so it is only created fresh the first time.
                    val mainState = RequestBody.rememberSaveable(arrayOfNulls<Any>(0), null, null, `MainActivity$onCreate$1$stateMain$1`.INSTANCE, impl, 6) as MutableState<*>
                    val dateLastLoad = (mainState.value as Controller.MainState).dateLastLoad
                    impl.startReplaceableGroup(-521746559)
                    // The cart block reruns whenever the last-load date in the main state changes,
                    // so a finished full load or update rebuilds the cart from the database.
                    val changed = impl.changed(dateLastLoad)
                    var rvc = impl.rememberedValue()
                    if (changed || rvc === policy) {
                        // Reopen the database chosen last time and load the client's shopping cart from it
                        val sharedPreferences = Globals.context.getSharedPreferences("Global", 0)
                        var currentDatabaseName: String? = ""
                        // A failure to read the preference is ignored and leaves the name empty.
                        try {
                            currentDatabaseName = sharedPreferences.getString("CurrentDatabaseName", "")
                        } catch (e: Exception) {
                        }
                        val databaseName = currentDatabaseName!!
                        var params: DatabaseParams? = null
                        // With no stored name, a blank one, or an unreadable preference, no
                        // database is opened and the cart below starts empty.
                        if (!databaseName.isBlank()) {
                            // The stored name is matched against each saved database's toString().
                            // If none matches, nothing is opened and Globals.CurrentDatabase keeps
                            // its old value.
                            params = DatabaseParams.allDatabasePreferences.firstOrNull { it.toString() == databaseName }
                            if (params != null) {
                                // Opening comes before publishing to Globals.CurrentDatabase, so
                                // the global never points at a database that failed to open.
                                params.OpenDatabase()
                                Globals.CurrentDatabase = params
                            }
                        }
                        // The client and its price type are resolved from the reopened database
                        // before the cart is loaded. A null result from loadShoppingCart is
                        // treated as an empty cart.
                        val items: Array<DbModel.ShoppingCartItem> = if (params != null) {
                            val database = params.Database
                            val drariLixContext = DrariLixContext(context, params, database)
                            val client = getClient(drariLixContext)
                            val clientPriceType = getClientPriceType(drariLixContext, client)
                            val dbModel = drariLixContext.dbModel as DbModel
                            dbModel.loadShoppingCart(client, clientPriceType) ?: arrayOf()
                        } else {
                            arrayOf()
                        }
                        // neverEqualPolicy makes every write to this state trigger recomposition,
                        // even when the same ShoppingCart instance is written back.
                        rvc = Updater.mutableStateOf(ShoppingCart(items), NeverEqualPolicy.`INSTANCE$2`)
                        impl.updateRememberedValue(rvc)
                    }
                    val cartState = rvc as MutableState<*>
                    impl.end(false)
                    val eventFullLoadOrUpdateCompleted = Globals.eventFullLoadOrUpdateCompleted
                    impl.startReplaceableGroup(-521745593)
                    val changed3 = impl.changed(mainState)
                    var rvc3 = impl.rememberedValue()
                    if (changed3 || rvc3 === policy) {
                        // The completion handler is remembered against mainState, so the same
                        // instance is passed to subscribe while mainState is unchanged.
                        rvc3 = `FieldKt$NumberField$3$1`(mainState, 6)
                        impl.updateRememberedValue(rvc3)
                    }
                    val onLoadCompleted = rvc3 as Function1<*, *>
                    impl.end(false)
                    eventFullLoadOrUpdateCompleted.subscribe(onLoadCompleted)
                    val navigators = arrayOf<Navigator<*>>()
                    impl.startReplaceableGroup(-312215566)
                    val navContext = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                    val inputs = Arrays.copyOf(navigators, 0)
                    val saveController = `NavHostControllerKt$NavControllerSaver$1`.INSTANCE
                    val restoreController = `JobListenableFuture$1`(8, navContext)
                    val autoSaver = SaverKt.AutoSaver
                    // The navigation controller is saved and restored with the saver built from
                    // the save and restore steps above. On first use it is created from the local
                    // context.
                    val controller = RequestBody.rememberSaveable(inputs, m(saveController, 2, restoreController), null,
                        `LoginScreenKt$LoginScreen$state$1`(navContext, 1), impl, 4) as NavHostController
                    impl.end(false)
                    val router = Router(controller)
                    val mainActivityCompanion = MainActivity.Companion
                    impl.startReplaceableGroup(-521745289)
                    // The start route is optional. Without one, no navigation effect is launched
                    // and the controller stays on its default destination.
                    val route = c2 as String?
                    if (route != null) {
                        Updater.LaunchedEffect(impl, 1, `MainActivity$onCreate$1$3`(route, router, c3 as String?, null))
                    }
                    impl.end(false)
                    // The themed content receives the cart, the main state and the router, which
                    // wraps the saved controller.
                    DrariLixTheme(false, ThreadMap_jvmKt.composableLambda(impl, 602585097, `MainActivity$onCreate$1$4`(cartState, mainState, router)), impl, 48, 1)
                }
                return unit
            }
            2 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 3) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val verticalPadding = MenuKt.DropdownMenuVerticalPadding
                    val modifier = ImageKt.`verticalScroll$default`(OffsetKt.width(OffsetKt.`padding_VpY3zN4$default`(c1 as Modifier,
                        0.0f, verticalPadding, 1), 2), c2 as ScrollState)
                    impl.startReplaceableGroup(-483455358)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Companion.Start, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = impl.compoundKeyHash
                    val localMap = impl.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Companion.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(modifier)
                    // A node can only be emitted through an Applier. Any other applier is reported
                    // and composition stops here.
                    if (impl.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    // A new node is created only while inserting. On recomposition the existing
                    // node is reused and only its properties are updated.
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(impl, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(impl, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The composite key hash is written on insertion, or when the stored one
                    // differs from the current one, so an unchanged node is not updated again.
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(impl), impl, 2058660585)
                    (c3 as Function3<Any?, Any?, Any?, Any?>).invoke(ColumnScopeInstance.INSTANCE, impl, 6)
                    // Closes the column's node and the groups opened for it. It must pair with the
                    // starts above.
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, true, false, false)
                }
                return unit
            }
            3 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 3) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // The "Container" layout id lets the enclosing layout find this box among its
                    // measurables.
                    val modifier = LayoutKt.layoutId(companion, "Container")
                    val packedValue = ((c1 as MutableState<*>).value as Size).packedValue
                    val innerPadding = OutlinedTextFieldKt.OutlinedTextFieldInnerPadding
                    val paddingValues = c2 as PaddingValues
                    // The container's drawing uses the size read from the captured state and the
                    // given padding values. Because the size is read here during composition, a
                    // change of size recomposes this lambda.
                    val containerModifier = ClipKt.drawWithContent(modifier, `SearchFieldKt$SearchField$1$4$2`(packedValue, paddingValues))
                    impl.startReplaceableGroup(733328855)
                    val measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.Companion.TopStart, true, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = impl.compoundKeyHash
                    val localMap = impl.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Companion.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(containerModifier)
                    if (impl.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(impl, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(impl, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(impl), impl, 2058660585)
                    (c3 as Function2<Any?, Any?, Any?>).invoke(impl, 0)
                    // These four ends close, innermost first, the groups and the node opened
                    // above. Their number and kinds must match the starts.
                    impl.end(false)
                    impl.end(true)
                    impl.end(false)
                    impl.end(false)
                }
                return unit
            }
            1 -> {
                val density = p1 as Density
                val value = (p2 as Constraints).value
                // An unbounded width would make every cell size below meaningless, so a parent
                // that measures with infinite width is rejected at once.
                if (Constraints.getMaxWidth_impl(value) == Int.MAX_VALUE) {
                    throw IllegalArgumentException("LazyVerticalGrid's width should be bound by parent.")
                }
                val direction = LayoutDirection.Ltr
                val paddingValues = c1 as PaddingValues
                val startPadding = OffsetKt.calculateStartPadding(paddingValues, direction)
                val horizontalPadding = OffsetKt.calculateEndPadding(paddingValues, direction) + startPadding
                // Width left for the cells and gaps once the start and end padding, rounded to
                // whole pixels, is taken off the parent's maximum.
                val availableWidth = Constraints.getMaxWidth_impl(value) - density.roundToPx_0680j_4(horizontalPadding)
                val horizontal = c3 as Arrangement.Horizontal
                // The arrangement's gap is counted once, since two columns have exactly one gap
                // between them.
                val spacing = density.roundToPx_0680j_4(horizontal.getSpacing_D9Ej5fM())
                // Two columns of equal width; the remainder goes to the first ones
                val cellsWidth = availableWidth - spacing
                // Worked example at density 1: max width 360 with 16 of padding on each side
                // leaves 328, and 8 of spacing leaves 320, so both cells get 160. Had 321 been
                // left, the remainder of 1 makes the cells 161 and 160.
                val cellSize = cellsWidth / 2
                val remainder = cellsWidth % 2
                val list = ArrayList<Int>(2)
                for (i in 0 until 2) {
                    list.add((if (i < remainder) 1 else 0) + cellSize)
                }
                val sizes = list.toIntArray()
                val positions = IntArray(sizes.size)
                // The arrangement fills positions with each cell's start offset within
                // availableWidth. Layout direction is fixed to Ltr here, so column order does not
                // follow the actual direction.
                with(horizontal) {
                    density.arrange(availableWidth, sizes, direction, positions)
                }
                return LazyGridSlots(sizes, positions)
            }
            4 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CompositionLocalsKt.ProvideCommonCompositionLocals(c1 as AndroidComposeView, c2 as AndroidUriHandler, c3 as Function2<*, *, *>, impl, 72)
                }
                return unit
            }
            5 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // The captured array is spread as the trailing arguments, after the two
                    // strings.
                    g.invokeComposable(c2 as String, c3 as String, impl, *(c1 as Array<*>))
                }
                return unit
            }
            6 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceableGroup(-1898561217)
                    val onBack = c3 as Function0<*>
                    val changedInstance = impl.changedInstance(onBack)
                    var rvc = impl.rememberedValue()
                    // The back handler wrapper is rebuilt only when a different onBack instance
                    // arrives.
                    if (changedInstance || rvc === policy) {
                        rvc = `Handshake$peerCertificates$2`(onBack, 12)
                        impl.updateRememberedValue(rvc)
                    }
                    val onBackRemembered = rvc as Function0<*>
                    impl.end(false)
                    J8Arrays.`_access$TopBar`(c1 as Request.Builder, c2 as GoodGroup, onBackRemembered, impl, 0)
                }
                return unit
            }
            7 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // The state value is read during composition, so a change to the good card
                    // state recomposes this top bar.
                    val goodCardState = (c2 as MutableState<*>).value as GoodCard.State
                    ExceptionsKt.`_access$TopBar`(c1 as Request.Builder, goodCardState, c3 as Function0<*>, impl, 0)
                }
                return unit
            }
            9 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else if ((c1 as State<*>).value as Boolean) {
                    val tertiaryContainer = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).tertiaryContainer
                    val scope = c2 as CoroutineScope
                    val gridState = c3 as LazyGridState
                    FloatingActionButtonKt.SmallFloatingActionButton_X_z6DiA(
                        `OrderKt$Items$1$1$2`(scope, 24, gridState),
                        null,
                        null,
                        tertiaryContainer,
                        0L,
                        null,
                        null,
                        `ComposableSingletons$MainPageKt`.lambda_1,
                        impl,
                        12582912,
                        118
                    )
                }
                return unit
            }
            13 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val fillWidth = SizeKt.FillWholeMaxWidth
                    val arrangement = Arrangement.spacedBy_0680j_4(16f)
                    impl.startReplaceableGroup(-483455358)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(arrangement, Alignment.Companion.Start, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = impl.compoundKeyHash
                    val localMap = impl.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Companion.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(fillWidth)
                    // The applier check is done once and its result is reused for the nested box,
                    // which is emitted under the same composer.
                    val validApplier = impl.applier is Applier<*>
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(impl, measurePolicy, setMeasurePolicy)
                    val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(impl, localMap, setResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(impl), impl, 2058660585)
                    val context = c1 as DrariLixContext
                    val model = context.dbModel as DbModel
                    val good = c2 as Good
                    // The availability text is chosen from the good's stock status in the model:
                    // in stock, or on order.
                    TextKt.Text__4IGK_g(FragmentManager.FragmentIntentSenderContract.stringResource(if (model.isGoodInStock(good))
                        R.string.available_in_stock else R.string.available_on_order, impl), null, 0L, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (impl.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, impl, 0, 0, 65534)
                    val alignment = Alignment.Companion.Center
                    impl.startReplaceableGroup(733328855)
                    val boxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(alignment, false, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val boxKeyHash = impl.compoundKeyHash
                    val boxLocalMap = impl.currentCompositionLocalScope()
                    val boxMaterializer = LayoutKt.modifierMaterializerOf(fillWidth)
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(impl, boxMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(impl, boxLocalMap, setResolvedCompositionLocals)
                    if (impl.inserting || impl.rememberedValue() != boxKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(boxKeyHash, impl, boxKeyHash, setCompositeKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, boxMaterializer, SkippableUpdater(impl), impl, 2058660585)
                    val dlgState = c3 as MutableState<*>
                    val goodUnit = (dlgState.value as AddToShoppingCartDlg.State).unit
                    val count = (dlgState.value as AddToShoppingCartDlg.State).count
                    impl.startReplaceableGroup(-15532264)
                    val changed = impl.changed(dlgState)
                    var rvc = impl.rememberedValue()
                    // The count-change handler is rebuilt only when the dialog state object
                    // changes, not when its value does.
                    if (changed || rvc === policy) {
                        rvc = `FieldKt$NumberField$5$2`(dlgState, 15)
                        impl.updateRememberedValue(rvc)
                    }
                    val onCountChange = rvc as Function2<*, *, *>
                    impl.end(false)
                    r.CountSelectField(context, good, goodUnit, count, onCountChange, impl, 0)
                    // The first close ends the box and the second ends the column, in reverse
                    // order of opening.
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, true, false, false)
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, true, false, false)
                }
                return unit
            }
            11 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceableGroup(-483455358)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Companion.Start, impl)
                    impl.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = impl.compoundKeyHash
                    val localMap = impl.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Companion.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(companion)
                    if (impl.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(impl, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(impl, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(impl), impl, 2058660585)
                    // The description is formatted from the reason's internal number and the
                    // captured string, in that order.
                    val description = FragmentManager.FragmentIntentSenderContract.stringResource(R.string.order_descr,
                        arrayOf<Any?>((c1 as DocReason).internalProps.number, c2 as String), impl)
                    val typography = TypographyKt.LocalTypography
                    TextKt.Text__4IGK_g(description, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (impl.consume(typography) as Typography).titleSmall, impl, 0, 0, 65534)
                    // The captured list is shown as one line, separated by ", ". An empty list
                    // shows an empty text.
                    TextKt.Text__4IGK_g((c3 as List<*>).joinToString(", "), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (impl.consume(typography) as Typography).titleSmall, impl, 0, 0, 65534)
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(impl, false, true, false, false)
                }
                return unit
            }
            12 -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceableGroup(-364699082)
                    val onAdd = c1 as Function2<*, *, *>
                    val changedInstance = impl.changedInstance(onAdd)
                    val dlgState = c2 as MutableState<*>
                    val stateChanged = changedInstance or impl.changed(dlgState)
                    val onDismiss = c3 as Function0<*>
                    val anyChanged = stateChanged or impl.changedInstance(onDismiss)
                    var rvc = impl.rememberedValue()
                    // The add handler captures onAdd, onDismiss and the dialog state, and is
                    // rebuilt when any of them changes.
                    if (anyChanged || rvc === policy) {
                        rvc = `FieldKt$NumberField$7$1$2$1`(onAdd, onDismiss, dlgState, 14)
                        impl.updateRememberedValue(rvc)
                    }
                    val onClick = rvc as Function0<*>
                    impl.end(false)
                    CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$AddToShoppingCartDlgKt`.lambda_1, impl, 805306368, 510)
                }
                return unit
            }
            else -> {
                val impl = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceableGroup(1095404023)
                    // The outlined card's container shape is resolved in its own replaceable group
                    // before the item image is built.
                    val shape = ShapesKt.getValue(OutlinedCardTokens.ContainerShape, impl)
                    impl.end(false)
                    val result = c3 as DrawResult
                    val item = c2 as DbModel.ShoppingCartItem
                    val onClick = `FieldKt$NumberField$2$1`(result, 15, item)
                    EnumEntriesKt.`_access$ItemImage`(c1 as DrariLixContext, item, shape, onClick, impl, 0)
                }
                return unit
            }
        }
    }
}
