package ru.drarilix.print

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.drarilix.print.fr_driver.DatecsCmp10m
import ru.drarilix.print.fr_driver.ShtrihM
import ru.drarilix.print.io.FRWiFiInterface
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI

/** X/Z reports and cash in/out from the register operations screen, on each register. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FROperationActivityTest {
    private fun open(driver: Class<*>, port: Int): FROperationActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        globalPrefs(app).edit().putString("FRDriver", driver.name)
            .putString("FRInterface", FRWiFiInterface::class.java.name)
            .putString("WiFiFRAddress", "127.0.0.1").putInt("WiFiFRPort", port).commit()
        return Robolectric.buildActivity(FROperationActivity::class.java).setup().get()
    }

    /** Rows 0 X report, 1 Z report. */
    private fun report(activity: FROperationActivity, row: Int) {
        activity.list.performItemClick(null, row, row.toLong())
        activity.printer!!.thread?.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Rows 2 cash in, 3 cash out: the sum is typed into the dialog. */
    private fun cash(activity: FROperationActivity, row: Int, sum: String) {
        activity.list.performItemClick(null, row, row.toLong())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(sum)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.cashThread!!.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun xReportAndCashInReachTheDatecsRegister() {
        DeviceStandIn("DatecsRegister.java").use { register ->
            val activity = open(DatecsCmp10m::class.java, register.port)
            report(activity, 0)
            cash(activity, 2, "500")
            val journal = register.file("journal.txt")
            assertEquals(listOf("A1 1;", "6E 0;500.00;"), journal.lines().filter { it.startsWith("A1") || it.startsWith("6E") })
        }
    }

    @Test
    fun zReportAndCashOutReachTheAtolRegister() {
        val activity = open(AtollFPrint11::class.java, 0)
        cash(activity, 3, "120,5")
        report(activity, 1)
        assertEquals("CASH OUT 120.5\n\nREPORT 0\n\n", File(activity.filesDir, "atol-register.txt").readText())
    }

    @Test
    @Config(instrumentedPackages = ["ru.talrevo.fr_drv_ng"])
    fun cashInOpensTheShiftThatTheZReportCloses() {
        val activity = open(ShtrihM::class.java, 7780)
        cash(activity, 2, "300")
        report(activity, 1)
        val journal = classic_fr_drv_ngJNI.journal()
        assertEquals(listOf("№1 ОТКРЫТИЕ СМЕНЫ", "№2 ВНЕСЕНИЕ 30000", "№3 Z-ОТЧЁТ"), journal.takeLast(3))
    }
}
