package ru.pelsatro.documents

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TabHost
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.AppTestRunner
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.FilledTextWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.pelsatro.dbwidgets.ClientActivityTest
import ru.drarilix.catalog.huawei.R
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.print.fr_driver.ShtrihM
import ru.drarilix.print.globalPrefs
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.waitFor
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI

/** 5.4: a new buy document opened from the main form takes the client picked in its field, gets a row from the
 *  order-line editor that a tap on the goods list of its goods tab opens, and is saved by the screen's background send. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class BuyActivityTest {
    @Test
    fun aNewBuyDocumentWithARowIsSaved() {
        val a = openBuy("buy")
        val db = Globals.CurrentDatabase.Database!!
        enterCount(a, "2")
        shadowOf(a).clickMenuItem(R.id.menuBackgroundSend)

        db.rawQuery("SELECT d.Client, t.Good, t.Count FROM ReceiptInvoices d JOIN ReceiptInvoiceTables t ON t.Doc=d.ID", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0))
            assertEquals("G1", it.getString(1))
            assertEquals(2.0, it.getDouble(2), 0.0)
        }
    }

    /** The line editor a tap on a row opens shows the good's rest («Наличие»). */
    @Test
    fun theLineEditorShowsTheGoodsRest() {
        val editor = openLineEditor(openBuy("buyrest"))
        assertEquals("5", editor.findViewById<FilledTextWidget>(R.id.textRest2).text.substringBefore(' '))
    }

    /** A good sold by the gram (its unit's coefficient 0.001) with no price of the buy's price type: the line editor
     *  a tap on its row opens shows a price of 0. */
    @Test
    fun theLineEditorShowsAZeroPriceForAGramGoodWithoutAPrice() {
        val a = openBuy("buygram") { it.execSQL("UPDATE Units SET DESCR='g', Coef=0.001 WHERE ID='U1'") }
        val editor = openLineEditor(a)
        assertEquals(Log.formatSum(a.contextDrariLix.locale, a.contextDrariLix.currency, 0.0, true, false),
            editor.findViewById<OutlinedTextWidget>(R.id.editPrice).text.toString())
    }

    /** 5.4: the buy's receipt, printed from its menu (the buy has no number yet: «Да») on the Shtrih-M register,
     *  is opened there as a return of a sale, check type 2. */
    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
    fun theBuysReceiptIsOpenedOnTheRegisterAsAReturn() {
        // the firm's requisites, which the receipt's header reads, filled in (empty)
        val a = openBuy("buyreturn") { it.execSQL("UPDATE Firms SET OfficialName='',PaymentReq='',OfficialAddress='',INN='',KPP=''," +
            "RegistrationCert='',Rukovod='',Predprin='',Bookkeeper='',OKPO='',GruzOfficialName='',GruzPaymentReq='',GruzOfficialAddress=''," +
            "GruzINN='',GruzKPP='',GruzOKPO=''") }
        globalPrefs(a).edit().putString("FRDriver", ShtrihM::class.java.name).putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", 7784).commit()
        enterCount(a, "2")
        shadowOf(a).clickMenuItem(R.id.menuPrint)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val forms = ShadowDialog.getLatestDialog() as AlertDialog
        val list = forms.findViewById<ListView>(R.id.listForms)!!
        list.getChildAt((0 until list.count).first { list.getChildAt(it).findViewById<TextView>(R.id.textName).text.startsWith(a.getString(R.string.buyerCheck)) })
            .findViewById<Button>(R.id.buttonUp).performClick()
        forms.findViewById<Button>(R.id.buttonPrint)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the receipt's recipient: none, paid in cash
        val before = classic_fr_drv_ngJNI.journal().size
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val receipt = waitFor { classic_fr_drv_ngJNI.journal().drop(before).firstOrNull { it.contains("Tea") } }
        assertTrue(receipt, receipt.contains(" ЧЕК тип 2\n"))
    }

    /** Van selling on: a saved buy, edited again, takes its goods from the van's stock (Goods.Acts) no second time
     *  (the edit's backup copy leaves the stock alone). */
    @Test
    fun editingASavedBuyLeavesTheVanStockAsItsSaveLeftIt() {
        val a = openBuy("buyvan") { it.execSQL("INSERT INTO Settings(ID,Value) VALUES('РазвознаяТорговля','1')"); it.execSQL("UPDATE Goods SET Acts=0") }
        val acts = { Globals.CurrentDatabase.Database!!.rawQuery("SELECT Acts FROM Goods WHERE ID='G1'", null).use { it.moveToFirst(); it.getDouble(0) } }
        enterCount(a, "2")
        // printing saves the buy; its question about the missing number answered «Нет»
        shadowOf(a).clickMenuItem(R.id.menuPrint)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(-2.0, acts(), 0.0)
        enterCount(a, "3")
        assertEquals(-2.0, acts(), 0.0)
    }

    /** An edited buy, closed and its save question dismissed, stays on screen as the opened document. */
    @Test
    fun theBuyStaysTheOpenedDocumentWhenItsSaveQuestionIsDismissed() {
        val a = openBuy("buyopened")
        enterCount(a, "2")
        a.finish()
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        assertSame(a.Doc, Globals.CurrentDatabase.openedDoc)
    }

    /** The «Прочее» tab lists the requisites of the buy's header table (ReceiptInvoices, 16), not another table's. */
    @Test
    fun theOtherTabListsTheBuysRequisites() {
        val a = openBuy("buyreqs") {
            it.execSQL("INSERT INTO Requisites(ID,DESCR,TableID,FieldID,DataType,Required) VALUES('R16','Накладная поставщика',16,'',1,0),('R0','Код',0,'',1,0)")
        }
        a.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(2).performClick()
        val req = a.findViewById<RequisitesWidget>(R.id.viewReq)
        assertEquals(listOf("R16"), (0 until req.childCount).map { req.getChildAt(it).tag })
    }

    /** The filter button of the goods tab opens the goods filter; «only in stock» ticked there and confirmed becomes
     *  the buy's filter. */
    @Test
    fun theFilterButtonOpensTheGoodsFilterWhoseChoiceTheBuyTakes() {
        val a = openBuy("buyfilter")
        a.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(1).performClick()
        a.findViewById<View>(R.id.buttonFilter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<CheckBox>(R.id.checkPresent).isChecked = true
        dialog.findViewById<View>(R.id.filter_success).performClick()
        assertTrue(a.filter.filterPresent)
    }
}

/** A new buy of a 5.4 database (with [prepare] done to it first), opened from the main form, the client C1 picked
 *  in its field; the database has firm F1 and good G1 (rest 5, unit U1). */
fun openBuy(name: String, prepare: (SQLiteDatabase) -> Unit = {}): BuyActivity {
    bindScannerStub()
    val db = openShop54(name)
    db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
    addTea54(db)
    db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
        "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Client','Main st','',0,0,'','','','','','','','','','','','','','','','','')")
    prepare(db)
    return openFromMainForm(BuyActivity::class.java).also { pickClient(it) }
}

/** The 5.4 line editor that a tap on row [row] of the buy's goods tab opens. */
fun openLineEditor(buy: BuyActivity, row: Int = 0): OrderItemActivity {
    tapGoodsRow(buy, row)
    return Robolectric.buildActivity(OrderItemActivity::class.java, shadowOf(buy).nextStartedActivityForResult.intent).setup().get()
}

/** Enters [count] for row 0 of the buy in the line editor a tap on the row opens, and hands the editor's result back. */
private fun enterCount(buy: BuyActivity, count: String) {
    tapGoodsRow(buy, 0)
    val request = shadowOf(buy).nextStartedActivityForResult
    val editor = Robolectric.buildActivity(OrderItemActivity::class.java, request.intent).setup().get()
    editor.findViewById<OutlinedTextWidget>(R.id.EditCount).text = count
    editor.finish()
    shadowOf(buy).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
}

/** Opens the document's goods tab by a tap on its tab (the second) and taps row [row] of the goods list on screen. */
fun tapGoodsRow(doc: Activity, row: Int) {
    doc.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(1).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    tapOnScreen(doc, doc.findViewById<RecyclerView>(R.id.GoodsView).findViewHolderForAdapterPosition(row)!!.itemView)
}

/** Taps [view] where the screen shows it: a touch down and up at its middle, sent through the window (so it lands on
 *  whatever is shown there), then the wait after which a list row takes it as a single tap. */
fun tapOnScreen(activity: Activity, view: View) {
    val xy = IntArray(2)
    view.getLocationInWindow(xy)
    val t = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        MotionEvent.obtain(t, t, action, xy[0] + view.width / 2f, xy[1] + view.height / 2f, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
}
