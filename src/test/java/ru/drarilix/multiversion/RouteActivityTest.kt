package ru.drarilix.multiversion

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.gps.GPSService
import ru.pelsatro.communication.DataExchangeActivity

/** The route map asks the exchange screen for the route and draws the path it got from the server; a geo: point centres it. */
@RunWith(AppTestRunner::class)
class RouteActivityTest {
    private val server = ExchangeServerProcess()

    @After
    fun stop() {
        GPSService.locationLastUsed = null
        server.close()
    }

    @Before
    fun database() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val db = DatabaseParams.RegisterNewDatabase("route")
        db.version = "5.4"
        db.OpenDatabase()
        db.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") })
        Globals.CurrentDatabase = db
        db.Database!!.execSQL("INSERT INTO Clients(ID, DESCR) VALUES('C2', 'Киоск')")
        shadowOf(Globals.context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
    }

    @Test
    fun aGeoPointOpensTheMapCentredOnIt() {
        val map = Robolectric.buildActivity(RouteActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.75,37.61"), Globals.context, RouteActivity::class.java)).setup().get()
        assertEquals(android.view.View.GONE, map.findViewById<android.view.View>(R.id.layoutSettings).visibility)
        val view = map.findViewById<WebView>(R.id.webRoute)
        val web = shadowOf(view)
        web.webViewClient.onPageFinished(view, null) // the map page has loaded
        val end = System.currentTimeMillis() + 5000
        while (web.lastLoadedUrl?.startsWith("javascript:") != true && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:update('{\"lat\":55.75, \"long\":37.61, \"scale\":13, \"updateCenter\":true"))
    }

    /** Opens this map for client C2 from 55.7, 37.6, taps Go, runs the exchange screen that it asks (its intent checked
     *  first) and hands its result back; gives the map's last page. */
    private fun routeDrawnBy(map: Class<out Activity>, checkRequest: (Intent) -> Unit): String {
        GPSService.locationLastUsed = Location("gps").apply { latitude = 55.7; longitude = 37.6 }

        val screen = Robolectric.buildActivity(map, Intent(Globals.context, map).putExtra("ClientId", "C2")).setup().get()
        screen.findViewById<android.view.View>(R.id.buttonGo).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        checkRequest(request.intent)
        val exchange = Robolectric.buildActivity(DataExchangeActivity::class.java, request.intent).setup().get()
        exchange.DataExchangeThread?.getThread()?.join(30000)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(exchange).resultIntent)
        return shadowOf(screen.findViewById<WebView>(R.id.webRoute)).lastLoadedUrl
    }

    @Test
    fun routeFromTheServerIsDrawnOnTheMap() {
        val page = routeDrawnBy(RouteActivity::class.java) { assertEquals("Route", it.action) }
        assertTrue(page, page.contains("\"icon\":\"End\",\"lat\":55.764828,\"long\":37.605074"))
        assertTrue(page, page.contains("\"points\":[{\"lat\":55.7,\"lon\":37.6},{\"lat\":55.764828,\"lon\":37.605074}]"))
    }

    @Test
    fun theOldThemeMapDrawsTheRouteBetweenThePickedPoints() {
        val page = routeDrawnBy(RouteActivityOldTheme::class.java) { assertEquals("C2", it.getStringExtra("ToClientId")) }
        assertTrue(page, page.contains("\"points\":[{\"lat\":55.7,\"lon\":37.6},{\"lat\":55.764828,\"lon\":37.605074}]"))
    }
}
