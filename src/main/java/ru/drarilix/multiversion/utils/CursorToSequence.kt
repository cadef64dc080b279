package ru.drarilix.multiversion.utils

import android.database.Cursor

fun <TValue> cursorToSequence(c: Cursor, mapper: (Cursor) -> TValue): Sequence<TValue> = sequence {
    try {
        while (c.moveToNext()) {
            yield(mapper(c))
        }
    } finally {
        // Reached after the last row has been yielded or when iteration fails.
        c.close()
    }
}
