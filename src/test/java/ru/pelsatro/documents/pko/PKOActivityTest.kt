package ru.pelsatro.documents.pko

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.dbwidgets.docreason.DocReasonsActivity
import ru.pelsatro.dbwidgets.docreason.DocReasonsAdapter
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 4 (5.4): a cash receipt opened as "New" for a client, given a sum and saved through the screen's save path. */
@RunWith(AppTestRunner::class)
class PKOActivityTest {
    /** A new receipt for the client C1, opened as the client card opens it. */
    private fun open(): PKOActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        // The documents bind the app's scanner service as they open
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app,
            ru.drarilix.multiversion.service.ScannerService::class.java), android.os.Messenger(android.os.Handler(app.mainLooper)).binder)
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("pko").apply { OpenDatabase() }
        val db = Globals.CurrentDatabase.Database!!
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','Main st','',0,0,'','','','','','','','','','','','','','','','')")

        return Robolectric.buildActivity(PKOActivity::class.java,
            Intent(app, PKOActivity::class.java).setAction("New").putExtra("Client", "C1")).setup().get()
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
}
