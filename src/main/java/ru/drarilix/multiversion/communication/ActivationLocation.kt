package ru.drarilix.multiversion.communication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Coordinates are plain Doubles, and nothing here checks the range of lat or lon.
 * The fixed serial name keeps encoded data stable if this class moves.
 */
@Serializable
@SerialName("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationLocation")
data class ActivationLocation(
    val lat: Double, //(latitude — широта);
    val lon: Double //(longitude — долгота).
)
