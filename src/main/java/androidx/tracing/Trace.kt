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

abstract class Trace {

  companion object {
    @JvmField
    var _qrCode2: ImageVector? = null

    @JvmField
    var sIsTagEnabledMethod: Method? = null

    @JvmField
    var sTraceTagApp: Long = 0

    /**
     * Returns whether app-tag tracing is on. The direct platform call is tried first. On releases
     * without it, NoSuchMethodError or NoClassDefFoundError drops through to the reflective path
     * below.
     */
    @JvmStatic
    fun isEnabled(): Boolean {
      try {
        if (sIsTagEnabledMethod == null) {
          return android.os.Trace.isEnabled()
        }
      } catch (e: NoSuchMethodError) {
      } catch (e: NoClassDefFoundError) {
      }
      try {
        // TRACE_TAG_APP and isTagEnabled are looked up once and cached in the companion fields.
        // sTraceTagApp stays 0 until this succeeds.
        if (sIsTagEnabledMethod == null) {
          sTraceTagApp = android.os.Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
          sIsTagEnabledMethod = android.os.Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
        }
        return sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
      } catch (e: Exception) {
        // An exception thrown inside isTagEnabled is rethrown to the caller: RuntimeExceptions as
        // they are, anything else wrapped. Only lookup or access failures are logged, and those
        // return false.
        if (e is InvocationTargetException) {
          val cause = e.cause
          if (cause is RuntimeException) {
            throw cause
          }
          throw RuntimeException(cause)
        }
        Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
      }
      return false
    }

    @JvmStatic
    fun Hyperlink(text: String, uri: Uri, modifier: Modifier?, impl: ComposerImpl, changed: Int, defaults: Int) {
      impl.startRestartGroup(2120466852)
      val companion = Modifier.Companion
      // Bit 4 of defaults marks the modifier as omitted. When that bit is clear, a null modifier
      // throws here.
      val modifier1: Modifier = if ((defaults and 4) != 0) companion else modifier!!
      val context = impl.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
      // The click handler comes first, so the caller's modifier is applied on top of the clickable
      // area.
      val modifier2 = ImageKt.`clickable_XHw0xAI$default`(companion, ItemsLambda(uri, 29, context))
        .then(modifier1)
      val scheme: ColorScheme = ThemeKt.LightColors
      impl.startReplaceableGroup(-1267222424)
      val linkColor = if (ImageKt.isSystemInDarkTheme(impl)) Color.Blue else Color.Blue
      impl.end(false)
      TextKt.Text__4IGK_g(text, modifier2, linkColor, 0L, null, null, null, 0L, TextDecoration.Underline, null, 0L, 0,
        false, 0, 0, null, null, impl, (changed and 0xe) or 0x6000000, 0, 130808)
      val scope: RecomposeScopeImpl? = impl.endRestartGroup()
      if (scope != null) {
        // On recomposition of this scope alone, the block re-invokes Hyperlink with the same
        // arguments and default mask.
        scope.block = NumberInfoBlock(text, uri, modifier1, changed, defaults)
      }
    }

    /** Packs [x] into the high and [y] into the low 32 bits. */
    @JvmStatic
    fun IntOffset(x: Int, y: Int): Long {
      // y is masked so its sign extension cannot overwrite x. Example: x = 1, y = -1 gives
      // 0x00000001FFFFFFFF.
      return (y.toLong() and 0xffffffffL) or (x.toLong() shl 32)
    }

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

    @JvmStatic
    fun FB(code: Int): Boolean {
      // Membership test over a fixed set of codes. Any other value, negative ones included, gives
      // false.
      return when (code) {
        200, 100, 102, 104, 300, 105, 400 -> true

        else -> false
      }
    }

    /** Resamples the rows of [matrix] to 256 rows, interpolating between sampled source rows. */
    @JvmStatic
    fun yn(matrix: ArrayList<FloatArray>): ArrayList<FloatArray> {
      // Rows are copied first so the input list is never written. Every copy is sized from the
      // first row.
      val originalResults = Array<FloatArray>(matrix.size) { FloatArray(matrix[0].size) }
      for (j in matrix.indices) {
        System.arraycopy(matrix[j], 0, originalResults[j], 0, matrix[j].size)
      }
      // An empty input is returned as the same list instance, not as 256 rows.
      if (originalResults.isEmpty()) {
        return matrix
      }
      val resultResults = Array<FloatArray>(256) { FloatArray(originalResults[0].size) }
      val ratio = originalResults.size.toFloat() / 256
      // The ratio is rounded to 2 decimals, and the source index advances by round(step). Example:
      // 512 rows gives ratio 2.0, step 2, divisor 2*2/2 = 2.0. Target 1 becomes (row2 - row0)/2 +
      // row0.
      val step = BigDecimal(ratio.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
      for (i in originalResults[0].indices) {
        var source = 0
        var target = 0
        while (source < originalResults.size) {
          // Target 255 always takes the last source row, whatever the step. Targets never reached
          // stay 0.
          if (target == 255) {
            resultResults[target][i] = originalResults[originalResults.size - 1][i]
            break
          }
          if (source == 0) {
            resultResults[target][i] = originalResults[source][i]
            target++
            source += Math.round(step).toInt()
            continue
          }
          val divisor = Math.round(step).toInt() * step / 2.0
          // A zero divisor would divide by zero, so such targets are written as 0 instead.
          if (Math.abs(divisor) >= 1.0E-6) {
            val previous = originalResults[source - Math.round(step).toInt()][i]
            resultResults[target][i] = ((originalResults[source][i] - previous) / divisor + previous).toFloat()
          } else {
            resultResults[target][i] = 0.0f
          }
          target++
          source += Math.round(step).toInt()
        }
      }
      val results = ArrayList<FloatArray>(256)
      for (i in resultResults.indices) {
        results.add(resultResults[i])
      }
      return results
    }

    /** Multiplies the first [rows] x [rows] block of the two matrices. */
    @JvmStatic
    fun yn(matrix1: ArrayList<FloatArray>, matrix2: ArrayList<FloatArray>, rows: Int): ArrayList<FloatArray> {
      // Both matrices need at least rows rows and rows columns. Copy widths come from each
      // matrix's first row. rows = 0 returns an empty list.
      val leftColumns = matrix1[0].size
      val leftMatrix = Array<FloatArray>(matrix1.size) { FloatArray(leftColumns) }
      for (j in matrix1.indices) {
        if (0 + matrix1[j].size - 1 - 0 >= 0) System.arraycopy(matrix1[j], 0, leftMatrix[j + 0], 0, 0 + matrix1[j].size - 1 - 0 + 1)
      }
      val rightColumns = matrix2[0].size
      val rightMatrix = Array<FloatArray>(matrix2.size) { FloatArray(rightColumns) }
      for (j in matrix2.indices) {
        if (0 + matrix2[j].size - 1 - 0 >= 0) System.arraycopy(matrix2[j], 0, rightMatrix[j + 0], 0, 0 + matrix2[j].size - 1 - 0 + 1)
      }
      val resultResults = Array<FloatArray>(rows) { FloatArray(rows) }
      for (i in 0..rows - 1) {
        for (j in 0..rows - 1) {
          resultResults[i][j] = 0f
          for (match in 0..rows - 1) {
            resultResults[i][j] += leftMatrix[i][match] * rightMatrix[match][j]
          }
        }
      }
      val results = arrayListOf<FloatArray>()
      for (i in resultResults.indices) {
        if (0 + resultResults[i].size - 1 - 0 >= 0) results.add(resultResults[i + 0])
      }
      return results
    }

    @JvmStatic
    fun createSubdirs(context: Context, uriRoot: Uri, path: String) {
      val folderLevels: ArrayList<String> = ArrayList<String>()

      // Obtain all parent file
      var file = File(path)
      // Walks up from the leaf, prepending names, until it reaches "/", an empty name, or a
      // directory that exists on the local file system. Example: "a/b/c" with nothing existing
      // yields [a, b, c].
      do {
        folderLevels.add(0, file.name)
        file = file.parentFile ?: break
      } while (file.name != "/" && (file.name.length != 0 && !file.exists()))

      // Create if not exists each sublevel
      var dirDocumentFile = getDirDocumentFile(context, uriRoot) ?: return
      for (folder in folderLevels) {
        val newDirFile = dirDocumentFile.findFile(folder)
        // Existing folders are reused. A failed createDirectory stops the walk, leaving the deeper
        // levels uncreated.
        dirDocumentFile = newDirFile ?: dirDocumentFile.createDirectory(folder) ?: break
      }
    }

    @JvmStatic
    fun createSubdirs(context: Context, uri: Uri) {
      // Only file URIs are handled; any other scheme is a no-op.
      if (uri.scheme != "file") {
        return
      }
      val folderLevels: ArrayList<String> = ArrayList<String>()

      // Obtain all parent file, remembering the topmost one as the root
      var uriRoot = uri
      var file = File(uri.path)
      do {
        folderLevels.add(0, file.name)
        file = file.parentFile ?: break
        uriRoot = Uri.fromFile(file)
      } while (file.name != "/" && (file.name.length != 0 && !file.exists()))

      // Create if not exists each sublevel
      var dirDocumentFile = getDirDocumentFile(context, uriRoot) ?: return
      for (folder in folderLevels) {
        val newDirFile = dirDocumentFile.findFile(folder)
        dirDocumentFile = newDirFile ?: dirDocumentFile.createDirectory(folder) ?: break
      }
    }

    @JvmStatic
    fun getDirDocumentFile(context: Context, uri: Uri): DocumentFile? {
      return if (uri.scheme == "file") {
        uri.path?.let { RawDocumentFile(null, File(it)) }
      } else {
        // getTreeDocumentId throws IllegalArgumentException for URIs that are not tree URIs. A URI
        // that already names a document keeps that document; otherwise the tree root is used.
        val parentDocumentId = DocumentsContract.getTreeDocumentId(uri)
        val documentId = if (DocumentsContract.isDocumentUri(context, uri))
          DocumentsContract.getDocumentId(uri)
        else
          parentDocumentId
        TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId))
      }
    }

    @JvmStatic
    fun getDirDocumentFile(context: Context, root: Uri, name: String): DocumentFile {
      if (root.scheme == "file") {
        return RawDocumentFile(null, File(root.path + "/" + name))
      }

      // Uri.encode turns '/' into %2F, so the name joins the document id. Example:
      // ".../tree/primary%3ADocs" plus "a" gives ".../tree/primary%3ADocs%2Fa".
      val folderUri = root.toString() + Uri.encode("/$name")
      val uri = Uri.parse(folderUri)
      val parentDocumentId = DocumentsContract.getTreeDocumentId(uri)
      val documentId = if (DocumentsContract.isDocumentUri(context, uri))
        DocumentsContract.getDocumentId(uri)
      else
        parentDocumentId

      return TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId))
    }

    @JvmStatic
    fun getSingleDocumentFile(context: Context, root: Uri, path: String): DocumentFile {
      return if (root.scheme == "file") {
        RawDocumentFile(null, File(root.path + "/" + path))
      } else {
        val folderUri = root.toString() + Uri.encode("/$path")
        val uri = Uri.parse(folderUri)
        // No document id is resolved here. The URI is used exactly as built.
        TreeDocumentFile(null).apply {
          mContext = context
          this.mUri = uri
        }
      }
    }

    @JvmStatic
    fun getSingleDocumentFile(context: Context, uri: Uri): DocumentFile? {
      return if (uri.scheme == "file") {
        uri.path?.let { RawDocumentFile(null, File(it)) }
      } else {
        TreeDocumentFile(null).apply {
          mContext = context
          this.mUri = uri
        }
      }
    }

    @JvmStatic
    fun getFileUri(context: Context?, file: File): Uri {
      // From Android N on, file URIs cannot be shared with other apps, so a FileProvider URI is
      // used there. Context must then be non-null.
      return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(file)
      } else {
        FileProvider.getUriForFile(context!!, file)
      }
    }

    @JvmStatic
    fun appendPath(root: Uri, path: String): Uri {
      return if (root.scheme == "file") {
        Uri.withAppendedPath(root, path)
      } else {
        // Encoded the same way as getDirDocumentFile, so getParent can cut the result back at the
        // last %2F.
        Uri.parse(root.toString() + Uri.encode("/$path"))
      }
    }

    @JvmStatic
    fun getParent(uri: Uri): Uri? {
      return if (uri.scheme == "file") {
        val file = File(uri.path)
        file.parentFile?.let { parentFile ->
          Uri.fromFile(parentFile)
        }
      } else {
        // Strips the last encoded segment. Example: ".../primary%3ADocs%2Fa" gives
        // ".../primary%3ADocs". Returns null when no %2F remains, and for file URIs at the
        // filesystem root.
        uri.toString().let { uriString ->
          val lastIndex: Int = uriString.lastIndexOf("%2F")
          if (lastIndex == -1)
            null
          else
            uriString.substring(0, lastIndex).let { uriStringWithoutLast ->
              Uri.parse(uriStringWithoutLast)
            }
        }
      }
    }

    /** Interleaves longitude and latitude bits into a tagged code. */
    @JvmStatic
    fun yn(longitude: Double, latitude: Double): Long {
      // 定义经度的范围 [-180, 180]
      val LngInterval = doubleArrayOf(-180.0, 180.0)

      // 定义纬度的范围 [-90, 90]
      val latInterval = doubleArrayOf(-90.0, 90.0)

      var geoHashCode: Long = 0
      var longitudeLow = LngInterval[0]
      var longitudeHight = LngInterval[1]
      var latitudeLow = latInterval[0]
      var latitudeHight = latInterval[1]
      var longitudeMid: Double
      var latitudeMid: Double
      val bitNum = 32
      var flag = true
      // Bits 63 down to 33 are filled, alternating and starting with longitude: 16 longitude bits
      // and 15 latitude bits. Values at or above the upper bound set every bit of their axis.
      var bit = Long.MIN_VALUE

      while (bit != 1L shl bitNum) {
        //经度 偶数位
        if (flag) { //取经度区间的中点
          longitudeMid = (longitudeLow + longitudeHight) / 2
          //新经度在哪个区间
          if (longitude >= longitudeMid) {
            longitudeLow = longitudeMid
            geoHashCode = geoHashCode or bit
          } else longitudeHight = longitudeMid
        } else {
          latitudeMid = (latitudeLow + latitudeHight) / 2
          if (latitude >= latitudeMid) {
            latitudeLow = latitudeMid
            geoHashCode = geoHashCode or bit
          } else {
            latitudeHight = latitudeMid
          }
        }
        flag = !flag
        bit = bit.ushr(1)
      }
      // The code is shifted into bits 58..28, and bits 59..62 are set from 15. Infix operators
      // associate left, so this is (15 shl 59) or (code ushr 5).
      return 15L shl 59 or (geoHashCode ushr 5)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(appendable: StringBuilder, `object`: Any?, transform: ((Any?) -> CharSequence)?) {
      // Checked in this order: a transform wins even for null, and null appends "null". A Char is
      // appended as a character, not as its code.
      if (transform != null) appendable.append(transform(`object`))
      else if (`object` == null) appendable.append(null as CharSequence?)
      else if (`object` is CharSequence) appendable.append(`object` as CharSequence?)
      else if (`object` is Char) appendable.append(`object`)
      else appendable.append(`object`.toString())
    }

    @JvmStatic
    fun LW(strData: String) {
      try {
        val context: Context = UStringsKt.getContext()
        // MODE_PRIVATE truncates, so each call replaces the whole ephData file in the app's files
        // directory. Only IOException is caught.
        context.openFileOutput("ephData", Context.MODE_PRIVATE).use { fileOut ->
          fileOut.write(strData.toByteArray(StandardCharsets.UTF_8))
        }
      } catch (e: IOException) {
        LogLocation.e("FileUtil", "save to file failed")
      }
    }

    @JvmStatic
    fun dC(b: String) {
      try {
        val context: Context = UStringsKt.getContext()
        // Same file and behaviour as LW.
        context.openFileOutput("ephData", Context.MODE_PRIVATE).use { fileOut ->
          fileOut.write(b.toByteArray(StandardCharsets.UTF_8))
        }
      } catch (e: IOException) {
        LogLocation.e("FileUtil", "save to file failed")
      }
    }

    /**
     * 获得DeviceInfo
     *
     * @return DeviceInfo.
     */
    @JvmStatic
    fun Vw(): DeviceInfo {
      val deviceInfo = DeviceInfo.Builder.aDeviceInfo()
      var chipName: String? = LazyKt__LazyJVMKt.get("ro.board.platform", "")
      // A null or empty result from yn.Vw becomes an empty chip name rather than null.
      chipName = yn.Vw.get(chipName) as String?
      val builder = deviceInfo.withChipName(if (!TextUtils.isEmpty(chipName)) chipName else "")
        .withManufacturer(Build.MANUFACTURER)
        .withSdkLevel(Build.VERSION.SDK_INT)
      LogLocation.i("VdrAlgoUtil", "DeviceInfo:" + Gson().toJson(builder))
      return builder.build()
    }

    @JvmStatic
    fun yn(ndkFrameSymbolizer: String?, i: String?): Boolean {
      var fileOutputStream: FileOutputStream? = null
      var fileInputStream: FileInputStream? = null
      var byteArrayOutputStream: ByteArrayOutputStream? = null
      return try {
        // The target is created and truncated before reading. A failure mid-copy can therefore
        // leave it empty. Any exception, including null paths, returns false.
        fileInputStream = FileInputStream(ndkFrameSymbolizer)
        fileOutputStream = FileOutputStream(i)
        byteArrayOutputStream = ByteArrayOutputStream()
        // The whole file is buffered in memory before the single write.
        val bArr = ByteArray(1024)
        while (true) {
          val n = fileInputStream.read(bArr)
          if (n == -1) {
            break
          }
          byteArrayOutputStream.write(bArr, 0, n)
        }
        val bArr2 = byteArrayOutputStream.toByteArray()
        fileOutputStream.write(bArr2)
        true
      } catch (e: Exception) {
        Log.e("LibraryUtils", "copy file error: " + e.message)
        false
      } finally {
        try {
          byteArrayOutputStream?.close()
          fileOutputStream?.close()
          fileInputStream?.close()
        } catch (e2: IOException) {
          Log.e("LibraryUtils", "close fileStream error: " + e2.message)
        }
      }
    }

    @JvmStatic
    fun Vw(source: String, target: String): Boolean {
      try {
        FileInputStream(source).use { inputStream ->
          FileOutputStream(target).use { outputStream ->
            ByteArrayOutputStream().use { buffer ->
              val bytes = ByteArray(1024)
              while (true) {
                val read = inputStream.read(bytes)
                if (read == -1) {
                  break
                }
                buffer.write(bytes, 0, read)
              }
              outputStream.write(buffer.toByteArray())
            }
          }
        }
        return true
      } catch (e: FileNotFoundException) {
        Log.e("SdmLocationLite", "FileNotFoundException")
        return false
      } catch (e: IOException) {
        Log.e("SdmLocationLite", "IOException")
        return false
      }
    }

    @JvmStatic
    fun yn(provider: String?): Boolean {
      var logMsg = "isProviderEnabled exception"
      try {
        val context = UStringsKt.getContext()
        val service: Any? = context.getSystemService("location")
        // False when the service is missing or any exception occurs. Only the exception paths log.
        return if (service is LocationManager) {
          service.isProviderEnabled(provider)
        } else false
      } catch (e: IllegalArgumentException) {
        logMsg = "isProviderEnabled IllegalArgumentException"
      } catch (e: SecurityException) {
        logMsg = "isProviderEnabled SecurityException"
      } catch (e: Exception) {
      }
      LogLocation.e("LocationInnerUtil", logMsg)
      return false
    }

    /** Returns true when only approximate location is granted on a non-Chinese ROM above Android 11. */
    @JvmStatic
    fun yn(): Boolean {
      return try {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || ListUtilsKt.isChineseRom()) {
          return false
        }
        !PermissionUtil.checkSelfPermission(UStringsKt.getContext(), "android.permission.ACCESS_FINE_LOCATION")
      } catch (e: Exception) {
        LogLocation.e("LocationInnerUtil", "checkApproximatelyPermission exception")
        true
      }
    }

    @JvmStatic
    fun Vw(cityId: String?): String? {
      return try {
        val deviceId = JSONObject()
        // Each call sends a fresh random UUID.
        val heads = Builder(UUID.randomUUID().toString())
        val requrl =
          "/servicesupport/updateserver/data/com.huawei.higeo_dataModule_SDMConfigV2?cityId=$cityId"
        val url = LocationNlpGrsHelper.getGrsHostAddress("com.huawei.configserver")
        // With no host resolved, null is returned without a request.
        if (TextUtils.isEmpty(url)) {
          LogLocation.i("DownloadUtils", "Failed to obtain the domain name using GRS.")
          return null
        }
        val requestBuilder = BaseRequest(requrl)
        requestBuilder.method = url
        requestBuilder.heads = heads
        requestBuilder.contentType = "GET"
        requestBuilder.body = deviceId.toString().toByteArray()
        requestBuilder.path = "application/json; charset=utf-8"

        val byteResult = j.a(17, 0.toByte()).newSubmit(requestBuilder.build()).executeOriginal()
        String(byteResult, charset = charset("UTF-8"))
      } catch (e: OnErrorException) {
        LogLocation.e("DownloadUtils", "OnErrorException:code:" + e.errorCode.code + ",apiCode:" + e.apiCode + ",apiMsg:" + e.apiMsg)
        null
      } catch (e: OnFailureException) {
        LogLocation.e("DownloadUtils", "OnFailureException:" + e.errorCode.code + "," + e.errorCode.msg)
        null
      } catch (e: IOException) {
        // AuthException extends IOException, so it is told apart here to log its own error code.
        if (e is AuthException) {
          LogLocation.e("DownloadUtils", "IOException:" + e.errorCode.code + "," + e.errorCode.msg)
        } else {
          LogLocation.e("DownloadUtils", "IOException:" + ErrorCode.valueOf(10300) + "," + ErrorCode.valueOfKey(10300))
        }
        null
      }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun yn(location: Location?): JSONObject {
      val resultObj = JSONObject()
      // Null gives an empty object, with no "location" key.
      if (location == null) {
        return resultObj
      }
      val locationObj = JSONObject()
      locationObj.put("mProvider", location.provider)
      // JSONObject.put throws JSONException for NaN or infinite doubles.
      locationObj.put("mAltitude", location.altitude)
      locationObj.put("mBearing", location.bearing.toDouble())
      locationObj.put("mHorizontalAccuracyMeters", location.accuracy.toDouble())
      locationObj.put("mLatitude", location.latitude)
      locationObj.put("mLongitude", location.longitude)
      locationObj.put("mSpeed", location.speed.toDouble())
      locationObj.put("mTime", location.time)
      val currentAPILevel = Build.VERSION.SDK_INT
      locationObj.put("mElapsedRealtimeNanos", location.elapsedRealtimeNanos)
      // These accuracy getters exist only from API 26.
      if (currentAPILevel >= 26) {
        locationObj.put("mBearingAccuracyDegrees", location.bearingAccuracyDegrees.toDouble())
        locationObj.put("mSpeedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond.toDouble())
        locationObj.put("mVerticalAccuracyMeters", location.verticalAccuracyMeters.toDouble())
      }
      // "address" is added whenever extras exist, even if none of the keys below are present,
      // leaving mExtraInfo empty.
      if (null != location.extras) {
        val extrasObj = JSONObject()
        if (location.extras!!.containsKey("SourceType")) {
          extrasObj.put("SourceType", location.extras!!.getInt("SourceType", -1))
        }
        if (location.extras!!.containsKey("LocationSource")) {
          extrasObj.put("LocationSource", location.extras!!.getInt("LocationSource", 0))
        }
        if (location.extras!!.containsKey("session_id")) {
          extrasObj.put("session_id", location.extras!!.getString("session_id"))
        }
        if (location.extras!!.containsKey("vendorType")) {
          extrasObj.put("vendorType", location.extras!!.getInt("vendorType"))
        }
        if (location.extras!!.containsKey("locateType")) {
          extrasObj.put("locateType", location.extras!!.getString("locateType"))
        }
        val addressObj = JSONObject()
        addressObj.put("mExtraInfo", extrasObj)
        resultObj.put("address", addressObj)
      }
      resultObj.put("location", locationObj)
      return resultObj
    }

    /**
     * check whether the RequestLocationUpdatesRequest object is valid.
     *
     * @param request check object
     * @return boolean true or false
     */
    @JvmStatic
    fun yn(request: RequestLocationUpdatesRequest?): Boolean {
      if (request == null) {
        return false
      }
      val mLocationRequest = request.locationRequest
      if (mLocationRequest == null) {
        LogLocation.i("LocationInnerUtil", "checkRequestInvalid false, locationRequest is invalid")
        return false
      }
      // expirationTime must be on the elapsedRealtime clock. The request also needs at least one
      // update to count as valid.
      if (mLocationRequest.expirationTime < SystemClock.elapsedRealtime()) {
        LogLocation.i("LocationInnerUtil", "checkRequestInvalid false, expirationTime is invalid")
        return false
      }
      return mLocationRequest.numUpdates >= 1
    }
  }
}
