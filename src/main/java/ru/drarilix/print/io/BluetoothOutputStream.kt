package ru.drarilix.print.io

import java.io.OutputStream
import kotlin.math.min

/**
 *
 * BluetoothOutputStream - OutputStream, который при скорости ниже HIGH пишет данные порциями по sizeChunk байт
 *
 * @param downStream
 * @param sizeChunk
 * @param speed
 */


@Suppress("unused")
class BluetoothOutputStream(
    val downStream: java.io.OutputStream,
    val sizeChunk: Int,
    val speed: Speed
) : java.io.OutputStream() {

    enum class Speed { LOW, MIDDLE, HIGH }

    // Байт записано в текущую порцию
    var bytesChunkWritten = 0

    /**
     * Below HIGH, waits one second after the final flush before closing downStream.
     */
    override fun close() {
        downStream.flush()
        if (speed != Speed.HIGH) Thread.sleep(1000)
        downStream.close()
    }

    override fun flush() {
        downStream.flush()
    }

    override fun write(b: Int) {
        // Only the low 8 bits of b are written.
        write(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(b: ByteArray) {
        write(b, 0, b.size)
    }

    /**
     * bytesChunkWritten carries across calls. Example: sizeChunk 100, 30 already written, len 250
     * writes 70 then flushes, 100 then flushes, then 80, leaving 80. LOW adds 50 ms after each
     * flush.
     */
    override fun write(b: ByteArray, off: Int, len: Int) {
        // Ограничения скорости не нужны - выводим данные сразу
        if (speed == Speed.HIGH) {
            downStream.write(b, off, len)
            return
        }
        var off2 = off
        var rest = len
        // Пишем порциями не больше sizeChunk
        while (0<rest) {
            // Сколько байт можно записать в текущую порцию
            val size = min(sizeChunk - bytesChunkWritten, rest)
            downStream.write(b,off2, size)

            // Было записано всего
            bytesChunkWritten += size
            if (bytesChunkWritten>=sizeChunk) {
                // Порция заполнена - сбрасываем буфер
                bytesChunkWritten = 0
                downStream.flush()
                // 50 миллисекунд
                if (speed == Speed.LOW) Thread.sleep(50)
            }

            off2 += size
            rest -= size
        }
    }

}
