package ru.pelsatro.dbwidgets

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
@Config(shadows = [ClientActivityTest.RealTabHost::class, ClientActivityTest.RealTabSpec::class])
class ClientActivityTest {
    /** Robolectric's own TabHost shadow adds no tab indicators; the card sizes them, so the real TabHost runs. */
    @Implements(TabHost::class)
    class RealTabHost : org.robolectric.shadows.ShadowViewGroup()
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    /** The last fix is a static of the app: later tests must not see it. */
    @After
    fun forgetTheFix() {
        GPSService.locationLastUsed = null
        GPSService.timeFromStartLastUsed = -1
    }

    @Test
    fun clientCardShowsTheClientAndItsMapAndRouteButtonsOpenTheCoordinates() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("card").apply { OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','Main st','111,222',55.75,37.5," +
            "'','','','','','','','','','','','','','','','')")
        // Only Google Maps is installed: the card gets its route button alone.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.apps.maps.Maps")
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation") })

        val activity = Robolectric.buildActivity(ClientActivity::class.java,
            Intent(app, ClientActivity::class.java).putExtra("ClientId", "C1")).setup().get()
        assertEquals("Main st", activity.findViewById<TextView>(R.id.textAddress).text.toString())
        assertEquals("111\n222", activity.findViewById<TextView>(R.id.textPhones).text.toString())

        activity.findViewById<View>(R.id.buttonShowOnMap).performClick()
        assertEquals("geo:55.75,37.5?q=55.75%2C37.5(Corner%20shop)&z=18",
            shadowOf(activity).nextStartedActivity.data.toString())
        val route = activity.findViewById<ViewGroup>(R.id.viewRoute)
        assertEquals(1, route.childCount)
        route.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("google.navigation:q=55.75,37.5", started.data.toString())
        assertEquals("com.google.android.apps.maps", started.`package`)
    }

    @Test
    fun clientCardDialsAChosenPhoneAndCapturesTheCurrentCoordinates() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("cardGps").apply { OpenDatabase() }
        val db = Globals.CurrentDatabase.Database!!
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C2','Kiosk','Side st','111,222',0,0," +
            "'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ПолучатьКоординатыКлиентов','1')")
        GPSService.locationLastUsed = Location("gps").apply { latitude = 55.7; longitude = 37.6 }
        GPSService.timeFromStartLastUsed = SystemClock.elapsedRealtime()

        val activity = Robolectric.buildActivity(ClientActivity::class.java,
            Intent(app, ClientActivity::class.java).putExtra("ClientId", "C2")).setup().get()
        activity.findViewById<View>(R.id.buttonDial).performClick()
        val phones = ShadowDialog.getLatestDialog()
        val list = if (phones is androidx.appcompat.app.AlertDialog) phones.listView else (phones as android.app.AlertDialog).listView
        list.performItemClick(null, 1, 1)
        assertEquals("tel:222", shadowOf(activity).nextStartedActivity.data.toString())

        activity.findViewById<View>(R.id.buttonTakeCoordinates).performClick()
        db.rawQuery("SELECT Latitude, Longitude FROM ClientsGPS WHERE ID='C2'", null).use {
            it.moveToFirst()
            assertEquals(listOf(55.7, 37.6), listOf(it.getDouble(0), it.getDouble(1)))
        }
        assertEquals("55.7", activity.findViewById<TextView>(R.id.textLatitude).text.toString())
    }
}
