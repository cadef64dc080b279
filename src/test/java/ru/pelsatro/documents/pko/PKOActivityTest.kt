package ru.pelsatro.documents.pko

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 4 (5.4): a cash receipt opened as "New" for a client, given a sum and saved through the screen's save path. */
@RunWith(AppTestRunner::class)
class PKOActivityTest {
    @Test
    fun aNewReceiptIsSavedWithItsClientAndSum() {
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

        val activity = Robolectric.buildActivity(PKOActivity::class.java,
            Intent(app, PKOActivity::class.java).setAction("New").putExtra("Client", "C1")).setup().get()
        activity.setState(activity.controller!!.changeSum(activity.state!!, 250.5))
        activity.helper.trySaveDoc { }

        db.rawQuery("SELECT Client, Sum FROM PKOs", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C1", it.getString(0))
            assertEquals(250.5, it.getDouble(1), 0.001)
        }
    }
}
