/*
 * Runnable that passes value to the listener held as entry's value.
 */
package ru.drarilix.common

class EventEmitterDeliveryTask(
    private val entry: Map.Entry<*, *>,
    private val value: Any?
) : Runnable {

    override fun run() {
        @Suppress("UNCHECKED_CAST")
        (entry.value as EventEmitterEventListener<Any?>).onEvent(value)
    }
}
