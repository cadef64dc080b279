package ru.pelsatro.communication

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 3: the 5.4 exchange screen's actions against the stand-in server. */
@RunWith(AppTestRunner::class)
class DataExchangeActivityTest {
    private val server = ExchangeServerProcess()
    private lateinit var db: DatabaseParams

    @Before
    fun database() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        db = DatabaseParams.RegisterNewDatabase("ex")
        db.version = "5.4"
        db.OpenDatabase()
        db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })
        Globals.CurrentDatabase = db
    }

    @After
    fun stop() = server.close()

    /** Starts the screen with the action and waits until its exchange thread has ended. */
    private fun run(action: String, intent: Intent = Intent(action)): DataExchangeActivity {
        val activity = Robolectric.buildActivity(DataExchangeActivity::class.java, intent.setAction(action)).setup().get()
        activity.DataExchangeThread?.getThread()?.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun count(sql: String) = db.Database!!.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun fullLoadThenUpdateFillTheTables() {
        run("FullLoad")
        assertEquals(2, count("SELECT COUNT(*) FROM Goods"))
        assertEquals(1, count("SELECT COUNT(*) FROM Clients WHERE ID='C1'"))
        assertEquals(25, count("SELECT Rest FROM Goods WHERE ID='G1'"))
        run("Update")
        assertEquals(30, count("SELECT Rest FROM Goods WHERE ID='G1'"))
    }

    @Test
    fun routeAndHistoryPlanComeForTheClientsAskedFor() {
        run("FullLoad")
        val route = run("Route", Intent().putExtra("CurrentLatitude", 55.7).putExtra("CurrentLongitude", 37.6)
            .putExtra("FromClientId", "C1").putExtra("ToClientId", "C2"))
        assertEquals("55.7\t37.6\n55.751244\t37.618423\n55.764828\t37.605074",
            shadowOf(route).resultIntent.getStringExtra("Path"))
        run("LoadHistPlan", Intent().putExtra("Clients", arrayOf("C1")))
        assertEquals(2, count("SELECT COUNT(*) FROM SalesHelp WHERE Client='C1'"))
        assertEquals(0, count("SELECT COUNT(*) FROM SalesHelp WHERE Client='C2'"))
    }

    @Test
    fun sendingDocumentsAlsoSendsTheAgentTrackAndTraffic() {
        Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            .putString("TrafficServer", "http://127.0.0.1:" + server.ports.getValue("http")).commit()
        Globals.context.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE Databases (Id nchar(33), Name TEXT)")
            it.execSQL("INSERT INTO Databases VALUES('D1','ex')")
            it.execSQL("CREATE TABLE Points(Time int, LocIndex int, Longitude real, Latitude real, Speed real, Accuracy real, Type int, Activity int, Traffic bit, D1 bit)")
            it.execSQL("INSERT INTO Points VALUES(1000,1,37.61,55.75,10,5,0,0,0,0)")
        }
        run("SendDocs")
        assertTrue(server.received("GPS").contains("\t37.61000000\t55.75000000\t5.0\t36.000000\t1\t0\t0"))
        assertTrue(server.received("Traffic").contains("\t37.61000000\t55.75000000\t"))
    }

    @Test
    fun reportIsLoadedAndShown() {
        val activity = run("Report", Intent().putExtra("Id", "R1").putExtra("ClientId", "C1").putExtra("GoodIds", arrayOf("G1")))
        assertTrue(activity.findViewById<android.widget.TextView>(ru.drarilix.catalog.huawei.R.id.TextProgress).text.contains("Итого: 12 500,00"))
        assertEquals(android.app.Activity.RESULT_OK, activity.resultCode)
    }

    @Test
    fun errorLogIsSent() {
        Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS Log(DateTime long, Sequence int, Level int, Message text)")
            it.execSQL("INSERT INTO Log VALUES(?,1,1000,'disk full')", arrayOf(System.currentTimeMillis()))
            it.execSQL("INSERT INTO Log VALUES(?,2,800,'chatter')", arrayOf(System.currentTimeMillis()))
        }
        // only records at or above the level the accounting system sets are sent
        db.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('УровеньЖурнала','900')")
        val activity = run("SendErrorLog")
        assertTrue(server.received("ErrorLog").contains("disk full"))
        assertTrue(!server.received("ErrorLog").contains("chatter"))
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
