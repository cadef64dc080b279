package ru.drarilix.print

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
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

/** Job 5: X report and cash in from the register operations screen, to the Datecs stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FROperationActivityTest {
    @Test
    fun xReportAndCashInReachTheRegister() {
        DeviceStandIn("DatecsRegister.java").use { register ->
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
            globalPrefs(app).edit().putString("FRDriver", DatecsCmp10m::class.java.name)
                .putString("FRInterface", FRWiFiInterface::class.java.name)
                .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", register.port).commit()
            val activity = Robolectric.buildActivity(FROperationActivity::class.java).setup().get()
            val list = activity.list
            list.performItemClick(null, 0, 0) // X report
            activity.printer!!.thread?.join(30000)
            list.performItemClick(null, 2, 2) // cash in
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            shadowOf(dialog).view.let { (it as EditText).setText("500") }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.cashThread!!.join(30000)
            shadowOf(Looper.getMainLooper()).idle()
            val journal = register.file("journal.txt")
            assertEquals(listOf("A1 1;", "6E 0;500.00;"), journal.lines().filter { it.startsWith("A1") || it.startsWith("6E") })
        }
    }
}
