package ru.pelsatro.documents

import android.content.DialogInterface
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.pelsatro.documents.saleorder.SaleOrderActivity

/** Job 2 (5.4): a new order opened from the main form takes the client picked in its field, gets a row from the order-line editor and is saved. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class SaleOrderActivityTest {
    @Test
    fun aNewOrderWithARowFromTheEditorIsSaved() {
        val db = openShop54("order")
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress," +
            "INN,KPP,Label,Discount,Firm,Phone,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Client','','','','','','','','','','','','','','','','','','','')")
        addTea54(db)
        bindScannerService()
        val a = openFromMainForm(SaleOrderActivity::class.java, "Order")
        shadowOf(Looper.getMainLooper()).idle()
        pickClient(a)
        // On the goods tab, a tap on the list's row opens the order-line editor over the tabs.
        a.tabHost.currentTab = 1
        (a.findViewById<RecyclerView>(R.id.GoodsView).adapter as GoodsTableAdapter).onRowClick(0)
        ComposeScreen(a).type(a.getString(R.string.labelCount), "3")
        ComposeScreen(a).waitFor(a.getString(R.string.labelRest) + ": 5")
        a.onBackPressedDispatcher.onBackPressed()
        // Closing the screen asks whether to save the order.
        a.finish()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        db.rawQuery("SELECT o.Client, t.Good, t.Count FROM Orders o JOIN OrderTables t ON t.Doc=o.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0).trim())
            assertEquals("G1", it.getString(1).trim())
            assertEquals(3.0, it.getDouble(2), 0.0)
        }
    }
}
