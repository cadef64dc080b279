package ru.drarilix.multiversion

import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Timer
import ru.pelsatro.app.MainForm.TaskGpsStatus

/**
 * The route page's web client of RouteActivity ([outer]): once the page has loaded, the route and
 * the current position are redrawn every 30 seconds (TaskGpsStatus(1) posts the redraw to the
 * page), the earlier timer of the activity cancelled first.
 */
class RouteRefreshWebClient(@JvmField val outer: Any) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val activity = outer as RouteActivity
        activity.updateTimer?.cancel()
        activity.updateTimer = Timer().apply { scheduleAtFixedRate(TaskGpsStatus(1, this@RouteRefreshWebClient), 0, 30000) }
    }
}
