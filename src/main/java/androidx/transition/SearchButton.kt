package androidx.transition

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.viewbinding.ViewBindings
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState

/** The catalog's search button, moved here out of ViewUtilsApi21.kt, whose other app code builds without it. */
object SearchButtonKt {
    @JvmStatic
    @Composable
    fun SearchButton(
        isOpen: Boolean,
        search: SearchResult,
        modifier: Modifier = Modifier,
        textColor: Color = MaterialTheme.colorScheme.surface,
        iconColor: Color = MaterialTheme.colorScheme.onSurface,
        stateSuggestions: SearchSuggestionsState,
        onOpenClose: (Boolean) -> Unit,
    ) {
        // When open, the field gets focus at once, and its close callback reports false. When
        // closed, the icon reports true.
        if (isOpen) {
            Box(modifier, Alignment.TopStart) {
                ViewBindings.SearchField(
                    searchResult = search,
                    stateSuggestions = stateSuggestions,
                    textColor = textColor,
                    iconColor = iconColor,
                    autoFocus = true,
                ) { onOpenClose(false) }
            }
        } else
            IconButton(onClick = { onOpenClose(true) }) { Icon(Icons.Filled.Search, contentDescription = null) }
    }

}
