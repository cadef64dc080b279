package ru.pelsatro.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowEnvironment
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals

@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {
    @Test
    fun reportFileIsShownAndSentAsHtml() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        // FileProvider keeps the roots of the first sandbox that asked (a static cache); each test has its own folders
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val report = File(app.filesDir, "7_abc.htm").apply { writeText("<html>sales</html>") }
        val intent = Intent(app, ReportActivity::class.java).putExtra("FilePath", report.path).putExtra("ReportDescr", "Sales")
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        assertEquals("file://" + report.path, shadowOf(activity.findViewById<WebView>(R.id.webReport)).lastLoadedUrl)

        ReportMenuItemListener(activity, 1).onMenuItemClick(RoboMenuItem())
        val sent = shadowOf(activity).nextStartedActivity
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
