package ru.drarilix.multiversion.preferences

class UserSettings() {

    /**
     * Example: major 2, minor 5, versionCode 7 packs to 2_050_007.
     */
    class ProtocolVersion(val major: Int, val minor: Int, val versionCode: Int) : Comparable<ProtocolVersion> {

        // Packs the version into a single number used for ordering
        fun toInt() = major * 1_000_000 + minor * 10_000 + versionCode

        override fun compareTo(other: ProtocolVersion): Int = this.toInt() - other.toInt()
    }
}
