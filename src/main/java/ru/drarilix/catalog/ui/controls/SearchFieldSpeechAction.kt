/*
 * A block for launch that passes the spokenText it holds, with the suggestions state, to search;
 * the scope argument is not used.
 */
package ru.drarilix.catalog.ui.controls

import kotlinx.coroutines.CoroutineScope

class SearchFieldSpeechAction(private val spokenText: String, private val stateSuggestions: SearchSuggestionsState): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        search(spokenText, stateSuggestions)
    }
}
