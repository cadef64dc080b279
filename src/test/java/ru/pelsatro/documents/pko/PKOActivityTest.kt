package ru.pelsatro.documents.pko

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import androidx.test.platform.app.InstrumentationRegistry
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.dbwidgets.docreason.DocReasonsActivity
import ru.pelsatro.dbwidgets.docreason.DocReasonsAdapter
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.pelsatro.documents.bindScannerStub
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openShop54
import ru.pelsatro.documents.pickClient

/** 5.4: a cash receipt opened from the main form, its client picked in its field, given a sum and saved through the screen's save path. */
@RunWith(AppTestRunner::class)
class PKOActivityTest {
    /** A new receipt opened from the main form (with [prepare] done to its database first), the client C1 picked in its field. */
    private fun open(prepare: (SQLiteDatabase) -> Unit = {}): PKOActivity {
        bindScannerStub()
        val db = openShop54("pko")
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Corner shop','Main st','',0,0,'','','','','','','','','','','','','','','','','')")
        prepare(db)
        return openFromMainForm(PKOActivity::class.java).also { pickClient(it) }
    }

    @Test
    fun aNewReceiptIsSavedWithItsClientAndSum() {
        val activity = open()
        val db = Globals.CurrentDatabase.Database!!
        activity.setState(activity.controller!!.changeSum(activity.state!!, 250.5))
        activity.helper.trySaveDoc { }

        db.rawQuery("SELECT Client, Sum FROM PKOs", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0))
            assertEquals(250.5, it.getDouble(1), 0.001)
        }
    }

    /** The reason field opens the archive as its picker for the receipt's client; the debt checked there comes back
     *  to the receipt, which takes it as its sum. */
    @Test
    fun theReasonPickerListsTheClientsDebtsAndHandsTheCheckedOneBack() {
        val activity = open()
        val db = Globals.CurrentDatabase.Database!!
        db.execSQL("INSERT INTO DocReasons(ID,TableID,DESCR,Firm,Client,Contract,Info,Sum,Extra) VALUES" +
            "('R1',41,'Invoice 17','F1','C1','','',40,''),('R2',41,'Invoice 18','F1','C2','','',55,'')")
        val field = activity.bindingLayout.widgetDocReason
        field.onClick(field)

        val picker = Robolectric.buildActivity(DocReasonsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        picker.list.measure(0, 0); picker.list.layout(0, 0, 480, 800)
        assertEquals(listOf("R1"), (picker.list.adapter as DocReasonsAdapter).items.map { it.Id })
        picker.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkMark).performClick()
        picker.finish()

        field.onWindowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val doc = activity.state!!.doc
        assertEquals("R1" to 40.0, doc.docReasons!!.Id to doc.sum)
    }

    /** The receipt's requisites are those of its header table (PKOs, 18), built as the screen is laid out. */
    @Test
    fun theReceiptListsItsRequisites() {
        val activity = open {
            it.execSQL("INSERT INTO Requisites(ID,DESCR,TableID,FieldID,DataType,Required) VALUES('R18','Касса',18,'',1,0),('R0','Код',0,'',1,0)")
        }
        val req = activity.bindingLayout.widgetReq
        assertEquals(listOf("R18"), (0 until req.childCount).map { req.getChildAt(it).tag })
    }

    /** A receipt with its client picked and no reason comes back when the system restores the screen from its
     *  saved state (parcelled, as after the app was closed in the background). */
    @Test
    fun aReceiptWithoutReasonIsRestoredFromItsSavedState() {
        val activity = open()
        val saved = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, it) }
        val parcel = Parcel.obtain()
        saved.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = PKOActivity::class.java.classLoader }
        parcel.recycle()
        val again = Robolectric.buildActivity(PKOActivity::class.java, activity.intent).setup(restored).get()
        assertEquals("C1", again.state!!.doc.client.Id)
    }
}
