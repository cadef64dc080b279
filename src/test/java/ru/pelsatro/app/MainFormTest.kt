package ru.pelsatro.app

import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.DatabaseWidget
import ru.drarilix.multiversion.gps.GPSService
import ru.pelsatro.dbwidgets.TaskListWidget
import ru.pelsatro.documents.JournalActivity
import java.util.Date
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** The 5.4 main form shows the document menu the agent's rights allow; a 5.5 database hands over to the 5.5 form; both bottom bars start their screens. */
@RunWith(AppTestRunner::class)
class MainFormTest {
    /** The fix is a static of the app: later tests (the track send) must not see it. */
    @After
    fun forgetTheFix() {
        GPSService.locationLastReceived = null
    }

    @Test
    fun mainFormShowsTheMenuByRightsAndHandsA55DatabaseToItsForm() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("main54").apply { setVersionCode(25); OpenDatabase() }
        Globals.CurrentDatabase = p
        p.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('ИспользоватьДокументПродажа','0')")

        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        val grid = form.findViewById<GridView>(R.id.gridDocItems).adapter
        val docTypes = (0 until grid.count).mapNotNull { (grid.getItem(it) as DrariLixMenuItem).intent?.getStringExtra("DocType") }
        assertEquals(listOf("Order"), docTypes)
        // the options menu's About opens the about screen
        val menu = androidx.appcompat.view.menu.MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }
        menu.performIdentifierAction(R.id.menuAbout, 0)
        assertEquals(ru.pelsatro.activity.info.InfoSettingsActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        form.finish()

        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("main55").apply { setVersionCode(30); OpenDatabase() }
        // The 5.4 form hands over in onResume, before it is ever shown.
        val old = Robolectric.buildActivity(MainForm::class.java).create().start().resume().get()
        assertEquals(true, old.isFinishing)
        val handover = shadowOf(app).nextStartedActivity
        assertEquals(ru.belrorex.app.MainForm::class.java.name, handover.component!!.className)

        // The 5.5 form's bottom bar starts the 5.5 screens and the day report
        val form55 = Robolectric.buildActivity(ru.belrorex.app.MainForm::class.java, handover).setup().get()
        val bar = form55.findViewById<BottomNavigationView>(R.id.navMain)
        for ((item, screen) in listOf(R.id.nav_complete_selling_point to ru.belrorex.documents.saleorder.SaleOrderActivity::class.java,
                R.id.nav_selling_point to ru.belrorex.dbwidgets.ClientsActivity::class.java,
                R.id.nav_orders to ru.belrorex.documents.JournalActivity::class.java, R.id.dayReport to SummaryActivity::class.java)) {
            bar.selectedItemId = item
            assertEquals(screen.name, shadowOf(form55).nextStartedActivity.component!!.className)
        }
    }

    /** A first start: settings > databases > create gives the database the app's version (5.5, code 95), so the form hands it to the 5.5 form. */
    @Test
    fun aDatabaseCreatedInTheSettingsOfAFreshStartGetsTheAppsVersion() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = null
        val start = Robolectric.buildActivity(MainForm::class.java).setup()
        val form = start.get()
        androidx.appcompat.view.menu.MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuSettings, 0)
        val settings = Robolectric.buildActivity(ru.drarilix.multiversion.preferences.MainSettingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        ru.drarilix.catalog.ComposeScreen(settings).click(form.getString(R.string.databases))
        val list = Robolectric.buildActivity(ru.drarilix.multiversion.preferences.DatabasesSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        list.listView.performItemClick(null, 0, 0)
        val name = ShadowDialog.getLatestDialog()
        fun edit(v: View): android.widget.EditText? = v as? android.widget.EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(name.window!!.decorView)!!.setText("shop")
        name.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(95, DatabaseParams.getParamsByName("shop").versionCode)

        start.pause().resume()
        assertEquals(true, form.isFinishing)
        assertEquals(ru.belrorex.app.MainForm::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun databaseChosenInTheSpinnerGivesItsMenuTasksBadgeAndGpsStatusAndTheGridAndBottomBarStartScreens() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        DatabaseParams.databasesOpened.clear()
        val first = DatabaseParams.RegisterNewDatabase("first54").apply { setVersionCode(25); OpenDatabase() }
        first.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('ИспользоватьДокументЗаказ','0')")
        val second = DatabaseParams.RegisterNewDatabase("second54").apply { setVersionCode(25); OpenDatabase(); setLastLoadDate(Date()) }
        val db = second.Database!!
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','','',0,0," +
            "'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Tasks(ID,Date,Client,DESCR,Type) VALUES('T1',?,'C1','Call back',0)", arrayOf(Log.DateTimeToServerString(Date())))
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight) VALUES('U1','G1','pc',0,1,1)")
        db.execSQL("INSERT INTO Orders(ID,Date,Client,Sent) VALUES(-1,?,'C1',0)", arrayOf(Date().time))
        db.execSQL("INSERT INTO OrderTables(Doc,Good,Unit,Count,Sum) VALUES(-1,'G1','U1',2,20)")
        Globals.CurrentDatabase = first
        GPSService.locationLastReceived = Location("gps").apply { elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() }

        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        val docGrid = form.findViewById<GridView>(R.id.gridDocItems)
        assertEquals(false, (0 until docGrid.adapter.count).any { (docGrid.adapter.getItem(it) as DrariLixMenuItem).intent?.getStringExtra("DocType") == "Order" })

        // the agent picks the second database in the spinner's list
        form.findViewById<DatabaseWidget>(R.id.spinnerDatabase).bindingLayout.textEdit.performClick()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        val pick = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "second54" }
        list.performItemClick(null, pick, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("second54", Globals.CurrentDatabase.toString())
        val order = (0 until docGrid.adapter.count).first { (docGrid.adapter.getItem(it) as DrariLixMenuItem).intent?.getStringExtra("DocType") == "Order" }

        // the day's task and the unsent order's badge on the journal button
        val tasks = form.findViewById<TaskListWidget>(R.id.widgetTasks)
        assertEquals(View.VISIBLE, tasks.visibility)
        assertEquals(1, tasks.childCount)
        docGrid.measure(0, 0); docGrid.layout(0, 0, 1000, 3000)
        val journal = (0 until docGrid.adapter.count).first { (docGrid.adapter.getItem(it) as DrariLixMenuItem).title == form.getString(R.string.journal) }
        assertEquals("1", docGrid.adapter.getView(journal, null, docGrid).findViewById<TextView>(R.id.menu_value).text.toString())

        // the GPS status task colours the button as active with a fresh fix and the permission
        MainFormTaskGpsStatus(0, form).run()
        shadowOf(Looper.getMainLooper()).idle()
        val gps = form.findViewById<MaterialButton>(R.id.imageGpsStatus)
        val secondary = form.obtainStyledAttributes(intArrayOf(R.attr.colorSecondary)).run { getColor(0, 0).also { recycle() } }
        assertEquals(secondary, gps.backgroundTintList!!.defaultColor)

        // a grid button starts its document screen
        docGrid.performItemClick(docGrid.adapter.getView(order, null, docGrid), order, 0)
        assertEquals("Order", shadowOf(form).nextStartedActivity.getStringExtra("DocType"))

        // the bottom bar's order, clients, journal and day report tabs start their screens
        val bar = form.findViewById<BottomNavigationView>(R.id.navMain)
        for ((item, screen) in listOf(R.id.nav_complete_selling_point to ru.pelsatro.documents.saleorder.SaleOrderActivity::class.java,
                R.id.nav_selling_point to SellingPointsActivity::class.java, R.id.nav_orders to JournalActivity::class.java,
                R.id.dayReport to SummaryActivity::class.java)) {
            bar.selectedItemId = item
            assertEquals(screen.name, shadowOf(form).nextStartedActivity.component!!.className)
        }
    }
}
