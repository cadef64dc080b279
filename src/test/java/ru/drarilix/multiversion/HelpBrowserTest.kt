package ru.drarilix.multiversion

import android.content.pm.PackageManager
import android.net.Uri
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
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(RobolectricTestRunner::class)
class HelpBrowserTest {
    @Test
    fun opensIndexPageOfTheDatabaseHelpDir() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("help")
        Globals.CurrentDatabase = p
        val index = File(p.getHelpDir(app), "index.html")
        index.writeText("<html><body>Help</body></html>")

        val browser = Robolectric.buildActivity(HelpBrowser::class.java).setup().get()
        val web = browser.findViewById<WebView>(R.id.webView)
        assertEquals(Uri.fromFile(index).toString(), shadowOf(web).lastLoadedUrl)
    }
}
