package ru.drarilix.multiversion.gps

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.multiversion.Globals

@RunWith(RobolectricTestRunner::class)
class GPSServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun eachFixOfTheStartedServiceBecomesAPointInTheGpsDatabase() {
        Globals.context = app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(GPSService::class.java).create().startCommand(0, 1)
        assertTrue(GPSService.isStarted)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7; longitude = 37.6; time = 1000L; accuracy = 5f
        })
        shadowOf(Looper.getMainLooper()).idle()
        val db = app.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null)
        db.rawQuery("SELECT LocIndex, Longitude, Latitude FROM Points ORDER BY LocIndex", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(1, it.getInt(0))
            assertEquals(37.6, it.getDouble(1), 1e-9)
            assertEquals(55.7, it.getDouble(2), 1e-9)
        }
        db.close()
    }
}
