package ru.drarilix.print

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.print.fr_driver.webkassa.WKJournalActivity

/** The WebKassa journal reads a shift's control tape from the service (stubs/webkassa-server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WKJournalActivityTest {
    private val dir = Files.createTempDirectory("webkassa").toFile()
    private val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "stubs/webkassa-server/WebKassaServer.java", "0", dir.path).redirectErrorStream(true).start()
    private val port = server.inputStream.bufferedReader().readLine().substringAfter("listening ").trim()

    @After
    fun stop() {
        server.destroy()
        server.waitFor(5, TimeUnit.SECONDS)
    }

    private fun open(password: String): WKJournalActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        globalPrefs(app).edit().putString("WebKassaUrl", "http://127.0.0.1:$port").commit()
        val intent = Intent(app, WKJournalActivity::class.java).putExtra("ShiftNumber", 12)
            .putExtra("Settings", """{"username":"cashier@example.com","password":"$password","cashbox":"SWK00001"}""")
        val activity = Robolectric.buildActivity(WKJournalActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 20000
        while (activity.list.adapter == null && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return activity
    }

    @Test
    fun journalListsTheShiftOperations() {
        val activity = open("cashier1")
        assertEquals(3, activity.list.adapter!!.itemCount)
        activity.list.measure(0, 0)
        activity.list.layout(0, 0, 1000, 2000)
        val first = activity.list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(first.findViewById<TextView>(android.R.id.text1).text.startsWith("Продажа"))
        // the token from Authorize went with the control tape request
        val log = File(dir, "received.log").readText()
        assertTrue(log.contains("/api/Reports/ControlTape") && log.contains("\"ShiftNumber\":12"))
    }

    @Test
    fun refusedLoginIsShownAndNothingIsListed() {
        val activity = open("wrong")
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Неверный логин или пароль", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(null, activity.list.adapter)
        assertTrue(!File(dir, "received.log").readText().contains("ControlTape"))
    }
}
