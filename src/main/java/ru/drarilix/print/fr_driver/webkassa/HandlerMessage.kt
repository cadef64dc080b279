/*
 * Turns incoming service Messages into string events, on the thread of the Looper this handler was
 * created on.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Bundle
import android.os.Handler
import android.os.Message
import ru.drarilix.common.EventEmitter

class HandlerMessage : Handler() {
    val eventReceived = EventEmitter<String>()

    override fun handleMessage(msg: Message) {
        val data: Bundle = msg.data
        // Messages whose Bundle lacks this key are dropped silently.
        val responseString = data.getString("webcash_service_message") ?: return

        eventReceived.emit(responseString)
    }
}
