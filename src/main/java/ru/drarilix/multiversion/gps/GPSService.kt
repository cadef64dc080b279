package ru.drarilix.multiversion.gps

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchange

/**
 * Tracks the device's position while started: keeps the last fixes for the screens, writes
 * each fix as a point into the "gps" database (table Points, sent later by the data exchange) and
 * sends it as the current position.
 */
class GPSService : Service(), LocationListener {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // GPSScanPeriod of the current database, in seconds; at least one.
        val period = maxOf(Globals.CurrentDatabase?.getGPSScanPeriod() ?: 0, 1) * 1000L
        try {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, period, 0f, this)
            isStarted = true
        } catch (e: Exception) {
            // No location permission or no GPS provider.
            Log.logError(e)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        isStarted = false
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        locationLastReceived = location
        if (location.provider == LocationManager.GPS_PROVIDER) locationGpsLastUsed = location
        locationLastUsed = location
        timeFromStartLastUsed = SystemClock.elapsedRealtime()
        savePoint(this, location)
        // The fix also goes out at once as the current position of the current database's agent
        // (network, so off the main thread).
        Globals.CurrentDatabase?.let { params ->
            CoroutineScope(Dispatchers.IO).launch {
                DataExchange.sendCurrentPosition(params, location.time, location.latitude, location.longitude, location.speed.toDouble())
            }
        }
    }

    companion object {
        @JvmField @Volatile var isStarted = false
        @JvmField @Volatile var locationLastUsed: Location? = null
        @JvmField @Volatile var locationGpsLastUsed: Location? = null
        @JvmField @Volatile var locationLastReceived: Location? = null
        /** elapsedRealtime of the last fix used, -1 for none. */
        @JvmField @Volatile var timeFromStartLastUsed: Long = -1

        /**
         * Appends the fix to Points (time in epoch ms, the next LocIndex), unsent for every
         * database; the data exchange adds the per-database columns.
         */
        @JvmStatic
        fun savePoint(context: Context, location: Location) {
            val db = context.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null)
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS Points (Time datetime, LocIndex int, Longitude double, Latitude double, Speed float, Accuracy float, Type int, Activity int, Traffic int)")
                val index = db.rawQuery("SELECT COALESCE(MAX(LocIndex), 0) + 1 FROM Points", null).use { it.moveToFirst(); it.getInt(0) }
                db.execSQL(
                    "INSERT INTO Points (Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity, Traffic) VALUES (?,?,?,?,?,?,0,0,0)",
                    arrayOf<Any>(location.time, index, location.longitude, location.latitude, location.speed, location.accuracy)
                )
            } catch (e: Exception) {
                Log.logError(e)
            } finally {
                db.close()
            }
        }
    }
}
