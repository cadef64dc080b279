/*
 * Captures every argument of a SearchField call at construction, so that call can be passed around
 * and run as a composable with no arguments.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class SearchFieldLambda(
    private val modifier: Modifier,
    private val placeholder: @Composable () -> Unit,
    private val value: SearchResult,
    private val stateSuggestions: SearchSuggestionsState,
    private val colorContainer: Color,
    private val colorContent: Color,
    private val showClearButton: Boolean,
    private val onClose: () -> Unit,
) {
    // Recomposes the search field with the captured arguments
    @Composable
    operator fun invoke() {
        // The arguments are positional, so their order here must match SearchField's parameter
        // order.
        SearchField(
            modifier,
            placeholder,
            value,
            stateSuggestions,
            colorContainer,
            colorContent,
            showClearButton,
            onClose,
        )
    }
}
