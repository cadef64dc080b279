/*
 * Shows a map page, read from a raw resource into a WebView, and feeds it JSON through the page's
 * JavaScript update function. When the starting intent carries data, the settings panel is hidden
 * and locationWebClient takes over once the page loads. Otherwise two waypoint widgets are bound
 * by reflection to clientFrom and clientTo, the Go button asks for a route between them, and a
 * returned path is drawn by showPath. The periodic timer is shared with the web clients, which
 * replace it on each page load, and onDestroy cancels it.
 */
package ru.drarilix.multiversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.Buffer
import java.nio.CharBuffer
import java.util.Timer
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.utils.HelpWebViewClient

open class RouteActivityOldTheme : DrariLixMaterialActivity() {

    // Looked up by name and written through reflection by the waypoint widgets
    @JvmField
    var clientFrom = WayPoint(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", "", "", "", 0.0, 0.0)
    @JvmField
    var clientTo = WayPoint(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", "", "", "", 0.0, 0.0)
    /**
     * Route text from the last result, with tab-separated fields; empty means no route, so only
     * the current position is shown.
     */
    var loadedPath: String = ""
    var updateTimer: Timer? = null
    var firstTimer: Boolean = true

    val locationWebClient = RouteActivityOldThemeWebClient(this, 0)

    val routeWebClient = RouteActivityOldThemeWebClient(this, 1)

    val onSelectClient = OnSelectedListener { }
    val onCalculateRoute = View.OnClickListener { RouteActivity.requestRoute(this, clientFrom, clientTo) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        // A missing Path extra leaves an empty path, so showPath then centres on the last GPS fix
        // alone.
        loadedPath = data.getStringExtra("Path") ?: ""
        showPath(true)
        // The route is now on the map, so the from/to settings panel is hidden.
        findViewById<View>(R.id.layoutSettings)!!.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a WebView the activity only shows an alert and returns before any layout is set.
        if (!HelpWebViewClient.hasWebView(this)) {
            Log.alertError(this, getString(R.string.msgNeedWebView))
            return
        }
        setContentView(R.layout.route)
        val webView: WebView = findViewById(R.id.webRoute)
        val webSettings: WebSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.defaultTextEncodingName = "utf-8"
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        val stream = Globals.context.resources.openRawResource(R.raw.osm)
        val reader = BufferedReader(InputStreamReader(stream))
        // One read fills at most 1,000,000 characters of the page.
        val buffJS = CharBuffer.allocate(1000000)
        try {
            // flip sets the limit to the end of the text read and puts the position back to 0.
            // CharBuffer.toString covers position to limit, so without it the string would hold
            // only the unfilled remainder.
            reader.read(buffJS)
            (buffJS as Buffer).flip()
            reader.close()
            stream.close()
        } catch (e: IOException) {
            Log.logError(e)
        }
        webView.loadDataWithBaseURL(null, buffJS.toString(), "text/html", "utf-8", null)

        val intent: Intent = intent
        // Intent data selects the single-location mode: the web client parses coordinates from it
        // after the page loads, and no route controls are wired.
        if (intent.data != null) {
            findViewById<View>(R.id.layoutSettings)!!.visibility = View.GONE
            webView.setWebViewClient(locationWebClient)
        } else {
            // With a known GPS fix the start point is labelled as the current location, while its
            // id stays empty and its coordinates stay zero.
            if (GPSService.locationLastUsed != null) {
                clientFrom.Descr = getString(R.string.currentLocation)
            }

            val widgetFrom: WayPointWidget = findViewById(R.id.widgetClientFrom)
            val widgetTo: WayPointWidget = findViewById(R.id.widgetClientTo)
            val idCl: String? = intent.getStringExtra("ClientId")
            // The client must be loaded before Bind, because Bind copies the field's current value
            // into the widget.
            if (idCl != null) {
                clientTo = WayPoint.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, idCl)
            }

            widgetFrom.setOnSelectedListener(onSelectClient)
            widgetTo.setOnSelectedListener(onSelectClient)

            try {
                // getField sees only public fields, and @JvmField is what exposes clientFrom and
                // clientTo as such; without it, NoSuchFieldException is logged and the widgets
                // stay unbound.
                widgetFrom.Bind(this, this.javaClass.getField("clientFrom"))
                widgetTo.Bind(this, this.javaClass.getField("clientTo"))
            } catch (e: Exception) {
                Log.logError(e)
            }
            findViewById<View>(R.id.buttonGo)!!.setOnClickListener(onCalculateRoute)
            webView.setWebViewClient(routeWebClient)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its task no longer runs after the activity is gone; setting it to
        // null marks it as cleared.
        if (updateTimer != null) {
            updateTimer!!.cancel()
            updateTimer!!.purge()
            updateTimer = null
        }
    }

    /**
     * Builds the map state as JSON and passes it to the page's update function; buildJS only sets
     * the updateCenter flag.
     */
    fun showPath(buildJS: Boolean) {
        var lat: Double = 0.0
        var lon: Double = 0.0

        // The map centre is the first point of the path's first line, else the last GPS fix, else
        // 0,0.
        if (loadedPath.length != 0) {
            val strP: List<String> = loadedPath.split("\n")
            val dat: List<String> = strP.get(0).split("\t")
            lat = dat.get(0).toDouble()
            lon = dat.get(1).toDouble()
        } else {
            var loc = GPSService.locationLastUsed
            if (loc != null) {
                lat = GPSService.locationLastUsed!!.latitude
                lon = GPSService.locationLastUsed!!.longitude
            }
        }
        // A template whose <Icons>, <Markers> and <Paths> placeholders are filled in once all
        // parts are built.
        val buff = StringBuilder().
            append("{\"lat\":").append(lat.toString()).append(", \"long\":").append(lon.toString()).append(", \"scale\":13").
            append(", \"updateCenter\":").append(if (buildJS) "true" else "false").
            append(", \"icons\": [<Icons>],\"markers\": [<Markers>], \"paths\": [<Paths>]}")

        val buffP = StringBuilder().
            append("{\"id\":\"Start\", \"url\":\"https://openlayers.org/api/img/marker-green.png\"},").
            append("{\"id\":\"End\", \"url\":\"https://openlayers.org/api/img/marker.png\"},").
            append("{\"id\":\"Current\", \"url\":\"https://openlayers.org/api/img/marker-gold.png\"}")

        val buffPl = StringBuilder()

        val buffM = StringBuilder()

        // Example: tab-separated lines "55.7 37.6 55.8 37.5" and "55.71 37.61", with a trailing
        // newline whose empty line is dropped, give a Start marker at 55.7,37.6, an End marker at
        // 55.8,37.5 and a path of one point at 55.71,37.61.
        if (loadedPath.length > 0) {
            // First line holds start and end coordinates, the following lines are the route points
            val strP: List<String> = loadedPath.split("\n").dropLastWhile { it.isEmpty() }
            var dat: List<String> = strP.get(0).split("\t")

            buffM.append("{\"title\":\"").append(getString(R.string.startPath)).append("\", \"code\":\"0\", \"type\":\"1\",\"icon\":\"Start\",").
                append("\"lat\":").append(dat[0].toDouble().toString()).append(",\"long\":").append(dat[1].toDouble().toString()).
                append("},").
                append("{\"title\":\"").append(getString(R.string.endPath)).append("\", \"code\":\"0\", \"type\":\"1\",\"icon\":\"End\",").
                append("\"lat\":").append(dat[2].toDouble().toString()).append(",\"long\":").append(dat[3].toDouble().toString()).
                append("}")

            buffPl.append("{\"width\":3, \"opacity\":0.5, \"color\":\"blue\",\"points\":[")
            for (i in 1 until strP.size) {
                // Points start at index 1, so a comma goes before every point except the first.
                if (i > 1) { buffPl.append(',') }
                dat = strP.get(i).split("\t")
                buffPl.append("{\"lat\":").append(dat[0].toDouble().toString()).append(",\"lon\":").append(dat[1].toDouble().toString()).append("}")
            }
            buffPl.append("]}")
        }

        var loc = GPSService.locationLastUsed
        if (loc != null) {
            // Start and End markers exist only when there is a path, so the current-position
            // marker needs a separating comma only then.
            if (buffM.length > 0) {
                buffM.append(",")
            }
            buffM.append("{\"title\":\"").append(getString(R.string.iAmHere)).append("\", \"code\":\"0\", \"type\":\"1\",\"icon\":\"Current\",").
                append("\"lat\":").append(GPSService.locationLastUsed!!.latitude.toString()).append(",\"long\":").append(GPSService.locationLastUsed!!.longitude.toString()).
                append("}")
        }

        val json: String = buff.toString().
            replace("<Icons>", buffP.toString()).
            replace("<Paths>", buffPl.toString()).
            replace("<Markers>", buffM.toString())

        (findViewById<View>(R.id.webRoute)!! as WebView).loadUrl("javascript:update('" + json + "')")
    }
}
