package ru.drarilix.print.fr_driver.webkassa

import kotlin.coroutines.Continuation
import ru.drarilix.common.EventEmitter

/** Ends a wait for the ApiService binding: kind 0 hears "connected", kind 1 "connection failed". */
class ApiServiceConnectListener(
    private val connection: ApiServiceConnection,
    private val continuation: Continuation<Unit>,
    private val kind: Int,
) : EventEmitter.EventListener<Unit> {
    override fun onEvent(value: Unit) =
        if (kind == 0) ApiServiceConnection.ConnectFailedUnsubscriber(connection, continuation)(value)
        else ApiServiceConnection.ConnectedUnsubscriber(connection, continuation)(value)
}
