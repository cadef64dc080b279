package ru.belrorex.documents

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.pelsatro.documents.InventoryActivityTest
import ru.pelsatro.documents.bindScannerService
import ru.pelsatro.documents.confirmSaveDialog
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.pickClient
import ru.pelsatro.dbwidgets.ContractWidget
import ru.belrorex.documents.saleorder.SaleOrderActivity

/** Job 2 (5.5): a new order opened as the main form opens it; a camera scan finds the good by its barcode and opens
 *  the tabbed line editor on it; the line it gives back is saved with the order on closing. */
@RunWith(AppTestRunner::class)
@Config(shadows = [InventoryActivityTest.RealTabHost::class, InventoryActivityTest.RealTabSpec::class])
class SaleOrderActivityTest {
    @Test
    fun aScannedGoodGetsItsLineFromTheEditorAndTheOrderIsSaved() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val db = openShop55("order55")
        addTea55(db, "4600000000017")
        bindScannerService()

        val order = Robolectric.buildActivity(SaleOrderActivity::class.java, Intent(app, SaleOrderActivity::class.java)
            .setAction("New").putExtra("DocType", "Order").putExtra("Client", "C1")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        order.tabHost.currentTab = 1
        shadowOf(Looper.getMainLooper()).idle()

        // The goods page's scan button starts the app's camera scanner; it reads the barcode and sends it back
        shadowOf(order).clickMenuItem(R.id.menuBarcode)
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "4600000000017"))
        shadowOf(Looper.getMainLooper()).idle()

        // The editor is open on the scanned good (count 1); closing it hands the line to the order
        assertEquals(true, order.isOrderItemMode)
        order.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        order.finish()
        confirmSaveDialog()

        db.rawQuery("SELECT o.Client, t.Good, t.Count FROM Orders o JOIN OrderTables t ON t.Doc=o.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "G1", 1.0), listOf(it.getString(0).trim(), it.getString(1).trim(), it.getDouble(2)))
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
        order.findViewById<ContractWidget>(R.id.widgetContract).bindingLayout.textEdit.performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 0)
        shadowOf(Looper.getMainLooper()).idle()

        order.tabHost.currentTab = 1
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(order).clickMenuItem(R.id.menuClientPrices)
        val load = shadowOf(order).nextStartedActivity
        assertEquals(listOf("LoadClientPrices", "C1", "K1"), listOf(load.action, load.getStringExtra("ClientId"), load.getStringExtra("ContractId")))
    }
}
