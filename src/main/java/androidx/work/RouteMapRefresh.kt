package androidx.work

import ru.drarilix.multiversion.RouteRefreshWebClient
import ru.drarilix.multiversion.RouteActivity
import ru.pelsatro.app.MainFormTaskGpsStatus

/**
 * The route map's periodic refresh (the app's runnable under a WorkManager-shaped name): posted by
 * MainForm.TaskGpsStatus(1) [target] to the map page of the RouteActivity its web client serves,
 * it redraws the route and the current position, centring the map only on the first run. [id] is
 * the step the status task names (29).
 */
class RouteMapRefresh(private val id: Int, private val target: Any) : Runnable {
    override fun run() {
        val activity = ((target as MainFormTaskGpsStatus).target as RouteRefreshWebClient).outer as RouteActivity
        activity.showPath(activity.firstTimer)
        activity.firstTimer = false
    }
}
