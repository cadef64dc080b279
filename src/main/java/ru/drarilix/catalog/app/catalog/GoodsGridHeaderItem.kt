package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps a plain composable header as grid item content so it can be passed to item().
 */
internal fun GoodsGridHeaderItem(
    header: @Composable () -> Unit
): @Composable LazyGridItemScope.() -> Unit = {
    header()
}
