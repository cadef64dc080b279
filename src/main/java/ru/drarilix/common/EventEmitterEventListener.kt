package ru.drarilix.common

/**
 * value is non-null Any, so null can never be emitted.
 */
interface EventEmitterEventListener {
    fun onEvent(value: Any)
}
