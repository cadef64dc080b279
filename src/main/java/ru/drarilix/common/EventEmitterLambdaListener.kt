/*
 * Adapts a Kotlin lambda to EventEmitterEventListener, calling it per event.
 */
package ru.drarilix.common

class EventEmitterLambdaListener<T>(private val listener: (T) -> Unit) : EventEmitterEventListener<T> {

    override fun onEvent(value: T) {
        listener.invoke(value)
    }
}
