package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.BuyerCheckRecipientType
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.drarilix.print.fr_driver.DatecsCmp10m
import java.io.File
import ru.drarilix.print.io.FRWiFiInterface

/** A sale receipt through a fiscal register driver to its register over Wi-Fi. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuyerCheckPrinterTest {
    /** A sale of goods, with the row variables the register drivers read. */
    open class Sale(private val rows: List<Triple<String, Double, Double>>, private val labels: String = "") : PrintableDocumentCheck {
        var printedNumber: String? = null
        var completed = false
        override fun getRowCount() = rows.size
        override fun setPageHeaderVariables(ee: ExpressionEvaluator) {}
        override fun setPageFooterVariables(ee: ExpressionEvaluator) {}
        override fun setDocHeaderVariables(ee: ExpressionEvaluator) {}
        override fun setDocFooterVariables(ee: ExpressionEvaluator) {
            ee.setVariable("Doc", "Sum", rows.sumOf { it.second * it.third })
        }
        override fun setDocRowVariables(row: Int, ee: ExpressionEvaluator) {
            val (name, count, price) = rows[row]
            ee.setVariable("Row", "GoodFullName", name)
            ee.setVariable("Row", "UnitDescr", "шт")
            ee.setVariable(0, "Row", "GoodFract")
            ee.setVariable("Row", "Count", count)
            ee.setVariable("Row", "Bonus", 0.0)
            ee.setVariable("Row", "Price", price)
            ee.setVariable("Row", "Sum", count * price)
            ee.setVariable("Row", "VATValue", 20.0)
            ee.setVariable("Row", "Labels", labels)
        }
        override fun onStartPage(ee: ExpressionEvaluator) {}
        override fun onStartDocument(ee: ExpressionEvaluator, title: String?) {}
        override fun onComplete() { completed = true }
        override fun onCheckNumber(nc: String) { printedNumber = nc }
        override fun onRecipient(r: BuyerCheckRecipient) {}
        override fun getCheckNumber() = ""
    }

    /** A screen whose register is the Datecs stand-in over Wi-Fi/TCP. */
    private fun hostOn(register: DeviceStandIn) = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get().also {
        globalPrefs(it).edit()
            .putString("FRDriver", DatecsCmp10m::class.java.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1")
            .putInt("WiFiFRPort", register.port)
            .commit()
    }

    @Test
    fun saleReceiptReachesTheDatecsRegister() {
        DeviceStandIn("DatecsRegister.java").use { register ->
            val activity = hostOn(register)
            val sale = Sale(listOf(Triple("Хлеб", 2.0, 45.5), Triple("Молоко", 1.0, 89.0)))
            val printer = BuyerCheckPrinter(activity, "Агент", sale, null)
            printer.print(1)
            printer.thread.join(30000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("SALE\nХлеб 2.000 x 45.50\nМолоко 1.000 x 89.00\nTOTAL 180.00\n\n", register.file("receipts.txt"))
            assertEquals("", sale.printedNumber)
            assertEquals(true, sale.completed)
        }
    }

    @Test
    fun saleReceiptReachesTheAtolRegister() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit().putString("FRDriver", AtollFPrint11::class.java.name).commit()
        val sale = Sale(listOf(Triple("Хлеб", 2.0, 45.5), Triple("Молоко", 1.0, 89.0)))
        val recipient = BuyerCheckRecipient(BuyerCheckRecipientType.None, "", false, PaymentTypeCash(activity), "")
        val printer = BuyerCheckPrinter(activity, "Агент", sale, recipient)
        printer.print(1)
        printer.thread.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("SELL cashier=Агент\nTEXT  №\nХлеб 2.0 x 45.5 tax=6 method=4\nМолоко 1.0 x 89.0 tax=6 method=4\nFD ${sale.printedNumber}\n\n",
            File(activity.filesDir, "atol-register.txt").readText())
        assertEquals(true, sale.completed)
    }

    @Test
    fun returnAndPaymentReceiptsReachTheDatecsRegister() {
        DeviceStandIn("DatecsRegister.java").use { register ->
            val activity = hostOn(register)
            val returned = Sale(listOf(Triple("Хлеб", 2.0, 45.5)))
            BuyerCheckPrinter(activity, "Агент", returned, null).apply { print(4); thread.join(30000) }
            // a payment is one line "Оплата" for the whole document sum
            val paid = Sale(listOf(Triple("Хлеб", 2.0, 45.5), Triple("Молоко", 1.0, 89.0)))
            BuyerCheckPrinter(activity, "Агент", paid, null).apply { print(3); thread.join(30000) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("RETURN\nХлеб 2.000 x 45.50\nTOTAL 91.00\n\nSALE\nОплата 1.000 x 180.00\nTOTAL 180.00\n\n",
                register.file("receipts.txt"))
            assertEquals(true, returned.completed && paid.completed)
        }
    }

    @Test
    fun returnPaymentAndOrderReceiptsReachTheAtolRegister() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        globalPrefs(activity).edit().putString("FRDriver", AtollFPrint11::class.java.name).commit()
        val recipient = BuyerCheckRecipient(BuyerCheckRecipientType.None, "", false, PaymentTypeCash(activity), "")
        val returned = Sale(listOf(Triple("Хлеб", 2.0, 45.5)))
        BuyerCheckPrinter(activity, "Агент", returned, recipient).apply { print(4); thread.join(30000) }
        // a client's payment of the sale's debt, in cash
        val paid = object : Sale(listOf(Triple("Хлеб", 2.0, 45.5))) {
            override fun setDocHeaderVariables(ee: ExpressionEvaluator) {
                ee.setVariable("Doc", "Sum", 91.0)
                ee.setVariable("Doc", "DebtDocReason", 91.0)
                ee.setVariable("Client", "OfficialName", "ООО Ромашка")
            }
        }
        BuyerCheckPrinter(activity, "Агент", paid, recipient).apply { print(3); thread.join(30000) }
        // an order is paid in advance (calculation method 1, full prepayment)
        val order = Sale(listOf(Triple("Хлеб", 2.0, 45.5)))
        BuyerCheckPrinter(activity, "Агент", order, recipient).apply { print(2); thread.join(30000) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("RETURN cashier=Агент\nTEXT  №\nХлеб 2.0 x 45.5 tax=6 method=4\nFD ${returned.printedNumber}\n\n" +
            "SELL cashier=Агент\nTEXT  №\nTEXT Покупатель: ООО Ромашка\nХлеб 2.0 x 45.5 tax=6 method=4\nPAY type=0 sum=91.0\nFD ${paid.printedNumber}\n\n" +
            "SELL cashier=Агент\nTEXT  №\nХлеб 2.0 x 45.5 tax=6 method=1\nFD ${order.printedNumber}\n\n",
            File(activity.filesDir, "atol-register.txt").readText())
    }

    @Test
    fun zReportClosesTheShiftAndRestartsTheItemNumbers() {
        DeviceStandIn("DatecsRegister.java").use { register ->
            val activity = hostOn(register)
            globalPrefs(activity).edit().putInt("DatecsItemNumber", 7).commit()
            val printer = BuyerCheckPrinter(activity, "Агент", Sale(emptyList()), null)
            printer.print(6)
            printer.thread.join(30000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("A1 0;", register.file("journal.txt").trim().lines().last())
            assertEquals(0, globalPrefs(activity).getInt("DatecsItemNumber", -1))
        }
    }
}
