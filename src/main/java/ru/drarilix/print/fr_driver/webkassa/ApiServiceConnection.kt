/*
 * Bridges the app to a bound remote service through Android Messengers. The binding callbacks
 * store or clear the outgoing Messenger and fire one of three events. Every instance's incoming
 * Messenger delivers replies to one shared HandlerMessage, which runs on a dedicated Looper
 * thread. The nested listener classes tie these events to a suspended coroutine: each removes a
 * paired listener, then resumes the coroutine with a value or an IOException.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import java.io.IOException
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.drarilix.common.EventEmitter

class ApiServiceConnection : ServiceConnection {
    /**
     * Null until onServiceConnected, and null again after a disconnect or a dead binding, so
     * callers must check it before sending.
     */
    var messengerToService: Messenger? = null
        private set
    /**
     * Every instance wraps the same shared handler, so replies from any connection arrive on one
     * thread through one eventReceived emitter.
     */
    val messengerFromService = Messenger(getHandlerMessage())

    val eventConnected = EventEmitter<Unit>()
    val eventConnectionFailed = EventEmitter<Unit>()
    val eventDisconnected = EventEmitter<Unit>()

    override fun onBindingDied(name: ComponentName?) {
        messengerToService = null
        eventDisconnected.emit(Unit)
    }

    override fun onNullBinding(name: ComponentName?) {
        eventConnectionFailed.emit(Unit)
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        messengerToService = Messenger(binder)
        eventConnected.emit(Unit)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        messengerToService = null
        eventDisconnected.emit(Unit)
    }

    companion object {
        private var handlerMessage: HandlerMessage? = null

        // The handler is created on its own thread, whose Looper keeps running there
        internal fun getHandlerMessage(): HandlerMessage {
            if (handlerMessage != null) {
                return handlerMessage!!
            }

            // A single-thread executor, so that Looper.prepare, the Handler construction and
            // Looper.loop all run on the same thread.
            val contextHandler = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
            handlerMessage = runBlocking(contextHandler) {
                Looper.prepare()

                // This launch is queued on that same single thread and starts only after the
                // runBlocking block returns, so the handler exists first; Looper.loop then
                // occupies the thread for good.
                GlobalScope.launch(contextHandler) {
                    Looper.loop()
                }

                // Built after Looper.prepare, because the no-argument Handler constructor binds to
                // the current thread's Looper and fails without one.
                HandlerMessage()
            }
            return handlerMessage!!
        }
    }

    internal class ConnectFailedUnsubscriber(private val connection: ApiServiceConnection, private val continuation: Continuation<Unit>) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            connection.eventConnectionFailed.unsubscribeAll()
            continuation.resume(Unit)
        }
    }

    internal class ConnectedUnsubscriber(private val connection: ApiServiceConnection, private val continuation: Continuation<Unit>) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            connection.eventConnected.unsubscribeAll()
            continuation.resumeWithException(IOException("Не удалось установить соединение с Webkassa ApiService"))
        }
    }

    internal class DisconnectListener(private val handlerReceived: List<EventEmitter.EventListener<String>>, private val continuation: Continuation<String>) : EventEmitter.EventListener<Unit> {
        override fun onEvent(v: Unit) {
            // first() throws if the holder list is still empty when the disconnect event arrives.
            getHandlerMessage().eventReceived.unsubscribe(handlerReceived.first())
            continuation.resumeWithException(IOException("Соединение с Webkassa ApiService разорвано"))
        }
    }

    internal class ResponseListener(private val connection: ApiServiceConnection, private val handlerConnectionFailed: List<EventEmitter.EventListener<Unit>>, private val continuation: Continuation<String>) : EventEmitter.EventListener<String> {
        override fun onEvent(v: String) {
            connection.eventConnectionFailed.unsubscribe(handlerConnectionFailed.first())
            continuation.resume(v)
        }
    }
}
