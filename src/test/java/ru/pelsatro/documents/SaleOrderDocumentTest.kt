package ru.pelsatro.documents

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.OrderDocumentParcelable
import ru.pelsatro.documents.saleorder.SaleOrderDocument

/** 5.4: the journal's DocInfo makes an order; it refuses an empty client, then saves and loads back with its rows. */
@RunWith(AppTestRunner::class)
class SaleOrderDocumentTest {
    @Test
    fun anOrderFromItsDocInfoIsSavedAndLoadedBack() {
        val db = openShop54("orders")
        val p = Globals.CurrentDatabase
        addFirmAndGood54(db)
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Client')")
        val ctx = DrariLixContext(Globals.context, p, db)

        val info = DocInfoFactory().fromClass(p, OrderDocumentParcelable::class.java)!!
        assertEquals(info, DocInfoFactory().getAll(p)[2])
        val doc = info.new(ctx) as OrderDocument
        assertEquals("F1", doc.firm.Id)
        try {
            doc.Save(false)
            throw AssertionError("saved without a client")
        } catch (expected: MessageException) {
        }
        doc.client = Client.load("C1", ctx)
        doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 3.0; price = 12.5 }
        doc.Save(false)

        val back = info.load(ctx, doc.Number) as SaleOrderDocument
        assertEquals("C1", back.client.Id)
        assertEquals(3.0, back.table.getValue("G1").count, 0.0)
        assertEquals(37.5, back.sum, 0.001)
        assertTrue(back.Serialize().contains("G1"))
    }

    /** 5.4: an order improved from the text its Serialize writes (header, category line, rows), as the
     *  exchange hands it back, keeps its row and its empty requisites. */
    @Test
    fun anOrderImprovedFromItsOwnTextKeepsItsRowAndRequisites() {
        val db = openShop54("improve")
        val p = Globals.CurrentDatabase
        addTea54(db)
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Client')")
        val ctx = DrariLixContext(Globals.context, p, db)
        val doc = DocInfoFactory().fromClass(p, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument
        doc.client = Client.load("C1", ctx)
        doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 3.0; price = 12.5; unit = GoodUnit.load(ctx, "G1", "U1") }
        doc.Save(false)

        doc.improveDoc(Robolectric.buildActivity(android.app.Activity::class.java).get(), doc.Serialize())
        assertEquals(3.0, doc.table.getValue("G1").count, 0.0)
        assertEquals("", doc.Requisites)
    }
}
