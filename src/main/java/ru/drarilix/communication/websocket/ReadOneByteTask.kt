/*
 * Reads one byte from the stream's TestPageItem and masks it to 0..255, so data never collides
 * with -1, which signals no byte.
 */
package ru.drarilix.communication.websocket

import okio.`Buffer$inputStream$1`

import ru.drarilix.print.TestPageItem

internal class ReadOneByteTask(val stream: `Buffer$inputStream$1`) {
    suspend fun run(): Int {
        val buffer = ByteArray(1)
        val length = (stream.`this$0` as TestPageItem).read(buffer, 0, 1)
        return if (length > 0) buffer[0].toInt() and 255 else -1
    }
}
