package ru.drarilix.print.fr_driver

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Shtrih-M driver settings, stored as JSON under FRDriverSettings_<class>. */
@Serializable
data class ShtrihMSettings(val versionFfd: VersionFfd, val password: Long = 30) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** Empty or unreadable settings give the defaults: FFD 1.2 and operator password 30. */
        fun deserialize(settings: String): ShtrihMSettings =
            try {
                json.decodeFromString(serializer(), settings)
            } catch (e: Exception) {
                ShtrihMSettings(VersionFfd.VERSION_1_2)
            }
    }
}
