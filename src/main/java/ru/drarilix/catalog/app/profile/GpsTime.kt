package ru.drarilix.catalog.app.profile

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
