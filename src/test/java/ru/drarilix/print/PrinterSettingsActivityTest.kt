package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.print.io.PrinterWiFiInterface
import ru.drarilix.print.printer_driver.ImagePrinter

/** Job 1: the printer settings screen prints its test page through the chosen driver and channel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterSettingsActivityTest {
    @Test
    fun testPageGoesToTheChosenPrinter() {
        TcpPrinterStandIn().use { tcp ->
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
            globalPrefs(app).edit()
                .putString("PrinterDriver", ImagePrinter::class.java.name)
                .putString("PrinterInterface", PrinterWiFiInterface::class.java.name)
                .putString("WiFiPrinterAddress", "127.0.0.1")
                .putInt("WiFiPrinterPort", tcp.port)
                .commit()
            val activity = Robolectric.buildActivity(PrinterSettingsActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // rows: driver, channel, channel settings, test page
            val testPage = activity.items[3] as TestPageItem
            testPage.onClick()
            (testPage.docPrinter as DocumentPrinter).thread.join(120000)
            val png = tcp.job(1)
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        }
    }
}
