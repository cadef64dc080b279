package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Restarts the SearchSuggestions composable with the captured arguments (the colours as their
 * packed values).
 */
class SearchSuggestionsRestart(
    val state: SearchSuggestionsState,
    val color: Long,
    val shape: Shape,
    val backgroundColor: Long,
    val empty: @Composable (String) -> Unit,
    val changed: Int,
    val default: Int,
    val classId: Int
) {
    /** Every classId value makes the same call with the same arguments. */
    @Composable
    operator fun invoke() {
        SearchSuggestions(state, Color(color.toULong()), shape, Color(backgroundColor.toULong()), empty)
    }
}
