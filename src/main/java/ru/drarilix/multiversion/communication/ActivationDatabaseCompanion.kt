/*
 * Hands out the custom ActivationDatabase serializer through a serializer() lookup.
 */
package ru.drarilix.multiversion.communication

import kotlinx.serialization.KSerializer

class ActivationDatabaseCompanion {
    fun serializer(): KSerializer<*> {
        return ActivationDatabaseSerializer
    }
}
