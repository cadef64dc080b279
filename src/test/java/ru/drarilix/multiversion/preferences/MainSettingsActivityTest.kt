package ru.drarilix.multiversion.preferences

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.PrinterSettingsActivity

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

    @Test
    fun aThemeChosenOnTheScreenIsStoredInTheGlobalPreferences() {
        val activity = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        click(activity.window.decorView, activity.getString(R.string.theme_core))
        click(ShadowDialog.getLatestDialog().window!!.decorView, activity.resources.getStringArray(R.array.theme_names)[2])
        val prefs = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
        // The choice is stored after a 300 ms pause on the screen's coroutine scope.
        for (i in 0 until 40) {
            if (prefs.getString("Theme", null) != null) break
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("Black", prefs.getString("Theme", null))
    }

    @Test
    fun externalDevicesAndAppearanceOpenFromTheMainSettings() {
        val main = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        click(main.window.decorView, main.getString(R.string.externalDevices))
        val devicesIntent = shadowOf(main).nextStartedActivity
        val devices = Robolectric.buildActivity(ExternalDevicesSettingsActivity::class.java, devicesIntent).setup().get()
        ShadowLooper.idleMainLooper()
        click(devices.window.decorView, main.getString(R.string.barcodeScanner))
        assertEquals(ExternalBarcodeScannerSettingsActivity::class.java.name, shadowOf(devices).nextStartedActivity.component!!.className)
        click(devices.window.decorView, main.getString(R.string.printer))
        assertEquals(PrinterSettingsActivity::class.java.name, shadowOf(devices).nextStartedActivity.component!!.className)

        click(main.window.decorView, main.getString(R.string.appearance))
        val colors = Robolectric.buildActivity(ColorsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = root(colors.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(false)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        assertEquals(listOf(main.getString(R.string.appearance)), texts)
    }
}
