package ru.drarilix.catalog.app.orders

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridInterval
import androidx.compose.foundation.lazy.grid.LazyGridItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.internal.PopupLayout
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.window.DialogLayout
import androidx.navigation.compose.DialogNavigator
import androidx.work.WorkContinuation
import java9.util.J8Arrays
import kotlin.ExceptionsKt
import kotlin.UnsignedKt
import kotlin.collections.SlidingWindowKt
import kotlin.jvm.internal.Lambda
import ru.drarilix.catalog.app.profile.ProfileKt
import ru.drarilix.common.ui.ListItemKt
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.OrderStatus
import ru.pelsatro.app.State

/**
 * Library code moved out of OrderInfoLambda.kt, where the optimiser had merged it into the app's
 * restart lambda: animation-core's InfiniteTransition (1), foundation's lazy list and grid item
 * providers (2, 3), the saveable state holder (4), the text field cursor handle (5), material3's
 * segmented button icon (6), the popup, view and dialog layouts' content (7-10) and
 * navigation-compose's DialogHost (11). The libraries supply it; nothing in the app calls it.
 */
class OrderInfoLambdaLibrary(val changed: Int, val classId: Int, val statusLast: Any?) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            1 -> {
                statusLast as InfiniteTransition
                statusLast.`run$animation_core_release`(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            2 -> {
                // The mask keeps bit 0, so a forced call never skips. Skipping also needs the
                // composer to allow it.
                if (((p2 as Int) and 0b1011) == 0b0010 && (p1 as ComposerImpl).skipping) {
                    (p1 as ComposerImpl).skipToGroupEnd()
                } else {
                    statusLast as LazyListItemProviderImpl
                    // intervals[index] returns the interval that contains the global index. The
                    // item gets its position inside that interval, e.g. index 7 in an interval
                    // starting at 5 becomes 2.
                    statusLast.intervalContent.intervals[changed.let { index -> index }].let { interval ->
                            (((interval.value as LazyListInterval).item)
                                .invoke(statusLast.itemScope, changed.let { index -> index - interval.startIndex }, (p1 as ComposerImpl), 0))
                    }
                }
            }
            3 -> {
                if (((p2 as Int) and 0b1011) == 0b0010 && (p1 as ComposerImpl).skipping) {
                    (p1 as ComposerImpl).skipToGroupEnd()
                } else {
                    statusLast as LazyGridItemProviderImpl
                    // Same lookup as the list branch, but items get the shared
                    // LazyGridItemScopeImpl and flags 0b0110 instead of 0.
                    statusLast.intervalContent.intervals[changed.let { index -> index }].let { interval ->
                            (((interval.value as LazyGridInterval).item)
                                .invoke(LazyGridItemScopeImpl, changed.let { index -> index - interval.startIndex }, (p1 as ComposerImpl), 0b0110))
                    }
                }
            }
            4 -> {
                ListItemKt.LazySaveableStateHolderProvider(statusLast as Function3<Any?, Any?, Any?, Any?>, p1 as ComposerImpl, Updater.updateChangedFlags(changed.or(1)))
            }
            5 -> {
                BasicTextKt.TextFieldCursorHandle(statusLast as TextFieldSelectionManager, p1 as ComposerImpl, Updater.updateChangedFlags(changed.or(1)))
            }
            6 -> {
                statusLast as SegmentedButtonDefaults
                statusLast.ActiveIcon(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            7 -> {
                statusLast as PopupLayout
                statusLast.Content(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            8 -> {
                statusLast as ComposeView
                statusLast.Content(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            9 -> {
                statusLast as DialogLayout
                statusLast.Content(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            10 -> {
                statusLast as androidx.compose.ui.window.PopupLayout
                statusLast.Content(Updater.updateChangedFlags(changed.or(1)), p1 as ComposerImpl)
            }
            11 -> {
                SlidingWindowKt.DialogHost(statusLast as DialogNavigator, p1 as ComposerImpl, Updater.updateChangedFlags(changed.or(1)))
            }
        }
        return Unit
    }
}
