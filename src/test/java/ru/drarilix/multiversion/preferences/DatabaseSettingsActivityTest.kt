package ru.drarilix.multiversion.preferences

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import java.net.InetSocketAddress
import java.net.Proxy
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
    private fun answer(vararg text: String, d: Dialog = ShadowDialog.getLatestDialog()) {
        edits(d.window!!.decorView).forEachIndexed { i, e -> e.setText(text[i]) }
        d.findViewById<View>(android.R.id.button1).performClick()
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

        // Cloud code: 11 characters and a check character (sum of their indexes mod 33); typed in lower case, stored in upper
        settings.updateList()
        click(settings, 4)
        val sky = Robolectric.buildActivity(SkyServerSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        click(sky, 0)
        val code = ShadowDialog.getLatestDialog()
        answer("ABCD", "EFGH", "JKLQ")
        assertEquals("", DatabaseParams.getParamsByName("shop").accSystemCode ?: "")
        answer("abcd", "efgh", "jklp", d = code)
        assertEquals("ABCD-EFGH-JKLP", DatabaseParams.getParamsByName("shop").accSystemCode)

        // Password, then an HTTP proxy: its address and port rows appear once the type is chosen
        click(sky, 1)
        answer("secret")
        click(sky, 2)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        click(sky, 3)
        answer("127.0.0.1")
        click(sky, 4)
        answer("3128")
        val params = DatabaseParams.getParamsByName("shop")
        assertEquals("secret", params.accSystemPassword)
        assertEquals(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 3128)), params.skyServerProxy!!.toProxy())
    }
}
