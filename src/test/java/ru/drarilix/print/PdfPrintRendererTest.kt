package ru.drarilix.print

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.print.form_render.PdfPrintRenderer

/** An image job (here a barcode:// address) printed as one page, as the seller screen does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfPrintRendererTest {
    @Test
    fun barcodeAddressPrintsAsOnePicturePage() {
        TcpPrinterStandIn().use { tcp ->
            val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
            useTcpPrinter(activity, tcp.port)
            val printer = DocumentPrinter(activity, GoodsDocument(emptyList()))
            printer.preparePrintDialog()
            val job = DocumentPrinter.PrintJob()
            job.name = "QR"
            job.renderer = PdfPrintRenderer(Uri.parse("barcode://seller-42"), activity, printer.printDialog, 1)
            printer.print(arrayListOf(job), null)
            printer.thread.join(60000)
            shadowOf(Looper.getMainLooper()).idle()
            val page = BitmapFactory.decodeByteArray(tcp.job(1), 0, tcp.job(1).size)
            assertEquals(3300, page.width) // a picture wider than high prints in landscape
            // the QR code is drawn in the middle of the page, which stays white at its corner
            assertEquals(-1, page.getPixel(5, 5))
            assertTrue((0 until page.width).any { page.getPixel(it, page.height / 2) != -1 })
        }
    }
}
