package ru.drarilix.multiversion.communication

import android.content.Context

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.URL
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.DeflaterOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection

import kotlinx.serialization.json.Json

import okio.Path

import ru.drarilix.common.Log
import ru.drarilix.communication.CtrStreamCipher
import ru.drarilix.communication.EncryptedOutputStream
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.gps.GPSService

class DataExchange {

    companion object {

        private fun getActivationInfo(context: Context): String {

            val databases = DatabaseParams.getAllDatabasePreferences().map { params ->

                if (params.Database == null) {
                    try {
                        params.OpenDatabase()
                    } catch (e: Throwable) {
                    }
                }

                ActivationDatabase(
                    params.toString(),
                    params.agentCode,
                    params.accSystemCode,
                    params.servers.map { server -> ActivationServer(server.port, server.descr, server.address) }.toTypedArray(),
                    params.firms.map { firm -> ActivationFirm(firm.descr, firm.inn, firm.address) }.toTypedArray()
                )
            }.toTypedArray()

            val lastLocation = GPSService.locationLastUsed
            val location = if (lastLocation != null) {
                ActivationLocation(lastLocation.latitude, lastLocation.longitude)
            } else {
                null
            }

            val sharedPreferences = context.getSharedPreferences("Global", 0)

            val deviceId = Path.getDeviceId()
            val lastSessionId = sharedPreferences.getString("LastSessionId", "")!!

            // stored edition code -> edition ordinal: 0 -> first, 1 -> third, 2 -> second; anything else -> first
            var editionOrdinal = 0
            try {
                when (sharedPreferences.getInt("Edition", 0)) {
                    1 -> editionOrdinal = 2
                    2 -> editionOrdinal = 1
                }
            } catch (e: Exception) {
            }
            val edition = Edition.values()[editionOrdinal].name

            val info = ActivationInfo(databases, location, deviceId, lastSessionId, edition, Globals.getPackageVersionCode())

            return Json.encodeToString(ActivationInfo.serializer(), info)
        }

        fun canConnect(
            context: Context,
            dbParams: DatabaseParams,
            globalIp: String?,
            localIp: String?,
            useTLS: Boolean,
            connectionTimeout: Int,
            errors: ArrayList<String>
        ): Boolean {

            val result = AtomicBoolean(true)
            val errorLog = ArrayList<String>()

            val thread = DataExchangeCanConnectThread(
                dbParams,
                globalIp,
                localIp,
                useTLS,
                context,
                { error -> errorLog.add(error) },
                result
            )

            thread.start()

            try {

                thread.join((connectionTimeout * 1000).toLong())

            } catch (e: InterruptedException) {
                result.set(false)
            } finally {
                thread.interrupt()
            }

            if (!result.get()) {
                errors.addAll(errorLog)
            }

            return result.get()
        }

        fun createPositionMessage(deviceId: String, agentCode: String, dateTime: Long, latitude: Double, longitude: Double, speed: Double): ByteArray {

            try {

                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.timeInMillis = dateTime

                val s = String.format(
                    Locale.UK,
                    "%s\t%s\t%s\t%s\t%f\t%f\t%f",
                    deviceId,
                    "0",
                    agentCode,
                    Log.DateTimeToServerString(calendar),
                    longitude,
                    latitude,
                    speed * 3600f / 1000f
                )

                return s.toByteArray(Charset.forName("UTF-8"))
            }
            catch (e: Exception) {

                return byteArrayOf()
            }
        }

        fun encryptPositionMessage(password: String?, data: ByteArray): ByteArray {
            if (password == null || password.isEmpty()) {
                return byteArrayOf()
            }

            val bos = ByteArrayOutputStream()

            val stream = EncryptedOutputStream()
            stream.oneByteBuffer = ByteArray(1)
            stream.output = bos
            val streamCipher = CtrStreamCipher(0)
            streamCipher.counter = ByteArray(16)
            streamCipher.position = 0
            streamCipher.cipher = null
            stream.streamCipher = streamCipher

            // AES key from the SHA-1 of the password; IV and initial counter from the SHA-1 of "12345"
            val initialized = try {
                streamCipher.cipher = Cipher.getInstance("AES/CBC/NoPadding")
                val md = MessageDigest.getInstance("SHA1")
                md.update(password.toByteArray(Charsets.UTF_8))
                val passwordHash = md.digest()
                val buffer = ByteArray(16)
                for (i in 0 until 16) {
                    buffer[i] = passwordHash[i]
                }
                val keySpec = SecretKeySpec(buffer, "AES")
                md.reset()
                md.update("12345".toByteArray(Charsets.UTF_8))
                val ivHash = md.digest()
                for (i in 0 until 16) {
                    buffer[i] = ivHash[i]
                }
                streamCipher.cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(buffer))
                md.reset()
                md.update("12345".toByteArray(Charsets.UTF_8))
                val counterHash = md.digest()
                for (i in 0 until 16) {
                    streamCipher.counter[i] = counterHash[i]
                }
                true
            } catch (e: Exception) {
                Log.logError(e)
                false
            }

            if (initialized) {
                streamCipher.encryptCounter()
            }

            val zs = DeflaterOutputStream(stream)

            try {
                zs.write(data)
                zs.write(0)
                zs.finish()
            } catch (e: IOException) {
                return byteArrayOf()
            }

            return bos.toByteArray()
        }

        fun sendCurrentPosition(params: DatabaseParams, dateTime: Long, latitude: Double, longitude: Double, speed: Double) {

            try {

                val deviceId = Path.getDeviceId()
                val agentCode = params.agentCode
                val messageData = createPositionMessage(deviceId, agentCode, dateTime, latitude, longitude, speed)

                if (params.useSkyServer) {

                    val sendData = encryptPositionMessage(params.accSystemPassword, messageData)

                    if(sendData.isEmpty()) {
                        return
                    }

                    val sendUrl = URL(String.format("https://position-relay.example/skyws/dgram/device/54/%s", params.accSystemCode))

                    val skyServerProxy = params.skyServerProxy
                    var httpClient: HttpsURLConnection? = null

                    try {

                        httpClient = (if (skyServerProxy != null) sendUrl.openConnection(skyServerProxy.toProxy()) else sendUrl.openConnection()) as HttpsURLConnection

                        httpClient.connectTimeout = 8 * 1000
                        httpClient.readTimeout = 8 * 1000
                        httpClient.instanceFollowRedirects = true

                        httpClient.requestMethod = "POST"
                        httpClient.setRequestProperty("Content-Type", "application/octet-stream")
                        httpClient.setRequestProperty("Content-Length", sendData.size.toString())

                        httpClient.doOutput = true

                        val os = httpClient.outputStream

                        os.write(sendData)

                        os.flush()
                        os.close()

                        // reading the response code completes the request
                        httpClient.responseCode
                    } finally {
                        httpClient?.disconnect()
                    }
                }
                else {

                    for (server in params.servers) {

                        var socket: DatagramSocket? = null

                        try {

                            socket = DatagramSocket()

                            socket.connect(InetSocketAddress(server.address, server.port))

                            socket.send(DatagramPacket(messageData, messageData.size))

                        } catch (e: Exception) {
                        } finally {
                            socket?.close()
                        }
                    }
                }
            }
            catch (e: Exception) {

                Log.logError(e)
            }
        }
    }
}
