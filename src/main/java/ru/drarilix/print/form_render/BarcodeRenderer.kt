package ru.drarilix.print.form_render

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import kotlin.math.min

/**
 * Draws the text of a barcode:// address as a barcode picture: EAN-13 or EAN-8 when the text is
 * such a code with a valid check digit, Code 128 for other printable ASCII, QR otherwise.
 */
object BarcodeRenderer {
    fun createImage(width: Int, height: Int, str: String): Result<Bitmap> = runCatching {
        val ean = str.all { it.isDigit() } && (str.length == 13 || str.length == 8) && checksum(str)
        val format = when {
            ean && str.length == 13 -> BarcodeFormat.EAN_13
            ean -> BarcodeFormat.EAN_8
            str.isNotEmpty() && str.all { it.code in 32..126 } -> BarcodeFormat.CODE_128
            else -> BarcodeFormat.QR_CODE
        }
        // linear codes are at most half as high as wide
        val h = if (format == BarcodeFormat.QR_CODE) height else min(width / 2, height)
        val matrix = MultiFormatWriter().encode(str, format, width, h,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /** EAN check digit: weights 3 and 1 from the right, not counting the check digit itself. */
    private fun checksum(s: String): Boolean {
        var sum = 0
        for (i in s.length - 2 downTo 0) sum += (s[i] - '0') * if ((s.length - 2 - i) % 2 == 0) 3 else 1
        return (10 - sum % 10) % 10 == s.last() - '0'
    }
}
