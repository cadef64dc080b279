package ru.drarilix.multiversion.communication

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.drarilix.communication.Communication
import ru.drarilix.communication.ExchangeServerProcess

/** The wizard's GetDeviceSettings query, by host and port and by cloud code and password. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    private val server = ExchangeServerProcess()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val request = "5.4\r\nAndroid\r\n\r\nGetDeviceSettings\r\nКодыУстройства\tDEV-1"

    @After
    fun stop() = server.close()

    @Test
    fun settingsComeByHostAndPortAndEncryptedByCloudCode() {
        val direct = Communication(context, 29, 10)
        direct.connectServer("127.0.0.1", server.ports.getValue("tcp"), null, "")
        val plain = DataExchange.loadDeviceSettings(direct, null, request).split("\r\n")
        assertEquals("OK", plain[0])
        assertTrue(plain.contains("Сервер\tОфис\t127.0.0.1\t1234"))
        assertTrue(server.received("GetDeviceSettings").contains("КодыУстройства\tDEV-1"))

        context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
            .putString("SkyServers", "ws://127.0.0.1:" + server.ports.getValue("ws")).commit()
        val cloud = Communication(context, 29, 10)
        cloud.connectSkyServer("ABCDEFGHJKLP", "", "")
        val encrypted = DataExchange.loadDeviceSettings(cloud, "secret", request).split("\r\n")
        assertEquals("OK", encrypted[0])
        assertTrue(encrypted.contains("ОблачныйСервер\tABCDEFGHJKLP\tsecret"))
    }
}
