/*
 * Sends one request over the bound Webkassa ApiService and suspends until a listener resumes it.
 * Path and body travel in a Bundle inside message 10100, and replies are addressed to the
 * connection's incoming messenger.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.os.Bundle
import android.os.Message
import java.io.IOException
import ru.drarilix.common.EventEmitter
import kotlin.coroutines.suspendCoroutine

internal suspend fun WKConnection.sendRequestApiService(path: String, body: String): String {
    // The bound connection is kept in runningSyncCalls; when it is null the call fails before
    // suspending.
    val conn: ApiServiceConnection = runningSyncCalls as ApiServiceConnection?
            ?: throw IOException("Webkassa APIService не подключен")
    return suspendCoroutine<String?> { cont ->
        if (conn.messengerToService == null) throw IOException("Соединение с Webkassa ApiService разорвано")

            val bundle = Bundle()
            bundle.putString("Request", body)
            bundle.putString("Url", path)
            val msg = Message.obtain(null, 10100)
            msg.data = bundle
            msg.replyTo = conn.messengerFromService
        val sendReqListeners: MutableList<EventEmitter.EventListener<String>> = ArrayList()
        val sendReqFailListeners: MutableList<EventEmitter.EventListener<Unit>> = ArrayList()
        // The response and disconnect listeners each receive the other's list and the same
        // continuation.
        sendReqListeners.add(ApiServiceConnection.ResponseListener(conn, sendReqFailListeners, cont))
        sendReqFailListeners.add(ApiServiceConnection.DisconnectListener(sendReqListeners, cont))
        val eventReceived = ApiServiceConnection.getHandlerMessage().eventReceived
        val listener = sendReqListeners.first()
        synchronized(eventReceived) {
            eventReceived.listeners[listener] = listener
        }
        conn.eventConnectionFailed.subscribeOnce(sendReqFailListeners.first())
        // Sending comes last so both listeners are registered before any reply or disconnect can
        // arrive.
        conn.messengerToService?.send(msg) ?: throw IOException("Соединение с Webkassa ApiService разорвано")
    } ?: throw IOException("Webkassa APIService не подключен")
}
