package ru.drarilix.communication.websocket

import android.content.Context

import java.io.BufferedInputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.CommunicationChannel
import ru.drarilix.communication.CtrStreamCipher
import ru.drarilix.communication.EncryptedInputStream
import ru.drarilix.communication.EncryptedOutputStream

/**
 * Streams are layered as compressed and encrypted. Reads block with no retry counter, and stop()
 * breaks them by interrupting the reading thread.
 */
class WsChannel3(private val context: Context,
                 private val encoding: Charset,
                 accSystemCode: String,
                 deviceId: String,
                 firms: String,
                 config: ProxyConfig?)
    : CommunicationChannel
{
    val client: WebSocketStream3
    var encryptedInput: EncryptedInputStream? = null
    var encryptedOutput: EncryptedOutputStream? = null
    var deflater: DeflaterOutputStream? = null
    var input: BufferedInputStream? = null
    // поток, заблокированный на чтении; прерывается в stop()
    private var readingThread: Thread? = null
    private val buffer: ByteArray = ByteArray(1024)
    @JvmField var timeout = 8
    private var interrupted = false

    init {
        val ws = "/skyws/device/54/$accSystemCode"
        client = WebSocketStream3(ws, mapOf(
                "X-DeviceId" to deviceId,
                "X-Firms" to URLEncoder.encode(firms, "UTF-8")),
                config,
                context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                    .getString("SkyServers", "wss://server1.example,wss://server2.example")!!.split(','))
    }

    // Returns at once because client.connect(20) runs on Dispatchers.IO. A send or read right
    // after this call can come before the connection is made.
    fun connect() {
        GlobalScope.launch(Dispatchers.IO) {
            client.connect(20)
        }
    }

    /** Connects the websocket client; ServerConnection runs it with runBlocking. */
    class ConnectTask(val channel: WsChannel3) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = channel.client.connect(20)
    }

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
//    функцией; при окончании потока без принятых данных возвращается -1.
    override fun ReceiveData(Dest: ByteArray, len: Int): Int {
        var receivedBytes = 0
        // An interrupt ends the loop without throwing and returns the bytes received so far.
        while (!interrupted && receivedBytes < len) {
            // Recorded only for the duration of the blocking read, so stop() interrupts this
            // thread and not one that has moved on.
            readingThread = Thread.currentThread()
            val readBytes = input!!.read(Dest, receivedBytes, len - receivedBytes)
            readingThread = null
            if (readBytes > 0) {
                receivedBytes += readBytes
            }
            if (readBytes < 0) {
                if (receivedBytes <= 0) {
                    receivedBytes = -1
                }
                break
            }
        }
        return receivedBytes
    }
//    Прием сообщения из канала связи. Вызывающей функции возвращается строка данных, принятая до
//    знака перевода строки (ПС); завершающие знаки ПС и ВК отбрасываются.
    override fun ReceiveString(): String {

        var readBytes = -1
        var bytesInBuffer = 0

        val decodedData = StringBuilder()
        while ((readBytes != '\n'.code)) {
            if (interrupted) {
                throw IOException(context.getString(R.string.msgDeInterruptedByUser))
            }
            readingThread = Thread.currentThread()
            readBytes = input!!.read()
            readingThread = null
            // At the end of a compressed block the old chain is replaced, not closed, so
            // encryptedInput stays open. The continue rechecks interrupted before the next read.
            if (readBytes == -1) {
                // конец сжатого блока: открываем поток для следующего
                input = BufferedInputStream(InflaterInputStream(encryptedInput, Inflater(), 16384), 16384)
                continue
            }
            if (readBytes!=-1) {
                buffer[bytesInBuffer++] = readBytes.toByte()
            } else {
                throw IOException(context.getString(R.string.msgErrorTimeout))
            }
            // Compacts at 1014 bytes so the buffer never overflows, choosing a split point among
            // the last 10 bytes. A byte with top bits 11 at index 1010 leaves 1010 decoded and 4
            // kept; otherwise the split comes after the first ASCII byte among them.
            if (bytesInBuffer >= buffer.size - 10) {
                var reWinding = false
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
        // The trailing line feed and any carriage returns are decoded here and then stripped.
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
        // The zero byte marks the end of data. finish() ends the deflate block but leaves
        // encryptedOutput open for the new deflater.
        deflater!!.write(0)
        deflater!!.finish()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    override fun Disconnect() {
        // Unlike stop(), this leaves interrupted unset, so a blocked read is not woken and later
        // calls are not rejected by the flag.
        client.close()
    }


    override fun SendString(str: String) {
        try {
            val bytes = str.toByteArray(encoding)
            SendData(bytes, bytes.size)
            // Any outcome of a send overlapping stop() becomes the user-interrupted message.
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
            // Any exception, including null input, yields false.
            return input!!.available() > 0
        } catch (e: Exception) {
            return false
        }
    }

//    Завершает текущий сжатый блок, передаёт его в канал и открывает новый.
    override fun Flush() {
        // finish() ends the block and flush() pushes it out. A new deflater is needed because a
        // finished one takes no more data.
        deflater!!.finish()
        deflater!!.flush()
        deflater = DeflaterOutputStream(encryptedOutput)
    }

    override fun stop() {
        interrupted = true
        // Wakes a thread blocked in read. The flag set just before makes ReceiveString throw and
        // ReceiveData return at their next check.
        readingThread?.interrupt()
        client.close()
    }

    override fun setTimeout(value: Int) {
        // Converts seconds to milliseconds, and 0 passes through as 0.
        client.timeoutMillis = value * 1000
    }

}
