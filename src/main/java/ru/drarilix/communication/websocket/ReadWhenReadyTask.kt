/*
 * Finishes a read that ReadTask registered, running on the item's dispatcher after a wake-up. The
 * shared done flag ensures the continuation is resumed once, even when ReadTask's recheck already
 * served it.
 */
package ru.drarilix.communication.websocket

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

import ru.drarilix.print.TestPageItem

internal class ReadWhenReadyTask(
    val done: Ref.BooleanRef,
    val item: TestPageItem,
    val continuation: Continuation<Int>,
    val data: ByteArray,
    val offset: Int,
    val length: Int
) {
    fun run() {
        if (done.element) return
        // Claiming the flag first means a later hook run for the same read returns at once.
        done.element = true

        // Close code 1000 is a normal close and ends the stream
        (item.docPrinter as Pair<*, *>?)?.let {
            if ((it.first as Number).toInt() != 1000)
                continuation.resumeWithException(IOException(it.second as String?))
            else
                continuation.resume(-1)
            return
        }

        val readBytes = item.readBuffer(data, offset, length)
        continuation.resume(readBytes)
    }
}
