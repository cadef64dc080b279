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
import androidx.recyclerview.widget.RecyclerView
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
import ru.drarilix.common.Log
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openShop54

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

    /** Клиенты on the main form, a tap on a 5.4 client whose Comment is NULL: its card opens and shows its address and an empty comment. */
    @Test
    fun clientCardOpensForAClientWithoutAComment() {
        val db = openShop54("cardNoComment")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture,Sort,PARENT,IsGroup,Color) VALUES('C4','Kiosk','Side st','',0,0," +
            "'','',NULL,'','','','','','','','','','','','','',1,'',0,0)")

        val clients = openFromMainForm(ClientsActivity::class.java, gridId = R.id.gridRefItems)
        val list = clients.findViewById<RecyclerView>(R.id.listClients)
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val card = Robolectric.buildActivity(ClientActivity::class.java, shadowOf(clients).nextStartedActivity).setup().get()
        assertEquals("Side st", card.findViewById<TextView>(R.id.textAddress).text.toString())
        assertEquals("", card.findViewById<TextView>(R.id.textComment).text.toString())
    }

    /** Клиенты on the main form, a tap on the client: its contract and its documents each stand in their own table of
     *  the Финансы tab, and each message row shows its message. */
    @Test
    fun clientOpenedFromTheListShowsItsContractsDocumentsAndMessages() {
        val db = openShop54("cardFinance")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture,Sort,PARENT,IsGroup,Color) VALUES('C3','Corner shop','Main st','',0,0," +
            "'','','','','','','','','','','','','','','','',1,'',0,0)")
        db.execSQL("INSERT INTO Contracts(ID,Client,DESCR,Debt) VALUES('K1','C3','Contract 1','100')")
        db.execSQL("INSERT INTO DocReasons(ID,TableID,DESCR,Client,Sum) VALUES('D1',1,'Invoice 7','C3',250)")
        db.execSQL("INSERT INTO Messages(ID,TableID,ObjectID,Body,Status,Author) VALUES('M1',1,'C3','Call before noon',2,'Office')," +
            "('M2',1,'C3','New prices from Monday',2,'Office')")

        val clients = openFromMainForm(ClientsActivity::class.java, gridId = R.id.gridRefItems)
        val list = clients.findViewById<RecyclerView>(R.id.listClients)
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val card = Robolectric.buildActivity(ClientActivity::class.java, shadowOf(clients).nextStartedActivity).setup().get()

        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() })
        assertEquals(listOf("Contract 1", "100"), texts(card.findViewById(R.id.tableContracts)))
        assertEquals(listOf("Invoice 7", Log.formatSum(card.contextDrariLix.locale, card.contextDrariLix.currency, 250.0, true, false)),
            texts(card.findViewById(R.id.tableDocuments)))
        val messages = card.findViewById<ViewGroup>(R.id.layoutMessages)
        val rows = (0 until messages.childCount).map { texts(messages.getChildAt(it)) }.filter { it.isNotEmpty() }
        assertEquals(setOf(listOf("Corner shop", "Call before noon"), listOf("Corner shop", "New prices from Monday")), rows.toSet())
        assertEquals(2, rows.size)
    }
}
