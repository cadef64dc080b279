package ru.pelsatro.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.documents.openShop54
import ru.pelsatro.documents.pickFirstReportInMainForm

@RunWith(AppTestRunner::class)
class ReportActivityTest {
    private val server = ExchangeServerProcess()

    @After
    fun stop() { server.close(); clearFileProviderRoots() }

    // FileProvider keeps the roots of the first sandbox that asked (a static cache); each test has its own folders,
    // so the cache is emptied before and after this test's send
    private fun clearFileProviderRoots() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** The main form's reports button: the report picked is asked from the server and shown by ReportActivity with its menu. */
    @Test
    fun aReportPickedInTheMainFormIsLoadedAndShownWithItsMenu() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        clearFileProviderRoots()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        openShop54("report54").execSQL("INSERT INTO Reports(ID,DESCR,PERIODR,UseClient,UseContract,UseGood) VALUES('R1','Sales',0,0,0,0)")
        val p = Globals.CurrentDatabase.apply { setLastLoadDate(Date()) }
        p.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })

        val viewer = pickFirstReportInMainForm()
        val request = shadowOf(viewer).nextStartedActivityForResult.intent
        Robolectric.buildActivity(DataExchangeActivity::class.java, request).setup()
        val deadline = System.currentTimeMillis() + 30000
        var shown: Intent? = null
        while (shown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = generateSequence { shadowOf(viewer).nextStartedActivity }.firstOrNull { it.component?.className == ReportActivity::class.java.name }
            if (shown == null) Thread.sleep(20)
        }
        val report = Robolectric.buildActivity(ReportActivity::class.java, shown!!).setup().get()
        val file = File(p.reportsDir, request.getStringExtra("Filename")!!)
        assertTrue(file.readText().contains("Итого: 12 500,00"))
        assertEquals("file://" + file.path, shadowOf(report.findViewById<WebView>(R.id.webReport)).lastLoadedUrl)

        val menu = MenuBuilder(report).also { report.onCreateOptionsMenu(it) }
        assertEquals(listOf("Выделить и скопировать", "Отправить"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertTrue(menu.performItemAction(menu.getItem(0), 0))
        menu.performItemAction(menu.getItem(1), 0)
        val sent = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("text/html", sent.type)
        assertEquals("content", sent.data!!.scheme)
    }

    @Test
    fun changedReportIsShownAndAcceptedWithOk() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val report = File(app.filesDir, "report_54.html").apply { writeText("<html>changed</html>") }
        val intent = Intent(app, ChangeReportActivity::class.java).putExtra("FilePath", report.path)
        val activity = Robolectric.buildActivity(ChangeReportActivity::class.java, intent).setup().get()
        assertEquals("file://" + report.path, shadowOf(activity.findViewById<WebView>(R.id.webReport)).lastLoadedUrl)
        activity.findViewById<android.view.View>(R.id.buttonOK).performClick()
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(report.path, shadowOf(activity).resultIntent.getStringExtra("FilePath"))
    }
}
