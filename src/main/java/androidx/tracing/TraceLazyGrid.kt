package androidx.tracing

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec_androidKt
import androidx.compose.animation.core.DecayAnimationSpecImpl
import androidx.compose.foundation.ClipScrollableContainerKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.DefaultFlingBehavior
import androidx.compose.foundation.gestures.DragEvent
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.lazy.grid.GridSlotCache
import androidx.compose.foundation.lazy.grid.LazyGridBeyondBoundsState
import androidx.compose.foundation.lazy.grid.`LazyGridKt$LazyGrid$1`
import androidx.compose.foundation.lazy.grid.`LazyGridKt$rememberLazyGridMeasurePolicy$1$1`
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.`LazySemanticsKt$rememberLazyGridSemanticState$1$1`
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$2$1`
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.ListUtilsKt
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.documentfile.provider.RawDocumentFile
import androidx.documentfile.provider.TreeDocumentFile
import androidx.viewbinding.ViewBindings
import androidx.work.Data.Builder
import androidx.work.WorkContinuation

import com.google.gson.Gson
import com.huawei.hmf.tasks.delegates.j
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesRequest
import com.huawei.location.lite.common.grs.LocationNlpGrsHelper
import com.huawei.location.lite.common.http.exception.AuthException
import com.huawei.location.lite.common.http.exception.ErrorCode
import com.huawei.location.lite.common.http.exception.OnErrorException
import com.huawei.location.lite.common.http.exception.OnFailureException
import com.huawei.location.lite.common.http.request.BaseRequest
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.util.PermissionUtil
import com.huawei.location.vdr.util.yn
import com.huawei.riemann.gnsslocation.core.bean.DeviceInfo

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.charset.StandardCharsets
import java.util.UUID

import kotlin.LazyKt__LazyJVMKt
import kotlin.text.UStringsKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.`LockFreeLinkedListNode$toString$1`

import org.json.JSONException
import org.json.JSONObject

import ru.drarilix.catalog.app.orders.ItemsLambda
import ru.drarilix.catalog.ui.theme.ThemeKt
import ru.drarilix.common.ui.FieldKt
import ru.drarilix.common.ui.NumberInfoBlock

/**
 * Compose foundation's LazyGrid body in its compiled form, moved here out of Trace.kt (library code;
 * the app builds grids with LazyVerticalGrid). It stays out of the build.
 */
object TraceLazyGrid {
    @JvmStatic
    fun LazyGrid(
      modifier: Modifier?,
      state: LazyGridState,
      cache: GridSlotCache,
      values: PaddingValues?,
      reverseLayout: Boolean,
      isVertical: Boolean,
      behavior: DefaultFlingBehavior?,
      userScrollEnabled: Boolean,
      vertical: Arrangement.Vertical?,
      horizontal: Arrangement.Horizontal?,
      function: Function1<Any?, Any?>,
      impl: ComposerImpl,
      changed: Int,
      changed1: Int,
      defaults: Int,
    ) {
      impl.startRestartGroup(-649686062)
      val modifierDefault = defaults and 1
      var modifier1 = modifier
      // Each parameter owns a 3-bit slot in dirty. The code sets 2 there for unchanged, 4 for
      // changed, and 6 when the default is used.
      var dirty = if (modifierDefault != 0) {
        changed or 6
      } else if ((changed and 0xe) == 0) {
        changed or (if (impl.changed(modifier)) 4 else 2)
      } else {
        changed
      }
      if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
      } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (impl.changed(state)) 32 else 16)
      }
      if ((defaults and 4) != 0) {
        dirty = dirty or 0x180
      } else if ((changed and 0x380) == 0) {
        dirty = dirty or (if (impl.changed(cache)) 256 else 128)
      }
      val paddingDefault = defaults and 8
      var values1 = values
      if (paddingDefault != 0) {
        dirty = dirty or 0xc00
      } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (impl.changed(values)) 2048 else 1024)
      }
      val reverseDefault = defaults and 0x10
      var reverseLayout1 = reverseLayout
      if (reverseDefault != 0) {
        dirty = dirty or 0x6000
      } else if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (impl.changed(reverseLayout)) 16384 else 8192)
      }
      if ((defaults and 0x20) != 0) {
        dirty = dirty or 196608
      } else if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (impl.changed(isVertical)) 131072 else 65536)
      }
      var behavior1 = behavior
      // The fling behavior has no separate default branch. A defaulted value is always reported as
      // unchanged (524288), because it is remembered below.
      if ((changed and 0x380000) == 0) {
        dirty = dirty or (if ((defaults and 0x40) == 0 && impl.changed(behavior)) 1048576 else 524288)
      }
      if ((defaults and 0x80) != 0) {
        dirty = dirty or 0xc00000
      } else if ((changed and 0x1c00000) == 0) {
        dirty = dirty or (if (impl.changed(userScrollEnabled)) 8388608 else 4194304)
      }
      if ((defaults and 0x100) != 0) {
        dirty = dirty or 100663296
      } else if ((changed and 0xe000000) == 0) {
        dirty = dirty or (if (impl.changed(vertical)) 67108864 else 33554432)
      }
      if ((defaults and 0x200) != 0) {
        dirty = dirty or 805306368
      } else if ((changed and 0x70000000) == 0) {
        dirty = dirty or (if (impl.changed(horizontal)) 536870912 else 268435456)
      }
      val dirty1 = if ((defaults and 0x400) != 0) {
        changed1 or 6
      } else if ((changed1 and 0xe) == 0) {
        changed1 or (if (impl.changedInstance(function)) 4 else 2)
      } else {
        changed1
      }
      // 306783378 is the sum of every "unchanged" value set above (2 + 16 + 128 + ... +
      // 268435456). So the call skips only when no parameter and not the content lambda changed,
      // and the composer allows skipping.
      if ((dirty and 0x5b6db6db) == 306783378 && (dirty1 and 0xb) == 2 && impl.skipping) {
        impl.skipToGroupEnd()
      } else {
        impl.startDefaults()
        val policy = Composer.Companion.Empty
        // Bit 0 of changed with valid defaults means defaults were already resolved, so the
        // default-computing code is skipped.
        if ((changed and 1) != 0 && !impl.defaultsInvalid) {
          impl.skipToGroupEnd()
        } else {
          if (modifierDefault != 0) {
            modifier1 = Modifier.Companion
          }
          if (paddingDefault != 0) {
            val f = 0f
            values1 = PaddingValuesImpl(f, f, f, f)
          }
          if (reverseDefault != 0) {
            reverseLayout1 = false
          }
          if ((defaults and 0x40) != 0) {
            // The replaceable group ids and remember calls must keep the same order on every
            // composition. Reordering them makes the composer read other slots' values.
            impl.startReplaceableGroup(1107739818)
            val decay: DecayAnimationSpecImpl = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay(impl)
            impl.startReplaceableGroup(1157296644)
            val decayChanged = impl.changed(decay)
            var rememberedFling = impl.rememberedValue()
            // Composer.Empty from rememberedValue means first composition. Otherwise the value is
            // rebuilt only when its key changed.
            if (decayChanged || rememberedFling === policy) {
              rememberedFling = DefaultFlingBehavior(decay)
              impl.updateRememberedValue(rememberedFling)
            }
            impl.end(false)
            behavior1 = rememberedFling as DefaultFlingBehavior
            impl.end(false)
          }
        }
        impl.endDefaults()
        val effect: OverscrollEffect = DragEvent.overscrollEffect(impl)
        impl.startReplaceableGroup(-1898306282)
        // The content lambda reaches the derived states through rememberUpdatedState. A new lambda
        // therefore does not rebuild the provider, which is keyed on state alone.
        val contentState = Updater.rememberUpdatedState(function, impl)
        impl.startReplaceableGroup(1157296644)
        val stateChanged = impl.changed(state)
        var rememberedProvider = impl.rememberedValue()
        if (stateChanged || rememberedProvider === policy) {
          val stateClass = State::class.java
          // The never-equal policy makes the derived states notify readers on every recompute,
          // even if the result compares equal.
          val neverEqual = NeverEqualPolicy.`INSTANCE$1`
          val derivedContent = Updater.derivedStateOf(neverEqual, `CoreTextFieldKt$CoreTextField$2$1`(contentState, 2))
          val derivedItems = Updater.derivedStateOf(neverEqual, ItemsLambda(derivedContent, 3, state))
          rememberedProvider = `LockFreeLinkedListNode$toString$1`(0, 2, stateClass, derivedItems, "value",
            "getValue()Ljava/lang/Object;")
          impl.updateRememberedValue(rememberedProvider)
        }
        impl.end(false)
        val itemProvider = rememberedProvider as `LockFreeLinkedListNode$toString$1`
        impl.end(false)
        impl.startReplaceableGroup(-1247008005)
        val reverseLayoutBoxed: Any = reverseLayout1
        impl.startReplaceableGroup(511388516)
        val semanticStateChanged = impl.changed(state)
        // The non-short-circuit or is needed. Every changed() call consumes a slot, so it must run
        // even when an earlier key already changed.
        val semanticsChanged = impl.changed(reverseLayoutBoxed) or semanticStateChanged
        var rememberedSemantics = impl.rememberedValue()
        if (semanticsChanged || rememberedSemantics === policy) {
          rememberedSemantics = `LazySemanticsKt$rememberLazyGridSemanticState$1$1`(state)
          impl.updateRememberedValue(rememberedSemantics)
        }
        impl.end(false)
        val semanticState = rememberedSemantics as `LazySemanticsKt$rememberLazyGridSemanticState$1$1`
        impl.end(false)
        impl.startReplaceableGroup(773894976)
        impl.startReplaceableGroup(-492369756)
        // The coroutine scope is remembered without keys and lives as long as this composition
        // position.
        val rememberedScope = impl.rememberedValue()
        val scopeHolder = if (rememberedScope === policy) {
          `BackEventCompat$$ExternalSyntheticOutline0`.m(Updater.createCompositionCoroutineScope(impl), impl)
        } else {
          rememberedScope
        }
        impl.end(false)
        val coroutineScope: CoroutineScope = (scopeHolder as CompositionScopedCoroutineScopeCanceller).coroutineScope
        impl.end(false)
        impl.startReplaceableGroup(-2068958445)
        val keys = arrayOf<Any?>(state, cache, values1, reverseLayout1, isVertical, horizontal, vertical)
        impl.startReplaceableGroup(-568225417)
        var keysChanged = false
        // All seven keys are compared with or, not ||, for the same slot-consumption reason. The
        // measure policy is rebuilt if any one changed.
        for (index in 0 until 7) {
          keysChanged = keysChanged or impl.changed(keys[index])
        }
        var rememberedPolicy = impl.rememberedValue()
        if (keysChanged || rememberedPolicy === policy) {
          val newPolicy = `LazyGridKt$rememberLazyGridMeasurePolicy$1$1`(isVertical, values1, reverseLayout1,
            itemProvider, cache, state, vertical, horizontal, coroutineScope)
          impl.updateRememberedValue(newPolicy)
          rememberedPolicy = newPolicy
        }
        impl.end(false)
        val measurePolicy = rememberedPolicy as Function2<*, *, *>
        impl.end(false)
        // Written on every composition so the state matches the current isVertical before
        // measuring.
        state.isVertical = isVertical
        val orientation = Orientation.Vertical
        val orientation1 = if (isVertical) orientation else Orientation.Horizontal
        val modifier2 = FieldKt.lazyLayoutSemantics(modifier1!!.then(state.remeasurementModifier)
          .then(state.awaitLayoutModifier), itemProvider, semanticState, orientation1, userScrollEnabled,
          reverseLayout1, impl)
          .then(if (orientation1 == orientation) ClipScrollableContainerKt.VerticalScrollableClipModifier
          else ClipScrollableContainerKt.HorizontalScrollableClipModifier)
        impl.startReplaceableGroup(2004349821)
        impl.startReplaceableGroup(1157296644)
        val beyondBoundsChanged = impl.changed(state)
        var rememberedBeyondBounds = impl.rememberedValue()
        if (beyondBoundsChanged || rememberedBeyondBounds === policy) {
          rememberedBeyondBounds = LazyGridBeyondBoundsState(state)
          impl.updateRememberedValue(rememberedBeyondBounds)
        }
        impl.end(false)
        val beyondBoundsState = rememberedBeyondBounds as LazyGridBeyondBoundsState
        impl.end(false)
        val local = CompositionLocalsKt.LocalLayoutDirection
        val direction = impl.consume(local) as LayoutDirection
        WorkContinuation.LazyLayout(itemProvider,
          ScrollableKt.`scrollable$default`(ViewBindings.lazyLayoutBeyondBoundsModifier(modifier2, beyondBoundsState,
            state.beyondBoundsInfo, reverseLayout1, direction, orientation1, userScrollEnabled, impl)
            .then(effect.effectModifier),
            state, orientation1, effect, userScrollEnabled,
            if ((impl.consume(local) as LayoutDirection) == LayoutDirection.Rtl && orientation1 != orientation)
              reverseLayout1 else !reverseLayout1,
            behavior1, state.internalInteractionSource), state.prefetchState, measurePolicy, impl, 0, 0)
      }
      val scope: RecomposeScopeImpl? = impl.endRestartGroup()
      if (scope != null) {
        // Captures the resolved values, not the raw parameters, so a restart reuses the defaults
        // computed here.
        scope.block = `LazyGridKt$LazyGrid$1`(modifier1, state, cache, values1, reverseLayout1, isVertical, behavior1,
          userScrollEnabled, vertical, horizontal, function, changed, changed1, defaults)
      }
    }

}
