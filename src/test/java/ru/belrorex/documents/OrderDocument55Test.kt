package ru.belrorex.documents

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.belrorex.database.DbModel
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

/** 5.5 order (the catalog's shopping cart): saved through its DocInfo, found as the cart, dropped once its reason comes back from the server. */
@RunWith(AppTestRunner::class)
class OrderDocument55Test {
    @Test
    fun theCartOrderIsFoundAndDroppedWhenItsReasonIsReceived() {
        val db = openDatabase55("orders55")
        val p = Globals.CurrentDatabase
        addFirmAndGood55(db)
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Client')")
        val ctx = DrariLixContext(Globals.context, p, db)

        val doc = DocInfoFactory().fromClass(p, OrderDocumentParcelable::class.java)!!.new(ctx) as OrderDocument
        doc.client = Client.load("C1", ctx)
        doc.table["G1"] = GoodRow(p, db, 0).apply { good = Good.load("G1", ctx); count = 2.0; price = 10.0 }
        doc.Save(false)

        val model = ctx.dbModel as DbModel
        val cart = model.loadShoppingCartOrder()!!
        assertEquals(2.0, cart.table.getValue("G1").count, 0.0)

        db.execSQL("UPDATE Orders SET Sent=1, ExtId='R1' WHERE ID=?", arrayOf(cart.Number))
        db.execSQL("INSERT INTO DocReasons67(ID,DESCR,TableID,Firm,Client,Contract,DocType) VALUES('R1','Order',14,'F1','C1','',14)")
        model.deleteOrdersWithReceivedDocReasons()
        assertNull(model.loadShoppingCartOrder())
        db.rawQuery("SELECT COUNT(*) FROM Orders", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }
}
