package ru.drarilix.print

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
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
import android.content.DialogInterface
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.app.AppModule
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.print.fr_driver.ShtrihM
import ru.pelsatro.documents.DocInfoFactory
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.JournalActivity
import ru.pelsatro.documents.addTea54
import ru.pelsatro.documents.bindScannerService
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openShop54
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderActivity
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI

/** Job 5: a sale receipt through a fiscal register driver to its register over Wi-Fi. */
@RunWith(AppTestRunner::class)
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

    /** Job 5 (5.4): a sale and an order of client C1, printed from the journal, go by the recipient picked in the
     *  receipt's dialog: the sale's address by e-mail, the order's by SMS, each as the register's tag 1008. */
    @Test
    @Config(application = AppModule::class, instrumentedPackages = ["ru.talrevo.fr_drv_ng"],
        shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
    fun theRecipientPickedByEmailOrSmsReachesTheRegister() {
        val db = openShop54("recipient")
        db.execSQL("INSERT INTO Firms(ID,DESCR,UseVAT,OfficialName,PaymentReq,OfficialAddress,INN,KPP,RegistrationCert,Rukovod,Predprin," +
            "Bookkeeper,OKPO,GruzOfficialName,GruzPaymentReq,GruzOfficialAddress,GruzINN,GruzKPP,GruzOKPO) " +
            "VALUES('F1','Firm',0,'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress," +
            "INN,KPP,Label,Discount,Firm,Phone,OKPO,Form,LongDescr,Picture) VALUES('C1','Client','','','','','','','','','7707083893','','','','','','','','','')")
        addTea54(db)
        bindScannerService()
        val ctx = DrariLixContext(Globals.context, Globals.CurrentDatabase, db)
        for (cls in listOf(SaleDocument::class.java, OrderDocument::class.java)) {
            val doc = DocInfoFactory().fromClass(Globals.CurrentDatabase, cls)!!.new(ctx) as SaleOrderDocument
            doc.client = Client.load("C1", ctx)
            doc.table["G1"] = GoodRow(Globals.CurrentDatabase, db, 0).apply { good = Good.load("G1", ctx); count = 2.0; price = 5.0 }
            doc.Save(false)
        }
        globalPrefs(Globals.context).edit().putString("FRDriver", ShtrihM::class.java.name).putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7782).commit()
        for ((n, radio, address) in listOf(Triple(0, R.id.radioEmail, "shop@example.ru"), Triple(1, R.id.radioSms, "+79161234567"))) {
            // the journal's row, its print action (yes to printing without a number), the receipt's form and Печать
            val journal = openFromMainForm(JournalActivity::class.java)
            val rows = journal.findViewById<RecyclerView>(R.id.listJournal)
            rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
            rows.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
            val a = Robolectric.buildActivity(SaleOrderActivity::class.java, shadowOf(journal).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(a).clickMenuItem(R.id.menuPrint)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val forms = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            val list = forms.findViewById<ListView>(R.id.listForms)!!
            val i = (0 until list.count).first { list.getChildAt(it).findViewById<TextView>(R.id.textName).text.startsWith(a.getString(R.string.buyerCheck)) }
            list.getChildAt(i).findViewById<Button>(R.id.buttonUp).performClick()
            forms.findViewById<Button>(R.id.buttonPrint)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // the recipient's dialog: both addresses typed, one way picked
            val dialog = ShadowDialog.getLatestDialog() as BuyerCheckRecipientDialog
            dialog.binding.editPhone.setText("+79161234567")
            dialog.binding.editEmail.setText("shop@example.ru")
            dialog.findViewById<android.widget.RadioButton>(radio)!!.performClick()
            val before = classic_fr_drv_ngJNI.journal().size
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val receipt = waitFor { classic_fr_drv_ngJNI.journal().drop(before).firstOrNull { it.contains("Tea") } }
            assertEquals(receipt, listOf("1008=$address"), receipt.lines().filter { it.startsWith("1008=") })
        }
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
