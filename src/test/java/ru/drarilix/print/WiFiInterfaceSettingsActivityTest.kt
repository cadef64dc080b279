package ru.drarilix.print

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity

/** The Wi-Fi/TCP screen edits address and port and hands them back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WiFiInterfaceSettingsActivityTest {
    private fun edit(activity: WiFiInterfaceSettingsActivity, row: Int, text: String) {
        activity.items[row].onClick()
        shadowOf(Looper.getMainLooper()).idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        (d.findViewById<EditText>(android.R.id.edit) ?: findEdit(d)).setText(text)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findEdit(d: AlertDialog): EditText {
        fun walk(v: android.view.View): EditText? = v as? EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(d.window!!.decorView)!!
    }

    @Test
    fun addressAndPortAreEditedAndReturnedANonNumberPortIsIgnored() {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), WiFiInterfaceSettingsActivity::class.java).putExtra("Address", "printer.local")
        val activity = Robolectric.buildActivity(WiFiInterfaceSettingsActivity::class.java, intent).setup().get()
        edit(activity, 0, "127.0.0.1")
        edit(activity, 1, "91x0")
        activity.finish()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("127.0.0.1", result.resultIntent.getStringExtra("Address"))
        assertEquals(9100, result.resultIntent.getIntExtra("Port", 0))
    }
}
