package ru.belrorex.documents

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.bindScannerStub
import ru.drarilix.AppTestRunner
import ru.belrorex.dbwidgets.docreason.DocReasonsActivity55
import ru.belrorex.dbwidgets.docreason.DocReasonsAdapter
import ru.belrorex.documents.pko.PKOActivity
import ru.belrorex.documents.saleorder.SaleDocumentParcelable
import ru.belrorex.documents.saleorder.SaleOrderActivity

/** 5.5: a tap on a reason in the archive makes the document it calls for and hands it to that document's screen. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class DocReasonsActivityTest {
    /** The archive, opened as the main form does, over a sale reason R1 (one row) and a cash-receipt reason R2 (debt 40). */
    private fun openArchive(): DocReasonsActivity55 {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val db = openShop55("reasons55")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode,IsAvailableForSale) VALUES('G1','Tea','Tea','','','','','','',1)")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U1','G1','pc',3,1,0,'','')")
        db.execSQL("INSERT INTO DocReasons67(ID,DESCR,Date,Number,TableID,Firm,Client,Contract,Storage,PriceType,Sum,Debt,Comment,Discount,DocType,PaymentType) " +
            "VALUES('R1','Sale','01.12.2026 10:00:00','17',15,'F1','C1','','S1','P1',30,0,'','',5,0)")
        db.execSQL("INSERT INTO DocReasonTables([Index],Doc,Good,Storage,Count,Unit,PriceType,Coef,Sum,Discount,DiscountSum) VALUES(0,'R1','G1','S1',3,'U1','P1',1,30,'',0)")
        db.execSQL("INSERT INTO DocReasons67(ID,DESCR,Date,Number,TableID,Firm,Client,Contract,Storage,PriceType,Sum,Debt,Comment,Discount,DocType,PaymentType) " +
            "VALUES('R2','Debt','01.12.2026 11:00:00','18',15,'F1','C1','','S1','P1',40,40,'','',3,0)")

        bindScannerStub()
        val archive = Robolectric.buildActivity(DocReasonsActivity55::class.java,
            Intent(app, DocReasonsActivity55::class.java).putExtra("isSelectable", false)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        archive.list.measure(0, 0); archive.list.layout(0, 0, 480, 800)
        return archive
    }

    /** Taps the archive's row of the reason [id]; returns the intent the tap started. */
    private fun tap(archive: DocReasonsActivity55, id: String): Intent {
        val position = (archive.list.adapter as DocReasonsAdapter).items.indexOfFirst { it.Id == id }
        archive.list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(archive).nextStartedActivity
    }

    @Test
    fun aSaleReasonGivesANewSaleWithItsRows() {
        val started = tap(openArchive(), "R1")
        assertEquals(SaleOrderActivity::class.java.name, started.component!!.className)
        assertEquals("Import" to "Sale", started.action to started.getStringExtra("DocType"))
        val sale = started.getParcelableExtra<SaleDocumentParcelable>("Doc")!!
        assertEquals("R1" to "C1", sale.TaskId to sale.client.Id)
        val row = sale.table.getValue("G1")
        assertEquals(listOf(3.0, 10.0), listOf(row.count, row.price))
        // The sale screen opens on the handed-over sale, its row in place
        val screen = Robolectric.buildActivity(SaleOrderActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("R1", "C1"), listOf(screen.state55.doc.TaskId, screen.state55.doc.client.Id))
        assertEquals(3.0, screen.state55.doc.table.getValue("G1").count, 0.0)
    }

    /** A debt reason's receipt opens in the 5.5 cash-receipt screen as the archive made it. */
    @Test
    fun aDebtReasonOpensACashReceiptForItsDebt() {
        val started = tap(openArchive(), "R2")
        val pko = Robolectric.buildActivity(PKOActivity::class.java, started).setup().get()
        val doc = pko.state!!.doc
        assertEquals(listOf("R2", "C1", 40.0), listOf(doc.TaskId, doc.client.Id, doc.sum))
    }
}
