package ru.drarilix.multiversion.communication

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Job 4: the current position goes through the cloud's relay (encrypted) or as a plain datagram to each server. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSendTest {
    private val server = ExchangeServerProcess()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun stop() = server.close()

    @Test
    fun currentPositionGoesThroughTheRelayOrAsADatagram() {
        Globals.context = context
        context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("DeviceIdType", "DEVICEID")
            .putString("PositionRelayServer", "http://127.0.0.1:" + server.ports.getValue("http")).commit()
        val params = DatabaseParams.RegisterNewDatabase("position")
        params.accSystemCode = "ABCDEFGHJKLP"
        params.accSystemPassword = "secret"
        params.useSkyServer = true
        DataExchange.sendCurrentPosition(params, 0L, 55.75, 37.61, 10.0)
        assertTrue(server.received("Position").contains("\t37.610000\t55.750000\t36.000000"))

        params.useSkyServer = false
        params.setServer(Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("udp") })
        DataExchange.sendCurrentPosition(params, 0L, 1.5, 2.5, 0.0)
        val deadline = System.currentTimeMillis() + 3000
        while (!server.received("Position").contains("\t2.500000\t1.500000\t") && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(server.received("Position").contains("\t2.500000\t1.500000\t"))
    }
}
