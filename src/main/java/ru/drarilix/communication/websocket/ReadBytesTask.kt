/*
 * Reads up to length bytes into buffer at offset from the TestPageItem behind the okio stream,
 * returning its count.
 */
package ru.drarilix.communication.websocket

import okio.`Buffer$inputStream$1`

import ru.drarilix.print.TestPageItem

class ReadBytesTask(val stream: `Buffer$inputStream$1`, val buffer: ByteArray, val offset: Int, val length: Int) {
    suspend fun run(): Int = (stream.`this$0` as TestPageItem).read(buffer, offset, length)
}
