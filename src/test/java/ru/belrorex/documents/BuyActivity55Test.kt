package ru.belrorex.documents

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.dbwidgets.ClientActivityTest
import ru.pelsatro.documents.bindScannerStub

/** Job 3 (5.5): a new buy document of a 5.5 database, opened as its main menu opens it, is saved with its row. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class BuyActivity55Test {
    @Test
    fun aNewBuyDocumentWithARowIsSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        bindScannerStub()
        val db = openDatabase55("buy55")
        addFirmAndGood55(db)
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Label,Discount," +
            "Firm,Phone,Email,OKPO,Form,Latitude,Longitude,LongDescr,Picture,GruzAddress,GruzOfficialAddress,GruzPaymentReq) " +
            "VALUES('C1','Client','Main st','','','','','','','','','','','','','','','','',0,0,'','','','','')")

        val a = Robolectric.buildActivity(BuyActivity::class.java, Intent(app, BuyActivity::class.java)
            .setAction("New").putExtra("Client", "C1")).setup().get()
        a.onRowChanged(GoodRow(Globals.CurrentDatabase, db, 0).apply { good = Good.load("G1", a.contextDrariLix); count = 3.0; price = 4.0 }, false, false)
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        db.rawQuery("SELECT d.Client, t.Good, t.Count FROM ReceiptInvoices d JOIN ReceiptInvoiceTables t ON t.Doc=d.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "G1"), listOf(it.getString(0).trim(), it.getString(1).trim()))
            assertEquals(3.0, it.getDouble(2), 0.0)
        }
    }
}
