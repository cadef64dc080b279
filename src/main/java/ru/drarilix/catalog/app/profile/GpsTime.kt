package ru.drarilix.catalog.app.profile

import android.location.Location
import android.os.SystemClock
import ru.drarilix.multiversion.gps.GPSService
import java.util.Date

/**
 * Uses the last used GPS fix, else the last received one, else null. With a fix at 10_000_000_000
 * ns, a query of 7_000_000_000 ns gives the fix time minus 3000 ms. A later query gives a later
 * date.
 */
fun getGpsTimeAtNanos(elapsedRealTimeNanos: Long): Date? {
    val locationLast = GPSService.locationGpsLastUsed ?: (GPSService.locationLastReceived
        ?: return null)
    val deltaTimeTodayNanos = locationLast.elapsedRealtimeNanos - elapsedRealTimeNanos
    return Date(locationLast.time - deltaTimeTodayNanos / 1000000)
}

// Converts the elapsed-realtime stamp of the last use into wall-clock millis
fun getTimeLastUsed(): Long {
    // A negative stamp means no recorded use and yields 0. With wall time 1_000_000 ms, uptime
    // 400_000 ms and stamp 350_000 ms, the result is 950_000.
    return if (GPSService.timeFromStartLastUsed < 0)
        0
    else
        Date().time - SystemClock.elapsedRealtime() + GPSService.timeFromStartLastUsed
}

/** Whether the fix came from a mock location provider (the property form its callers read). */
@get:JvmName("isMockProviderOf")
val Location.isMockProvider: Boolean
    get() = isMockProvider(this)

fun isMockProvider(location: Location?): Boolean {
    return if (location == null)
        false
    else
        location.isFromMockProvider
}

