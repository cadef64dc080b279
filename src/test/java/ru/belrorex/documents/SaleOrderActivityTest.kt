package ru.belrorex.documents

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.dbobjects.Client
import ru.pelsatro.app.DrariLixMenuItem
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.bindScannerService
import ru.pelsatro.documents.confirmSaveDialog
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openJournalRow
import ru.pelsatro.documents.pickClient
import ru.pelsatro.dbwidgets.ContractWidget
import ru.belrorex.documents.saleorder.SaleOrderActivity
import android.view.ViewGroup
import android.widget.TextView
import ru.drarilix.catalog.ComposeScreen
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.documents.tapGoodsRow
import ru.pelsatro.documents.pickInField
import ru.pelsatro.documents.answerQuestion
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

/** 5.5: a new order and a new sale, started from the main form; each camera scan finds a good by its barcode
 *  and opens the tabbed line editor on it; the two lines it gives back are saved with the document: the sale on
 *  closing, the order sent «в фоне» through the 5.5 exchange screen. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class SaleOrderActivityTest {
    /** Runs the main looper's work until [done] holds or ten seconds pass, however slow the machine. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The goods page's scan button starts the app's camera scanner; it reads [barcode] and sends it back; then the
     *  wait for the line editor that the scan opens. */
    private fun scan(doc: SaleOrderActivity, barcode: String) {
        shadowOf(doc).clearNextStartedActivities()
        shadowOf(doc).clickMenuItem(R.id.menuBarcode)
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java, shadowOf(doc).nextStartedActivity).setup().get()
        idleUntil { shadowOf(scanner).peekNextStartedActivityForResult() != null }
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", barcode))
        idleUntil { doc.isOrderItemMode }
    }

    @Test
    fun twoScannedGoodsGetTheirLinesAndTheOrderAndTheSaleAreSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val db = openShop55("order55")
        Globals.CurrentDatabase.setLastLoadDate(java.util.Date())
        val barcodes = listOf("4600000000017", "4600000000024")
        barcodes.forEachIndexed { i, barcode -> addTea55(db, barcode, i + 1) }
        bindScannerService()

        // The launcher hands the 5.5 database to the 5.5 form
        Robolectric.buildActivity(ru.pelsatro.app.MainForm::class.java).create().start().resume()
        val form = Robolectric.buildActivity(ru.belrorex.app.MainForm::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = form.findViewById<GridView>(R.id.gridDocItems)
        for (docType in listOf("Order", "Sale")) {
            val button = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as DrariLixMenuItem).intent?.getStringExtra("DocType") == docType }
            grid.performItemClick(grid.adapter.getView(button, null, grid), button, 0)
            val doc = Robolectric.buildActivity(SaleOrderActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The client lands in its field as a pick from the clients list does
            val clientField = doc.findViewById<ClientWidget>(R.id.widgetClient)
            clientField.set(Client.load(Globals.CurrentDatabase, "C1"))
            clientField.SelectListener.onSelected(clientField)
            shadowOf(Looper.getMainLooper()).idle()
            doc.tabHost.currentTab = 1
            shadowOf(Looper.getMainLooper()).idle()

            for (barcode in barcodes) {
                scan(doc, barcode)
                // The editor is open on the scanned good (count 1); closing it hands the line to the document
                assertEquals(true, doc.isOrderItemMode)
                doc.onBackPressedDispatcher.onBackPressed()
                shadowOf(Looper.getMainLooper()).idle()
            }

            if (docType == "Order") {
                // «Отправить в фоне» on the client page queues the order and hands it to the 5.5 exchange screen
                doc.tabHost.currentTab = 0
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(doc).clearNextStartedActivities()
                doc.findViewById<android.view.View>(R.id.buttonBackgroundSend).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val exchange = shadowOf(doc).nextStartedActivityForResult.intent
                assertEquals(listOf(ru.belrorex.communication.DataExchangeActivity::class.java.name, "SendDocs"),
                    listOf(exchange.component!!.className, exchange.action))
            } else {
                doc.finish()
                confirmSaveDialog()
            }
        }

        for ((header, lines) in listOf("Orders" to "OrderTables", "Invoices" to "InvoiceTables"))
            db.rawQuery("SELECT d.Client, t.Good, t.Count FROM $header d JOIN $lines t ON t.Doc=d.ID ORDER BY t.Good", null).use {
                assertEquals(2, it.count)
                for (good in listOf("G1", "G2")) {
                    it.moveToNext()
                    assertEquals(listOf("C1", good, 1.0), listOf(it.getString(0).trim(), it.getString(1).trim(), it.getDouble(2)))
                }
            }
    }

    /** The contract: an order opened from the main form takes the client picked in its field and the contract picked in
     *  its field; the goods page asks the client's prices with that contract. */
    @Test
    fun theContractPickedInItsFieldGoesWithTheClientPricesRequest() {
        val db = openShop55("contract55")
        db.execSQL("INSERT INTO Contracts(ID,Client,Firm,DESCR,PriceType,Debt,Discount,Sort) VALUES('K1','C1','F1','Contract 7','','','',1)")
        bindScannerService()

        val order = openFromMainForm(SaleOrderActivity::class.java, "Order")
        shadowOf(Looper.getMainLooper()).idle()
        pickClient(order)
        pickInField(order.findViewById<ContractWidget>(R.id.widgetContract).bindingLayout.textEdit, 1)

        order.tabHost.currentTab = 1
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(order).clickMenuItem(R.id.menuClientPrices)
        val load = shadowOf(order).nextStartedActivity
        assertEquals(listOf("LoadClientPrices", "C1", "K1"), listOf(load.action, load.getStringExtra("ClientId"), load.getStringExtra("ContractId")))
    }

    /** «Прочее» of a saved order with 5% off 850, opened from the main form's journal: the discount (42.50) is captioned as the discount. */
    @Test
    fun theOtherPageCaptionsTheDiscountAsTheDiscount() {
        val db = openShop55("discount55")
        addTea55(db)
        savedOrder(db) { it.count = 1.0; it.price = 850.0; it.discountSum = 42.5 }
        bindScannerService()
        val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        order.tabHost.tabWidget.getChildTabViewAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val row = order.findViewById<TextView>(R.id.textDiscount).parent as ViewGroup
        assertEquals(listOf("Скидка", "\$42.50"), (0..1).map { (row.getChildAt(it) as TextView).text.toString() })
    }

    /** An order of client C1 with a row of G1 that [fill] sets (the header too, through its receiver), saved as the
     *  journal lists it. */
    private fun savedOrder(db: android.database.sqlite.SQLiteDatabase, fill: OrderDocument.(GoodRow) -> Unit): OrderDocument {
        val ctx = DrariLixContext(Globals.context, Globals.CurrentDatabase, db)
        return (DocInfoFactory().fromClass(ctx.dbParams, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument).apply {
            client = Client.load("C1", ctx)
            table["G1"] = GoodRow(ctx.dbParams, db, 0).apply { good = Good.load("G1", ctx) }
            fill(table["G1"]!!)
            Save(false)
        }
    }

    /** 5.5: the order of two goods saved, G3 (not in it, 40 in P1) given a sales plan of 4 for client C1, the
     *  order reopened from the journal, the goods page's ⋮ «Количество по плану»: G3 is in the order at 4; leaving asks
     *  «Сохранить изменения?», «Да» saves the row with the order's «Скидка 10%» summed (16). */
    @Test
    fun thePlanFillsTheOrderAndLeavingAsksToSave() {
        val (db, saved) = orderOfTwoGoods("plan55")
        saved.finish()
        confirmSaveDialog()
        addTea55(db, "", 3)
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G3','P1',40)")
        db.execSQL("INSERT INTO SalesHelp(Client,Good,SalesPlan,SalesHistory) VALUES('C1','G3','4','')")
        val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        order.tabHost.tabWidget.getChildTabViewAt(1).performClick()
        shadowOf(order).clickMenuItem(R.id.menuSetCountToPlan)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4.0, order.mState!!.doc.table["G3"]?.count?.toDouble())
        order.finish()
        answerQuestion("Сохранить изменения?", DialogInterface.BUTTON_POSITIVE)
        db.rawQuery("SELECT SUM(t.Count), SUM(t.DiscountSum) FROM Orders d JOIN OrderTables t ON t.Doc=d.ID WHERE d.ID>0 AND t.Good='G3'", null).use {
            it.moveToFirst()
            assertEquals(listOf(4.0, 16.0), listOf(it.getDouble(0), it.getDouble(1)))
        }
    }

    /** An order from the main form for client C1 (its discount 10%, its price type P1: G1 at 100, G2 at 50) with G2
     *  scanned (1 pc, no discount, as a scan adds it) and G1 tapped on the goods page (3 pcs, whose price may change). */
    private fun orderOfTwoGoods(name: String): Pair<android.database.sqlite.SQLiteDatabase, SaleOrderActivity> {
        val db = openShop55(name)
        for (n in 1..2) addTea55(db, "460000000000$n", n)
        db.execSQL("UPDATE Goods SET PriceEditable=2 WHERE ID='G1'")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G1','P1',100),('G2','P1',50)")
        db.execSQL("INSERT INTO Discounts(ID,Discount,DESCR) VALUES('D10',10,'Скидка 10%'),('D5',5,'Скидка 5%')")
        db.execSQL("UPDATE Clients SET Discount='D10'")
        bindScannerService()
        val order = openFromMainForm(SaleOrderActivity::class.java, "Order")
        shadowOf(Looper.getMainLooper()).idle()
        pickClient(order)
        order.tabHost.tabWidget.getChildTabViewAt(1).performClick()
        scan(order, "4600000000002")
        order.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        tapGoodsRow(order, 0)
        ComposeScreen(order).type(order.getString(R.string.labelCount), "3")
        order.onBackPressedDispatcher.onBackPressed()
        order.tabHost.tabWidget.getChildTabViewAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return db to order
    }

    /** 5.5: «Скидка 5%» picked on the Клиент page of the order of two goods asks how to apply it: «К строкам со
     *  скидкой» gives 5% to G1 (10%) alone, then «Ко всем строкам» to both. */
    @Test
    fun aNewDiscountAsksWhichRowsItReaches() {
        val order = orderOfTwoGoods("newdiscount55").second
        for ((answer, discounts) in listOf(DialogInterface.BUTTON_POSITIVE to listOf(5.0, 0.0), DialogInterface.BUTTON_NEUTRAL to listOf(5.0, 5.0))) {
            pickInField(order.findViewById<DiscountWidget>(R.id.widgetDiscount).bindingLayout.textEdit, 1)
            answerQuestion("Применить новую скидку к строкам документа?", answer)
            assertEquals(discounts, order.mState!!.doc.table.values.sortedBy { it.good.Id }.map { it.discount.discount })
        }
    }

    /** 5.5: an order of G1 (2 × 100) saved with the client's «Скидка 10%», reopened from the main form's journal:
     *  «Скидка 5%» picked on the Клиент page, «Ко всем строкам», then leaving asks «Сохранить изменения?»; «Да» stores D5 and 190. */
    @Test
    fun aNewDiscountOfAReopenedOrderIsSavedOnLeaving() {
        val db = openShop55("reopened55")
        addTea55(db)
        db.execSQL("INSERT INTO Discounts(ID,Discount,DESCR) VALUES('D10',10,'Скидка 10%'),('D5',5,'Скидка 5%')")
        db.execSQL("UPDATE Clients SET Discount='D10'")
        savedOrder(db) { discount = ru.drarilix.multiversion.dbobjects.Discount.load("D10", drarilixContext); it.count = 2.0; it.price = 100.0; it.applyDiscount(discount) }
        bindScannerService()
        val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        pickInField(order.findViewById<DiscountWidget>(R.id.widgetDiscount).bindingLayout.textEdit, 1)
        answerQuestion("Применить новую скидку к строкам документа?", DialogInterface.BUTTON_NEUTRAL)
        order.finish()
        answerQuestion("Сохранить изменения?", DialogInterface.BUTTON_POSITIVE)
        db.rawQuery("SELECT Discount, Sum FROM Orders WHERE ID>0", null).use {
            it.moveToNext()
            assertEquals(listOf("D5", 190.0), listOf(it.getString(0).trim(), it.getDouble(1)))
        }
    }

    /** 5.5: a contract of another price type, picked on the order of two goods, asks to update the prices: «К
     *  товарам с изменяемой ценой» prices G1 alone by the contract's type, then another contract's «Ко всем товарам» both. */
    @Test
    fun aContractOfAnotherPriceTypeAsksWhichPricesToUpdate() {
        val (db, order) = orderOfTwoGoods("recalc55")
        db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P2','Опт'),('P3','Акция')")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G1','P2',80),('G2','P2',40),('G1','P3',70),('G2','P3',30)")
        db.execSQL("INSERT INTO Contracts(ID,Client,Firm,DESCR,PriceType,Debt,Discount,Sort) VALUES('K1','C1','F1','Опт','P2','','',1),('K2','C1','F1','Акция','P3','','',2)")
        for ((i, step) in listOf(Triple("Опт", DialogInterface.BUTTON_POSITIVE, listOf(80.0, 50.0)),
                Triple("Акция", DialogInterface.BUTTON_NEUTRAL, listOf(70.0, 30.0))).withIndex()) {
            val (type, answer, prices) = step
            pickInField(order.findViewById<ContractWidget>(R.id.widgetContract).bindingLayout.textEdit, i + 1)
            answerQuestion("Обновить цены по типу цен $type?", answer)
            assertEquals(prices, order.mState!!.doc.table.values.sortedBy { it.good.Id }.map { it.price })
        }
    }

    /** 5.5: on the order of two goods a contract of price type Опт, «Ко всем товарам», prices G1 at 80 and G2
     *  at 40, G1 keeping its 10% of its new price (rows 216 and 40), then «Скидка 5%», «К строкам со скидкой» (228 and
     *  40): each time the rows' sums, «Прочее»'s total and the title's sum agree. */
    @Test
    fun newPricesAreSummedAlikeByTheRowsTheOtherPageAndTheTitle() {
        val (db, order) = orderOfTwoGoods("resum55")
        db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P2','Опт')")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G1','P2',80),('G2','P2',40)")
        db.execSQL("INSERT INTO Contracts(ID,Client,Firm,DESCR,PriceType,Debt,Discount,Sort) VALUES('K1','C1','F1','Опт','P2','','',1)")
        for ((field, question, sums) in listOf(
                Triple(R.id.widgetContract, "Обновить цены по типу цен Опт?" to DialogInterface.BUTTON_NEUTRAL, listOf(216.0, 40.0, "\$256.00", "\$256.00")),
                Triple(R.id.widgetDiscount, "Применить новую скидку к строкам документа?" to DialogInterface.BUTTON_POSITIVE, listOf(228.0, 40.0, "\$268.00", "\$268.00")))) {
            order.tabHost.tabWidget.getChildTabViewAt(0).performClick()
            pickInField(order.findViewById<ru.drarilix.common.widgets.OutlinedFieldWidget>(field).bindingLayout.textEdit, 1)
            answerQuestion(question.first, question.second)
            order.tabHost.tabWidget.getChildTabViewAt(2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(sums, order.mState!!.doc.table.values.sortedBy { it.good.Id }.map { it.getSum() } +
                listOf(order.findViewById<TextView>(R.id.textSum).text.toString(), order.supportActionBar!!.subtitle.toString().trim()))
        }
    }

    /** A stored unsaved copy of a saved order (the order's Save(true), negative ID), the order opened from the main form's
     *  journal: it asks «Восстановить несохранённый документ?»; «Да» gives the copy's rows, «Нет» keeps the saved rows and
     *  drops the copy; after either the screen starts (its goods filter is set). */
    @Test
    fun aStoredUnsavedCopyIsRestoredOrDiscarded() {
        for ((answer, tea) in listOf(DialogInterface.BUTTON_POSITIVE to 7.0, DialogInterface.BUTTON_NEGATIVE to 2.0)) {
            val db = openShop55("backup55$answer")
            addTea55(db)
            savedOrder(db) { it.count = 2.0; it.price = 5.0 }.apply {
                table["G1"]!!.count = 7.0
                Save(true)
            }
            bindScannerService()
            val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
            answerQuestion("Восстановить несохранённый документ?", answer)
            assertEquals(listOf(tea, false), listOf(order.mState!!.doc.table["G1"]!!.count.toDouble(), order.mState!!.firstChangeGoodGroup))
            if (tea == 2.0) db.rawQuery("SELECT ID FROM Orders WHERE ID<0", null).use { assertEquals(0, it.count) }
        }
    }

    /** A stored unsaved copy with another category than the saved order's: «Да» to «Восстановить несохранённый
     *  документ?» gives the copy's category. */
    @Test
    fun aRestoredCopyKeepsItsOwnCategory() {
        val db = openShop55("backupcategory55")
        addTea55(db)
        savedOrder(db) { it.count = 2.0; it.price = 5.0; Categories.add("K1") }.apply {
            Categories.clear(); Categories.add("K2")
            Save(true)
        }
        bindScannerService()
        val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        answerQuestion("Восстановить несохранённый документ?", DialogInterface.BUTTON_POSITIVE)
        assertEquals(setOf("K2"), order.mState!!.doc.Categories)
    }

    /** «Исправить документ» of a saved order, answered with a row whose count is no number: the error is shown. */
    @Test
    fun anImprovedOrderWithABadRowShowsTheError() {
        val db = openShop55("improve55")
        addTea55(db)
        savedOrder(db) { it.count = 2.0; it.price = 5.0 }
        bindScannerService()
        val order = openJournalRow(openFromMainForm(JournalActivity::class.java), 0, SaleOrderActivity::class.java)
        shadowOf(order).clickMenuItem(R.id.menuImproveDocument)
        val header = listOf("", "", "", "F1", "C1", "", "", "0", "", "P1", "0", "", "", "", "", "", "", "", "").joinToString("\t")
        shadowOf(order).receiveResult(shadowOf(order).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("DocString", "$header\r\n\r\nG1\tx\r\n"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("For input string: \"x\"", ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }
}
