/*
 * Timer task that centres the route screen's map on one point by calling the page's update
 * function with that point, scale 13, and empty icon, marker and path lists.
 */
package ru.drarilix.multiversion

import android.app.Activity
import android.webkit.WebView
import java.util.TimerTask
import ru.drarilix.catalog.huawei.R

internal class RouteRefreshTask(private val activity: Activity, private val lat: Double, private val lon: Double, private val classId: Int) : TimerTask() {

    override fun run() {
        if (classId == 0) {
            val webRoute = (activity as RouteActivity).findViewById<WebView>(
                R.id.webRoute)
            // run executes on the Timer's own thread, so the WebView call is posted to the view's
            // UI thread.
            webRoute.post { showPoint(webRoute) }
        } else {
            val webRoute = activity.findViewById<WebView>(
                R.id.webRoute)
            webRoute.post { showPoint(webRoute) }
        }
    }

    // Центрирует карту на переданной точке
    private fun showPoint(webRoute: WebView) {
        webRoute.loadUrl("javascript:update('{\"lat\":$lat, \"long\":$lon, \"scale\":13, \"updateCenter\":true, \"icons\": [], \"markers\": [], \"paths\": []}')")
    }

}
