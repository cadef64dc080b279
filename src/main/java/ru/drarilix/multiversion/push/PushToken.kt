/*
 * Serializable typed push token; the one-argument constructor defaults to HUAWEI.
 */
package ru.drarilix.multiversion.push

import kotlinx.serialization.Serializable

@Serializable
data class PushToken(val type: PushTokenType, val token: String) {
    constructor(token: String) : this(PushTokenType.HUAWEI, token)
}
