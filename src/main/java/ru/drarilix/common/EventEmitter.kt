package ru.drarilix.common

import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

/**
 * Typed event emitter (webkassa connection and reply events, control tape clicks). Listeners are
 * keyed weakly by what was subscribed; emit delivers the value to each of them on the main thread.
 */
class EventEmitter<T> {
    interface EventListener<T> : EventEmitterEventListener<T>

    val listeners = WeakHashMap<Any, EventEmitterEventListener<T>>()

    @Synchronized
    fun subscribe(listener: (T) -> Unit) {
        listeners[listener] = EventEmitterLambdaListener(listener)
    }

    /** The listener hears the next event only (also when two are posted before it runs). */
    @Synchronized
    fun subscribeOnce(listener: EventListener<T>) {
        var heard = false
        listeners[listener] = EventEmitterLambdaListener<T> {
            if (!heard) {
                heard = true
                unsubscribe(listener)
                listener.onEvent(it)
            }
        }
    }

    @Synchronized
    fun unsubscribe(listener: Any) {
        listeners.remove(listener)
    }

    @Synchronized
    fun unsubscribeAll() {
        listeners.clear()
    }

    fun emit(value: T) {
        val handler = Handler(Looper.getMainLooper())
        synchronized(this) { listeners.entries.toList() }.forEach { handler.post(EventEmitterDeliveryTask(it, value)) }
    }
}
