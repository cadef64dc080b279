package ru.drarilix.multiversion

import android.webkit.WebView
import java.util.TimerTask
import ru.drarilix.catalog.huawei.R
import ru.belrorex.app.ReportViewerTask

/**
 * The old-theme route map's refresh in location mode (started by its web client once the page has
 * loaded): each run posts step [id] of ReportViewerTask, which shows the point [lat], [lon] of the
 * intent and the current position on the map page.
 */
class RouteActivityTimerTask(
    @JvmField val client: RouteActivityOldThemeWebClient,
    @JvmField val lat: Double,
    @JvmField val lon: Double,
    private val id: Int
) : TimerTask() {
    override fun run() {
        client.instance.findViewById<WebView>(R.id.webRoute).post(ReportViewerTask(id, this))
    }
}
