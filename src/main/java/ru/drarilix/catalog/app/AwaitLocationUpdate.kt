/*
 * Waits for a usable location fix: accuracy under 100 m and age under 15 minutes, or gives up
 * after 15 seconds and returns null. On the main dispatcher it registers one listener with the
 * fused (API 31+), GPS and network providers that are enabled. The first acceptable fix
 * unregisters the listener and resumes with that fix. Otherwise the timeout unregisters it and
 * resumes with null. A shared isResumed flag lets only one of the two paths resume the
 * continuation.
 */
package ru.drarilix.catalog.app

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationUtils {
    companion object {
        /**
         * The caller must already hold location permission, since requestLocationUpdates throws
         * SecurityException without it.
         */
        @SuppressLint("MissingPermission")
        suspend fun awaitLocationUpdate(locationManager: LocationManager): Location? =
            suspendCoroutine { continuation ->
                GlobalScope.launch(Dispatchers.Main) {
                    // Read and written on the main thread by both the listener and the timeout.
                    var isResumed = false
                    val listener = object : LocationListener {
                        // The age limit is 15*60*1_000_000_000 ns, which is 900,000,000,000 ns.
                        // For example, a fix with 50 m accuracy taken 20 minutes ago is ignored.
                        override fun onLocationChanged(loc: Location) {
                            // Берём только точную и не старше 15 минут локацию
                            if (
                                loc.accuracy < 100f &&
                                (SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos) < 15 * 60 * 1_000_000_000L
                            ) {
                                // A fix already queued from a second provider arrives after
                                // resuming and is dropped here.
                                if (isResumed) return
                                locationManager.removeUpdates(this)
                                isResumed = true
                                continuation.resume(loc)
                            }
                        }
                    }

                    // FUSED_PROVIDER exists only from Android 12 (S).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0L, 0f, listener)
                    }
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener)
                    }
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, listener)
                    }

                    // Таймаут 15 сек
                    delay(15_000L)
                    // If no provider is enabled, the caller still waits the full 15 seconds.
                    if (!isResumed) {
                        locationManager.removeUpdates(listener)
                        isResumed = true
                        continuation.resume(null)  // таймаут → возвращаем null
                    }
                }
            }
    }
}
