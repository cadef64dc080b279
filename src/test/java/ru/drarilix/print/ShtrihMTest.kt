package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.BuyerCheckRecipientType
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.print.fr_driver.ShtrihM
import ru.drarilix.print.io.FRWiFiInterface
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI

/** A sale receipt through the Shtrih-M driver to its register (the JNI stand-in). */
@RunWith(RobolectricTestRunner::class)
// Instrumenting the driver's package lets Robolectric skip its System.loadLibrary of the native
// library, whose JNI class is the stand-in.
@Config(application = Application::class, instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
class ShtrihMTest {
    @Test
    fun saleReceiptIsClosedWithTheNextDocumentNumber() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit().putString("FRDriver", ShtrihM::class.java.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7778).commit()
        val sale = BuyerCheckPrinterTest.Sale(listOf(Triple("Хлеб", 2.0, 45.5), Triple("Молоко", 1.0, 89.0)))
        val printer = BuyerCheckPrinter(activity, "Агент", sale, BuyerCheckRecipient(BuyerCheckRecipientType.None, "", false, PaymentTypeCash(activity), ""))
        printer.print(1)
        printer.thread.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        val receipt = classic_fr_drv_ngJNI.journal().last()
        assertTrue(receipt, receipt.startsWith("№2 ЧЕК") && receipt.contains("Хлеб 2.0 x 4550 = 9100"))
        assertTrue(receipt, receipt.endsWith("ИТОГ 18000 НАЛИЧНЫМИ 18000 КАРТОЙ 0 СДАЧА 0"))
        assertEquals("2", sale.printedNumber)
    }

    @Test
    fun markCodeBeforeFfd12GoesAsProductCodeTag() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit().putString("FRDriver", ShtrihM::class.java.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7779)
            .putString("FRDriverSettings_" + ShtrihM::class.java, "{\"versionFfd\":\"VERSION_1_05\"}").commit()
        val sale = BuyerCheckPrinterTest.Sale(listOf(Triple("Шуба", 1.0, 100.0)), "AB")
        val printer = BuyerCheckPrinter(activity, "Агент", sale, BuyerCheckRecipient(BuyerCheckRecipientType.None, "", false, PaymentTypeCash(activity), ""))
        printer.print(1)
        printer.thread.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        val receipt = classic_fr_drv_ngJNI.journal().last()
        // Port 7779: a register of its own. Two zero bytes, then the code in UTF-8, as hex.
        assertTrue(receipt, receipt.contains("1162=00004142"))
    }

    @Test
    fun orderItemsAreSettledInFull() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit().putString("FRDriver", ShtrihM::class.java.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7781).commit()
        val order = BuyerCheckPrinterTest.Sale(listOf(Triple("Хлеб", 2.0, 45.5)))
        val printer = BuyerCheckPrinter(activity, "Агент", order, BuyerCheckRecipient(BuyerCheckRecipientType.None, "", false, PaymentTypeCash(activity), ""))
        printer.print(2)
        printer.thread.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        // an order's items go with payment type sign 4 (full settlement), a sale's with 1
        val receipt = classic_fr_drv_ngJNI.journal().last()
        assertTrue(receipt, receipt.contains("Хлеб 2.0 x 4550 = 9100 НДС4 признак 4"))
    }
}
