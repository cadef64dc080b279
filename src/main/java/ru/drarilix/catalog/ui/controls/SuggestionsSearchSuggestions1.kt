package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Shape
import androidx.webkit.WebViewFeature

/**
 * Restarts the SearchSuggestions composable with the captured arguments.
 */
class SuggestionsSearchSuggestions1(
    val state: SearchSuggestionsState,
    val color: Long,
    val shape: Shape,
    val backgroundColor: Long,
    val empty: (searchString: String, resultSet: List<SearchResult>) -> Unit,
    val changed: Int,
    val default: Int,
    val classId: Int
) : (ComposerImpl, Int) -> Unit {
    /**
     * The second argument is never read; the flags passed on come from the captured changed value,
     * with its lowest bit set so the restarted call is not skipped.
     */
    override operator fun invoke(impl: ComposerImpl, ignored: Int) {
        // Every classId value makes the same call with the same arguments, so classId does not
        // change what runs.
        when (classId) {
            0 -> {
                WebViewFeature.SearchSuggestions_9W8sC3Y(
                    state,
                    color,
                    shape,
                    backgroundColor,
                    empty,
                    impl,
                    Updater.updateChangedFlags(changed or 1),
                    default
                )
            }
            1 -> {
                WebViewFeature.SearchSuggestions_9W8sC3Y(
                    state,
                    color,
                    shape,
                    backgroundColor,
                    empty,
                    impl,
                    Updater.updateChangedFlags(changed or 1),
                    default
                )
            }
            else -> {
                WebViewFeature.SearchSuggestions_9W8sC3Y(
                    state,
                    color,
                    shape,
                    backgroundColor,
                    empty,
                    impl,
                    Updater.updateChangedFlags(changed or 1),
                    default
                )
            }
        }
    }
}
