package ru.pelsatro.documents

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.documents.saleorder.SaleOrderActivity
import android.widget.Button
import android.widget.RadioButton
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import android.widget.ListView
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.annotation.GraphicsMode
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import android.app.ProgressDialog
import ru.drarilix.print.DeviceStandIn
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.GoodsDocument
import ru.drarilix.print.PrintHostActivity
import ru.drarilix.print.TcpPrinterStandIn
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.drarilix.print.fr_driver.DatecsCmp10m
import ru.drarilix.print.fr_driver.ShtrihM
import ru.drarilix.print.globalPrefs
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.useTcpPrinter
import ru.drarilix.print.waitFor
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI

/** 5.4: a new order and a new sale opened from the main form take the client picked in their field, get a row
 *  from the line editor that a tap on their goods tab's list opens, and are saved. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class SaleOrderActivityTest {
    /** A shop of firm F1, client C1 (in the clients list's top folder) and Tea; the scanner service bound. */
    private fun shopOfClient(name: String): android.database.sqlite.SQLiteDatabase {
        val db = openShop54(name)
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress," +
            "INN,KPP,Label,Discount,Firm,Phone,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Client','','','','','','','','','','','','','','','','','','','')")
        addTea54(db)
        bindScannerService()
        return db
    }

    @Test
    fun aNewOrderAndSaleWithARowFromTheEditorAreSaved() {
        val db = shopOfClient("order")
        for ((docType, tables) in listOf("Order" to "Orders o JOIN OrderTables", "Sale" to "Invoices o JOIN InvoiceTables")) {
            val a = openFromMainForm(SaleOrderActivity::class.java, docType)
            shadowOf(Looper.getMainLooper()).idle()
            pickClient(a)
            // On the goods tab, a row tapped where the screen shows it opens the line editor over the tabs.
            tapGoodsRow(a, 0)
            ComposeScreen(a).type(a.getString(R.string.labelCount), "3")
            ComposeScreen(a).waitFor(a.getString(R.string.labelRest) + ": 5")
            a.onBackPressedDispatcher.onBackPressed()
            // Closing the screen asks whether to save the document.
            a.finish()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            db.rawQuery("SELECT o.Client, t.Good, t.Count FROM $tables t ON t.Doc=o.ID", null).use {
                assertEquals(1, it.count)
                it.moveToFirst()
                assertEquals("C1", it.getString(0).trim())
                assertEquals("G1", it.getString(1).trim())
                assertEquals(3.0, it.getDouble(2), 0.0)
            }
        }
    }

    /** An order from the main form for client C1 (its discount 10%, its price type P1: Tea at 100) with 3 Tea from the
     *  line editor; back on the Клиент page. */
    private fun orderOfTea(name: String): SaleOrderActivity {
        val db = shopOfClient(name)
        db.execSQL("UPDATE Clients SET PriceType='P1', Discount='D10'")
        db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P1','Розница'),('P2','Опт'),('P3','Акция')")
        db.execSQL("INSERT INTO Discounts(ID,Discount,DESCR) VALUES('D10',10,'Скидка 10%'),('D5',5,'Скидка 5%')")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G1','P1',100),('G1','P2',80),('G1','P3',70)")
        val a = openFromMainForm(SaleOrderActivity::class.java, "Order")
        shadowOf(Looper.getMainLooper()).idle()
        pickClient(a)
        tapGoodsRow(a, 0)
        ComposeScreen(a).type(a.getString(R.string.labelCount), "3")
        a.onBackPressedDispatcher.onBackPressed()
        a.tabHost.tabWidget.getChildTabViewAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    /** 5.4: «Скидка 5%» picked on the Клиент page of the order reaches the document and its row with no question. */
    @Test
    fun aNewDiscountReachesTheRowWithNoQuestion() {
        val a = orderOfTea("discount54")
        pickInField(a.findViewById<ru.pelsatro.dbwidgets.DiscountWidget>(R.id.widgetDiscount).bindingLayout.textEdit, 1)
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(5.0, 5.0), listOf(a.mState!!.doc.discount.discount, a.mState!!.doc.table["G1"]!!.discount.discount))
    }

    /** 5.4: a contract of another price type picked on the order asks «Пересчитать цены?»: «Нет» keeps the row's
     *  price, «Да» (after another contract's) prices it by the new type. */
    @Test
    fun aContractOfAnotherPriceTypeAsksToRecalculatePrices() {
        val a = orderOfTea("recalc54")
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Contracts(ID,Client,Firm,DESCR,PriceType,Debt,Discount) " +
            "VALUES('K1','C1','F1','Договор 1','P2','',''),('K2','C1','F1','Договор 2','P3','','')")
        for ((n, answer, price) in listOf(Triple(1, DialogInterface.BUTTON_NEGATIVE, 100.0), Triple(2, DialogInterface.BUTTON_POSITIVE, 70.0))) {
            pickInField(a.findViewById<ru.pelsatro.dbwidgets.ContractWidget>(R.id.widgetContract).bindingLayout.textEdit, n)
            answerQuestion("Пересчитать цены?", answer)
            assertEquals(price, a.mState!!.doc.table["G1"]!!.price, 0.0)
        }
    }

    /** 5.4: the order of Tea, saved and reopened from Журнал, for a client with a plan of 4 Sugar: ⋮ «Количество
     *  по плану» on the Товары page adds 4 Sugar at the order's price type's price, and leaving asks to save it; reopened
     *  again, the plan adds nothing and leaving asks nothing. */
    @Test
    fun thePlanFillsAReopenedOrderAndLeavingAsksToSave() {
        orderOfTea("plan54").finish()
        confirmSaveDialog()
        val db = Globals.CurrentDatabase.Database!!
        db.execSQL("INSERT INTO Goods(ID,DESCR,Sort,Rest,Color,Extra,FullName,GTD,Country,Picture,LongDescr,PARENT) VALUES('G2','Sugar',2,9,0,'','Sugar','','','','','')")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U2','G2','pc',3,1,0,'','')")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G2','P1',50),('G2','P2',40)")
        db.execSQL("INSERT INTO SalesHelp(Client,Good,SalesPlan,SalesHistory) VALUES('C1','G2','4','')")
        for (asks in listOf(true, false)) {
            val a = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
            a.tabHost.tabWidget.getChildTabViewAt(1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(a).clickMenuItem(R.id.menuSetCountToPlan)
            a.finish()
            assertEquals(!asks, a.isFinishing)
            if (asks) confirmSaveDialog()
        }
        db.rawQuery("SELECT Count, BasePrice FROM OrderTables WHERE Good='G2'", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf(4.0, 50.0), listOf(it.getDouble(0), it.getDouble(1)))
        }
    }

    /** A saved sale and order of two Tea for client C1, as the journal lists them. */
    private fun saleAndOrder(name: String): android.database.sqlite.SQLiteDatabase {
        val db = openShop54(name)
        db.execSQL("INSERT INTO Firms(ID,DESCR,UseVAT,OfficialName,PaymentReq,OfficialAddress,INN,KPP,RegistrationCert,Rukovod,Predprin," +
            "Bookkeeper,OKPO,GruzOfficialName,GruzPaymentReq,GruzOfficialAddress,GruzINN,GruzKPP,GruzOKPO) " +
            "VALUES('F1','Firm',0,'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress," +
            "INN,KPP,Label,Discount,Firm,Phone,OKPO,Form,LongDescr,Picture) VALUES('C1','Client','','','','','','','','','7707083893','','','','','','','','','')")
        addTea54(db)
        bindScannerService()
        val p = Globals.CurrentDatabase
        val ctx = DrariLixContext(Globals.context, p, db)
        for (cls in listOf(SaleDocument::class.java, OrderDocument::class.java)) {
            val doc = DocInfoFactory().fromClass(p, cls)!!.new(ctx) as SaleOrderDocument
            doc.client = Client.load("C1", ctx)
            doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 2.0; price = 5.0 }
            doc.Save(false)
        }
        return db
    }

    /** Opens journal row n (the journal from the main form) and picks the document screen's print action; answers yes to printing without a number. */
    private fun printFromJournal(n: Int): androidx.appcompat.app.AlertDialog {
        val a = openJournalRow(openFromMainForm(JournalActivity::class.java), n, SaleOrderActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(a).clickMenuItem(R.id.menuPrint)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    /** Gives the sale and the order the print form «Накладная» with this body. */
    private fun addForm(db: android.database.sqlite.SQLiteDatabase, form: String) {
        for (cls in listOf(SaleDocument::class.java, OrderDocument::class.java))
            db.execSQL("INSERT INTO PrnForms(DESCR,ObjectId,Body) VALUES('Накладная',?,?)",
                arrayOf(DocInfoFactory().fromClass(Globals.CurrentDatabase, cls)!!.HeaderTable.Id, form))
    }

    /** Adds a copy of the dialog's form whose name starts so (its copies button) and presses the dialog's button. */
    private fun pickForm(dialog: androidx.appcompat.app.AlertDialog, form: String, button: Int) {
        val list = dialog.findViewById<ListView>(R.id.listForms)!!
        val i = (0 until list.count).first { list.getChildAt(it).findViewById<TextView>(R.id.textName).text.startsWith(form) }
        list.getChildAt(i).findViewById<Button>(R.id.buttonUp).performClick()
        dialog.findViewById<Button>(button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 5.4: a sale and an order, opened from the journal, print their receipt on each register driver. */
    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
    fun aSaleAndAnOrderPrintTheirReceiptOnEachRegister() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DeviceStandIn("DatecsRegister.java").use { datecs ->
            val atol = File(app.filesDir, "atol-register.txt")
            val printed = listOf<Pair<Class<*>, () -> String>>(DatecsCmp10m::class.java to { datecs.file("receipts.txt") },
                AtollFPrint11::class.java to { if (atol.exists()) atol.readText() else "" },
                ShtrihM::class.java to { classic_fr_drv_ngJNI.journal().joinToString("\n\n") })
            for ((driver, receipts) in printed) {
                // a receipt prints once a document: each register gets a sale and an order of its own
                saleAndOrder("receipts-" + driver.simpleName)
                globalPrefs(app).edit().putString("FRDriver", driver.name).putString("FRInterface", FRWiFiInterface::class.java.name)
                    .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", datecs.port).commit()
                for (n in 0..1) {
                    val before = receipts().length
                    pickForm(printFromJournal(n), app.getString(R.string.buyerCheck), R.id.buttonPrint)
                    // the receipt's recipient: no e-mail or SMS, paid in cash
                    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                    // the register has the document's row (a register may first open its shift)
                    waitFor { receipts().substring(before).takeIf { it.contains("Tea") } }
                }
            }
        }
    }

    /** The sale and the order of [name], printed to the Shtrih-M stand-in. */
    private fun shtrihMSaleAndOrder(name: String) {
        saleAndOrder(name)
        globalPrefs(ApplicationProvider.getApplicationContext()).edit().putString("FRDriver", ShtrihM::class.java.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name).putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7782).commit()
    }

    /** The receipt's recipient dialog of journal row [n]: MainForm › Журнал › Печать › the receipt form. */
    private fun recipientDialog(n: Int): BuyerCheckRecipientDialog {
        pickForm(printFromJournal(n), ApplicationProvider.getApplicationContext<android.app.Application>().getString(R.string.buyerCheck), R.id.buttonPrint)
        return ShadowDialog.getLatestDialog() as BuyerCheckRecipientDialog
    }

    /** 5.4: the recipient picked in the receipt's dialog reaches the register as its tag 1008: the sale's
     *  address by e-mail, the order's by SMS. */
    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
    fun theRecipientPickedByEmailOrSmsReachesTheRegister() {
        shtrihMSaleAndOrder("recipient")
        for ((n, radio, address) in listOf(Triple(0, R.id.radioEmail, "shop@example.ru"), Triple(1, R.id.radioSms, "+79161234567"))) {
            // the recipient's dialog: both addresses typed, one way picked
            val dialog = recipientDialog(n)
            dialog.binding.editPhone.setText("+79161234567")
            dialog.binding.editEmail.setText("shop@example.ru")
            dialog.findViewById<RadioButton>(radio)!!.performClick()
            val before = classic_fr_drv_ngJNI.journal().size
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val receipt = waitFor { classic_fr_drv_ngJNI.journal().drop(before).firstOrNull { it.contains("Tea") } }
            assertEquals(receipt, listOf("1008=$address"), receipt.lines().filter { it.startsWith("1008=") })
        }
    }

    /** 5.4: a doubtful e-mail makes the recipient's dialog ask: «Нет» keeps the dialog and prints nothing, «Да»
     *  prints the receipt to that address. */
    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
    fun aDoubtfulRecipientAddressAsksBeforeTheReceiptPrints() {
        shtrihMSaleAndOrder("doubtful")
        val dialog = recipientDialog(0)
        dialog.binding.editEmail.setText("kiosk@example")
        dialog.findViewById<RadioButton>(R.id.radioEmail)!!.performClick()
        val before = classic_fr_drv_ngJNI.journal().size
        // OK asks twice: «Нет» first, after which the dialog is still open and nothing is printed, then «Да»
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            assertTrue(dialog.isShowing && classic_fr_drv_ngJNI.journal().size == before)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals("Email, скорее всего, указан неверно.\nПродолжить?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
            ask.getButton(answer).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val receipt = waitFor { classic_fr_drv_ngJNI.journal().drop(before).firstOrNull { it.contains("Tea") } }
        assertEquals(receipt, listOf("1008=kiosk@example"), receipt.lines().filter { it.startsWith("1008=") })
    }

    /** 5.4: the print-forms dialog shows the document's forms and its two buttons; Печать prints the picked form. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePrintFormsDialogShowsTheFormsAndPrintsThePickedOne() {
        val db = saleAndOrder("forms")
        // a form whose row section has no Condition
        val form = "<PrnForm Orientation=\"Portrait\"><DocHeader><Column Width=\"180\"/><Row Height=\"10\"><Cell Text=\"Накладная\"/></Row>" +
            "</DocHeader><DocRow><Column Width=\"180\"/><Row Height=\"8\"><Cell Text=\"Row.GoodFullName\" LabelType=\"Expression\"/></Row></DocRow></PrnForm>"
        addForm(db, form)
        TcpPrinterStandIn().use { tcp ->
            useTcpPrinter(ApplicationProvider.getApplicationContext(), tcp.port)
            val dialog = printFromJournal(0)
            val list = dialog.findViewById<ListView>(R.id.listForms)!!
            assertTrue(list.height > 0)
            assertEquals("Накладная", list.getChildAt(0).findViewById<TextView>(R.id.textName).text)
            assertEquals("Печать" to "Отправить", dialog.findViewById<Button>(R.id.buttonPrint)!!.text to dialog.findViewById<Button>(R.id.buttonSent)!!.text)
            pickForm(dialog, "Накладная", R.id.buttonPrint)
            assertEquals("PNG", String(tcp.job(1).copyOfRange(1, 4)))
            // the print ends (its dialog closes and the screen finishes) within this test
            waitFor { ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().lastOrNull()?.takeIf { !it.isShowing } }
        }
    }

    /** 5.4: a form printed from the print-forms dialog: the next print elsewhere leaves the closed screen's progress dialog as it was. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFormPrintedFromThePrintFormsDialogLeavesItsDialogToTheNextPrint() {
        val db = saleAndOrder("forms")
        val form = "<PrnForm Orientation=\"Portrait\"><PageHeader><Column Width=\"180\"/><Row Height=\"10\"><Cell Text=\"Накладная\"/></Row></PageHeader>" +
            "<DocRow><Column Width=\"180\"/><Row Height=\"8\"><Cell Text=\"Строка\"/></Row></DocRow></PrnForm>"
        addForm(db, form)
        TcpPrinterStandIn().use { tcp ->
            useTcpPrinter(ApplicationProvider.getApplicationContext(), tcp.port)
            pickForm(printFromJournal(0), "Накладная", R.id.buttonPrint)
            val progress = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().lastOrNull() }
            waitFor { progress.takeIf { !it.isShowing } }
            val shown = shadowOf(progress).message.toString()
            // a longer document printed from another screen
            val other = DocumentPrinter(Robolectric.buildActivity(PrintHostActivity::class.java).setup().get(),
                GoodsDocument((1..150).map { "Хлеб" to 1.0 }))
            other.print("Накладная", form)
            other.thread.join(120000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Печать страницы 1", shown)
            assertEquals(shown, shadowOf(progress).message.toString())
        }
    }

    /** 5.4: a client with a message, picked in a new order's field (the order started from the main form), shows
     *  the message. */
    @Test
    fun theMessageOfTheClientPickedForAnOrderShows() {
        val db = saleAndOrder("messages")
        // the clients list that the field opens lists the clients of a folder
        db.execSQL("UPDATE Clients SET PARENT=''")
        db.execSQL("INSERT INTO Messages(ID,Author,TableID,ObjectID,Theme,Body) VALUES('M1','Office',1,'C1','','Call back')")
        val a = openFromMainForm(SaleOrderActivity::class.java, "Order")
        shadowOf(Looper.getMainLooper()).idle()
        pickClient(a)
        val message = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Call back", message.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** 5.4: a sale of $10 for a client with a $300 minimum, opened from the journal: Отправить warns with the minimum. */
    @Test
    fun theMinimumSumWarningCarriesTheMinimum() {
        saleAndOrder("minsum").execSQL("INSERT INTO Properties(PropertyID,TableID,ObjectID,Value) VALUES('МинСуммаРеализации',?,'C1','300')",
            arrayOf(Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id))
        val a = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        shadowOf(a).clickMenuItem(R.id.menuSend)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Сумма документа меньше минимальной ($300.00)"))
    }

    /** 5.4: the sale for a client with a $300 minimum, opened from the journal, shows the minimum on its Прочее
     *  page; the client cleared on the Клиент page takes the minimum off that page. */
    @Test
    fun theMinimumSumGoesWithTheClearedClient() {
        saleAndOrder("minsumclear").execSQL("INSERT INTO Properties(PropertyID,TableID,ObjectID,Value) VALUES('МинСуммаРеализации',?,'C1','300')",
            arrayOf(Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id))
        val a = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        val rowMinSum = a.findViewById<android.view.View>(R.id.rowMinSum)
        for ((clear, visibility) in listOf(false to android.view.View.VISIBLE, true to android.view.View.GONE)) {
            if (clear) {
                a.tabHost.tabWidget.getChildTabViewAt(0).performClick()
                a.findViewById<ru.pelsatro.dbwidgets.ClientWidget>(R.id.widgetClient).bindingLayout.buttonFieldClear.performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            a.tabHost.tabWidget.getChildTabViewAt(2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(visibility, rowMinSum.visibility)
        }
    }

    /** «Исправить документ» of a saved document, answered with a row whose count is no number: the error is shown. */
    @Test
    fun anImprovedDocumentWithABadRowShowsTheError() {
        saleAndOrder("improve54")
        val a = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        shadowOf(a).clickMenuItem(R.id.menuImproveDocument)
        val header = listOf("", "", "", "F1", "C1", "", "", "", "", "", "", "", "", "", "", "", "", "", "").joinToString("\t")
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra("DocString", "$header\r\n\r\nG1\tx\r\n"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("For input string: \"x\"", ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }
}
