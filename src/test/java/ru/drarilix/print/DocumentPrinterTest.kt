package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.print.printer_driver.EpsonEscPos203
import ru.drarilix.print.printer_driver.HCCTech
import ru.drarilix.print.printer_driver.AndroidPrinter
import ru.drarilix.print.printer_driver.PdfPrinter
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import vpos.apipackage.PosApiHelper
import ru.drarilix.print.printer_driver.ImagePrinter

/** A document form printed through each page driver: to a Wi-Fi (raw TCP) printer, the print service, the built-in printer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowPdfDocument::class, DocumentPrinterTest.ShadowPrintService::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentPrinterTest {
    private val form = """<PrnForm Orientation="Portrait" Language="ru">
      <DocHeader FontSize="4"><Column Width="60"/><Column Width="100"/>
        <Row Height="8"><Cell Text="Итого" FontStyle="Bold"/><Cell Text="Doc.Total" LabelType="Expression" InWords="Sum"/></Row>
      </DocHeader>
      <DocRow FontSize="3"><Column Width="120"/><Column Width="40"/>
        <Row Height="6"><Cell Text="Row.Name" LabelType="Expression" BorderBottom="1"/><Cell Text="Row.Sum" LabelType="Expression" FixPrecision="2" Align="MiddleRight"/></Row>
      </DocRow>
      <DocFooter><Column Width="40"/><Row Height="15"><Cell Text="4600000000008" Barcode="EAN13"/></Row></DocFooter>
    </PrnForm>"""

    /** Prints the form with the page driver to the raw-TCP printer on port (the Wi-Fi channel); true if the document was printed. */
    private fun print(driver: Class<*>, port: Int): Boolean {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        useTcpPrinter(activity, port, driver)
        val doc = GoodsDocument(listOf("Хлеб" to 45.5, "Молоко" to 89.0))
        val printer = DocumentPrinter(activity, doc)
        printer.print("Накладная", form)
        printer.thread.join(120000)
        shadowOf(Looper.getMainLooper()).idle()
        return doc.completed
    }

    @Test
    fun formPrintsThroughEachPageDriverToTheTcpPrinter() {
        TcpPrinterStandIn().use { tcp ->
            assertTrue(print(ImagePrinter::class.java, tcp.port))
            val png = tcp.job(1)
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
            assertTrue(print(PdfPrinter::class.java, tcp.port))
            assertTrue(pdfPagesInk(tcp.job(2)).single() > 0) // one page, drawn on
            assertTrue(print(EpsonEscPos203::class.java, tcp.port))
            val escPos = tcp.job(3)
            // blank rows are fed with ESC J, dots go out as GS v 0 raster images
            assertEquals(listOf(0x1B, 0x4A), escPos.take(2).map { it.toInt() })
            val raster = (0 until escPos.size - 3).first { escPos[it] == 0x1D.toByte() && escPos[it + 1] == 0x76.toByte() && escPos[it + 2] == 0x30.toByte() }
            assertTrue(escPos.drop(raster + 8).take(200).any { it.toInt() != 0 })
        }
    }

    @Test
    fun escPosPrintsALineAtThePagesLeftEdge() {
        TcpPrinterStandIn().use { tcp ->
            val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
            useTcpPrinter(activity, tcp.port, EpsonEscPos203::class.java)
            val drv = EpsonEscPos203(activity)
            val page = drv.getCanvas()
            page.canvas.drawRect(0f, 0f, 0.4f, 10f, page.paint) // one dot wide, in the first column
            drv.Print(1, page, PrintAppPreferences(0, activity, false).getPrinterInterface(activity), activity)
            val escPos = tcp.job(1)
            // GS v 0 with one byte a row, each row's first dot set
            assertEquals(listOf(0x1D, 0x76, 0x30, 0, 1, 0), escPos.take(6).map { it.toInt() })
            assertEquals(0x80, escPos[8].toInt() and 0xFF)
        }
    }

    @Test
    fun escPosPrintToAPrinterThatDropsTheConnectionIsNotReportedAsPrinted() {
        java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { server ->
            Thread { server.accept().apply { setSoLinger(true, 0) }.close() }.start() // the printer drops the connection
            assertFalse(print(EpsonEscPos203::class.java, server.localPort))
        }
    }

    @Test
    fun escPosDriverStillTellsItsNameAfterAPrint() {
        TcpPrinterStandIn().use { tcp ->
            val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
            useTcpPrinter(activity, tcp.port, EpsonEscPos203::class.java)
            val printer = DocumentPrinter(activity, GoodsDocument(listOf("Хлеб" to 45.5)))
            val drv = printer.getPrinterDriver(activity)
            printer.print("Накладная", printer.formFromString(form), drv, printer.getPrinterInterface(activity, drv))
            printer.thread.join(120000)
            assertEquals(activity.getString(ru.drarilix.catalog.huawei.R.string.epsonEscPos203), drv.toString())
        }
    }

    @Test
    fun aFinishedPrintLeavesItsDialogToTheNextPrint() {
        val paged = form.replace("<DocRow", "<PageHeader><Column Width=\"60\"/><Row Height=\"8\"><Cell Text=\"Накладная\"/></Row></PageHeader><DocRow")
        TcpPrinterStandIn().use { tcp ->
            val printers = listOf(1, 150).map { rows ->
                val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
                useTcpPrinter(activity, tcp.port)
                DocumentPrinter(activity, GoodsDocument((1..rows).map { "Хлеб" to 45.5 })).also {
                    it.print("Накладная", paged)
                    it.thread.join(120000)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            // the second document runs to more pages; the first one's dialog still tells its own page
            assertEquals("Печать страницы 1", shadowOf(printers[0].printDialog).message.toString())
            assertTrue(shadowOf(printers[1].printDialog).message.toString() != "Печать страницы 1")
        }
    }

    /** The system's print service: takes the job (and its document adapter) and keeps it. */
    @Implements(PrintManager::class)
    class ShadowPrintService {
        companion object { var adapter: PrintDocumentAdapter? = null; var attributes: PrintAttributes? = null }
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            Companion.adapter = adapter
            Companion.attributes = attributes
            return null
        }
    }

    @Test
    fun androidPrintHandsTheDocumentToThePrintService() {
        print(AndroidPrinter::class.java, 1) // the system's print service prints: the channel is not used
        val adapter = ShadowPrintService.adapter!!
        assertEquals(PrintAttributes.MediaSize.ISO_A4.id, ShadowPrintService.attributes!!.mediaSize!!.id)
        // the print service lays the document out and has it written
        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, ShadowPrintService.attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        assertEquals(1, info!!.pageCount)
        val out = File.createTempFile("printed", ".pdf")
        var written: Array<PageRange>? = null
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY).use {
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), it, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<PageRange>) { written = pages }
            })
        }
        assertEquals(0, written!!.single().end)
        assertTrue(pdfPagesInk(out.readBytes()).single() > 0)
    }

    /** The terminal's battery files, which the built-in printer's status check reads before each strip. */
    @Implements(PosApiHelper::class)
    class ShadowTerminalBattery {
        companion object {
            @JvmStatic @Implementation
            fun readSysBattFile(path: String) = if (path.endsWith("batt_vol")) "4000" else "Charging"
        }
    }

    @Test
    @Config(instrumentedPackages = ["vpos.apipackage"], shadows = [ShadowTerminalBattery::class])
    fun hccTechPrintsThePageOnTheBuiltInPrinter() {
        print(HCCTech::class.java, 1) // a driver of its own: the channel is not used
        // the page (only the part drawn on) goes out as logo strips, then the feed text
        val calls = vpos.apipackage.Print.calls
        assertTrue(calls.toString(), calls.contains("Lib_PrnLogo") && calls.last() == "Lib_PrnStart")
        assertTrue(calls.contains("Lib_PrnIsCharge 1") && calls.contains("Lib_PrnSetVoltage 80"))
        assertEquals("Lib_PrnInit", calls[calls.indexOf("Lib_PrnSetGray 5") + 1])
    }
}
