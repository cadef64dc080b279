package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// The header item takes the whole grid line
internal object AllItemsSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan follows the current column count, so the header stays full width after a resize.
     */
    override fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)
}
