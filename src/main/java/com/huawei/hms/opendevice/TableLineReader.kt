package com.huawei.hms.opendevice

import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import ru.drarilix.multiversion.communication.DataExchange

/**
 * App code under a library-shaped name: the line reader of DataExchange's table import. Run on its
 * own thread, it reads the lines of one table from the exchange session into the queue [lines], up to
 * and including the empty line that ends the table. A read error is kept in [readError], and an empty
 * line then ends the queue so that the importing thread stops waiting.
 */
class TableLineReader private constructor(private val exchange: DataExchange) : Runnable {
    @JvmField
    val lines = ArrayBlockingQueue<String>(1000)

    @JvmField
    @Volatile
    var readError: IOException? = null

    override fun run() {
        try {
            while (true) {
                val line = exchange.comm!!.ReceiveString()
                lines.put(line)
                if (line.isEmpty()) break
            }
        } catch (e: IOException) {
            readError = e
            lines.put("")
        }
    }

    companion object {
        @JvmStatic
        fun create(exchange: DataExchange) = TableLineReader(exchange)
    }
}
