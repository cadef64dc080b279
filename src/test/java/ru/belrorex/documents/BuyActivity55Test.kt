package ru.belrorex.documents

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ComposeScreen
import ru.pelsatro.dbwidgets.ClientActivityTest
import ru.pelsatro.documents.bindScannerStub
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.pickClient

/** Job 3 (5.5): a new buy document of a 5.5 database, opened from the main form, takes the client picked in its field
 *  and a row from the line editor a tap on the goods list opens over the tabs, and is saved. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class BuyActivity55Test {
    @Test
    fun aNewBuyDocumentWithARowIsSaved() {
        bindScannerStub()
        val db = openShop55("buy55")
        addTea55(db)

        val a = openFromMainForm(BuyActivity::class.java)
        pickClient(a)
        a.tabHost.currentTab = 1
        (a.findViewById<RecyclerView>(R.id.GoodsView).adapter as BuyTableAdapter).onRowClick(0)
        // the row's editor opens over the tabs; closing it hands the row to the document
        ComposeScreen(a).type(a.getString(R.string.labelCount), "3")
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        db.rawQuery("SELECT d.Client, t.Good, t.Count FROM ReceiptInvoices d JOIN ReceiptInvoiceTables t ON t.Doc=d.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "G1"), listOf(it.getString(0).trim(), it.getString(1).trim()))
            assertEquals(3.0, it.getDouble(2), 0.0)
        }
    }
}
