/*
 * Turns a string into a barcode or QR bitmap with ZXing and paints the human-readable digits or
 * text under linear codes. createImage is the entry point: it checks the string against the
 * EAN-13, EAN-8 and Code 128 rules in that order, falling back to QR. It then renders with
 * encodeAsBitmap and passes the bitmap to the matching draw helper, which paints over its bottom
 * rows in place. Two helpers unrelated to barcodes look up a lazy-layout index by key and clear a
 * menu item's enabled flag.
 */
package androidx.work

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.util.EnumMap

import kotlin.math.min
import kotlin.math.roundToInt

import ru.drarilix.common.MessageException
import ru.pelsatro.app.DrariLixMenuItem

interface AppOperation {

    abstract class State {
        companion object {
            @JvmStatic
            @Throws(WriterException::class)
            fun encodeAsBitmap(
                str: String,
                format: BarcodeFormat,
                desiredWidth: Int,
                desiredHeight: Int
            ): Bitmap {
                // When hints stays null, the writer uses its own default character set, which only
                // changes when a character above 255 is found.
                var hints: MutableMap<EncodeHintType, Any>? = null
                var charset: String? = null
                var i = 0
                // Text outside Latin-1 has to be encoded as UTF-8
                while (true) {
                    if (i >= str.length) {
                        break
                    }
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
                // ZXing may return a matrix of a different size from the one requested, so the
                // pixel buffer and bitmap below take their size from the matrix.
                val result: BitMatrix =
                    MultiFormatWriter().encode(str, format, desiredWidth, desiredHeight, hints)
                val width: Int = result.width
                val height: Int = result.height
                val pixels = IntArray(width * height)
                for (y: Int in 0 until height) {
                    val offset = y * width
                    for (x: Int in 0 until width) {
                        // Set modules become opaque black (0xFF000000) and unset ones opaque white
                        // (0xFFFFFFFF), stored row by row at y * width + x.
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
                // Strings that are empty or longer than 80 characters are rejected before any
                // character check.
                if (len !in 1..80) {
                    return false
                }
                for (i: Int in 0 until len) {
                    val ascii: Int = barcode[i].code
                    // ASCII plus the FNC1..FNC4 characters (241..244)
                    if (ascii < 128 || ascii in 241..244) {
                        // For type 101 the codes 96..127 are refused; for 100, codes up to 32
                        // including space; for 99, only digits 48..57 and 241 pass. Any other type
                        // accepts every code the outer test allows.
                        when (type) {
                            101 -> if (96 <= ascii && ascii < 128) {
                                return false
                            }
                            100 -> if (32 >= ascii) {
                                return false
                            }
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
                // Draws directly onto the passed bitmap. Text size is a twentieth of the width, so
                // a 400-pixel-wide bitmap gets 20-pixel text.
                val canvas = Canvas(bitmap)
                val backgroundPaint = Paint().also { paint -> paint.color = -0x1 }
                val textPaint = Paint().apply {
                    color = -0x1000000
                    textSize = bitmap.width / 20f
                }

                val textBounds = Rect().also { textPaint.getTextBounds(str, 0, str.length, it) }
                // Whitens a band reaching from the bottom edge to 1.2 text heights above it, so
                // the bars do not run through the text.
                canvas.drawRect(
                    0f,
                    bitmap.height.toFloat(),
                    (bitmap.width - 1).toFloat(),
                    bitmap.height - (textBounds.height() * 1.2f),
                    backgroundPaint
                )
                // The text is centred horizontally, with its baseline a tenth of the text height
                // above the bottom.
                canvas.drawText(
                    str,
                    (bitmap.width - textBounds.width()) / 2f,
                    bitmap.height - (textBounds.height() / 10).toFloat(),
                    textPaint
                )
            }

            @JvmStatic
            fun createImage(width: Int, height: Int, str: String): Result<Bitmap> {
                // Linear codes get a height of at most half the width, e.g. width 600 and height
                // 400 give 300. Only the QR fallback uses the full height.
                if (str.length == 13 && checkStandardUPCEANChecksum(str)) {
                    val heightPixels = min(width / 2, height)
                    // runCatching turns a WriterException, or any other throw from encoding or
                    // drawing, into a failed Result.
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
                // Left-pads with spaces to at least 8 characters so that the substrings below
                // cannot go out of range.
                val barcode = original.padStart(8)
                val width = bitmap.width.toFloat()
                val height = bitmap.height.toFloat()
                val canvas = Canvas(bitmap)

                // First dark pixel on the middle row, or 0 if none
                var x0 = 0
                Loop@ for (i in 0 until bitmap.width) {
                    val pixel = bitmap.getPixel(i, bitmap.height / 2)
                    // A blue channel of 0 marks a black module; the column found is taken as the
                    // left edge of the symbol.
                    val blue = pixel and 0xFF
                    if (blue == 0) {
                        x0 = i
                        break@Loop
                    }
                }
                val startX: Float = x0.toFloat()
                // l is the drawing unit that sets every box position. Example: width 600 and
                // startX 50 give 500 / 33.5 = 14.93, rounded to 15.
                val l: Float = ((width - startX - startX) / 33.5f).roundToInt().toFloat()
                val numberPaint = android.graphics.Paint().apply {
                    this.color = -0x1000000
                    typeface = android.graphics.Typeface.MONOSPACE
                    textSize = l * 4
                    // measureText runs before the scale is set, so each monospace digit ends up
                    // textSize / 1.3 wide, about 3.08 l. Four digits then span about 12.3 l and
                    // fit the 14 l box.
                    textScaleX = textSize / measureText("1") / 1.3f
                }
                val barcodePaint = Paint().apply {
                    this.color = -0x1
                }
                // Two white boxes of 1.1 text heights cover bars under each digit group. Columns
                // between the boxes stay dark down to the half-text-height strip whitened next, so
                // those bars reach lower than the rest.
                canvas.drawRect(
                    startX + l * 2,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 16,
                    height,
                    barcodePaint
                )
                canvas.drawRect(
                    startX + l * 18,
                    height - numberPaint.textSize * 1.1f,
                    startX + l * 32,
                    height,
                    barcodePaint
                )
                canvas.drawRect(0f, height - numberPaint.textSize * 0.5f, width, height, barcodePaint)
                val c0 = barcode.substring(IntRange(0, 3))
                val c1 = barcode.substring(IntRange(4, 7))
                // Each group starts one unit into its box, with its baseline one unit above the
                // bottom edge.
                canvas.drawText(c0, startX + l * 2 + l, height - l, numberPaint)
                canvas.drawText(c1, startX + l * 18 + l, height - l, numberPaint)
            }

            @JvmStatic
            fun drawEan13Digits(bitmap: Bitmap, original: String) {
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
                // Same edge search and unit as the EAN-8 case, using 47.5 as divisor. Width 600
                // and startX 50 give 500 / 47.5 = 10.5, rounded to 11.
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

                // The first digit has no box of its own and is drawn one text size left of the
                // symbol edge, clamped to 0. Digits 1..6 and 7..12 fill the two boxes.
                val c0 = barcode.substring(IntRange(0, 0))
                val c1 = original.substring(IntRange(1, 6))
                val c2 = original.substring(IntRange(7, 12))
                canvas.drawText(c0, (startX - numberPaint.textSize).coerceAtLeast(0f), height - l, numberPaint)
                canvas.drawText(c1, startX + l * 2 + l, height - l, numberPaint)
                canvas.drawText(c2, startX + l * 25 + l, height - l, numberPaint)
            }

            @JvmStatic
            fun checkStandardUPCEANChecksum(s: CharSequence): Boolean {
                val length = s.length
                if (length == 0) return false

                // Character.digit gives -1 for a non-digit, which never equals a computed
                // checksum. A parse failure gives null, which also fails, so in both cases the
                // result is false.
                val check = Character.digit(s[length - 1], 10)
                // Example "96385074": the payload 9638507 gives (9+3+5+7)*3 + (6+8+0) = 86, and
                // (1000 - 86) % 10 = 4, which matches the last digit. A lone "0" passes, because
                // an empty payload sums to 0.
                return getStandardUPCEANChecksum(s.subSequence(0, length - 1)).getOrNull() == check
            }

            private fun getStandardUPCEANChecksum(s: CharSequence): Result<Int> {
                val length = s.length
                var sum = 0
                // Counting from the rightmost payload digit, every second digit is weighted 3 and
                // the others 1. Twelve digits sum to at most 216, so 1000 - sum stays positive.
                for (i in length - 1 downTo 0 step 2) {
                    // Subtracting '0' gives an Int, so characters below '0' become negative and
                    // fail the range test just as letters do.
                    val digit = s[i] - '0'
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
                return Result.success((1000 - sum) % 10)
            }

            @JvmStatic
            @OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
            fun findIndexByKey(start: Int, provider: LazyLayoutItemProvider, key: Any?): Int {
                // A null key or an empty provider returns start unchanged.
                if (key != null && provider.itemCount != 0) {
                    // If the key is still at start, it is returned without the index lookup.
                    if (start < provider.itemCount && key == provider.getKey(start)) {
                        return start
                    }
                    val newIndex = provider.getIndex(key)
                    // getIndex returns -1 when the key is absent, and then start is kept, even if
                    // it is now past the end.
                    if (newIndex != -1) {
                        return newIndex
                    }
                }
                return start
            }

            @JvmStatic
            fun setMenuItemEnabled(itemId: Int, items: HashMap<String, DrariLixMenuItem>) {
                // Sets enabled to false on the entry keyed by the decimal text of itemId, and does
                // nothing when there is no such entry.
                items[itemId.toString()]?.enabled = false
            }

        }
    }
}
