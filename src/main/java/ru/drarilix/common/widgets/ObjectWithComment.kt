/*
 * Pairs a DbObject with a comment; equals and toString use only obj, so a wrapper equals any
 * wrapper or bare object matching obj.
 */
package ru.drarilix.common.widgets

import ru.drarilix.multiversion.dbobjects.DbObject

class ObjectWithComment(internal val obj: DbObject?, val comment: String) {
    override fun equals(other: Any?): Boolean {
        return if (other is ObjectWithComment)
            obj == other.obj
        else
            obj == other
    }

    override fun toString(): String {
        return obj.toString()
    }
}
