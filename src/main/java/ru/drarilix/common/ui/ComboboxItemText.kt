package ru.drarilix.common.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlin.collections.IndexedValue

internal class ComboboxItemText(
    private val item: IndexedValue<Pair<Any?, Any?>>,
    private val classId: Int
) {

    @Composable
    operator fun invoke() {
        // Picks the item's text by classId: ids 0 and 1 show the first value of the pair, and any
        // other id shows the second.
        when (classId) {

            0 -> {
                Text(
                    text = item.value.first.toString()
                )
            }
            1 -> {
                Text(
                    text = item.value.first.toString()
                )
            }
            else -> {
                // The second value must be a non-null String: a null throws at !!, and a value
                // such as 2 in Pair(1, 2) throws at the cast.
                Text(
                    text = (item.value.second!! as String)
                )
            }
        }
    }
}
