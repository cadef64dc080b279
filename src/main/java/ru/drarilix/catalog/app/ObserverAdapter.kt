/*
 * Wraps a lambda as a lifecycle Observer whose equality and hash follow the wrapped function, so
 * two adapters around the same lambda compare equal.
 */
package ru.drarilix.catalog.app

import androidx.lifecycle.Observer

class ObserverAdapter<T>(
    private val function: (T?) -> Unit
) : Observer<T?> {

    val functionDelegate: (T?) -> Unit
        get() = function

    override fun onChanged(value: T?) = function.invoke(value)

    override fun equals(other: Any?): Boolean = when {
        other !is Observer<*> -> false
        other !is ObserverAdapter<*> -> false
        else -> function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

}
