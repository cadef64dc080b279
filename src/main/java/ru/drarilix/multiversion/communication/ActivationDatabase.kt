/*
 * Serializable description of one database within activation data, nesting its servers and firms
 * as arrays.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default value, so decoding needs every key; only accSystemCode accepts null.
 */
@Serializable
@SerialName("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationDatabase")
data class ActivationDatabase(
    val name: String,
    val agentCode: String,
    val accSystemCode: String?,
    val servers: Array<ActivationServer>,
    val firms: Array<ActivationFirm>
)
