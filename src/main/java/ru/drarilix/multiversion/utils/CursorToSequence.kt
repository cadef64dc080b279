package ru.drarilix.multiversion.utils

import android.database.Cursor

fun <TValue> cursorToSequence(c: Cursor, mapper: (Cursor) -> TValue): Sequence<TValue> = sequence {
    while (c.moveToNext()) {
        yield(mapper(c))
    }

    // Reached only after the last row has been yielded.
    c.close()
}
