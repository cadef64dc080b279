/*
 * Groups the async suggestion lookup, the text-to-result selection mapper and the saveable state
 * that taps reset.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.MutableState

data class SearchSuggestionsState(
    val suggestionProvider: suspend (String) -> List<SearchResult>,
    val onSelected: (String) -> SearchResult,
    val saveable: MutableState<ParcelableSearchSuggestionsState>
)
