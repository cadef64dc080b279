/*
 * Renders a form into one reusable in-memory bitmap and prints it on a built-in printer through
 * the vpos PosApiHelper and Print library. getCanvas wipes the bitmap, applies the orientation
 * chosen earlier through SetOrientation, and scales drawing units to printer dots. The caller
 * draws on the returned canvas and then calls Print, which reads that same bitmap. Print sets up
 * the printer, cuts the bitmap at its last non-white row, sends it in strips and then feeds blank
 * lines. stop can be called from another thread to end the strip loop early.
 */
package ru.drarilix.print.printer_driver

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import com.google.zxing.WriterException
import com.huawei.location.gnss.sdm.FormCanvas
import java.io.UnsupportedEncodingException
import kotlin.math.min
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.MessageException
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.io.PrinterInterface
import vpos.apipackage.PosApiHelper

/**
 * Every getCanvas call reuses and clears the one bitmap, so a page must be printed before the next
 * canvas is requested; hasPrinterInterface is false here.
 */
class HCCTech(context: Context) : PrinterDriver() {
    private val context: Context = context

    override val hasPrinterInterface: Boolean get() = false

    /**
     * Size is in printer dots; getCanvas erases it to white so visibleHeight counts only drawn
     * rows.
     */
    private val bmp: Bitmap = Bitmap.createBitmap(384, 2233, Bitmap.Config.RGB_565)

    /**
     * Read only by getCanvas, so SetOrientation must come before getCanvas to affect the next
     * page.
     */
    private var orientation = Orientation.Portrait
    override fun getCanvas(): FormCanvas {
        bmp.eraseColor(Color.WHITE)

        val g = FormCanvas(9)

        val matrix = Matrix()
        // Portrait keeps the identity matrix. Landscape rotates by 90 degrees about the origin
        // and shifts right by the bitmap width so the drawing stays inside the bitmap.
        when (orientation) {
            Orientation.Portrait -> {}
            Orientation.Landscape -> {
                matrix.postRotate(90f)
                matrix.postTranslate(bmp.width.toFloat(), 0f)
            }
        }

        g.canvas.setBitmap(bmp)
        g.canvas.setMatrix(matrix)
        // printer dots (203 dpi) per drawing unit (96 dpi)
        val scale = 203 / 96f
        // scale after setMatrix concatenates onto it, so drawing units are scaled first and then
        // rotated; in portrait the drawing point (96, 48) lands on dot (203, 101.5).
        g.canvas.scale(scale, scale)

        return g
    }

    /**
     * Converts the bitmap size back to drawing units, e.g. 384 * 96 / 203 = 181.5 rounds to 182,
     * and 2233 * 96 / 203 = 1056 exactly.
     */
    override val drawingWidth: Int get() = (bmp.width * 96.0 / 203).roundToInt()
    override val drawingHeight: Int get() = (bmp.height * 96.0 / 203).roundToInt()
    override val widthPx: Int get() = bmp.width
    override val heightPx: Int get() = bmp.height

    override fun Print(
        lines: Int,
        canvas: FormCanvas,
        pi: PrinterInterface?,
        c: CommonMaterialActivity
    ) {
        try {
            PosApiHelper.getInstance()
            var ret = vpos.apipackage.Print.Lib_PrnSetGray(5)

            ret = vpos.apipackage.Print.Lib_PrnInit()
            if (ret == 0) {
                ret = vpos.apipackage.Print.Lib_PrnSetGray(3)
                if (ret == 0) ret =
                    vpos.apipackage.Print.Lib_PrnSetFont(24.toByte(), 24.toByte(), 0.toByte())
            }
            // A nonzero code from init, gray or font aborts before any image is sent; the outer
            // catch turns it into a MessageException.
            if (ret != 0) throw WriterException()
            vpos.apipackage.Print.Lib_PrnSetGray(5)
            // A page left fully white gives 0, so no strips are sent and only the blank lines
            // follow.
            val size = bmp.visibleHeight
            val maxHeight = 500
            var sended = 0

            // the image is sent to the printer in strips of at most maxHeight rows
            while (!isStop && sended < size) {
                // Example: a visible height of 1200 gives strips of 500, 500 and 200 rows.
                val h = min(maxHeight, size - sended)
                PosApiHelper.PrintBmp(Bitmap.createBitmap(bmp, 0, sended, bmp.width, h))
                // A strip is started only when the status check returns 0.
                if (PosApiHelper.PrintCheckStatus() == 0) vpos.apipackage.Print.Lib_CTNPrnStart()
                // Adding maxHeight instead of h only overshoots after the last, shorter strip,
                // which ends the loop.
                sended += maxHeight
            }

            var PrintContent: ByteArray? = null
            val str = "\n\n\n\n"
            System.out.println("original string---$str")

            try {
                // "UnicodeBigUnmarked" is UTF-16 big-endian with no byte-order mark, so the four
                // newlines become 8 bytes.
                PrintContent = str.toByteArray(charset("UnicodeBigUnmarked"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            vpos.apipackage.Print.Lib_PrnStr(PrintContent)
            if (PosApiHelper.PrintCheckStatus() == 0) vpos.apipackage.Print.Lib_PrnStart()

        } catch (e: Throwable) {
            // Every failure, including library errors, reaches the caller as a MessageException
            // carrying the message or, if there is none, toString().
            throw MessageException(e.message ?: e.toString())
        }
    }

    /**
     * Volatile so a stop() from another thread is seen by the running loop; nothing resets it, so
     * after stop no later Print on this instance sends strips.
     */
    @Volatile
    private var isStop = false
    override fun stop() {
        isStop = true
    }

    override fun toString(): String {
        return context.getString(R.string.hcctechPrinter)
    }

    override fun SetOrientation(orientation: Orientation) {
        this.orientation = orientation

    }

    override fun save(preferences: PrintAppPreferences) {
        preferences.setPrinterDriver(this)

    }

}

/** Rows down to the last one holding a non-white pixel: the part of the page worth printing. */
val Bitmap.visibleHeight: Int
    get() {
        val row = IntArray(width)
        // Scans from the bottom up one row at a time; a page drawn down to row 299 returns 300.
        for (y in height - 1 downTo 0) {
            getPixels(row, 0, width, 0, y, width, 1)
            if (row.any { it != Color.WHITE }) return y + 1
        }
        return 0
    }
