package ru.drarilix.communication.websocket

import android.content.Context

import androidx.appsearch.app.SetSchemaRequest

import java.io.BufferedInputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.CommunicationChannel
import ru.drarilix.communication.CtrStreamCipher
import ru.drarilix.communication.EncryptedInputStream
import ru.drarilix.communication.EncryptedOutputStream

/**
 * Outgoing bytes go through a DeflaterOutputStream into encryptedOutput. Incoming bytes come from
 * encryptedInput through an inflater and a BufferedInputStream. The public stream fields must be
 * assigned before any send or receive, since every call dereferences them with !!.
 */
class WsChannel(private val context: Context,
                private val encoding: Charset,
                accSystemCode: String,
                deviceId: String,
                firms: String)
    : CommunicationChannel
{
    private val client: SetSchemaRequest
    var encryptedInput: EncryptedInputStream? = null
    var encryptedOutput: EncryptedOutputStream? = null
    var deflater: DeflaterOutputStream? = null
    private var reader: InflaterInputStream? = null
    var input: BufferedInputStream? = null
    private val buffer: ByteArray = ByteArray(1024)
    // Number of read attempts that may each end in SocketTimeoutException. setTimeout keeps it
    // equal to the seconds it is given and maps 0 to Int.MAX_VALUE.
    private var timeout = 8
    private var interrupted = false

    init {
        // Only the firms list is URL-encoded, so that header value stays within URL-safe
        // characters; accSystemCode goes into the path as is.
        val ws = "/skyws/device/54/$accSystemCode"
        client = SetSchemaRequest(ws, mapOf(
                "X-DeviceId" to deviceId,
                "X-Firms" to URLEncoder.encode(firms, "UTF-8")))
    }

    // Input and output get separate cipher objects, so each direction advances its own state. Both
    // streams must be set before this call, or !! throws NullPointerException.
    override fun initCrypto(password: String, sessionId:
    String, deviceId: String) {
        val inputCipher = CtrStreamCipher()
        encryptedInput!!.cipherState = inputCipher
        inputCipher.init(password, sessionId, deviceId)
        val outputCipher = CtrStreamCipher()
        encryptedOutput!!.cipherState = outputCipher
        outputCipher.init(password, sessionId, deviceId)
    }

//    Приём данных, не более указанного количества байт. Фактически принятое число байт возвращается
//    функцией.
    override fun ReceiveData(Dest: ByteArray, len: Int): Int {
        var receivedBytes = 0
        var readBytes: Int
        while (receivedBytes < len) {
            // A read that times out is retried up to timeout times. The interrupted flag is
            // checked only when a timeout occurs, so stop() ends a wait at the next timeout.
            readBytes = -1
            for (counter in 0 until timeout) {
                try {
                    readBytes = input!!.read(Dest, receivedBytes, len - receivedBytes)
                    if (readBytes > 0) {
                        receivedBytes += readBytes
                    }
                    // Any completed read ends this retry round; after -1, or when every attempt
                    // times out, the bytes received so far are returned, else the outer loop reads on.
                    // Если не принято ни байта, возвращается -1, как в WsChannel3.
                    break
                } catch (e: SocketTimeoutException) {
                    if (interrupted)
                        throw IOException(context.getString(R.string.msgDeInterruptedByUser))

                }

            }
            if (readBytes < 0)
                return if (receivedBytes > 0) receivedBytes else -1

        }
        return receivedBytes
    }
//    Прием сообщения из канала связи. Вызывающей функции возвращается строка данных, принятая до
//    знака перевода строки (ПС); завершающие знаки ПС и ВК отбрасываются.
    override fun ReceiveString(): String {

        var readBytes = -1
        var bytesInBuffer = 0

        val decodedData = StringBuilder()
        // Reads one byte at a time, so nothing past the line feed is taken from input.
        while ((readBytes != '\n'.code)) {
            if (interrupted) {
                throw IOException(context.getString(R.string.msgDeInterruptedByUser))
            }
            readBytes = -1
            // An attempt may end in a timeout, or in -1 at the end of a compressed block, which
            // swaps in a new inflater and retries. If the attempts run out with no byte, a timeout
            // error is thrown.
            for (counter in 0 until timeout) {
                try {
                    readBytes = input!!.read()
                    if (readBytes != -1) {
                        break
                    }
                    // конец сжатого блока: открываем поток для следующего
                    // The old streams stay open, since closing them would also close encryptedInput.
                    // An Inflater that reached the end of a deflate stream stays finished, so the
                    // next block needs a new one over the same encryptedInput.
                    reader = InflaterInputStream(encryptedInput, Inflater(), 16384)

                    input = BufferedInputStream(reader, 16384)
                } catch (e: SocketTimeoutException) {
                    if (interrupted)
                        throw IOException(context.getString(R.string.msgDeInterruptedByUser))
                } catch (e: IllegalStateException){
                    // An IllegalStateException from the stream chain is reported as a lost
                    // connection.
                    throw IOException(context.getString(R.string.msgConnectionLost))
                }

            }
            if (readBytes!=-1) {
                buffer[bytesInBuffer++] = readBytes.toByte()
            } else {
                throw IOException(context.getString(R.string.msgErrorTimeout))
            }
            // Compacts once 1014 bytes (buffer size minus 10) are held, so the buffer never
            // overflows. The last 10 bytes are scanned for a split point.
            if (bytesInBuffer >= buffer.size - 10) {
                var reWinding = false
                // Example: with 1014 bytes and a byte with top bits 11 at index 1010, bytes
                // 0..1009 are decoded. The 4 bytes from 1010 move to the front, leaving
                // bytesInBuffer = 4.
                for (i in bytesInBuffer - 10 until bytesInBuffer) {
                    if ((buffer[i].toInt() and 0xC0) == 0xC0) {
                        //i - начальный байт кодировки UTF-8
                        decodedData.append(String(buffer, 0, i, encoding))

                        val tailEnd = bytesInBuffer
                        bytesInBuffer = 0
                        for (j in i until tailEnd) {
                            buffer[bytesInBuffer++] = buffer[j]
                        }
                        reWinding = true
                        break
                    } else if (buffer[i] >= 0) {
                        //i - сдвиг полного символа UTF-8 кодировки
                        val tailStart = i + 1
                        // Байты после ASCII-байта i переносятся в начало: при 1014 байтах и i = 1004
                        // декодируются 1005, а 9 переносятся.
                        decodedData.append(String(buffer, 0, tailStart, encoding))
                        val tailEnd = bytesInBuffer
                        bytesInBuffer = 0
                        for (j in tailStart until tailEnd) {
                            buffer[bytesInBuffer++] = buffer[j]
                        }
                        reWinding = true
                        break
                    }
                }
                if (!reWinding) {
                    //не удалось обнаружить анализируемые байты- метки корректного начала кодировки UTF-8
                    decodedData.append(String(buffer, 0, bytesInBuffer, encoding))
                    bytesInBuffer = 0
                }
            }

        }
        // Decodes the rest including the line feed, which the loop below strips together with any
        // carriage returns.
        decodedData.append(String(buffer, 0, bytesInBuffer, encoding))
        while (decodedData.isNotEmpty() && ((decodedData[decodedData.length - 1] == '\n') ||
                        (decodedData[decodedData.length - 1] == '\r'))) {
            decodedData.setLength(decodedData.length - 1)
        }
        return decodedData.toString()
    }

//    Отправка блока данных в канал связи с указанием количества байт, требующих передачи.
    override fun SendData(buf: ByteArray, len: Int) {
        if (interrupted) {
            throw IOException(context.getString(R.string.msgDeInterruptedByUser))
        }
        // Data may stay in the compressor until SendFinish or Flush ends the block.
        deflater!!.write(buf, 0, len)
    }
//    Признак окончания потока данных: передаётся нулевой байт, после чего сжатый поток завершается
//    и открывается новый.
    override fun SendFinish() {
        // The zero byte marks the end of data inside the compressed block. finish() ends the
        // deflate stream without closing encryptedOutput, so a new deflater can be opened over it.
        // The reader sees that block end as -1 and opens a new inflater.
        deflater!!.write(0)
        deflater!!.finish()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    private fun closeStreams() {
        input?.close()
        encryptedInput?.close()
        encryptedOutput?.close()
        reader?.close()
        deflater?.close()
    }

    override fun Disconnect() {
        closeStreams()
        // Streams are closed on the calling thread, while client.disconnect() runs on
        // Dispatchers.IO, so the caller does not wait for it.
        GlobalScope.launch(Dispatchers.IO) { client.disconnect() }
    }


    override fun SendString(str: String) {
        try {
            val bytes = str.toByteArray(encoding)
            SendData(bytes, bytes.size)
            // A send overlapping stop() may succeed or throw; either way the caller gets the
            // user-interrupted message.
            if (interrupted) {
                throw IOException(context.getString(R.string.msgDeInterruptedByUser))
            }
        } catch (ex: IOException) {
            if (interrupted) {
                throw IOException(context.getString(R.string.msgDeInterruptedByUser))
            }
            throw ex
        }
    }

//метод возвращает TRUE, если в канале связи имеются принятые, но не прочитанные данные
    override fun DataPresent(): Boolean {
        try {
            // Also returns false when input is still null or closed, since every exception is
            // swallowed.
            return input!!.available() > 0
        } catch (e: Exception) {
            return false
        }
    }

//    Завершает текущий сжатый блок, передаёт его в канал и открывает новый.
    override fun Flush() {
        // finish() writes the end of the deflate block and flush() pushes it through
        // encryptedOutput. The new deflater is needed because a finished one takes no more data.
        deflater!!.finish()
        deflater!!.flush()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    override fun stop() {
        // Set first, so reads and sends that check it after this point report user interruption.
        interrupted = true
        closeStreams()
        GlobalScope.launch(Dispatchers.IO) { client.disconnect() }
    }

    override fun setTimeout(value: Int) {
        // 0 means no limit: Int.MAX_VALUE retries and idle time. Otherwise the value is in
        // seconds: the retry count equals it, and the client gets milliseconds, so 8 becomes 8000.
        if (value == 0) {
            timeout = Int.MAX_VALUE
            client.setMaxIdleTime(Int.MAX_VALUE)
        } else {
            timeout = value
            client.setMaxIdleTime(value * 1000)
        }
    }

}
