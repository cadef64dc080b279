package ru.pelsatro.documents

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.pelsatro.dbwidgets.ClientActivityTest
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow

/** Job 3 (5.4): a new buy document opened as the main menu opens it, a row added, saved by the screen's background send. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class BuyActivityTest {
    @Test
    fun aNewBuyDocumentWithARowIsSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        bindScannerStub()
        val db = openShop54("buy")
        addFirmAndGood54(db)
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Client','Main st','',0,0,'','','','','','','','','','','','','','','','')")

        val a = Robolectric.buildActivity(BuyActivity::class.java, Intent(app, BuyActivity::class.java)
            .setAction("New").putExtra("Client", "C1")).setup().get()
        a.onRowChanged(GoodRow(Globals.CurrentDatabase, db, 0).apply { good = Good.load("G1", a.contextDrariLix); count = 2.0; price = 4.0 }, false, false)
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        db.rawQuery("SELECT d.Client, t.Good, t.Count FROM ReceiptInvoices d JOIN ReceiptInvoiceTables t ON t.Doc=d.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0))
            assertEquals("G1", it.getString(1))
            assertEquals(2.0, it.getDouble(2), 0.0)
        }
    }
}
