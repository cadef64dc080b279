/*
 * Holds one task together with its client and its start and end dates. toString returns descr, so
 * list adapters show the description, and two tasks are equal only when all eight fields match.
 */
package ru.pelsatro.dbwidgets

import java.util.Date

import ru.drarilix.multiversion.dbobjects.Client

class Task(val id: String, val descr: String, val type: Int, val extra: String, val datetime: Date, val client: Client, val endDate: Date, val color: Int) {
    override fun toString(): String {
        return descr
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Task) return false
        val task: Task = o
        if (id != task.id) return false
        if (descr != task.descr) return false
        if (type != task.type) return false
        if (extra != task.extra) return false
        if (datetime != task.datetime) return false
        if (client != task.client) return false
        if (endDate != task.endDate) return false
        return color == task.color
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + descr.hashCode()
        result = 31 * result + type
        result = 31 * result + extra.hashCode()
        result = 31 * result + datetime.hashCode()
        // The client enters the hash through its Id, while equals compares the Client objects
        // themselves.
        result = 31 * result + client.Id.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + color
        return result
    }
}
