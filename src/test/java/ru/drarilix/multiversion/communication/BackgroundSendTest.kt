package ru.drarilix.multiversion.communication

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import ru.drarilix.AppTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.gps.GPSService
import ru.pelsatro.app.MainForm

/**
 * Each fix of the GPS service that the form starts goes out as the current position, through the cloud's
 * relay (encrypted) or as a plain datagram to each server.
 */
@RunWith(AppTestRunner::class)
class BackgroundSendTest {
    private val server = ExchangeServerProcess()
    private val context: Application = ApplicationProvider.getApplicationContext()

    private var service: ServiceController<GPSService>? = null

    /** The service and its fixes are statics of the app: later tests (the track send) must not see them. */
    @After
    fun stop() {
        service?.destroy()
        GPSService.locationLastReceived = null
        GPSService.locationLastUsed = null
        GPSService.locationGpsLastUsed = null
        server.close()
    }

    /** Waits (up to 5 s) until the stand-in has received a position holding text. */
    private fun received(text: String): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (!server.received("Position").contains(text) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return server.received("Position").contains(text)
    }

    @Test
    fun eachFixOfTheGpsServiceGoesThroughTheRelayOrAsADatagram() {
        Globals.context = context
        context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("DeviceIdType", "DEVICEID")
            .putString("PositionRelayServer", "http://127.0.0.1:" + server.ports.getValue("http")).commit()
        DatabaseParams.databasesOpened.clear()
        val params = DatabaseParams.RegisterNewDatabase("position").apply { setVersionCode(25); OpenDatabase() }
        params.accSystemCode = "ABCDEFGHJKLP"
        params.accSystemPassword = "secret"
        params.useSkyServer = true
        Globals.CurrentDatabase = params
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // a fresh process: no service running yet, so the form starts it
        GPSService.isStarted = false
        Robolectric.buildActivity(MainForm::class.java).setup()
        service = Robolectric.buildService(GPSService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        fun fix(latitude: Double, longitude: Double, speed: Float) {
            // the service asks for a fix a second at most
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
                it.latitude = latitude; it.longitude = longitude; it.speed = speed
                it.time = System.currentTimeMillis(); it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idle()
        }

        fix(55.75, 37.61, 10f)
        assertTrue(received("\t37.610000\t55.750000\t36.000000"))

        params.useSkyServer = false
        params.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("udp") })
        fix(1.5, 2.5, 0f)
        assertTrue(received("\t2.500000\t1.500000\t"))
    }
}
