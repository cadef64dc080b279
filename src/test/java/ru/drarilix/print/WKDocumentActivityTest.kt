package ru.drarilix.print

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.fr_driver.webkassa.DocumentActivity

/** The WebKassa document viewer shows the PDF it is opened with and prints it (printPdf), telling the page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WKDocumentActivityTest {
    @Test
    fun documentIsShownAndPrintedToTheTcpPrinter() {
        TcpPrinterStandIn().use { tcp ->
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
            useTcpPrinter(app, tcp.port)
            val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(onePagePdf(app))).setClass(app, DocumentActivity::class.java)
            val activity = Robolectric.buildActivity(DocumentActivity::class.java, intent).setup().get()
            // the page is shown as a picture (images get odd ids from 1)
            assertNotNull(activity.findViewById<ImageView>(1).drawable)
            shadowOf(activity).clickMenuItem(R.id.action_print)
            val png = tcp.job(1)
            val page = BitmapFactory.decodeByteArray(png, 0, png.size)
            // the page's black band is printed at the top, the rest stays white
            assertEquals(-1, page.getPixel(page.width / 2, page.height - 5))
            assertEquals(true, (0 until page.height / 5).any { page.getPixel(page.width / 2, it) != -1 })
            // the progress dialog told which page was printing
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val progress = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<android.app.ProgressDialog>().last()
            assertEquals("Печать страницы 1", shadowOf(progress).message.toString())
        }
    }

    @Test
    fun shownDocumentReleasesItsFile() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(onePagePdf(app))).setClass(app, DocumentActivity::class.java)
        val closed = ShadowPdfRenderer.closed
        Robolectric.buildActivity(DocumentActivity::class.java, intent).setup()
        assertEquals(closed + 1, ShadowPdfRenderer.closed)
    }
}
