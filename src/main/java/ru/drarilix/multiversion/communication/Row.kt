/*
 * Holds one track point from Points: time, index, position, speed, accuracy, provider and activity
 * codes.
 */
package ru.drarilix.multiversion.communication

data class Row
    (
    val time: Long,
    val locIndex: Long,
    val longitude: Double,
    val latitude: Double,
    val speed: Float, // [м/сек*3.6 -> км/час]
    val accuracy: Float,
    val provider: Int,
    val activity: Int
    ) {
    }
