package ru.drarilix.multiversion.utils

import android.database.Cursor

// The cursor helpers under the names that the exchange code calls them by.
class DbUtils {
    companion object {
        // Each step moves the cursor to its next row and yields the cursor itself.
        fun Cursor.asIterable(): Iterable<Cursor> = CursorIterable(this) { it }

        fun <TValue> cursorToSequence(c: Cursor, mapper: (Cursor) -> TValue): Sequence<TValue> =
            ru.drarilix.multiversion.utils.cursorToSequence(c, mapper)
    }
}
