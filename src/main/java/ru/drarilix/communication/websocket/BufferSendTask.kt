package ru.drarilix.communication.websocket

import java.nio.ByteBuffer

import ru.drarilix.print.TestPageItem

internal class BufferSendTask(val item: TestPageItem, val data: ByteArray) {
    fun run() {
        (item.activity as ArrayList<ByteBuffer>).add(ByteBuffer.wrap(data))
        // Wake up a reader that is waiting for data
        (item.printerDriver as Function0<*>?)?.invoke()
        // The callback is one-shot: clearing it means later messages don't invoke it again.
        item.printerDriver = null
    }
}
