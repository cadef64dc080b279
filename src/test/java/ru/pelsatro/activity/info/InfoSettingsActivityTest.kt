package ru.pelsatro.activity.info

import android.content.pm.PackageManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.communication.DataExchangeActivity

@RunWith(RobolectricTestRunner::class)
class InfoSettingsActivityTest {
    @Test
    fun aboutOpensTheAgreementPageAndSendsTheErrorLog() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("about").apply { OpenDatabase() }
        // the log can be sent only when the accounting system sets a log level
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('УровеньЖурнала','900')")
        val activity = Robolectric.buildActivity(InfoSettingsActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.info_agreement_action).performClick()
        assertEquals("https://vendor.example/litsenzionnoe-soglashenie.html", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(View.GONE, activity.base.visibility)
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.base.visibility)

        activity.findViewById<View>(R.id.info_send_log_action).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(DataExchangeActivity::class.java.name, sent.component!!.className)
        assertEquals("SendErrorLog", sent.action)
    }
}
