package ru.drarilix.print

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.print.fr_driver.DatecsCmp10m
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity

/** Job 2: the fiscal register settings screen chooses the driver, the channel and its settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FRSettingsActivityTest {
    private fun pick(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val list: ListView = when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.listView
            is android.app.AlertDialog -> d.listView
            else -> error("no choice dialog")
        }
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun driverChannelAndChannelSettingsAreChosenAndSaved() {
        val controller = Robolectric.buildActivity(FRSettingsActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // rows: driver, channel, channel settings, driver settings
        activity.items[0].onClick()
        pick(activity.getString(ru.drarilix.catalog.huawei.R.string.datecsCmp10m))
        activity.items[1].onClick()
        pick("Wi-Fi")
        activity.items[2].onClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WiFiInterfaceSettingsActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("Address", "127.0.0.1").putExtra("Port", 4999))
        activity.finish()
        val prefs = globalPrefs(activity)
        assertEquals(DatecsCmp10m::class.java.name, prefs.getString("FRDriver", null))
        assertEquals(FRWiFiInterface::class.java.name, prefs.getString("FRInterface", null))
        assertEquals("127.0.0.1", prefs.getString("WiFiFRAddress", null))
        assertEquals(4999, prefs.getInt("WiFiFRPort", 0))
    }
}
