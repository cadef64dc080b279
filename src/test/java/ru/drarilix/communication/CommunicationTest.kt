package ru.drarilix.communication

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.net.ProtocolException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import ru.drarilix.catalog.huawei.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunicationTest {
    private val server = ExchangeServerProcess()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val messages = StringBuilder()

    @After
    fun stop() = server.close()

    private fun prefs(vararg pairs: Pair<String, String>) =
        context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().apply { pairs.forEach { putString(it.first, it.second) } }.commit()

    private fun tcp() = Communication.Server().apply { descr = "Офис"; address = "127.0.0.1"; port = server.ports.getValue("tcp") }

    private fun connect(sky: Boolean, password: String?): Communication {
        val comm = Communication(context, 29, 10)
        comm.Connect("ABCDEFGHJKLP", password, sky, null, if (sky) null else tcp(),
            Communication.DataExchangeModeEnum.StringData, "001", "Фирма (123)", "{}") { messages.append(it) }
        return comm
    }

    private fun request(comm: Communication, request: String): String {
        comm.SendString("5.4\r\nAndroid\r\n001\r\n$request")
        comm.SendFinish()
        return comm.ReceiveString()
    }

    @Test
    fun directSessionSendsTheErrorLogAndLoadsAFile() {
        prefs("DeviceIdType" to "DEVICEID")
        val comm = connect(false, null)
        assertEquals("OK", request(comm, "ErrorLog\r\n01.02.2026 10:00:00\t1\t800\tсбой\r\n"))
        assertTrue(server.received("ErrorLog").contains("01.02.2026 10:00:00\t1\t800\tсбой"))
        // the reply's lines and raw bytes come in one compressed block
        assertEquals("OK", request(comm, "FileLoad\r\nhello.txt"))
        val length = comm.ReceiveString().toInt()
        val bytes = ByteArray(length)
        assertEquals(length, comm.ReceiveData(bytes, length))
        assertEquals("Привет", String(bytes, Charsets.UTF_8).trim())
        comm.Disconnect()
    }

    @Test
    fun cloudSessionIsEncryptedWithTheAccountingSystemPassword() {
        prefs("DeviceIdType" to "DEVICEID", "SkyServers" to "ws://127.0.0.1:" + server.ports.getValue("ws"))
        val comm = connect(true, "secret")
        assertEquals("OK", request(comm, "GPS\r\n01.02.2026 10:00:00\t37.5\t55.7\t5.0\t0\t1\t0\t0\r\n"))
        assertTrue(server.received("GPS").contains("37.5\t55.7"))
        assertTrue(server.received("CloudConnect").contains("ABCDEFGHJKLP\t"))
        comm.Disconnect()
    }

    @Test
    fun wrongCloudPasswordAndUnknownDeviceAreRefused() {
        prefs("DeviceIdType" to "DEVICEID", "SkyServers" to "ws://127.0.0.1:" + server.ports.getValue("ws"))
        val wrongPassword = assertThrows(ProtocolException::class.java) { connect(true, "wrong") }
        assertEquals(context.getString(R.string.msgInvalidServerAnswerPassword), wrongPassword.message)
        val unknownCode = assertThrows(CommunicationException::class.java) {
            Communication(context, 29, 10).Connect("UNKNOWNCODE1", "secret", true, null, null,
                Communication.DataExchangeModeEnum.StringData, "001", "", "{}") { }
        }
        assertEquals("ERROR_NO_ACC_SYSTEM", unknownCode.message)
        ExchangeServerProcess("devices=someone-else\n").use { other ->
            val comm = Communication(context, 29, 10)
            val server = tcp().apply { port = other.ports.getValue("tcp") }
            val unknown = assertThrows(ProtocolException::class.java) {
                comm.Connect(null, null, false, server, Communication.DataExchangeModeEnum.StringData, "001", "", "{}") { }
            }
            assertTrue(unknown.message!!.startsWith(context.getString(R.string.msgInvalidDeviceIdDeviceKey).substringBefore('%')))
        }
    }

    @Test
    fun internetActivationIsRefusedByTheLicensingServer() {
        ExchangeServerProcess("internetKey=KEY1\n").use { other ->
            prefs("DeviceIdType" to "INTERNET", "InternetDeviceId" to "", "LicensingServer" to "http://127.0.0.1:" + other.ports.getValue("http"))
            val refused = assertThrows(CommunicationException::class.java) {
                Communication(context, 29, 10).Connect(null, null, false, tcp().apply { port = other.ports.getValue("tcp") },
                    Communication.DataExchangeModeEnum.StringData, "001", "Фирма (123)", "{}") { messages.append(it) }
            }
            assertTrue(refused.message!!.contains("Activation refused"))
            assertTrue(other.received("Licensing").contains("keyId=KEY1"))
            assertEquals("", DeviceIdProvider.getDeviceId(context))
        }
    }
}
