package ru.drarilix.multiversion.preferences

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.print.PrinterSettingsActivity
import ru.pelsatro.app.MainForm

@RunWith(AppTestRunner::class)
class MainSettingsActivityTest {
    private fun root(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /** Clicks the (merged) node of the window under view whose texts start with first. */
    private fun click(view: View, first: String) {
        val node = root(view)!!.semanticsOwner.getAllSemanticsNodes(true).first {
            it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == first &&
                it.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /**
     * From the 5.4 form's options menu: the settings offer the form's settings block; the protected screens (here the
     * device code and, through external devices, the printer) get the database's settings password and ask for it.
     */
    @Test
    fun theFormsSettingsBlockIsOfferedAndProtectedScreensGetTheSettingsPassword() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("set54").apply { setVersionCode(25); OpenDatabase() }
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('ПарольНастроек','4321')")
        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuSettings, 0)
        val main = Robolectric.buildActivity(MainSettingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = ComposeScreen(main).texts()
        for (item in listOf(R.string.databases, R.string.printer, R.string.cashRegister, R.string.barcodeScanner, R.string.licensing,
                R.string.about, R.string.appearance, R.string.updateApplication, R.string.connectAccSystem))
            assertTrue(main.getString(item), texts.contains(main.getString(item)))

        click(main.window.decorView, main.getString(R.string.licensing))
        val deviceId = shadowOf(main).nextStartedActivity
        assertEquals("4321", deviceId.getStringExtra("Password"))
        Robolectric.buildActivity(DeviceIdActivity::class.java, deviceId).setup()
        ShadowLooper.idleMainLooper()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.password))

        click(main.window.decorView, main.getString(R.string.externalDevices))
        val devices = Robolectric.buildActivity(ExternalDevicesSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        click(devices.window.decorView, main.getString(R.string.printer))
        val printer = shadowOf(devices).nextStartedActivity
        assertEquals(PrinterSettingsActivity::class.java.name, printer.component!!.className)
        assertEquals("4321", printer.getStringExtra("Password"))

        click(main.window.decorView, main.getString(R.string.appearance))
        val colors = Robolectric.buildActivity(ColorsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val titles = root(colors.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(false)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        assertEquals(listOf(main.getString(R.string.appearance)), titles)
    }
}
