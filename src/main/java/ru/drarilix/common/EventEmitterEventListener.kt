package ru.drarilix.common

/**
 * value may be null: emitters send null for a bare signal.
 */
interface EventEmitterEventListener<in T> {
    fun onEvent(value: T)
}
