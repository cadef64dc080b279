package ru.pelsatro.documents.saleorder

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow

/** Job 2 (5.4): a new order opened as the main menu opens it, a row added, saved by the screen's background send. */
@RunWith(AppTestRunner::class)
class SaleOrderActivityTest {
    @Test
    fun aNewOrderWithARowIsSavedToOrdersAndOrderTables() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("order").apply { OpenDatabase() }
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Client')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,PARENT) VALUES('G1','Good','Good','','','','','')")

        val a = Robolectric.buildActivity(SaleOrderActivity::class.java, Intent(app, SaleOrderActivity::class.java)
            .setAction("New").putExtra("DocType", "Order").putExtra("Client", "C1")).setup().get()
        ShadowLooper.idleMainLooper()
        val row = GoodRow(p, db, 0).apply { good = Good.load("G1", a.contextDrariLix); count = 3.0; price = 12.5 }
        a.setState(a.controller.onRowChanged(a.mState!!, row, false, false))
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        db.rawQuery("SELECT o.Client, t.Good, t.Count FROM Orders o JOIN OrderTables t ON t.Doc=o.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0))
            assertEquals("G1", it.getString(1))
            assertEquals(3.0, it.getDouble(2), 0.0)
        }
    }
}
