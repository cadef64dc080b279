package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** The suggestions' state: the provider, what a chosen text gives, and the kept list (empty, hidden at first). */
@Composable
fun rememberSuggestionsState(
    suggestionProvider: suspend (String) -> List<SearchResult>,
    onSelected: (String) -> SearchResult,
): SearchSuggestionsState {
    @Suppress("UNCHECKED_CAST")
    val saveable = rememberSaveable { SuggestionsStateInit.INSTANCE1() as MutableState<ParcelableSearchSuggestionsState> }
    return remember(suggestionProvider, onSelected, saveable) { SearchSuggestionsState(suggestionProvider, onSelected, saveable) }
}

/** Asks the provider for [text] and shows what it found (a blank text hides the list). */
suspend fun search(text: String, state: SearchSuggestionsState) {
    val results = if (text.isBlank()) emptyList() else state.suggestionProvider(text)
    state.saveable.value = state.saveable.value.copy(
        isShown = results.isNotEmpty(),
        items = results.mapIndexed { i, r -> Pair(r.toString(), i) }.toTypedArray()
    )
}

/** The list under the search field; a tap chooses the text and hides the list. */
@Composable
fun SearchSuggestions(
    state: SearchSuggestionsState,
    color: Color = MaterialTheme.colorScheme.onSurface,
    shape: Shape,
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    item: @Composable (String) -> Unit,
) {
    val saved = state.saveable.value
    if (!saved.isShown) return
    Box(Modifier.offset(saved.positionX.dp, saved.positionY.dp).let { if (saved.width > 0) it.width(saved.width.dp) else it.fillMaxWidth() }) {
        Surface(shape = shape, color = backgroundColor, contentColor = color, shadowElevation = 4.dp) {
            Column {
                for ((text, _) in saved.items) {
                    Box(Modifier.fillMaxWidth().clickable {
                        state.onSelected(text)
                        state.saveable.value = saved.copy(isShown = false)
                    }) { item(text) }
                }
            }
        }
    }
}
