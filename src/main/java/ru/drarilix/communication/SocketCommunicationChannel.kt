package ru.drarilix.communication

import android.content.Context
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import ru.drarilix.catalog.huawei.R

/**
 * Direct TCP channel to the exchange server: the same zlib framing as the websocket channels
 * (each SendFinish ends a compressed block after a zero byte; each received block is read until
 * its end, then a new inflater takes the next one). ServerConnection.connectSocket opens the socket
 * and sets the streams. A read that times out is retried [timeout] times.
 */
class SocketCommunicationChannel(val context: Context, private val charsetName: String, val host: String, val port: Int) :
    CommunicationChannel {
    var socket: Socket? = null
    @Volatile var interrupted = false
    @JvmField var timeout = 10
    var encryptedInput: EncryptedInputStream? = null
    var encryptedOutput: EncryptedOutputStream? = null
    var deflater: DeflaterOutputStream? = null
    var input: BufferedInputStream? = null

    private fun <T> retry(read: () -> T): T {
        var tries = 0
        while (true) {
            try {
                return read()
            } catch (e: SocketTimeoutException) {
                if (interrupted) throw IOException(context.getString(R.string.msgDeInterruptedByUser))
                if (++tries >= timeout) throw IOException(context.getString(R.string.msgErrorTimeout))
            } catch (e: IOException) {
                if (interrupted) throw IOException(context.getString(R.string.msgDeInterruptedByUser))
                throw e
            }
        }
    }

    override fun ReceiveString(): String {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = retry { input!!.read() }
            if (b == -1) {
                // конец сжатого блока: открываем поток для следующего
                input = BufferedInputStream(InflaterInputStream(encryptedInput, Inflater(), 16384), 16384)
                continue
            }
            if (b == '\n'.code) break
            if (b != '\r'.code) line.write(b)
        }
        return String(line.toByteArray(), Charset.forName(charsetName))
    }

    override fun ReceiveData(buffer: ByteArray, offset: Int): Int {
        // offset is the number of bytes wanted, as in the websocket channels
        var received = 0
        while (received < offset) {
            val n = retry { input!!.read(buffer, received, offset - received) }
            if (n < 0) return if (received == 0) -1 else received
            received += n
        }
        return received
    }

    override fun SendData(data: ByteArray, length: Int) {
        if (interrupted) throw IOException(context.getString(R.string.msgDeInterruptedByUser))
        deflater!!.write(data, 0, length)
    }

    override fun SendString(packet: String) {
        val bytes = packet.toByteArray(Charset.forName(charsetName))
        SendData(bytes, bytes.size)
    }

    override fun SendFinish() {
        deflater!!.write(0)
        deflater!!.finish()
        deflater!!.flush()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    override fun Flush() {
        deflater!!.finish()
        deflater!!.flush()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    override fun DataPresent(): Boolean = try {
        input!!.available() > 0
    } catch (e: Exception) {
        false
    }

    override fun Disconnect() {
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
        socket = null
    }

    override fun setTimeout(timeout: Int) {
        this.timeout = if (timeout <= 0) Int.MAX_VALUE else timeout
        socket?.soTimeout = 1000
    }

    override fun initCrypto(key: String, iv: String, counter: String) {
        encryptedInput!!.cipherState = CtrStreamCipher().apply { init(key, iv, counter) }
        encryptedOutput!!.cipherState = CtrStreamCipher().apply { init(key, iv, counter) }
    }

    override fun stop() {
        interrupted = true
        Disconnect()
    }
}
