/*
 * Bridges web socket events to a TestPageItem that backs the okio input stream. onMessage queues
 * copied payload slices through BufferSendTask on the item's dispatcher. onClose records the close
 * code and reason and wakes any waiting reader.
 */
package ru.drarilix.communication.websocket

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.runBlocking

import okio.`Buffer$inputStream$1`

import ru.drarilix.jetty.websocket.WebSocketClient
import ru.drarilix.jetty.websocket.WebSocketConnectionRFC6455.WebSocketRfcConnection
import ru.drarilix.print.TestPageItem

internal class WebSocketConnection(val client: WebSocketClient) {
    var rfcConnection: WebSocketRfcConnection? = null
    var outputStream: WebSocketOutputStream? = null
    val pageItem = TestPageItem(1)
    val inputStream: `Buffer$inputStream$1` = `Buffer$inputStream$1`(pageItem)

    fun onClose(code: Int, reason: String?) {
        outputStream = null
        // The reason falls back to the code as text.
        pageItem.docPrinter = Pair(code, reason ?: code.toString())
        (pageItem.printerDriver as Function0<*>?)?.invoke()
        pageItem.printerDriver = null
    }

    fun onMessage(data: ByteArray, offset: Int, length: Int) {
        // Empty payloads are dropped, so no zero-length chunk is queued.
        if (data.isEmpty() || length == 0)
            return

        // Copies indices offset to offset+length-1; offset 4 and length 3 take indices 4, 5 and 6,
        // so the caller may reuse data afterwards.
        val bs = data.sliceArray(IntRange(offset, length + offset - 1))
        // The callback thread blocks until the chunk is queued on the same dispatcher that readers
        // resume on.
        runBlocking(pageItem.printerInterface as ExecutorCoroutineDispatcher) {
            BufferSendTask(pageItem, bs).run()
        }
    }
}
