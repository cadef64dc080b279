package ru.drarilix.multiversion.preferences

import android.os.Looper
import android.widget.RadioButton
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 1: the connection wizard by host and port: GetDeviceSettings, then the database's settings are written. */
@RunWith(AppTestRunner::class)
class ConnectAccSystemActivityTest {
    private val server = ExchangeServerProcess()

    @After
    fun stop() = server.close()

    @Test
    fun settingsFoundByHostAndPortAreWritten() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val db = DatabaseParams.RegisterNewDatabase("wiz")
        db.version = "5.4"
        db.OpenDatabase()
        Globals.CurrentDatabase = db
        val wizard = Robolectric.buildActivity(ConnectAccSystemActivity::class.java).setup().get()
        val b = wizard.binding
        b.buttonDatabaseNext.performClick()
        wizard.findViewById<RadioButton>(R.id.radioSearchAccSystemDirect).performClick()
        b.buttonConnectionMethodNext.performClick()
        b.editServerAddress.setText("127.0.0.1")
        b.editServerPort.setText(server.ports.getValue("tcp").toString())
        b.buttonDirectConnectNext.performClick()
        val end = System.currentTimeMillis() + 20000
        while (wizard.adapterAccSystems!!.count == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        b.buttonSearchResultsNext.performClick()
        assertEquals(android.view.View.VISIBLE, b.frameCompleted.visibility)
        b.buttonCompletedNext.performClick()

        assertEquals("Офис\t127.0.0.1\t1234", db.servers.joinToString { "${it.descr}\t${it.address}\t${it.port}" })
        assertEquals("ABCDEFGHJKL2", db.accSystemCode)
        assertEquals(true, db.useSkyServer)
        assertEquals("001", db.Preferences.getString("AgentCode", ""))
        assertEquals("5.4", db.version)
    }
}

