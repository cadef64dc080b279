package ru.drarilix.print

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.obvonex.drivers10.fptr.settings.SettingsActivity
import ru.obvonex.drivers10.fptr.settings.TCPSettingsActivity

/** Job 2: the ATOL driver settings screen, opened from the register settings, edits the TCP address. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AtolSettingsActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun driverSettingsEditTheTcpAddressThroughTheSubScreen() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        globalPrefs(app).edit().putString("FRDriver", AtollFPrint11::class.java.name).commit()
        val fr = Robolectric.buildActivity(FRSettingsActivity::class.java).setup().get()
        idle()
        fr.items[3].onClick() // driver settings
        val open = shadowOf(fr).nextStartedActivityForResult
        val json = JSONObject(open.intent.getStringExtra("DEVICE_SETTINGS")!!).put("Port", "2")
        open.intent.putExtra("DEVICE_SETTINGS", json.toString())

        val atol = Robolectric.buildActivity(SettingsActivity::class.java, open.intent).setup().get()
        val list = atol.findViewById<ListView>(R.id.param_list)
        val device = atol.options.indexOfFirst { it.name == "Device" }
        list.performItemClick(list.adapter.getView(device, null, list), device, device.toLong())
        val tcpIntent = shadowOf(atol).nextStartedActivityForResult
        assertEquals("192.168.1.1", tcpIntent.intent.getStringExtra("IPAddress"))

        val tcp = Robolectric.buildActivity(TCPSettingsActivity::class.java, tcpIntent.intent).setup().get()
        (tcp.options[0] as ru.obvonex.drivers10.fptr.settings.OptionItemLineEdit).edit = "127.0.0.1"
        tcp.onBackPressed()
        shadowOf(atol).receiveResult(tcpIntent.intent, Activity.RESULT_OK, shadowOf(tcp).resultIntent)
        atol.onBackPressed()
        val result = shadowOf(atol).resultIntent
        assertEquals("127.0.0.1", JSONObject(result.getStringExtra("DEVICE_SETTINGS")!!).getString("IPAddress"))

        shadowOf(fr).receiveResult(open.intent, Activity.RESULT_OK, result)
        fr.finish()
        val saved = globalPrefs(fr).getString("FRDriverSettings_" + AtollFPrint11::class.java.toString(), null)!!
        assertEquals("127.0.0.1:5555", JSONObject(saved).run { getString("IPAddress") + ":" + getString("IPPort") })
    }
}
