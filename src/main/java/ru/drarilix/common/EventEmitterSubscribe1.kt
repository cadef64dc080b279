package ru.drarilix.common

/**
 * Wraps a plain lambda so it can be registered as an EventEmitterEventListener.
 */
class EventEmitterSubscribe1(private val listener: (Any?) -> Unit) : EventEmitterEventListener {

    override fun onEvent(value: Any?) {
        listener.invoke(value)
    }
}
