/*
 * A block for launch that runs search with the captured text against the suggestions state; the
 * scope argument is ignored.
 */
package ru.drarilix.catalog.ui.controls

import kotlinx.coroutines.CoroutineScope

class SearchFieldSearchAction(private val text: String, private val stateSuggestions: SearchSuggestionsState): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        search(text, stateSuggestions)
    }
}
