package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.print.io.PrinterWiFiInterface
import ru.drarilix.print.printer_driver.EpsonEscPos203
import ru.drarilix.print.printer_driver.ImagePrinter

/** Job 3: a document form printed through the page drivers to a Wi-Fi (raw TCP) printer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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

    private fun print(driver: Class<*>, printer: TcpPrinterStandIn, job: Int): ByteArray {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit()
            .putString("PrinterDriver", driver.name)
            .putString("PrinterInterface", PrinterWiFiInterface::class.java.name)
            .putString("WiFiPrinterAddress", "127.0.0.1")
            .putInt("WiFiPrinterPort", printer.port)
            .commit()
        val doc = GoodsDocument(listOf("Хлеб" to 45.5, "Молоко" to 89.0))
        val printer = DocumentPrinter(activity, doc)
        printer.print("Накладная", form)
        printer.thread.join(120000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(doc.completed)
        return printer.let { printerStandIn(it) }.job(job)
    }

    private lateinit var standIn: TcpPrinterStandIn
    private fun printerStandIn(p: DocumentPrinter) = standIn

    @Test
    fun formPrintsThroughEachPageDriverToTheTcpPrinter() {
        TcpPrinterStandIn().use { tcp ->
            standIn = tcp
            val png = print(ImagePrinter::class.java, tcp, 1)
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
            // (PdfPrinter is not run: Robolectric's PdfDocument has no native document behind it.)
            val escPos = print(EpsonEscPos203::class.java, tcp, 2)
            // blank rows are fed with ESC J, dots go out as GS v 0 raster images
            assertEquals(listOf(0x1B, 0x4A), escPos.take(2).map { it.toInt() })
            val raster = (0 until escPos.size - 3).first { escPos[it] == 0x1D.toByte() && escPos[it + 1] == 0x76.toByte() && escPos[it + 2] == 0x30.toByte() }
            assertTrue(escPos.drop(raster + 8).take(200).any { it.toInt() != 0 })
        }
    }
}
