/*
 * Wraps a Cursor as an Iterable that maps each row through mapper; iteration advances the shared
 * cursor from its current position and never closes it.
 */
package ru.drarilix.multiversion.utils

import android.database.Cursor

class CursorIterable<out TValue>(
    val cursor: Cursor,
    val mapper: (Cursor) -> TValue
) : Iterable<TValue> {

    // Moves the cursor lazily and maps the current row on each next()
    override fun iterator(): Iterator<TValue> = object : Iterator<TValue> {
        private var ready = false
        private var done = false

        override fun hasNext(): Boolean {
            if (!ready && !done) {
                // Advances once per row; ready stays set until next() consumes it.
                if (cursor.moveToNext()) ready = true else done = true
            }
            return ready
        }

        override fun next(): TValue {
            if (!hasNext()) throw NoSuchElementException()
            ready = false
            return mapper(cursor)
        }
    }

}
