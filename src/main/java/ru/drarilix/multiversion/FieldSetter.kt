/*
 * Turns a reflected field into a function that writes its argument into that field of one
 * instance, logging failures and returning null.
 */
package ru.drarilix.multiversion

import java.lang.reflect.Field
import ru.drarilix.common.Log

class FieldSetter(field: Field, instance: Any) : Function1<Any?, Any?> {

    private val field: Field = field
    private val instance: Any = instance
    override fun invoke(p1: Any?): Any? {
        try {
            this.field.set(instance, p1);
        } catch (e: Exception) {
            Log.logError(e)
        }
        return null;
    }

}
