package androidx.work

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$_CC`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.`SubcomposeLayoutKt$SubcomposeLayout$2`
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.`AndroidDialog_androidKt$Dialog$2`
import androidx.compose.ui.window.`AndroidDialog_androidKt$Dialog$dialog$1$1$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$popupId$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$SimpleStack$1`
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import androidx.compose.ui.window.`DialogWrapper$2`

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.huawei.location.lite.common.grs.LocationNlpGrsHelper
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.util.DeviceInfoUtil

import java.util.EnumMap
import java.util.UUID

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.text.UStringsKt

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith

import okhttp3.Headers

import okio.`Path$Companion`

import ru.drarilix.common.MessageException
import ru.drarilix.common.ui.`FieldKt$NumberInfoField$3`
import ru.pelsatro.app.DrariLixMenuItem

/**
 * Library code that the optimiser merged into Operation.State, moved here out of Operation.kt:
 * kotlinx-coroutines' startCoroutineCancellable, Compose's Dialog and DialogLayout bodies in their
 * compiled form, the Huawei location SDK's telephony helpers and material-icons' Outlined.Sync.
 * The libraries supply the real ones; this stays out of the build.
 */
object OperationLibrary {
    @JvmStatic
    fun <T> startCoroutineCancellable(
        block: suspend AbstractCoroutine<*>.() -> T,
        receiver: AbstractCoroutine<*>,
        completion: AbstractCoroutine<T>,
    ) {
        try {
            // Starting goes through the interceptor, so the first step runs on the
            // completion's dispatcher and a cancellation that lands before the first
            // resume is honoured.
            block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(
                Result.success(Unit),
                null
            )
        } catch (th: Throwable) {
            // A failure while creating or starting the coroutine is reported to the
            // completion and also rethrown, so both the coroutine and the caller see it.
            completion.resumeWith(Result.failure(th))
            throw th
        }
    }

    @JvmField
    var _sync: ImageVector? =
        null

    // Flag arithmetic follows the Compose compiler's changed/default bit conventions
    @JvmStatic
    fun Dialog(
        onDismissRequest: () -> Unit,
        properties: DialogProperties?,
        content: Function2<*, *, *>,
        composer: ComposerImpl,
        changedFlags: Int,
        defaultFlags: Int,
    ) {
        // Group keys and the bit masks below must stay paired with their call sites.
        composer.startRestartGroup(-2032877254)
        var dirty: Int
        if ((defaultFlags and 1) != 0) {
            dirty = changedFlags or 6
        } else if ((changedFlags and 0xe) == 0) {
            dirty = (if (composer.changedInstance(onDismissRequest)) 4 else 2) or changedFlags
        } else {
            dirty = changedFlags
        }
        val defaultProperties = defaultFlags and 2
        var properties1 = properties
        if (defaultProperties != 0) {
            dirty = dirty or 0x30
        } else if ((changedFlags and 0x70) == 0) {
            dirty = dirty or if (composer.changed(properties)) 32 else 16
        }
        if ((defaultFlags and 4) != 0) {
            dirty = dirty or 0x180
        } else if ((changedFlags and 0x380) == 0) {
            dirty = dirty or if (composer.changedInstance(content)) 256 else 128
        }
        // Skipping happens only when every parameter slot reports "unchanged" and the
        // composer allows it.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (defaultProperties != 0) {
                // Default properties are substituted only when the caller passed the
                // default flag.
                properties1 = DialogProperties()
            }
            val view = composer.consume(AndroidCompositionLocals_androidKt.LocalView) as View
            val density = composer.consume(CompositionLocalsKt.LocalDensity) as Density
            val layoutDirection = composer.consume(CompositionLocalsKt.LocalLayoutDirection) as LayoutDirection
            val parentComposition = Updater.rememberCompositionContext(composer)
            val currentContent = Updater.rememberUpdatedState(content, composer)
            // The id is saveable, so it survives recreation.
            val dialogId = RequestBody.rememberSaveable(
                arrayOf<Any?>(), null, null,
                `AndroidPopup_androidKt$Popup$popupId$1`.`INSTANCE$1`, composer, 6
            ) as UUID
            composer.startReplaceableGroup(511388516)
            val invalid = composer.changed(view) or composer.changed(density)
            var remembered = composer.rememberedValue()
            // A new wrapper is built on first composition or when the view or density
            // changes. Changes to the layout direction, dismiss handler and properties
            // reach the existing wrapper through the SideEffect below.
            if (invalid || remembered == Composer.Companion.Empty) {
                // properties1 must be non-null here: either the caller supplied it or the
                // default branch created it.
                val wrapper = DialogWrapper(onDismissRequest, properties1!!, view, layoutDirection, density, dialogId)
                remembered = wrapper
                val composition = ComposableLambdaImpl(
                    488261145,
                    true,
                    `AndroidDialog_androidKt$Dialog$dialog$1$1$1`(currentContent, 0)
                )
                val dialogLayout = wrapper.dialogLayout
                dialogLayout.setParentCompositionContext(parentComposition)
                dialogLayout.`content$delegate`.value = composition
                // The composition is set up before creation, and the parent is checked
                // next, so creation does not fail later on attach.
                dialogLayout.shouldCreateCompositionOnAttachedToWindow = true
                if (dialogLayout.parentContext == null && !dialogLayout.isAttachedToWindow) {
                    throw IllegalStateException("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.")
                }
                dialogLayout.ensureCompositionCreated()
                // The value is remembered only after the composition is created, so a
                // failed creation is not cached.
                composer.updateRememberedValue(remembered)
            }
            composer.end(false)
            val wrapper = remembered as DialogWrapper
            // Keyed on the wrapper, so it is disposed when the wrapper is replaced or
            // leaves composition.
            Updater.DisposableEffect(wrapper, `DialogWrapper$2`(wrapper, 1), composer)
            Updater.SideEffect(
                `AndroidDialog_androidKt$Dialog$2`(wrapper, onDismissRequest, properties1, layoutDirection, 0),
                composer
            )
        }
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            // On recomposition the function is re-run with the original arguments and
            // flags.
            endRestartGroup.block =
                `FieldKt$NumberInfoField$3`(onDismissRequest, properties1, content, changedFlags, defaultFlags, 9)
        }
    }

    @JvmStatic
    fun DialogLayout(
        modifier: Modifier?,
        content: Function2<*, *, *>,
        composer: ComposerImpl,
        changedFlags: Int,
        defaultFlags: Int,
    ) {
        composer.startRestartGroup(-1177876616)
        val defaultModifier = defaultFlags and 1
        var dirty: Int
        if (defaultModifier != 0) {
            dirty = changedFlags or 6
        } else if ((changedFlags and 0xe) == 0) {
            dirty = (if (composer.changed(modifier)) 4 else 2) or changedFlags
        } else {
            dirty = changedFlags
        }
        if ((defaultFlags and 2) != 0) {
            dirty = dirty or 0x30
        } else if ((changedFlags and 0x70) == 0) {
            dirty = dirty or if (composer.changedInstance(content)) 32 else 16
        }
        var modifier2 = modifier
        // Two parameter slots are checked here, compared to three in Dialog.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (defaultModifier != 0) {
                // The empty Modifier is used when the caller passed the default flag.
                modifier2 = Modifier.Companion
            }
            val measurePolicy = `AndroidPopup_androidKt$SimpleStack$1`.`INSTANCE$1`
            composer.startReplaceableGroup(-1323940314)
            val compoundHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalScope()
            val factory = ComposeUiNode.Companion.Constructor
            val materialized = LayoutKt.modifierMaterializerOf(modifier2)
            // The content's parameter flags are repacked from this function's dirty bits.
            val contentFlags = (dirty shl 3 and 0x70 or (dirty shr 3 and 0xe or 0x180)) shl 9 and 0x1c00 or 6
            if (composer.applier !is Applier<*>) {
                Updater.invalidApplier()
                throw NullPointerException()
            }
            composer.startReusableNode()
            // A new node is created only while inserting. Otherwise the existing node is
            // reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater.set_impl(
                composer, measurePolicy,
                ComposeUiNode.Companion.SetMeasurePolicy
            )
            Updater.set_impl(
                composer, localMap,
                ComposeUiNode.Companion.SetResolvedCompositionLocals
            )
            val setHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // The composite key hash is written only on insert or when it differs from the
            // stored one.
            if (composer.inserting || composer.rememberedValue() != compoundHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundHash, composer, compoundHash, setHash)
            }
            `BackEventCompat$$ExternalSyntheticOutline0`.m(
                0,
                materialized,
                SkippableUpdater(composer),
                composer,
                2058660585
            )
            `Modifier$_CC`.m(contentFlags shr 9 and 0xe, content, composer, false, true)
            composer.end(false)
        }
        val endRestartGroup = composer.endRestartGroup()
        if (endRestartGroup != null) {
            endRestartGroup.block =
                `SubcomposeLayoutKt$SubcomposeLayout$2`(modifier2, content, changedFlags, defaultFlags, 2)
        }
    }

    @JvmStatic
    fun checkWLANScan(context: Context): Boolean {
        var result = false
        // Any exception, or a service that is not a WifiManager, yields false.
        try {
            val systemService = context.getApplicationContext().getSystemService("wifi")
            if (systemService is WifiManager) {
                result = systemService.isScanAlwaysAvailable
            }
        } catch (exception: Exception) {
            LogLocation.e("TelephonyUtil", "isWLANScan error, system exception")
            return false
        }
        return result
    }

    @JvmStatic
    fun isAirplaneModeOn(): Boolean {
        // A missing setting defaults to 0, so off.
        return Settings.Global.getInt(
            UStringsKt.getContext().getApplicationContext().getContentResolver(),
            "airplane_mode_on",
            0
        ) != 0
    }

    @JvmStatic
    fun getCarMcc(): String {
        // Only feature 8 devices can return a value. All others get an empty string.
        if (DeviceInfoUtil.getDeviceFeature(UStringsKt.getContext()) != 8) return ""
        val hostRel =
            LocationNlpGrsHelper.getGrsHostRel("UNKNOWN", "com.huawei.hms.location", "ROOT")
        // A non-empty host that contains "cn" yields the fixed code. Every other case logs
        // and returns an empty string.
        return if (TextUtils.isEmpty(hostRel)) {
            LogLocation.w("TelephonyUtil", "getCarMcc--getLocationIPAddress--host is empty")
            ""
        } else if (!hostRel!!.contains("cn")) {
            LogLocation.w("TelephonyUtil", "getCarMcc--host is empty")
            ""
        } else {
            "460"
        }
    }

    @JvmStatic
    fun getSync(): ImageVector {
        // The vector is built on the first call and cached in _sync. Later calls return
        // the same instance until _sync is cleared.
        var value: ImageVector? = _sync
        if (value != null) {
            return value
        } else {
            val builder =
                ImageVector.Builder("Outlined.Sync", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val path = Headers.Builder(3).apply {
                moveTo(12.0f, 4.0f)
                lineTo(12.0f, 1.0f)
                lineTo(8.0f, 5.0f)
                lineToRelative(4.0f, 4.0f)
                lineTo(12.0f, 6.0f)
                curveToRelative(3.31f, 0.0f, 6.0f, 2.69f, 6.0f, 6.0f)
                curveToRelative(0.0f, 1.01f, -0.25f, 1.97f, -0.7f, 2.8f)
                lineToRelative(1.46f, 1.46f)
                curveTo(19.54f, 15.03f, 20.0f, 13.57f, 20.0f, 12.0f)
                curveToRelative(0.0f, -4.42f, -3.58f, -8.0f, -8.0f, -8.0f)
                close()
                moveTo(12.0f, 18.0f)
                curveToRelative(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
                curveToRelative(0.0f, -1.01f, 0.25f, -1.97f, 0.7f, -2.8f)
                lineTo(5.24f, 7.74f)
                curveTo(4.46f, 8.97f, 4.0f, 10.43f, 4.0f, 12.0f)
                curveToRelative(0.0f, 4.42f, 3.58f, 8.0f, 8.0f, 8.0f)
                verticalLineToRelative(3.0f)
                lineToRelative(4.0f, -4.0f)
                lineToRelative(-4.0f, -4.0f)
                verticalLineToRelative(3.0f)
                close()
            }
            ImageVector.Builder.`addPath_oIyEayM$default`(
                builder,
                path.namesAndValues,
                SolidColor(Color.Black)
            )
            value = builder.build()
            _sync = value
            return value
        }
    }

    @JvmStatic
    fun getMcc(): String {
        val manager: TelephonyManager?
        val networkOperator: String?
        try {
            // The fallbacks run in order: airplane mode, then no telephony service, then a
            // service of the wrong type. Each ends in getCarMcc.
            if (isAirplaneModeOn()) {
                LogLocation.d()
                return getCarMcc()
            }

            val serviceCategory = UStringsKt.mContext.getApplicationContext().getSystemService("phone")
            if(serviceCategory == null) {
                LogLocation.d()
                return getCarMcc()
            }
            manager = if (serviceCategory is TelephonyManager) serviceCategory else null
            if(manager == null) {
                LogLocation.d()
                return getCarMcc()
            }

            // For phone type 2 the SIM operator is used only when the SIM state is 5 and
            // the device is not roaming. Otherwise null forces the fallback.
            networkOperator= if (manager.getPhoneType() == 2) {
                if (manager.getSimState() != 5 || manager.isNetworkRoaming()) {
                    null
                } else {
                    manager.getSimOperator()
                }
            } else {
                manager.getNetworkOperator()
            }
            // An operator string is MCC followed by MNC, so its first three characters are
            // the country code. Shorter strings fall back.
            return if (networkOperator == null || networkOperator.length < 3) {
                getCarMcc()
            } else {
                networkOperator.substring(0, 3)
            }
        } catch (e: Exception) {
            return ""
        }
    }
}
