package ru.drarilix.print

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.drarilix.print.fr_driver.DatecsCmp10m
import ru.drarilix.print.fr_driver.ShtrihM
import ru.drarilix.print.fr_driver.ShtrihMSettings
import ru.drarilix.print.fr_driver.ShtrihMSettingsActivity
import ru.drarilix.print.fr_driver.VersionFfd
import android.view.ViewGroup
import android.widget.ListView
import ru.drarilix.print.io.FRWiFiInterface
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity

/** The fiscal register settings screen chooses the driver, the channel and their settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FRSettingsActivityTest {
    @Test
    fun driverChannelAndChannelSettingsAreChosenAndSaved() {
        val controller = Robolectric.buildActivity(FRSettingsActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // rows: driver, channel, channel settings, driver settings
        activity.items[0].onClick()
        pickInLatestDialog(activity.getString(ru.drarilix.catalog.huawei.R.string.datecsCmp10m))
        activity.items[1].onClick()
        pickInLatestDialog("Wi-Fi")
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

    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"]) // the Shtrih-M JNI class is the stand-in
    fun shtrihMDriverSettingsAreEditedOnTheirScreenAndSaved() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        globalPrefs(app).edit().putString("FRDriver", ShtrihM::class.java.name).commit()
        val activity = Robolectric.buildActivity(FRSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.items[3].onClick() // driver settings
        val open = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(ShtrihMSettingsActivity::class.java, open.intent).setup().get()
        val rows = settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        rows.performItemClick(null, 0, 0) // FFD version
        pickInLatestDialog("1.05")
        settings.finish()
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)
        activity.finish()
        val saved = globalPrefs(activity).getString("FRDriverSettings_" + ShtrihM::class.java, null)!!
        assertEquals(ShtrihMSettings(VersionFfd.VERSION_1_05, 30), ShtrihMSettings.deserialize(saved))
    }
}
