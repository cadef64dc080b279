package ru.pelsatro.app

import android.content.pm.PackageManager
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {
    @Test
    fun supportPageOfTheDatabaseHelpDirIsShown() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("support")
        val page = File(Globals.CurrentDatabase.getHelpDir(app), "page/page.html")
        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        assertEquals("file://" + page.path, shadowOf(activity.findViewById<WebView>(R.id.webSupport)).lastLoadedUrl)
    }
}
