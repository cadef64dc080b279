package androidx.work

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.transition.AppViewUtilsApi21
import java.util.Date
import ru.drarilix.catalog.app.profile.isTimeForGpsRun
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.gps.InfoGpsActivity

/**
 * The GPS state screen's refresh (the app's runnable under a WorkManager-shaped name): posted every
 * second by MainForm.TaskGpsStatus(3) while InfoGpsActivity [target] is shown, it fills the screen
 * from the GPS service and the location settings. [id] is the step the status task names (23).
 */
class GpsInfoRefresh(private val id: Int, private val target: Any) : Runnable {
    override fun run() {
        val activity = target as InfoGpsActivity
        val b = activity.binding
        fun yesNo(v: Boolean) = activity.getString(if (v) R.string.yes else R.string.no)
        val loc = GPSService.locationLastUsed
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        b.textGpsOn.text = yesNo(GPSService.isStarted)
        b.textEnableGps.text = yesNo(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        b.textLocationPermissions.text = yesNo(ContextCompat.checkSelfPermission(activity,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        b.textWorkingDay.text = yesNo(AppViewUtilsApi21.isWorkTime(Date()))
        b.textGpsNeeded.text = yesNo(isTimeForGpsRun(Date()))
        b.textAccuracy.text = if (loc != null && loc.accuracy > 0) String.format("%.0f", loc.accuracy) +
            " " + activity.getString(R.string.meters) else activity.getString(R.string.gpsNoSignal)
        b.textLocationProvider.text = loc?.provider ?: activity.getString(R.string.no)
        b.textLastLocation.text = if (loc == null) activity.getString(R.string.noLastLocation)
            else "%.6f, %.6f".format(loc.latitude, loc.longitude)
        b.textGpsTimestamp.text = if (loc == null) "" else "%tF %<tT".format(Date(loc.time))
    }
}
