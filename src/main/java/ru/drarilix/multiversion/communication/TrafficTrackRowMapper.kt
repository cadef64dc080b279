/*
 * Maps a Points cursor row (Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity)
 * to a Row, turning m/s into km/h, so 10 becomes 36.
 */
package ru.drarilix.multiversion.communication

import android.database.Cursor

internal object TrafficTrackForDbMapper : (Cursor) -> Row {
    override fun invoke(cursor: Cursor): Row = Row(
        cursor.getLong(0),
        cursor.getLong(1),
        cursor.getDouble(2),
        cursor.getDouble(3),
        cursor.getFloat(4) * 3.6f,
        cursor.getFloat(5),
        cursor.getInt(6),
        cursor.getInt(7),
    )
}
