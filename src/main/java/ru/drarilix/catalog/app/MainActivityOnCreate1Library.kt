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
import com.huawei.hms.push.AgentSettings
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
 * Library code moved out of MainActivityOnCreate1.kt, where the optimiser had merged it into the
 * app's lambda class `MainActivity$onCreate$1`: material3's DropdownMenu column (2), its
 * OutlinedTextField container box (3), foundation's LazyVerticalGrid slots for two fixed columns
 * (1), Compose UI's ProvideCommonCompositionLocals (4) and the tooling's ComposableInvoker (5, made
 * by the secondary constructor). The libraries supply all of it; nothing in the app calls it.
 */
class MainActivityOnCreate1Library(val captured1: Any?, val captured2: Any?, val captured3: Any?, val classId: Int) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    constructor(route: String?, route2: String?, args: Array<Any?>?) : this(args, route, route2, 5)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val companion = Modifier.Companion
        val unit = Unit
        val c1 = captured1
        val c2 = captured2
        val c3 = captured3
        when (classId) {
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
        }
        return unit
    }
}
