/*
 * Top-level serializable activation payload: the databases with their servers and firms, an
 * optional location, the device, session and edition strings, and an integer version code.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only location is nullable; every field lacks a default, so decoding requires all keys.
 */
@Serializable
@SerialName("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationInfo")
data class ActivationInfo(
    val databases: Array<ActivationDatabase>,
    val location: ActivationLocation?,
    val deviceId: String,

    val sessionIds: String,
    val edition: String,
    val versionCode: Int
)
