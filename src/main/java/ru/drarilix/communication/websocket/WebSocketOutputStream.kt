/*
 * An OutputStream that sends each write as one web socket message. It wraps either a
 * WebSocketStream3, whose socket receives an okio ByteString, or a WebSocketRfcConnection, whose
 * sendMessage takes the array range. A single-byte write therefore sends a one-byte message.
 */
package ru.drarilix.communication.websocket

import java.io.OutputStream

import okio.ByteString.Companion.toByteString

import ru.drarilix.jetty.websocket.WebSocketConnectionRFC6455.WebSocketRfcConnection

/**
 * Only the two public constructors set target, so the casts to WebSocketRfcConnection below hold
 * for any non-stream target.
 */
class WebSocketOutputStream private constructor(private val target: Any) : OutputStream() {
    constructor(stream: WebSocketStream3) : this(stream as Any)

    constructor(connection: WebSocketRfcConnection) : this(connection as Any)

    override fun close() {
        if (target is WebSocketStream3)
            // Sends normal close code 1000; with a null socket, closing does nothing, and for the
            // RFC target OutputStream.close is a no-op.
            target.socket?.close(1000, "")
        else
            super.close()
    }

    override fun flush() {
        // Web socket messages are sent immediately, nothing to flush
        if (target !is WebSocketStream3)
            super.flush()
    }

    override fun write(b: Int) {
        if (target is WebSocketStream3)
            // Only the low eight bits of b are sent, so 0x1FF sends the byte 0xFF.
            target.socket?.send(byteArrayOf(b.toByte()).toByteString())
        else
            (target as WebSocketRfcConnection).sendMessage(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(b: ByteArray) {
        if (target is WebSocketStream3)
            target.socket?.send(b.toByteString())
        else
            (target as WebSocketRfcConnection).sendMessage(b, 0, b.size)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        if (target is WebSocketStream3)
            // Either target sends just bytes off to off+len-1 of b.
            target.socket?.send(b.toByteString(off, len))
        else
            (target as WebSocketRfcConnection).sendMessage(b, off, len)
    }
}
