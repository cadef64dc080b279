/*
 * Shows a map page from the raw resource osm in a WebView and feeds it JSON through the page's
 * update function, in one of two modes chosen in onCreate. When the intent carries geo data, the
 * settings panel is hidden and, once the page loads, a timer task centres the map on that point.
 * Otherwise two WayPointWidgets are bound by reflection to clientFrom and clientTo. Go hands both
 * points to the edition's exchange screen, and showPath draws the returned Path text with start,
 * end and current-location markers.
 */
package ru.drarilix.multiversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.CharBuffer
import java.util.Timer
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.utils.HelpWebViewClient

open class RouteActivity : DrariLixMaterialActivity() {

    @JvmField
    var clientFrom = WayPoint(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", "", "", "", 0.0, 0.0)
    @JvmField
    var clientTo = WayPoint(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", "", "", "", 0.0, 0.0)

    @JvmField
    var loadedPath = ""

    /**
     * Set only in location mode; each finished page load cancels the old timer before scheduling a
     * new one, and onDestroy cancels it.
     */
    @JvmField
    var updateTimer: Timer? = null
    @JvmField
    var firstTimer = true

    @JvmField
    val locationWebClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Координаты геоточки передаются в данных вызова в виде "geo:широта,долгота"
            val coordinates = intent.data?.schemeSpecificPart?.substringBefore('?')?.split(',') ?: return
            // The data part is cut at '?' and split on commas: geo:55.75,37.61?z=10 gives 55.75
            // and 37.61. A missing or non-numeric value ends the callback without moving the map.
            val lat = coordinates.getOrNull(0)?.toDoubleOrNull() ?: return
            val lon = coordinates.getOrNull(1)?.toDoubleOrNull() ?: return
            updateTimer?.cancel()
            // Delay 0 runs the task at once on the timer's thread; class id 0 makes the task treat
            // the activity as a RouteActivity.
            updateTimer = Timer().apply { schedule(RouteRefreshTask(this@RouteActivity, lat, lon, 0), 0) }
        }
    }

    @JvmField
    val routeWebClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // In route mode the map is redrawn only after the page and its update function exist;
            // before a path is loaded, this centres on the GPS fix or on 0,0.
            showPath(true)
        }
    }

    @JvmField
    val onSelectClient: IWayPointChange = IWayPointChange { }
    /**
     * The lambda reads clientFrom and clientTo when clicked, not when created, so later
     * replacements of those fields are sent.
     */
    @JvmField
    val onCalculateRoute: View.OnClickListener = View.OnClickListener { requestRoute(this, clientFrom, clientTo) }

    companion object {
        /**
         * Go (this screen's and the old theme's): the edition's exchange screen loads the route (action Route)
         * and hands back its "Path", which the activity's onActivityResult shows. Needs a destination, and a
         * start point when there is no GPS fix.
         */
        @JvmStatic
        fun requestRoute(activity: Activity, clientFrom: WayPoint, clientTo: WayPoint) {
            // Without a GPS fix the start point must be chosen. When both points are empty, the
            // alert names the destination, and the coordinates sent fall back to 0.0.
            val loc = GPSService.locationLastUsed
            if (clientTo.isVoid || (loc == null && clientFrom.isVoid)) {
                Log.alertMessage(activity, null, activity.getString(if (clientTo.isVoid) R.string.msgDestPointEmpty else R.string.msgSrcPointEmpty))
                return
            }
            // The exchange activity is resolved by name from the edition package of the current
            // database version; request code 1 is not checked in onActivityResult.
            val exchange = Class.forName(Globals.getEditionPackage(Globals.CurrentDatabase.version) + ".communication.DataExchangeActivity")
            activity.startActivityForResult(Intent(activity, exchange).setAction("Route")
                .putExtra("CurrentLatitude", loc?.latitude ?: 0.0).putExtra("CurrentLongitude", loc?.longitude ?: 0.0)
                .putExtra("FromClientId", clientFrom.Id).putExtra("ToClientId", clientTo.Id), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return

        // A successful result must carry Path; without it the !! throws.
        loadedPath = data.getStringExtra("Path")!!

        showPath(true)

        findViewById<View>(R.id.layoutSettings).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without WebView the error is shown and the layout is never set, so onCreate ends with no
        // views.
        if (!HelpWebViewClient.hasWebView(this)) {
            Log.alertError(this, getString(R.string.msgNeedWebView))
            return
        }

        setContentView(R.layout.route)

        //Инициализируем веб-окно
        val wvRoute = findViewById<WebView>(R.id.webRoute)
        val wvSettings = wvRoute.settings
        wvSettings.javaScriptEnabled = true
        wvSettings.defaultTextEncodingName = "utf-8"
        wvSettings.allowFileAccess = true

        wvRoute.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

		// The map page is read from the raw resource osm and loaded as UTF-8 HTML with no base
		// URL.
		val `in` = Globals.context.resources.openRawResource(
            R.raw.osm
        )

        val reader = BufferedReader(InputStreamReader(`in`))
        val buffer = CharBuffer.allocate(1000000)
        try {
            reader.read(buffer)
            // After reading, the position is at the end of the data; toString reads from the
            // position to the limit, so flip sets the limit there and the position to 0.
            buffer.flip()
            reader.close()
            `in`.close()
        } catch (ex: IOException) {
            Log.logError(ex)
        }

        wvRoute.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null)

        //Выбираем необходимый режим работы
        val intent = intent
        // Intent data marks the external call that only shows a given point; any other launch
        // opens the route editor.
        if (intent.getData() != null) {
            //Через внешний вызов становится инструментом для настройки геоточки
            findViewById<View>(R.id.layoutSettings).visibility = View.GONE

            wvRoute.setWebViewClient(locationWebClient)
        } else {
            if (GPSService.locationLastUsed != null) {
                //Определяем точку "откуда" ситуационно
                DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database)
                // With a GPS fix, the start becomes a point titled with the current-location
                // string, with empty ids and 0.0 coordinates; requestRoute sends the real fix
                // separately.
                clientFrom = WayPoint(
                    Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, getString(R.string.currentLocation),
					"", "", "", 0.0, 0.0
                )
            }

            val wwClientFrom = findViewById<WayPointWidget>(R.id.widgetClientFrom)
            val wwClientTo = findViewById<WayPointWidget>(R.id.widgetClientTo)

            //Если передан идентификатор в целевой точке, инициализируем его
            val clientTo = intent.getStringExtra("ClientId")
            if (clientTo != null) {
                // An optional ClientId extra preloads the destination from the current database.
                this.clientTo = WayPoint.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, clientTo)
            }

            wwClientFrom.setOnSelectedListener(onSelectClient)
            wwClientTo.setOnSelectedListener(onSelectClient)

            try {
                wwClientFrom.Bind(this, RouteActivity::class.java.getField("clientFrom"))
                wwClientTo.Bind(this, RouteActivity::class.java.getField("clientTo"))
            } catch (ex: Exception) {
                Log.logError(ex)
            }

            findViewById<View>(R.id.buttonGo).setOnClickListener(onCalculateRoute)

            wvRoute.setWebViewClient(routeWebClient)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling stops any pending refresh task from posting to this activity after it is
        // destroyed; purge drops cancelled tasks from the timer queue.
        if (updateTimer != null) {
            updateTimer!!.cancel()
            updateTimer!!.purge()
            updateTimer = null
        }
    }

    /**
     * Builds the JSON for the page's update function from a template whose <Icons>, <Markers> and
     * <Paths> placeholders are filled afterwards. The map centre is the first two fields of the
     * path's first line, else the GPS fix, else 0,0.
     */
    fun showPath(updateCenter: Boolean) {
		val currentLatitude: Double
		val currentLongitude: Double

		if (!loadedPath.isEmpty()) {
            // In the path text, the first line holds tab-separated start lat, start lon, end lat
            // and end lon, and each later line holds one lat and lon. Trailing empty lines are
            // dropped, so a final newline adds no point.
            val p1 = loadedPath.split("\n".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            val s1 = p1[0].split("\t".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()

            currentLatitude = java.lang.Double.parseDouble(s1[0])
            currentLongitude = java.lang.Double.parseDouble(s1[1])
        } else {
            val isStarted = GPSService.isStarted
            val loc = GPSService.locationLastUsed
            if (loc != null) {
                currentLatitude = loc.latitude
                currentLongitude = loc.longitude
            } else {
				currentLatitude = 0.0
				currentLongitude = 0.0
			}
        }

        val data = StringBuilder()
        data.append("{\"lat\":").append(java.lang.Double.toString(currentLatitude)).append(", \"long\":").append(java.lang.Double.toString(currentLongitude))
            .append(", \"scale\":13")
        data.append(", \"updateCenter\":").append(if (updateCenter) "true" else "false")
        data.append(", \"icons\": [<Icons>]")
        data.append(",\"markers\": [<Markers>]")
        data.append(", \"paths\": [<Paths>]}")

        // The ids Start, End and Current are what the markers' icon fields refer to.
        var stdIcons = StringBuilder("{\"id\":\"Start\", \"url\":\"https://openlayers.org/api/img/marker-green.png\"}")
        stdIcons.append(",{\"id\":\"End\", \"url\":\"https://openlayers.org/api/img/marker.png\"}")
        stdIcons.append(",{\"id\":\"Current\", \"url\":\"https://openlayers.org/api/img/marker-gold.png\"}")

        var stdPaths = StringBuilder()

        var stdMarkers = StringBuilder()

        if (loadedPath.length > 0) {
            val p1 = loadedPath.split("\n".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            var s1 = p1[0].split("\t".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()

            stdMarkers.append("{\"title\":\"").append(getString(R.string.startPath)).append("\", \"code\":\"0\", \"type\":\"1\",")
                .append("\"icon\":\"Start\",\"lat\":").append(s1[0]).append(",\"long\":").append(s1[1]).append("}")

            stdMarkers.append(",{\"title\":\"").append(getString(R.string.endPath)).append("\", \"code\":\"0\", \"type\":\"1\",")
                .append("\"icon\":\"End\",\"lat\":").append(s1[2]).append(",\"long\":").append(s1[3]).append("}")

            stdPaths.append("{\"width\":3, \"opacity\":0.5, \"color\":\"blue\",\"points\":[")
            for (i in 1 until p1.size) {
                s1 = p1[i].split("\t".toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (i > 1) stdPaths.append(',')
                stdPaths.append("{\"lat\":").append(s1[0]).append(",\"lon\":").append(s1[1]).append("}")
            }
            stdPaths.append("]}")
        }
        var isStarted = GPSService.isStarted
        if (GPSService.locationLastUsed != null) {
            // The comma is needed only when route markers come before the current-location marker.
            if (stdMarkers.length > 0) stdMarkers.append(",")

            stdMarkers.append("{\"title\":\"").append(getString(R.string.iAmHere)).append("\", \"code\":\"0\", \"type\":\"1\",")
                .append("\"icon\":\"Current\",")
                .append("\"lat\":").append(GPSService.locationLastUsed!!.latitude.toString()).append(",\"long\":").append(GPSService.locationLastUsed!!.longitude.toString()).append("}")
        }

        val jsonData = data.toString().replace("<Icons>", stdIcons.toString())
            .replace("<Paths>", stdPaths.toString())
            .replace("<Markers>", stdMarkers.toString())

        // The JSON is passed as a single-quoted string argument to the page's update function.
        findViewById<WebView>(R.id.webRoute).loadUrl("javascript:update('$jsonData')")
    }
}
