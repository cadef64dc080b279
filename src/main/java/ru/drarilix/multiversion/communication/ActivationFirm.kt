/*
 * Serializable record of a firm, nested in an ActivationDatabase's firms array.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three fields are non-null strings without defaults, so each must be present when decoding.
 */
@Serializable
@SerialName("ru.drarilix.multiversion.communication.DataExchange.Companion.ActivationFirm")
data class ActivationFirm(
    val name: String,
    val inn: String,
    val address: String
)
