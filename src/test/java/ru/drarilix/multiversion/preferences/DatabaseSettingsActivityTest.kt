package ru.drarilix.multiversion.preferences

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.AppTestRunner
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.ServerSettingsActivity
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(AppTestRunner::class)
class DatabaseSettingsActivityTest {
    private fun click(a: DrariLixListActivity, pos: Int) = a.listView.performItemClick(null, pos, 0)
    private fun edits(v: View): List<EditText> =
        if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()
    private fun answer(vararg text: String, d: AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog) {
        edits(d.window!!.decorView).forEachIndexed { i, e -> e.setText(text[i]) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun databaseListLeadsToServerAndCloudSettings() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        DatabaseParams.RegisterNewDatabase("shop")

        val list = Robolectric.buildActivity(DatabasesSettingsActivity::class.java).setup().get()
        click(list, 0)
        val settings = Robolectric.buildActivity(DatabaseSettingsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("shop", settings.databaseName)

        // "Add server" (after version, agent code, full load, header, cloud) opens the new server's settings
        click(settings, 5)
        answer("Office")
        val server = Robolectric.buildActivity(ServerSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        click(server, 2)
        answer("8080")
        assertEquals(8080, DatabaseParams.getParamsByName("shop").getServer("Office")!!.port)

        // Cloud code: 11 characters and a check character (sum of their indexes mod 33)
        settings.updateList()
        click(settings, 4)
        val sky = Robolectric.buildActivity(SkyServerSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        click(sky, 0)
        val code = ShadowDialog.getLatestDialog() as AlertDialog
        answer("ABCD", "EFGH", "JKLQ")
        assertEquals("", DatabaseParams.getParamsByName("shop").accSystemCode ?: "")
        answer("ABCD", "EFGH", "JKLP", d = code)
        assertEquals("ABCD-EFGH-JKLP", DatabaseParams.getParamsByName("shop").accSystemCode)
    }
}
