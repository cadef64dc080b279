package com.huawei.hms.opendevice

import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import ru.drarilix.multiversion.communication.DataExchange

/**
 * App code under a library-shaped name: the line reader of DataExchange's table import. Run on its
 * own thread, it reads the lines of one table from the exchange session into the queue [a], up to
 * and including the empty line that ends the table. A read error is kept in [b_2], and an empty
 * line then ends the queue so that the importing thread stops waiting.
 */
class TableLineReader private constructor(private val exchange: DataExchange) : Runnable {
    @JvmField
    val a = ArrayBlockingQueue<String>(1000)

    @JvmField
    @Volatile
    var b_2: Any? = null

    override fun run() {
        try {
            while (true) {
                val line = exchange.comm!!.ReceiveString()
                a.put(line)
                if (line.isEmpty()) break
            }
        } catch (e: IOException) {
            b_2 = e
            a.put("")
        }
    }

    companion object {
        @JvmStatic
        fun a(exchange: DataExchange) = TableLineReader(exchange)
    }
}
