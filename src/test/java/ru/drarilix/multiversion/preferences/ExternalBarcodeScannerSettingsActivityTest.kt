package ru.drarilix.multiversion.preferences

import android.content.Context
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource

@RunWith(AppTestRunner::class)
class ExternalBarcodeScannerSettingsActivityTest {
    @Test
    fun aScanWithoutTheFnc1IsReportedAndTheChoicesAreStored() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        Globals.context = app
        val activity = Robolectric.buildActivity(ExternalBarcodeScannerSettingsActivity::class.java).setup().get()
        // A scan as the scanner service hands it on: text only, no key events
        ExternalBarcodeSource.mMessenger.send(Message.obtain(null, 3).apply { data.putString("Barcode", "4600000000008") })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<TextView>(R.id.textTestResult).text.startsWith("Сканер настроен неверно"))

        activity.findViewById<View>(R.id.itemUseScanner).performClick()
        activity.finish()
        val prefs = app.getSharedPreferences("Global", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("UseExternalBarcodeScanner", false))
        assertEquals("C(0029)", prefs.getString("ExternalBarcodeScannerFnc1", null))
    }
}
