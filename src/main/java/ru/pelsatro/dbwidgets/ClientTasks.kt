/*
 * Holds a client with its tasks, an expanded flag and a date, with an ordering between such
 * groups.
 */
package ru.pelsatro.dbwidgets

import java.util.Date

import ru.drarilix.multiversion.dbobjects.Client

data class ClientTasks(
    val client: Client,
    val tasks: MutableList<Task>,
    var expanded: Boolean,
    val datetime: Date
) : Comparable<ClientTasks> {
    /**
     * When both lists are non-empty, the group with the earlier first task comes first; otherwise
     * the order falls back to client Descr, even if one side has tasks.
     */
    override fun compareTo(other: ClientTasks): Int {
        return if ((tasks.size != 0) && (other.tasks.size != 0)) tasks[0].datetime.compareTo(other.tasks[0].datetime)
        else client.Descr.compareTo(other.client.Descr)
    }
}
