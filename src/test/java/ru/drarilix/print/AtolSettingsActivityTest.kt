package ru.drarilix.print

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.obvonex.drivers10.fptr.settings.BluetoothSettingsActivity
import ru.obvonex.drivers10.fptr.settings.SettingsActivity
import ru.obvonex.drivers10.fptr.settings.TCPSettingsActivity
import ru.obvonex.drivers10.fptr.settings.TTYSettingsActivity

/** The ATOL driver settings screen, opened from the register settings, sets the device on its sub-screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AtolSettingsActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opens the driver settings of the register settings screen with the port given, taps the
     * device row, lets the sub-screen pick the device, and returns the JSON saved for the driver.
     */
    private fun editDevice(port: String, subScreen: Class<*>, pick: (Intent) -> Intent): JSONObject {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        globalPrefs(app).edit().putString("FRDriver", AtollFPrint11::class.java.name).commit()
        val fr = Robolectric.buildActivity(FRSettingsActivity::class.java).setup().get()
        idle()
        fr.items[3].onClick() // driver settings
        val open = shadowOf(fr).nextStartedActivityForResult
        val json = JSONObject(open.intent.getStringExtra("DEVICE_SETTINGS")!!).put("Port", port)
        open.intent.putExtra("DEVICE_SETTINGS", json.toString())

        val atol = Robolectric.buildActivity(SettingsActivity::class.java, open.intent).setup().get()
        val list = atol.findViewById<ListView>(R.id.param_list)
        val device = atol.options.indexOfFirst { it.name == "Device" }
        list.performItemClick(list.adapter.getView(device, null, list), device, device.toLong())
        val sub = shadowOf(atol).nextStartedActivityForResult
        assertEquals(subScreen.name, sub.intent.component!!.className)
        shadowOf(atol).receiveResult(sub.intent, Activity.RESULT_OK, pick(sub.intent))
        atol.onBackPressed()
        shadowOf(fr).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(atol).resultIntent)
        fr.finish()
        return JSONObject(globalPrefs(fr).getString("FRDriverSettings_" + AtollFPrint11::class.java.toString(), null)!!)
    }

    private fun <T : Activity> result(controller: ActivityController<T>, act: (T) -> Unit): Intent {
        val activity = controller.setup().get()
        act(activity)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun tcpAddressIsEditedOnTheTcpSubScreen() {
        val saved = editDevice("2", TCPSettingsActivity::class.java) { intent ->
            assertEquals("192.168.1.1", intent.getStringExtra("IPAddress"))
            result(Robolectric.buildActivity(TCPSettingsActivity::class.java, intent)) {
                (it.options[0] as ru.obvonex.drivers10.fptr.settings.OptionItemLineEdit).edit = "127.0.0.1"
                it.onBackPressed()
            }
        }
        assertEquals("127.0.0.1:5555", saved.getString("IPAddress") + ":" + saved.getString("IPPort"))
    }

    @Test
    fun comDeviceIsEditedOnTheTtySubScreen() {
        val saved = editDevice("0", TTYSettingsActivity::class.java) { intent ->
            result(Robolectric.buildActivity(TTYSettingsActivity::class.java, intent)) {
                (it.options[0] as ru.obvonex.drivers10.fptr.settings.OptionItemLineEdit).edit = "/dev/ttyS1"
                it.onBackPressed()
            }
        }
        assertEquals("/dev/ttyS1 115200", saved.getString("ComFile") + " " + saved.getString("BaudRate"))
    }

    @Test
    fun pairedDeviceIsPickedOnTheBluetoothSubScreen() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val paired = adapter.getRemoteDevice("00:11:22:33:44:66").also { shadowOf(it).setName("ATOL 30F") }
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val saved = editDevice("3", BluetoothSettingsActivity::class.java) { intent ->
            result(Robolectric.buildActivity(BluetoothSettingsActivity::class.java, intent)) {
                val devices = it.findViewById<ListView>(R.id.list_devices)
                // row 0 is the section header, row 1 the paired device
                devices.performItemClick(devices.adapter.getView(1, null, devices), 1, 1)
            }
        }
        assertEquals("00:11:22:33:44:66", saved.getString("MACAddress"))
    }
}
