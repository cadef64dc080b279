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

// Shared restart lambda; classId selects which composable is re-invoked with the captured arguments.
class `SellerKt$Seller$5`(
    @JvmField val router: Any?,
    @JvmField val id: Any?,
    @JvmField val stateMain: Any?,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * The two strings are stored swapped, with s1 in router and s in id. Branch 19 reads id as the
     * first dialog argument and router as the second, so the dialog receives them in the order
     * given to this constructor.
     */
    constructor(s: String, s1: String, function: Function1<*, *>, i: Int) : this(s1, s, function, i, 19)

    /**
     * This reorders the arguments so router lands in the router slot and companion in id, which is
     * how branches 10 and 11 cast them. i1 becomes classId, so the caller must pass 10 or 11, the
     * only branches that read id as Path.Companion.
     */
    constructor(companion: Path.Companion, o: Any?, router: Router, i: Int, i1: Int) : this(router, companion, o, i, i1)

    /**
     * The function goes into id and the state into stateMain, matching the casts in branch 20.
     * classId is fixed at 20.
     */
    constructor(words: TajikNumberWords, state: MutableState<*>, function: Function0<*>, i: Int) : this(words, function, state, i, 20)

    /**
     * Every branch casts the three captured slots to fixed types, so a classId paired with values
     * of other types throws ClassCastException when the lambda runs. The second argument is only
     * cast to Number and its value is discarded; the flags always come from the captured changed.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        when (classId) {
            0 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                // Bit 0 is set before updateChangedFlags is applied; for example, changed = 6 is
                // passed in as 7.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val s = id as String
                val state = stateMain as MutableState<*>
                SellerKt.Seller(router as Router, s, state, impl, updateChangedFlags)
                return Unit
            }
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
            10 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val infos = stateMain as Array<PageInfo>
                // This local shadows the captured field with its cast. id must hold the
                // Path.Companion receiver stored by the five-argument constructor.
                val router = router as Router
                Path.Companion.`_access$BottomBar`(id as Path.Companion, infos, router, impl, updateChangedFlags)
                return Unit
            }
            11 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val state = stateMain as MutableState<*>
                val router = router as Router
                Path.Companion.`_access$Content`(id as Path.Companion, state, router, impl, updateChangedFlags)
                return Unit
            }
            12 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val group = id as GoodGroup
                val function = stateMain as Function0<*>
                J8Arrays.`_access$TopBar`(router as Request.Builder, group, function, impl, updateChangedFlags)
                return Unit
            }
            13 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = id as Function0<*>
                val function1 = stateMain as Function1<*, *>
                EmptySpliterator.FiltersDialog(router as FilterGoods, function, function1, impl,
                        updateChangedFlags)
                return Unit
            }
            14 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val good = id as Good
                val function = stateMain as Function1<*, *>
                ExceptionsKt.GoodImage(router as DrariLixContext, good, function, impl, updateChangedFlags)
                return Unit
            }
            15 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val state = id as State
                val function = stateMain as Function0<*>
                ExceptionsKt.`_access$TopBar`(router as Request.Builder, state, function, impl, updateChangedFlags)
                return Unit
            }
            16 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = id as Function1<*, *>
                val function1 = stateMain as Function0<*>
                LazyKt__LazyJVMKt.`_access$SortTypeMenu`(router as DrariLixContext, function, function1, impl,
                        updateChangedFlags)
                return Unit
            }
            17 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val builder = id as Request.Builder
                val state = stateMain as MutableState<*>
                TuplesKt.`_access$TopBar`(router as SearchSuggestionsState, builder, state, impl, updateChangedFlags)
                return Unit
            }
            18 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val status = id as DocReasonAndStatus
                val function = stateMain as Function1<*, *>
                NavArgumentKt.OrderItem(router as DrariLixContext, status, function, impl, updateChangedFlags)
                return Unit
            }
            19 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val s = router as String
                val function = stateMain as Function1<*, *>
                // router holds the first string given to the four-argument String constructor and
                // id holds the second, which undoes the swap made there.
                b.AddressDialog(id as String, s, function, impl, updateChangedFlags)
                return Unit
            }
            20 -> {
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val state = stateMain as MutableState<*>
                val function = id as Function0<*>
                (router as TajikNumberWords)
                        .`ConfirmDeleteItemDlg$mobi_c_54_huaweiRelease`(state, function, impl, updateChangedFlags)
                return Unit
            }
            else -> {
                // Every classId not listed above lands here, including values above 20 or below 0.
                // It needs a TajikNumberWords in router, a Context in id and a Good in stateMain.
                val impl = o as ComposerImpl
                (o1 as Number).toInt()
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val context = id as Context
                val good = stateMain as Good
                (router as TajikNumberWords)
                        .`LongDescrRow$mobi_c_54_huaweiRelease`(context, good, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
