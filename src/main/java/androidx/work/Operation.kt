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

interface Operation {

    abstract class State {
        companion object {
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

            @JvmStatic
            @Throws(WriterException::class)
            fun encodeAsBitmap(
                str: String,
                format: BarcodeFormat,
                desiredWidth: Int,
                desiredHeight: Int
            ): Bitmap {
                // hints stays null unless a character set is needed, so plain Latin-1 text is
                // encoded with the encoder defaults.
                var hints: MutableMap<EncodeHintType, Any>? = null
                var charset: String? = null
                var i = 0
                // Text outside Latin-1 has to be encoded as UTF-8
                while (true) {
                    if (i >= str.length) {
                        break
                    }
                    // A single character above 255 is enough to force UTF-8 for the whole string.
                    if (str[i].code > 255) {
                        charset = "UTF-8"
                        break
                    }
                    i++
                }
                if (charset != null) {
                    hints = EnumMap(
                        EncodeHintType::class.java
                    )
                    hints.put(EncodeHintType.CHARACTER_SET, charset)
                }
                val result: BitMatrix =
                    `Path$Companion`(4).encode(str, format, desiredWidth, desiredHeight, hints)
                val width: Int = result.width
                val height: Int = result.height
                // Pixels are stored row by row: module (x, y) goes to index y * width + x, so in a
                // 200-wide matrix (3, 2) lands at 403.
                val pixels = IntArray(width * height)
                for (y: Int in 0 until height) {
                    val offset = y * width
                    for (x: Int in 0 until width) {
                        // Set modules become opaque black and clear modules opaque white.
                        pixels[offset + x] = if (result.get(x, y)) -0x1000000 else -0x1
                    }
                }
                val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                return bitmap
            }

            @JvmStatic
            fun checkCode128(type: Int, barcode: String): Boolean {
                val len = barcode.length
                // Only 1 to 80 characters are accepted. Empty input is always rejected.
                if (len !in 1..80) {
                    return false
                }
                for (i: Int in 0 until len) {
                    val ascii: Int = barcode[i].code
                    // ASCII plus the FNC1..FNC4 characters (241..244)
                    if (ascii < 128 || ascii in 241..244) {
                        when (type) {
                            // Type 101 rejects 96..127.
                            101 -> if (96 <= ascii && ascii < 128) {
                                return false
                            }
                            // Type 100 rejects 32 and below, so a space fails too.
                            100 -> if (32 >= ascii) {
                                return false
                            }
                            // Type 99 accepts only the digits 48..57 and 241. Every other value
                            // fails.
                            99 -> if (48 > ascii || (ascii >= 58 && ascii < 128) || ascii == 242 || ascii == 243 || ascii == 244) {
                                return false
                            }
                        }
                    } else {
                        return false
                    }
                }
                return true
            }

            @JvmStatic
            fun drawCode128Symbols(bitmap: Bitmap, str: String) {
                val canvas = Canvas(bitmap)
                // White background, black text.
                val backgroundPaint = Paint().also { paint -> paint.color = -0x1 }
                val textPaint = Paint().apply {
                    color = -0x1000000
                    // Text size follows the bitmap width: a 400 px wide bitmap gives 20 px text.
                    textSize = bitmap.width / 20f
                }

                val textBounds = Rect().also { textPaint.getTextBounds(str, 0, str.length, it) }
                // This clears a white band along the bottom, 1.2 times the text height, so the
                // caption does not overlap the bars.
                canvas.drawRect(
                    0f,
                    bitmap.height.toFloat(),
                    (bitmap.width - 1).toFloat(),
                    bitmap.height - (textBounds.height() * 1.2f),
                    backgroundPaint
                )
                // The caption is centred horizontally, with its baseline a tenth of the text
                // height above the bottom edge.
                canvas.drawText(
                    str,
                    (bitmap.width - textBounds.width()) / 2f,
                    bitmap.height - (textBounds.height() / 10).toFloat(),
                    textPaint
                )
            }

            @JvmStatic
            fun createImage(width: Int, height: Int, str: String): Result<Bitmap> {
                // The format is chosen in this order: EAN-13, EAN-8, Code 128, then QR. A 13-digit
                // string with a bad check digit still passes type 99 and is drawn as Code 128.
                if (str.length == 13 && checkStandardUPCEANChecksum(str)) {
                    // Linear codes are capped at half the width in height. Only the QR branch gets
                    // the full height.
                    val heightPixels = min(width / 2, height)
                    // Encoder and drawing exceptions are returned as a failed Result rather than
                    // thrown.
                    return kotlin.runCatching {
                        encodeAsBitmap(str, BarcodeFormat.EAN_13, width, heightPixels)
                            .apply { drawEan13Digits(this, str) }
                    }
                }
                return if (str.length == 8 && checkStandardUPCEANChecksum(str)) {
                    val heightPixels = min(width / 2, height)
                    kotlin.runCatching {
                        encodeAsBitmap(str, BarcodeFormat.EAN_8, width, heightPixels)
                            .apply { drawEan8Digits(this, str) }
                    }
                } else if (checkCode128(101, str)
                    || checkCode128(100, str)
                    || checkCode128(99, str)
                ) {
                    val heightPixels = min(width / 2, height)
                    kotlin.runCatching {
                        encodeAsBitmap(str, BarcodeFormat.CODE_128, width, heightPixels)
                            .apply { drawCode128Symbols(this, str) }
                    }
                } else {
                    kotlin.runCatching {
                        encodeAsBitmap(str, BarcodeFormat.QR_CODE, width, height)
                    }
                }
            }

            @JvmStatic
            fun drawEan8Digits(bitmap: Bitmap, original: String) {
                // Left padding to 8 keeps the substrings below in range for shorter input.
                val barcode = original.padStart(8)
                val width = bitmap.width.toFloat()
                val height = bitmap.height.toFloat()
                val canvas = Canvas(bitmap)

                // First dark pixel on the middle row, or 0 if none
                var x0 = 0
                // This finds the first pixel on the middle row whose blue channel is 0, which
                // marks where the bars begin. If none is found, 0 is used and the bars are assumed
                // to start at the left edge.
                Loop@ for (i in 0 until bitmap.width) {
                    val pixel = bitmap.getPixel(i, bitmap.height / 2)
                    val blue = pixel and 0xFF
                    if (blue == 0) {
                        x0 = i
                        break@Loop
                    }
                }
                val startX: Float = x0.toFloat()
                // The unit l is the bar span divided by 33.5 and rounded. For example, width 400
                // with startX 32 gives 336 / 33.5 ≈ 10.03, so l = 10.
                val l: Float = ((width - startX - startX) / 33.5f).roundToInt().toFloat()
                val numberPaint = android.graphics.Paint().apply {
                    this.color = -0x1000000
                    typeface = android.graphics.Typeface.MONOSPACE
                    // The text is 4 units tall. With l = 10 it is 40 px.
                    textSize = l * 4
                    // Each glyph is squeezed to textSize / 1.3 wide because the face is monospace.
                    // At 40 px a glyph is about 30.8 px, so four digits take about 12.3 units and
                    // fit the 14-unit bands below.
                    textScaleX = textSize / measureText("1") / 1.3f
                }
                val barcodePaint = Paint().apply {
                    this.color = -0x1
                }
                // This whites out the bar ends under the left digit group, from 2 to 16 units.
                canvas.drawRect(
                    startX + l * 2,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 16,
                    height,
                    barcodePaint
                )
                // The right group band runs from 18 to 32 units. The bars between 16 and 18 stay
                // uncut.
                canvas.drawRect(
                    startX + l * 18,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 32,
                    height,
                    barcodePaint
                )
                // A lower strip of half the text height is cleared across the full width,
                // including the guard bars.
                canvas.drawRect(0f, height - numberPaint.textSize * 0.5f, width, height, barcodePaint)
                val c0 = barcode.substring(IntRange(0, 3))
                val c1 = barcode.substring(IntRange(4, 7))
                // Digits start one unit inside each band, with the baseline one unit above the
                // bottom.
                canvas.drawText(c0, startX + l * 2 + l, height - l, numberPaint)
                canvas.drawText(c1, startX + l * 18 + l, height - l, numberPaint)
            }

            @JvmStatic
            fun drawEan13Digits(bitmap: Bitmap, original: String) {
                // c0 reads the padded string, but c1 and c2 read original. The original must
                // therefore have at least 13 characters, as createImage ensures.
                val barcode = original.padStart(13)
                val width = bitmap.width.toFloat()
                val height = bitmap.height.toFloat()
                val canvas = Canvas(bitmap)

                // First dark pixel on the middle row, or 0 if none
                var x0 = 0
                Loop@ for (i in 0 until bitmap.width) {
                    val pixel = bitmap.getPixel(i, bitmap.height / 2)
                    val blue = pixel and 0xFF
                    if (blue == 0) {
                        x0 = i
                        break@Loop
                    }
                }
                val startX: Float = x0.toFloat()
                // The unit divisor is 47.5. With a 400 px bitmap and startX 20, 360 / 47.5 ≈ 7.58,
                // so l = 8.
                val l: Float = ((width - startX - startX) / 47.5f).roundToInt().toFloat()
                val numberPaint = Paint().apply {
                    this.color = -0x1000000
                    typeface = Typeface.MONOSPACE
                    textSize = 4 * l
                    textScaleX = textSize / measureText("1") / 1.3f
                }
                val barcodePaint = Paint().apply {
                    this.color = -0x1
                }
                // The left group band runs from 2 to 23 units and the right one from 25 to 46.
                // Each holds six digits.
                canvas.drawRect(
                    startX + l * 2,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 23,
                    height,
                    barcodePaint
                )
                canvas.drawRect(
                    startX + l * 25,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 46,
                    height,
                    barcodePaint
                )
                canvas.drawRect(0f, height - numberPaint.textSize * 0.5f, width, height, barcodePaint)

                val c0 = barcode.substring(IntRange(0, 0))
                val c1 = original.substring(IntRange(1, 6))
                val c2 = original.substring(IntRange(7, 12))
                // The leading digit sits one text size to the left of the bars, clamped at 0 so it
                // does not start off the bitmap.
                canvas.drawText(c0, (startX - numberPaint.textSize).coerceAtLeast(0f), height - l, numberPaint)
                canvas.drawText(c1, startX + l * 2 + l, height - l, numberPaint)
                canvas.drawText(c2, startX + l * 25 + l, height - l, numberPaint)
            }

            @JvmStatic
            fun checkStandardUPCEANChecksum(s: CharSequence): Boolean {
                val length = s.length
                // Empty input is rejected before the last-character lookup.
                if (length == 0) return false

                // A non-digit check character gives -1, which never equals a computed checksum. A
                // one-character input compares against the checksum of nothing, which is 0.
                val check = Character.digit(s[length - 1], 10)
                return getStandardUPCEANChecksum(s.subSequence(0, length - 1)).getOrNull() == check
            }

            private fun getStandardUPCEANChecksum(s: CharSequence): Result<Int> {
                val length = s.length
                var sum = 0
                // The rightmost payload digit and every second one to its left are weighted 3. For
                // example, payload 400638133393 gives 3 × 23 + 20 = 89, so (1000 - 89) % 10 = 1,
                // which matches 4006381333931.
                for (i in length - 1 downTo 0 step 2) {
                    val digit = s[i] - '0'
                    // Any non-digit in the payload fails the whole check.
                    if (digit in 0..9) {
                        sum += digit
                    } else {
                        return Result.failure(MessageException("Invalid barcode format"))
                    }
                }
                sum *= 3
                for (i in length - 2 downTo 0 step 2) {
                    val digit = s[i] - '0'
                    if (digit in 0..9) {
                        sum += digit
                    } else {
                        return Result.failure(MessageException("Invalid barcode format"))
                    }
                }
                // For 12 payload digits the sum is at most 216, so the result is always 0..9.
                return Result.success((1000 - sum) % 10)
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
            fun findIndexByKey(start: Int, provider: LazyLayoutItemProvider, key: Any?): Int {
                // A null key or an empty provider returns start unchanged.
                if (key != null && provider.itemCount != 0) {
                    // The fast path checks start first, which avoids the lookup when the item has
                    // not moved.
                    if (start < provider.itemCount && key == provider.getKey(start)) {
                        return start
                    }
                    val newIndex = provider.getIndex(key)
                    // If the key is no longer present, the old index is kept.
                    if (newIndex != -1) {
                        return newIndex
                    }
                }
                return start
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
            fun setMenuItemEnabled(itemId: Int, items: HashMap<String, DrariLixMenuItem>) {
                // The item is looked up by the decimal form of the id and set to disabled. A
                // missing entry does nothing.
                items[itemId.toString()]?.enabled = false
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
    }
}
