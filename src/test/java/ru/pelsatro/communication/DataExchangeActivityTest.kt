package ru.pelsatro.communication

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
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
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.preferences.MainSettingsActivity
import ru.pelsatro.app.MainForm
import ru.pelsatro.dbwidgets.ClientsActivity
import ru.pelsatro.documents.DocInfoFactory
import ru.pelsatro.documents.pickInExchangeMenu
import ru.pelsatro.documents.saleorder.OrderDocument

/** The 5.4 exchange screen's actions against the stand-in server. */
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

    /** The messages of every alert dialog shown so far. */
    private fun shownMessages() = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
        .mapNotNull { it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() }

    /** The main form's options menu › Настройки › «Обновление программы» from the server, confirmed; waits until its thread has ended. */
    private fun updateApplicationFrom(newer: ExchangeServerProcess): DataExchangeActivity {
        db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = newer.ports.getValue("tcp") })
        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuSettings, 0)
        val settings = Robolectric.buildActivity(MainSettingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        ComposeScreen(settings).click(settings.getString(R.string.updateApplication))
        val activity = Robolectric.buildActivity(DataExchangeActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.DataExchangeThread!!.getThread().join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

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
    fun aNewerVersionsFilesAreLoadedAndItsHelpInstalledBeforeTheFullLoad() {
        ExchangeServerProcess("lastVersionCode=999999\nupdateFiles=support.zip\n").use { newer ->
            java.util.zip.ZipOutputStream(java.io.File(newer.data, "files/support.zip").outputStream()).use {
                it.putNextEntry(java.util.zip.ZipEntry("index.htm"))
                it.write("Справка 2".toByteArray())
            }
            db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = newer.ports.getValue("tcp") })
            run("FullLoad")
            assertEquals("Справка 2", java.io.File(db.getHelpDir(Globals.context), "index.htm").readText())
            assertEquals(999999, db.Preferences.getInt("HelpVersion", 0))
            assertEquals(2, count("SELECT COUNT(*) FROM Goods"))
        }
    }

    /** A complete update ends with RESULT_OK and its message (next test); here the server lacks the second file, so the update stops at its error. */
    @Test
    fun updateApplicationLoadsTheNewVersionsFilesUntilOneIsMissing() {
        ExchangeServerProcess("lastVersionCode=999999\nupdateFiles=app.apk,gone.zip\n").use { newer ->
            java.io.File(newer.data, "files/app.apk").writeText("apk 2")
            val activity = updateApplicationFrom(newer)
            assertEquals("apk 2", java.io.File(Globals.context.filesDir, "app.apk").readText())
            val shown = shownMessages()
            assertTrue(shown.toString(), shown.any { "gone.zip" in it })
            assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun aCompleteUpdateIsReportedAndTheProcessGoesOn() {
        ExchangeServerProcess("lastVersionCode=999999\nupdateFiles=app.apk\n").use { newer ->
            java.io.File(newer.data, "files/app.apk").writeText("apk 2")
            val activity = updateApplicationFrom(newer)
            val shown = shownMessages()
            assertTrue(shown.toString(), shown.any { Globals.context.getString(R.string.msgUpdateComplete) in it })
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun routeAndHistoryPlanComeForTheClientsAskedFor() {
        run("FullLoad")
        val route = run("Route", Intent().putExtra("CurrentLatitude", 55.7).putExtra("CurrentLongitude", 37.6)
            .putExtra("FromClientId", "C1").putExtra("ToClientId", "C2"))
        assertEquals("55.7\t37.6\t55.764828\t37.605074\n55.7\t37.6\n55.751244\t37.618423\n55.764828\t37.605074",
            shadowOf(route).resultIntent.getStringExtra("Path"))
        // history/plan from the form's data exchange submenu, for the client ticked in the clients list
        val (form, submenu) = pickInExchangeMenu(R.string.loadHistoryPlan)
        val clients = Robolectric.buildActivity(ClientsActivity::class.java, shadowOf(submenu).nextStartedActivity).setup().get()
        val list = clients.findViewById<RecyclerView>(R.id.listClients)
        val c1 = (0 until list.adapter!!.itemCount).first { (list.adapter as ClientsActivity.ClientsAdapter).getItem(it)!!.id == "C1" }
        list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, c1) }.itemView.findViewById<CheckBox>(R.id.checkMark).performClick()
        clients.findViewById<View>(R.id.buttonOK).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        run("LoadHistPlan", shadowOf(form).nextStartedActivity)
        assertEquals(2, count("SELECT COUNT(*) FROM SalesHelp WHERE Client='C1'"))
        assertEquals(0, count("SELECT COUNT(*) FROM SalesHelp WHERE Client='C2'"))
    }

    @Test
    fun sendingDocumentsAlsoSendsMessageStatusesTheAgentTrackAndTraffic() {
        Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            .putString("TrafficServer", "http://127.0.0.1:" + server.ports.getValue("http")).commit()
        Globals.context.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE Databases (Id nchar(33), Name TEXT)")
            it.execSQL("INSERT INTO Databases VALUES('D1','ex')")
            it.execSQL("CREATE TABLE Points(Time int, LocIndex int, Longitude real, Latitude real, Speed real, Accuracy real, Type int, Activity int, Traffic bit, D1 bit)")
            it.execSQL("INSERT INTO Points VALUES(1000,1,37.61,55.75,10,5,0,0,0,0)")
        }
        db.Database!!.execSQL("INSERT INTO Messages(ID, Status) VALUES('M1', 2)")
        run("SendDocs")
        assertTrue(server.received("MessageStatuses").contains("M1\t2"))
        assertTrue(server.received("GPS").contains("\t37.61000000\t55.75000000\t5.0\t36.000000\t1\t0\t0"))
        assertTrue(server.received("Traffic").contains("\t37.61000000\t55.75000000\t"))
    }

    @Test
    fun oneDocumentIsImprovedThenSent() {
        run("FullLoad")
        val ctx = DrariLixContext(Globals.context, db, db.Database)
        val doc = DocInfoFactory().fromClass(db, OrderDocument::class.java)!!.new(ctx) as OrderDocument
        doc.client = Client.load("C1", ctx)
        doc.table["G1"] = GoodRow(db, db.Database!!, 0).apply { good = Good.load("G1", ctx); count = 3.0; price = 12.5 }
        doc.Save(false)
        val extras = Intent().putExtra("DocID", doc.Number).putExtra("DocClass", doc.javaClass.name)

        val improve = run("ImproveDocument", Intent(extras))
        assertTrue(server.received("ImproveDocuments").contains("\r\nG1\t"))
        assertTrue(shadowOf(improve).resultIntent.getStringExtra("DocString")!!.contains("\r\nG1\t"))
        run("SendDocument", Intent(extras))
        assertTrue(server.received("Request").contains("\r\nG1\t"))
        assertEquals(1, count("SELECT Sent FROM ${doc.headerTable.Name} WHERE ID=${doc.Number}"))
    }

    @Test
    fun reportIsLoadedAndShown() {
        val activity = run("Report", Intent().putExtra("Id", "R1").putExtra("ClientId", "C1").putExtra("GoodIds", arrayOf("G1")))
        assertTrue(java.io.File(db.reportsDir).listFiles()!!.single { it.name.startsWith("R1_") }.readText().contains("Итого: 12 500,00"))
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

    @Test
    fun errorLogGoesByEMailAsACopyOfTheLogDatabase() {
        Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS Log(DateTime long, Sequence int, Level int, Message text)")
            it.execSQL("INSERT INTO Log VALUES(?,1,1000,'disk full')", arrayOf(System.currentTimeMillis()))
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val activity = run("SendErrorLogByEMail")
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(Globals.context.getDatabasePath("Log").length(), java.io.File(Globals.context.getExternalFilesDir(null), "Temp/Log").length())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedPasswordIsAskedForAndTheUpdateRepeated() {
        ExchangeServerProcess("password.001=pw\n").use { guarded ->
            db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = guarded.ports.getValue("tcp") })
            db.Preferences.edit().putString("AgentCode", "001").commit()
            Robolectric.buildActivity(DataExchangeActivity::class.java, Intent("Update")).setup()
            // the update goes on once the password dialog is answered
            val end = System.currentTimeMillis() + 30000
            while (count("SELECT COUNT(*) FROM Goods WHERE ID='G1'") == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                // the password dialog, whatever other dialog came after it
                val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
                    .lastOrNull { it.isShowing && findEdit(it.window!!.decorView) != null }
                if (dialog != null) {
                    findEdit(dialog.window!!.decorView)!!.setText("pw")
                    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
                }
                Thread.sleep(50)
            }
            assertEquals(30, count("SELECT Rest FROM Goods WHERE ID='G1'"))
        }
    }

    @Test
    fun aWrongVersionOrABusyServerIsReported() {
        for ((settings, message) in listOf("versions=5.5\n" to "Необходимо обновление программы", "maxSessions=0\n" to "Сервер перегружен")) {
            ExchangeServerProcess(settings).use { refusing ->
                db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = refusing.ports.getValue("tcp") })
                run("Update")
                val shown = shownMessages()
                assertTrue(shown.toString(), shown.any { message in it })
            }
        }
        assertEquals(0, count("SELECT COUNT(*) FROM Goods"))
    }

    @Test
    fun aFullLoadThatFailsShowsTheErrorAndIsNotReportedComplete() {
        ExchangeServerProcess("maxSessions=0\n").use { busy ->
            db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = busy.ports.getValue("tcp") })
            val activity = run("FullLoad", shadowOf(pickInExchangeMenu(R.string.fullLoad).second).nextStartedActivity)
            val shown = shownMessages()
            assertTrue(shown.toString(), shown.any { "Сервер перегружен" in it })
            assertTrue(shown.toString(), shown.none { Globals.context.getString(R.string.msgLoadComplete) in it })
            assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        }
    }

    private fun findEdit(v: android.view.View): android.widget.EditText? = when (v) {
        is android.widget.EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }
}
