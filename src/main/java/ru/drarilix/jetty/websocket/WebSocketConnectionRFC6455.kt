package ru.drarilix.jetty.websocket

import java.io.OutputStream
import java.net.Socket
import java.nio.ByteBuffer
import kotlin.random.Random

/** Client side of an open RFC 6455 websocket: sends masked binary frames and the close frame. */
class WebSocketConnectionRFC6455 {
    class WebSocketRfcConnection(private val socket: Socket) {
        private val output: OutputStream = socket.getOutputStream()

        @Synchronized
        fun sendMessage(data: ByteArray, offset: Int, length: Int) = frame(2, data.copyOfRange(offset, offset + length))

        @Synchronized
        fun close(code: Int, reason: String) {
            try {
                frame(8, ByteBuffer.allocate(2).putShort(code.toShort()).array() + reason.toByteArray())
            } finally {
                socket.close()
            }
        }

        private fun frame(opcode: Int, payload: ByteArray) {
            val header = java.io.ByteArrayOutputStream()
            header.write(0x80 or opcode)
            when {
                payload.size < 126 -> header.write(0x80 or payload.size)
                payload.size < 65536 -> { header.write(0x80 or 126); header.write(payload.size shr 8); header.write(payload.size) }
                else -> { header.write(0x80 or 127); header.write(ByteBuffer.allocate(8).putLong(payload.size.toLong()).array()) }
            }
            val mask = Random.nextBytes(4)
            header.write(mask)
            output.write(header.toByteArray() + ByteArray(payload.size) { (payload[it].toInt() xor mask[it and 3].toInt()).toByte() })
            output.flush()
        }
    }
}
