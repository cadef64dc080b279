package ru.drarilix.multiversion.preferences

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals

@RunWith(RobolectricTestRunner::class)
class DeviceIdActivityTest {
    private fun open(typed: String): DeviceIdActivity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        Globals.context = app
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            .putString("DeviceIdType", "INTERNET").putString("InternetDeviceId", "K1_42").commit()
        val intent = Intent(app, DeviceIdActivity::class.java).putExtra("Password", "1234")
        val activity = Robolectric.buildActivity(DeviceIdActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.password)!!.setText(typed)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theRightPasswordShowsTheActivationState() {
        val activity = open("1234")
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.msgActivated), activity.codePreference!!.summary)
        assertTrue(activity.clearPresent)
    }

    @Test
    fun aWrongPasswordClosesTheScreen() {
        assertTrue(open("4321").isFinishing)
    }
}
