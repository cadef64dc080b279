package ru.belrorex.documents

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.ClientActivityTest
import ru.pelsatro.documents.bindScannerStub
import ru.pelsatro.documents.confirmSaveDialog
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.pickClient
import ru.pelsatro.documents.tapGoodsRow

/** 5.5: a new buy document of a 5.5 database, opened from the main form, takes the client picked in its field
 *  and a row from the line editor a tap on the goods list opens over the tabs, and is saved. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class BuyActivity55Test {
    @Test
    fun aNewBuyDocumentWithARowIsSaved() {
        val db = openShop("buy55")

        val a = newBuy()
        enterRow(a)
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        assertTheRowIsSaved(db)
    }

    /** A background send refused on an empty buy ("Документ пуст") leaves nothing behind: the next buy, given its row
     *  and saved as it closes, stays. */
    @Test
    fun aBuySavedAfterARefusedBackgroundSendOfAnEmptyBuyStays() {
        val db = openShop("buy55refused")

        val empty = newBuy()
        shadowOf(empty).clickMenuItem(R.id.menuBackgroundSend)
        // "Документ пуст": the buy stays open and is closed unsaved
        ShadowDialog.getLatestDialog().dismiss()
        empty.finish()
        answerNo()

        val a = newBuy()
        enterRow(a)
        a.finish()
        confirmSaveDialog()

        assertTheRowIsSaved(db)
    }

    /** A buy closed unsaved leaves its row in a backup copy; the next buy takes it back and stays saved. */
    @Test
    fun aBuyRecoveredFromTheBackupOfAnUnsavedBuyStays() {
        val db = openShop("buy55backup")

        val left = newBuy()
        enterRow(left)
        left.finish()
        answerNo()

        val a = openFromMainForm(BuyActivity::class.java)
        // "Восстановить несохранённый документ?": yes
        confirmSaveDialog()
        a.finish()

        assertTheRowIsSaved(db)
    }

    /** A buy stored for the server (its negative ID, as Save(true) stores it) loads back with its category. */
    @Test
    fun aBuyStoredUnderItsNegativeIdLoadsWithItsCategory() {
        val ctx = DrariLixContext(Globals.context, Globals.CurrentDatabase, openShop("buy55category"))
        val buy = BuyDocument55.New(ctx).apply { Categories.add("K1"); Save(true) }
        assertEquals(setOf("K1"), BuyDocument55.Load(ctx, -buy.Number).Categories)
    }

    /** A 5.5 shop database with the tea good, the scanner bound. */
    private fun openShop(name: String): SQLiteDatabase {
        bindScannerStub()
        return openShop55(name).also { addTea55(it) }
    }

    /** A new buy opened from the main form, its client picked. */
    private fun newBuy() = openFromMainForm(BuyActivity::class.java).also { pickClient(it) }

    /** The goods tab's first row gets count 3 in the line editor a tap on it opens over the tabs; closing it hands the row on. */
    private fun enterRow(a: BuyActivity) {
        tapGoodsRow(a, 0)
        assertTrue(a.widgetOrderItem.isShown)
        ComposeScreen(a).type(a.getString(R.string.labelCount), "3")
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers no to the save question a closing buy asks. */
    private fun answerNo() {
        val dialog = ShadowDialog.getLatestDialog()
        ((dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_NEGATIVE)
            ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertTheRowIsSaved(db: SQLiteDatabase) =
        db.rawQuery("SELECT d.Client, t.Good, t.Count FROM ReceiptInvoices d JOIN ReceiptInvoiceTables t ON t.Doc=d.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "G1"), listOf(it.getString(0).trim(), it.getString(1).trim()))
            assertEquals(3.0, it.getDouble(2), 0.0)
        }
}
