package ru.drarilix.multiversion.preferences

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.app.MainForm

/** The connection wizard by host and port, by LAN search, by cloud code and password, by QR code; then the database's settings are written. */
@RunWith(AppTestRunner::class)
class ConnectAccSystemActivityTest {
    private val server = ExchangeServerProcess()
    private lateinit var db: DatabaseParams
    private lateinit var wizard: ConnectAccSystemActivity

    @Before
    fun context() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
    }

    @After
    fun stop() = server.close()

    /** A 5.4 database, current, and the wizard opened on it. */
    private fun wizardOnADatabase(): ConnectAccSystemActivity {
        db = DatabaseParams.RegisterNewDatabase("wiz")
        db.version = "5.4"
        db.OpenDatabase()
        Globals.CurrentDatabase = db
        return Robolectric.buildActivity(ConnectAccSystemActivity::class.java).setup().get()
    }

    /** Opens the wizard, keeps the database and picks the search method. */
    private fun method(radio: Int, open: () -> ConnectAccSystemActivity = ::wizardOnADatabase) {
        wizard = open()
        wizard.binding.buttonDatabaseNext.performClick()
        wizard.findViewById<RadioButton>(radio).performClick()
        wizard.binding.buttonConnectionMethodNext.performClick()
    }

    /** Waits for the found accounting system, picks it and applies its settings. */
    private fun applyFound() {
        val end = System.currentTimeMillis() + 20000
        while (wizard.adapterAccSystems!!.count == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        wizard.binding.buttonSearchResultsNext.performClick()
        apply()
    }

    private fun apply() {
        assertEquals(wizard.binding.textConnectResult.text.toString(), android.view.View.VISIBLE, wizard.binding.frameCompleted.visibility)
        wizard.binding.buttonCompletedNext.performClick()
    }

    private fun servers() = db.servers.joinToString { "${it.descr}\t${it.address}\t${it.port}" }

    /** A first start with no database: the 5.4 form's settings open the wizard, which sets up a database for the settings found. */
    @Test
    fun settingsFoundByHostAndPortAreWritten() {
        Globals.CurrentDatabase = null
        method(R.id.radioSearchAccSystemDirect) {
            val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
            MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuSettings, 0)
            val settings = Robolectric.buildActivity(MainSettingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
            ComposeScreen(settings).click(settings.getString(R.string.connectAccSystem))
            Robolectric.buildActivity(ConnectAccSystemActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        }
        db = Globals.CurrentDatabase!!
        wizard.binding.editServerAddress.setText("127.0.0.1")
        wizard.binding.editServerPort.setText(server.ports.getValue("tcp").toString())
        wizard.binding.buttonDirectConnectNext.performClick()
        applyFound()

        assertEquals("Офис\t127.0.0.1\t1234", servers())
        assertEquals("ABCDEFGHJKLP", db.accSystemCode)
        assertEquals(true, db.useSkyServer)
        assertEquals("001", db.Preferences.getString("AgentCode", ""))
        assertEquals("5.4", db.version)
    }

    /** The wizard broadcasts "Discover" and asks the answering address, both on the fixed port 1234 (needs an interface with a broadcast address). */
    @Test
    fun settingsFoundByLocalNetSearchAreWritten() {
        ExchangeServerProcess("", "--port", "1234", "--udp-host", "0.0.0.0").use {
            method(R.id.radioSearchAccSystemLocalNet)
            applyFound()
            wizard.searchTimer!!.cancel()
            wizard.socket!!.close()
        }

        assertEquals("Офис\t127.0.0.1\t1234", servers())
        assertEquals("001", db.Preferences.getString("AgentCode", ""))
    }

    @Test
    fun settingsFoundByCloudCodeAndPasswordAreWritten() {
        Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            .putString("SkyServers", "ws://127.0.0.1:" + server.ports.getValue("ws")).commit()
        method(R.id.radioSearchAccSystemSky)
        wizard.binding.editCode1.setText("ABCD")
        wizard.binding.editCode2.setText("EFGH")
        wizard.binding.editCode3.setText("JKLP")
        wizard.binding.editPassword.setText("secret")
        wizard.binding.buttonSkyParametersNext.performClick()
        applyFound()

        assertEquals("ABCDEFGHJKLP", db.accSystemCode)
        assertEquals("secret", db.accSystemPassword)
        assertEquals("001", db.Preferences.getString("AgentCode", ""))
    }

    @Test
    fun settingsReadFromAQrCodeAreWritten() {
        method(R.id.radioSearchAccSystemQRCode)
        val trampoline = Robolectric.buildActivity(BarcodeActivity::class.java, shadowOf(wizard).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val scan = shadowOf(trampoline).nextStartedActivityForResult
        shadowOf(trampoline).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "v=5.4&agId=7&srvL=10.0.0.5:1234&srvE=shop.example:4321&accId=ABCDEFGHJKLP&accPwd=pw&dId=DEVICEID"))
        shadowOf(Looper.getMainLooper()).idle()
        apply()

        assertEquals("В офисе\t10.0.0.5\t1234, Внешний\tshop.example\t4321", servers())
        assertEquals("ABCDEFGHJKLP", db.accSystemCode)
        assertEquals("pw", db.accSystemPassword)
        assertEquals("7", db.Preferences.getString("AgentCode", ""))
    }
}
