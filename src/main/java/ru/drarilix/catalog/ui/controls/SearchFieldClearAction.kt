/*
 * Runs search with an empty query against the suggestions state, shaped as a block for launch; the
 * scope argument is not used.
 */
package ru.drarilix.catalog.ui.controls

import kotlinx.coroutines.CoroutineScope

class SearchFieldClearAction(private val stateSuggestions: SearchSuggestionsState): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        search("", stateSuggestions)
    }
}
