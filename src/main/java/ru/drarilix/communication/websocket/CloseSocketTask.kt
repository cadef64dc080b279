/*
 * Closes the connection stored in the request's visibility field and then cancels any pending
 * connect future. The RFC connection closes with code 0, or the manager service stops when the
 * close yields null.
 */
package ru.drarilix.communication.websocket

import androidx.appsearch.app.SetSchemaRequest

import ru.drarilix.communication.Assert
import ru.drarilix.jetty.websocket.WebSocketClient.WebSocketConnectFuture

internal class CloseSocketTask(val request: SetSchemaRequest) {
    fun run() {
        try {
            (request.mSchemasVisibleToPermissions as WebSocketConnection?)?.let { conn ->
                conn.rfcConnection?.close(0, "")
                    ?: conn.client.manager.service.stop()
            }

            (request.mMigrators as WebSocketConnectFuture?)?.cancel(true)
        } catch (e: Throwable) {
            // All throwables are logged, not rethrown; a failure in the closing step skips the
            // cancel.
            Assert.logError(e)
        }
    }
}
