/*
 * Starts periodic work for RouteActivityOldTheme once its map page loads, in a mode chosen by
 * classId: mode 0 schedules RouteActivityTimerTask with coordinates from the intent data, and any
 * other value schedules TaskGpsStatus. The activity's previous timer is cancelled and replaced
 * first, so only one runs, firing at once and then every 30 seconds.
 */
package ru.drarilix.multiversion

import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Timer
import ru.drarilix.common.Log
import ru.pelsatro.app.MainForm.TaskGpsStatus

class RouteActivityOldThemeWebClient(l: RouteActivityOldTheme, classId: Int ) : WebViewClient() {

    val instance: RouteActivityOldTheme = l
    private val classId: Int = classId

    override fun onPageFinished(view: WebView, url: String) {
        when (classId) {
            0 -> {
                super.onPageFinished(view, url)
                try {
                    // The coordinates are the text after the first colon and before "?":
                    // "geo:55.75,37.61?z=15" gives 55.75 and 37.61. Malformed data is logged, and
                    // no new timer starts.
                    val strData: String = instance.intent.data.toString().split(":")[1].split("?")[0]
                    val dat: List<String> = strData.split(",")
                    val lat = dat[0].toDouble()
                    val lon = dat[1].toDouble()
                    if (instance.updateTimer != null) {
                        instance.updateTimer!!.cancel()
                        instance.updateTimer!!.purge()
                    }
                    instance.updateTimer = Timer()
                    instance.updateTimer!!.scheduleAtFixedRate(RouteActivityTimerTask(this, lat, lon, 1), 0, 30000)
                } catch (e: Exception) {
                    Log.logError(e)
                }
            }
            else -> {
                super.onPageFinished(view, url)
                if (instance.updateTimer != null) {
                    instance.updateTimer!!.cancel()
                    instance.updateTimer!!.purge()
                }
                instance.updateTimer = Timer()
                instance.updateTimer!!.scheduleAtFixedRate(TaskGpsStatus(2, this), 0, 30000)
            }
        }
    }

}
