/*
 * An immutable requisite choice whose equality and hash use id and descr only, ignoring the linked
 * fields. toString shows descr.
 */
package ru.drarilix.multiversion.dbobjects

class RequisiteValue(val id: String, val descr: String, val linkedField: String?, val linkedValue: String?) {
    override fun equals(other: Any?): Boolean {
        return (other != null) && (other is RequisiteValue) && (other.id == id) && (other.descr == descr)
    }

    override fun hashCode(): Int {
        var result = 31 * id.hashCode() + descr.hashCode()
        return result
    }

    override fun toString(): String = descr
}
