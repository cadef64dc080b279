/*
 * Serializable record of an activation server's name, host and port.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Explicit serial name fixes the type identifier written in polymorphic encoding.
 */
@Serializable
@SerialName("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationServer")
data class ActivationServer(
    val name: String, //(имя сервера);
    val host: String, //(host сервера);
    val port: Int //(порт сервера).
)
