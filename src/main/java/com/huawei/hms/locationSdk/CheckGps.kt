package com.huawei.hms.locationSdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.gps.InfoGpsActivity

/**
 * The GPS status the main form's location button shows (b.checkGps): the last fix is fresh when
 * it came within two GPS scan periods (a minute at least), and the location permissions. An
 * extension of b, so that b (in the build) does not wait for InfoGpsActivity.
 */
fun b.checkGps(context: Context): InfoGpsActivity.GpsState {
    val location = GPSService.locationLastReceived
    val maxAgeMillis = maxOf(2L * (Globals.CurrentDatabase?.getGPSScanPeriod() ?: 0), 60L) * 1000L
    val isLocationFresh = location != null &&
        (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1000000L <= maxAgeMillis
    val isPermissionsGranted =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    return InfoGpsActivity.GpsState(isLocationFresh, isPermissionsGranted)
}
