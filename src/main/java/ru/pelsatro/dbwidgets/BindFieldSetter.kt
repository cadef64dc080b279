package ru.pelsatro.dbwidgets

import java.lang.reflect.Field

import ru.drarilix.common.Log

/**
 * Writes each value into field on obj. With logErrors, a failed write is logged and swallowed.
 */
class BindFieldSetter(val field: Field, val obj: Any?, val logErrors: Boolean = true) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Without logging, errors of the reflective write reach the caller
        if (!logErrors) {
            field.set(obj, p1)
            return
        }
        try {
            field.set(obj, p1)
        } catch (e : Exception) {
            Log.logError(e)
        }
    }
}
