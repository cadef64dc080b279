package ru.pelsatro.documents

import android.content.Intent
import android.widget.TabHost
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 5 (5.4): a questionnaire opened as "New" with a client and form, as a task opens it, is saved through the screen. */
@RunWith(AppTestRunner::class)
@Config(shadows = [AnketaActivityTest.RealTabHost::class, AnketaActivityTest.RealTabSpec::class])
class AnketaActivityTest {
    @Implements(TabHost::class)
    class RealTabHost : org.robolectric.shadows.ShadowViewGroup()
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    @Test
    fun aNewQuestionnaireIsSavedWithItsClientAndForm() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        // The documents bind the app's scanner service as they open
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app,
            ru.drarilix.multiversion.service.ScannerService::class.java), android.os.Messenger(android.os.Handler(app.mainLooper)).binder)
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("anketa").apply { OpenDatabase() }
        val db = Globals.CurrentDatabase.Database!!
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','Main st','',0,0,'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Forms(ID,Body) VALUES('Shelf','')")

        val activity = Robolectric.buildActivity(AnketaActivity::class.java, Intent(app, AnketaActivity::class.java)
            .setAction("New").putExtra("Client", "C1").putExtra("Form", "Shelf").putExtra("Task", "T1")).setup().get()
        activity.helper.trySaveDoc { }

        db.rawQuery("SELECT Client, Form, Task FROM Ankets", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "Shelf", "T1"), (0..2).map(it::getString))
        }
    }
}
