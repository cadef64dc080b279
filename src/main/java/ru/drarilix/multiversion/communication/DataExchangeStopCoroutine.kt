package ru.drarilix.multiversion.communication

// Errors raised while stopping the connection are ignored; yields null when there is no connection.
suspend fun DataExchange.stopCommunication() = try {
    // When Stop throws, the expression yields Unit instead of Stop's result.
    comm?.Stop()
} catch (e: Throwable) {
}
