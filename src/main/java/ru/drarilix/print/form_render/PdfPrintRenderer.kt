/*
 * Renders a content URI to a page printer, either as a multi-page PDF or as one image. With
 * classId 0 it opens the URI through the content resolver and turns each PDF page into a white
 * bitmap scaled to the driver's page size. Each page is then printed as a full-page cell on a
 * canvas taken from the driver. Any other classId prints one bitmap, taken from a barcode built
 * from the URI host when the scheme is "barcode", or else decoded from the URI's contents.
 * Progress text and error dialogs are posted to the main looper, so these UI calls run on the main
 * thread whatever thread render runs on.
 */
package ru.drarilix.print.form_render

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.huawei.location.gnss.sdm.FormCanvas

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.print.PagePrinter
import ru.drarilix.print.PrintThread
import ru.drarilix.print.printer_driver.PrinterDriver

// classId 0 prints a PDF document page by page, any other value prints a single image or barcode.
class PdfPrintRenderer(val pathPdf: Uri, activity: CommonMaterialActivity, progressDialog: ProgressDialog, val classId:Int) :
    PrintRenderer {
    /**
     * Kept as a plain Context; it serves the content resolver, string lookup and the alert
     * builder.
     */
    val activity: Context = activity
    /**
     * Owned by the caller. In the PDF branch render sets its message for each page and dismisses
     * it only on error; in the image branch it is dismissed before printing.
     */
    val progressDialog: ProgressDialog = progressDialog

    /**
     * Exceptions from either branch are caught inside that branch, so render does not pass them
     * on. The printer must be a PrintThread; any other PagePrinter fails the cast inside the try
     * and is reported like any other error.
     */
    override fun render(printer: PagePrinter) {
        when (classId) {
            0-> {
                // Declared outside the try so that finally can close whatever was opened before a
                // failure.
                var fileDescriptor: ParcelFileDescriptor? = null
                var renderer: PdfRenderer? = null
                var page: PdfRenderer.Page? = null
                try {
                    fileDescriptor =
                        activity.contentResolver.openFileDescriptor(pathPdf, "r")
                    // openFileDescriptor may return null; the !! then throws, and the catch block
                    // reports it.
                    renderer = PdfRenderer(fileDescriptor!!)
                    // A PDF with zero pages prints nothing and shows no error.
                    for (i in 0 until renderer.pageCount) {
                        // PdfRenderer allows only one open page at a time, so each page must be
                        // closed before the next openPage call.
                        page = renderer.openPage(i)
                        // Page numbers shown in the dialog and passed to printCanvas are 1-based.
                        val message = activity.getString(R.string.labelPrintingPageNumber, i + 1)
                        Handler(Looper.getMainLooper()).post {
                            progressDialog.setMessage(
                                message
                            )
                        }
                        // Square pages count as Landscape, since only a strictly taller page is
                        // Portrait.
                        val orientation =
                            if (page.width < page.height) PrinterDriver.Orientation.Portrait
                            else PrinterDriver.Orientation.Landscape
                        (printer as PrintThread).drv.SetOrientation(orientation)
                        // The canvas is fetched, and widthPx and heightPx are read, only after
                        // SetOrientation, so both use the driver state that follows the
                        // orientation change.
                        val c: FormCanvas =
                            printer.drv.getCanvas()
                        val kfw = printer.drv.widthPx.toFloat() / page.width
                        val kfh = printer.drv.heightPx.toFloat() / page.height
                         // The smaller ratio makes the page fit both dimensions. Example: a 595 x
                         // 842 page on a 1200 x 1700 px driver gives kfw 2.017 and kfh 2.019, so k
                         // is 2.017 and the bitmap is 1200 x 1698.
                         val k = java.lang.Math.min(kfw, kfh)
                        val bitmap: Bitmap =
                            Bitmap.createBitmap(
                                java.lang.Math.round(k * page.width),
                                java.lang.Math.round(k * page.height),
                                Bitmap.Config.ARGB_8888
                            )
                        // A new ARGB_8888 bitmap starts transparent, so it is filled white before
                        // the page is drawn over it.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                        page.close()
                        // Cleared so that the finally block does not close this page a second
                        // time.
                        page = null
                        // The cell covers the driver's drawing area from the origin, and
                        // FIT_CENTER scales the bitmap into it while keeping its aspect ratio.
                        val cell = Cell()
                        cell.X = 0
                        cell.Y = 0
                        cell.Width = printer.drv.drawingWidth
                        cell.drawHeight = printer.drv.drawingHeight
                        cell.image = BitmapDrawable(bitmap)
                        cell.scale = ImageView.ScaleType.FIT_CENTER
                        cell.HAlign = Paint.Align.LEFT
                        cell.VAlign = cell.HAlign
                        c.drawCell(cell, cell.Width)
                        // Each page goes out as its own canvas, tagged with its page number.
                        printer
                            .printCanvas(c, i + 1)
                    }
                    fileDescriptor.close()
                } catch (e: Exception) {
                    Log.trace(e)
                    Log.logError(e)
                    // The dialog is dismissed and the alert shown on the main thread; the alert
                    // text is the exception's message, which may be null.
                    Handler(Looper.getMainLooper()).post {
                        progressDialog.dismiss()
                        AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_media_play)
                            .setTitle(R.string.title_printing)
                            .setMessage(e.message)
                            .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                            .show()
                    }
                } finally {
                    // Runs on success and on failure alike, releasing the page, renderer and
                    // descriptor that were opened.
                    page?.close()
                    renderer?.close()
                    fileDescriptor?.close()
                }
            }
            else->{
                try {
                    var bitmap: Bitmap? = null
                    // For a barcode URI, the host part carries the data put into the image; any
                    // other scheme is read as an image file through the content resolver.
                    if (pathPdf.scheme == "barcode") {
                        val result = BarcodeRenderer.createImage(
                            640,
                            480,
                            pathPdf.host!!
                        )
                        // Only a successful result sets the bitmap. On failure the error is
                        // rethrown and reported by the catch block.
                        bitmap = result.getOrThrow()
                    } else {
                        val pfd = activity.contentResolver.openFileDescriptor(pathPdf, "r")
                        // decodeFileDescriptor returns null for data it cannot decode, which is
                        // reported as an error.
                        bitmap = BitmapFactory.decodeFileDescriptor(pfd!!.fileDescriptor)
                        pfd.close()
                    }

                        if (bitmap != null) {
                            // Here the progress dialog is closed before printing starts, since
                            // only one page is printed.
                            Handler(Looper.getMainLooper()).post {
                                progressDialog.dismiss()
                            }
                            val orientation =
                                if (bitmap!!.width < bitmap!!.height) PrinterDriver.Orientation.Portrait
                                else PrinterDriver.Orientation.Landscape
                            (printer as PrintThread).drv.SetOrientation(orientation)
                            val c: FormCanvas =
                                (printer as PrintThread).drv.getCanvas()
                            val cell = Cell()
                            cell.X = 0
                            cell.Y = 0
                            cell.Width = (printer as PrintThread).drv.drawingWidth
                            cell.drawHeight =
                                (printer as PrintThread).drv.drawingHeight
                            cell.image = BitmapDrawable(bitmap)
                            cell.scale = ImageView.ScaleType.FIT_CENTER
                            // The image is centred; VAlign reuses the same CENTER value.
                            cell.HAlign = Paint.Align.CENTER
                            cell.VAlign = cell.HAlign
                            c.drawCell(cell, cell.Width)
                            (printer as PrintThread)
                                .printCanvas(
                                    c,
                                    1
                                )
                        } else {
                            throw IllegalStateException("Не удалось прочитать изображение")
                        }

                } catch (e: Exception) {
                    Log.trace(e)
                    Log.logError(e)
                    Handler(Looper.getMainLooper()).post {
                        progressDialog.dismiss()
                        AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_media_play)
                            .setTitle(R.string.title_printing)
                            .setMessage(e.message)
                            .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Chooses the stop routine by the same classId rule that render uses.
     */
    override fun stop() {
        when (classId){
            0->stopPdfPrintRenderer()
            else-> stopImagePrintRenderer()
        }
    }

     private fun stopPdfPrintRenderer() {
    }

    private fun stopImagePrintRenderer() {
    }
}
