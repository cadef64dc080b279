/*
 * Maps a cursor row to the non-blank pieces of column 0, split on the unit separator character.
 */
package ru.pelsatro.database

import android.database.Cursor

object GoodsStaticPhotoRow : (Cursor) -> List<String> {
    override fun invoke(it: Cursor): List<String> {
        return it.getString(0).split('\u001F').filter { it.isNotBlank() }
    }
}
