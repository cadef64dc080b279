/*
 * Serves a pending read right away when it can. Buffered chunks are copied into the caller's
 * range, and a recorded close ends or fails the read. Otherwise a LaunchReadTask is registered as
 * the hook that BufferSendTask or onClose invokes.
 */
package ru.drarilix.communication.websocket

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

import ru.drarilix.print.TestPageItem

internal class ReadTask(
    val item: TestPageItem,
    val continuation: Continuation<Int>,
    val data: ByteArray,
    val offset: Int,
    val length: Int
) {
    fun run() {
        // activity holds the ByteBuffer chunks queued by BufferSendTask; data is checked before
        // any close, so chunks buffered before a close are still read.
        if ((item.activity as ArrayList<*>).isNotEmpty()) {
            val readBytes = item.readBuffer(data, offset, length)
            continuation.resume(readBytes)
            return
        }

        // Close code 1000 is a normal close and ends the stream
        (item.docPrinter as Pair<*, *>?)?.let {
            // Any other code fails the read with the stored reason; onClose(1006, null) stores
            // "1006" as that reason.
            if ((it.first as Number).toInt() != 1000)
                continuation.resumeWithException(IOException(it.second as String?))
            else
                continuation.resume(-1)
            return
        }

        // Nothing buffered yet: register a callback that reads once data arrives
        val done = Ref.BooleanRef()
        item.printerDriver = LaunchReadTask(item, done, continuation, data, offset, length)
        if (done.element) return
        // This recheck catches a chunk queued between the first check and registering the hook.
        // Setting done then makes the launched ReadWhenReadyTask return without resuming the
        // continuation a second time.
        if ((item.activity as ArrayList<*>).isNotEmpty()) {
            done.element = true
            val readBytes = item.readBuffer(data, offset, length)
            continuation.resume(readBytes)
        }
    }
}
