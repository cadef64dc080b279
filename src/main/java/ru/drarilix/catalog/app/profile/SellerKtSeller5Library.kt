package ru.drarilix.catalog.app.profile

import android.content.Context
import android.view.View
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.HandleReferencePoint
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.CardKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.SaveableStateHolderImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.node.Owner
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Density
import androidx.navigation.NavArgumentKt
import androidx.navigation.NavBackStackEntry
import com.huawei.hms.push.b
import com.huawei.location.utils.yn
import java9.util.J8Arrays
import java9.util.Spliterators.EmptySpliterator
import kotlin.ExceptionsKt
import kotlin.LazyKt__LazyJVMKt
import kotlin.TuplesKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import okhttp3.Headers
import okhttp3.Request
import okio.Path
import ru.drarilix.catalog.app.MainActivity.PageInfo
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.catalog.FilterGoods
import ru.drarilix.catalog.app.catalog.GoodCard.State
import ru.drarilix.catalog.app.orders.Orders.DocReasonAndStatus
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.international.TajikNumberWords

/**
 * Library code moved out of SellerKtSeller5.kt, where the optimiser had merged it into the app's
 * restart lambda: foundation's LazyLayoutPrefetcher (1), lazy saveable state holder (2), core text
 * field root box (3), selection handle popup (4), soft keyboard listener (5), a composable lambda's
 * restart (6), the saveable state holder (7), Compose UI's ProvideCommonCompositionLocals (8) and
 * navigation-compose's LocalOwnersProvider (9). The libraries supply it; nothing in the app calls it.
 */
class SellerKtSeller5Library(
    @JvmField val router: Any?,
    @JvmField val id: Any?,
    @JvmField val stateMain: Any?,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        when (classId) {
            1 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val factory = id as LazyLayoutItemContentFactory
                val state = stateMain as SubcomposeLayoutState
                yn.LazyLayoutPrefetcher(router as CanvasHolder, factory, state, impl, updateChangedFlags)
                return Unit
            }
            2 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                // id is forwarded uncast as the key for SaveableStateProvider.
                val o2 = id
                val function = stateMain as Function2<*, *, *>
                (router as LazySaveableStateHolder).SaveableStateProvider(o2, function, impl, updateChangedFlags)
                return Unit
            }
            3 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val manager = id as TextFieldSelectionManager
                val function = stateMain as Function2<*, *, *>
                BasicTextKt.CoreTextFieldRootBox(router as Modifier, manager, function, impl, updateChangedFlags)
                return Unit
            }
            4 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val point = id as HandleReferencePoint
                val function = stateMain as Function2<*, *, *>
                Headers.Companion.HandlePopup(router as OffsetProvider, point, function, impl, updateChangedFlags)
                return Unit
            }
            5 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val density = id as Density
                val function = stateMain as Function0<*>
                CardKt.SoftKeyboardListener(router as View, density, function, impl, updateChangedFlags)
                return Unit
            }
            6 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                // Unlike every other branch, the lowest bit is set after updateChangedFlags rather
                // than before it, so the value passed on always has bit 0 set whatever
                // updateChangedFlags returns.
                val i = Updater.updateChangedFlags(changed) or 1
                val o2 = id
                val o3 = stateMain
                (router as ComposableLambdaImpl).invoke(o2, o3, impl, i)
                return Unit
            }
            7 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val o2 = id
                val function = stateMain as Function2<*, *, *>
                (router as SaveableStateHolderImpl).SaveableStateProvider(o2, function, impl, updateChangedFlags)
                return Unit
            }
            8 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val handler = id as AndroidUriHandler
                val function = stateMain as Function2<*, *, *>
                CompositionLocalsKt.ProvideCommonCompositionLocals(router as Owner, handler, function, impl,
                        updateChangedFlags)
                return Unit
            }
            9 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val holder = id as SaveableStateHolder
                val function = stateMain as Function2<*, *, *>
                ProfileKt.LocalOwnersProvider(router as NavBackStackEntry, holder, function, impl,
                        updateChangedFlags)
                return Unit
            }
        }
        return Unit
    }
}
