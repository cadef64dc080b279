package ru.pelsatro.activity.info

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.documents.openFromMainForm
import ru.pelsatro.documents.openShop54

/** The main form's «О программе»: its links show their page, the error log is sent, and a new install (no database) opens it too. */
@RunWith(AppTestRunner::class)
class InfoSettingsActivityTest {
    private fun openAbout(): InfoSettingsActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        return openFromMainForm(InfoSettingsActivity::class.java, gridId = R.id.gridOtherItems)
    }

    @Test
    fun aboutShowsTheAgreementPageAndSendsTheErrorLog() {
        // the log can be sent only when the accounting system sets a log level
        openShop54("about").execSQL("INSERT INTO Settings(ID,Value) VALUES('УровеньЖурнала','900')")
        val activity = openAbout()

        // the page loads (the web view's stand-in calls its client as a loaded page does)
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks()
        activity.findViewById<View>(R.id.info_agreement_action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://vendor.example/litsenzionnoe-soglashenie.html", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.webView.visibility)
        assertFalse(activity.dialog.isShowing)
        assertEquals(View.GONE, activity.base.visibility)
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.base.visibility)

        activity.findViewById<View>(R.id.info_send_log_action).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(DataExchangeActivity::class.java.name, sent.component!!.className)
        assertEquals("SendErrorLog", sent.action)
    }

    @Test
    fun aNewInstallWithNoDatabaseOpensTheAboutPage() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = null
        val activity = openAbout()
        assertEquals(View.VISIBLE, activity.base.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.info_send_log_action).visibility)
    }
}
