/*
 * Scrolls the goods view back to its first item by casting the shared scroll state to the type
 * that matches the current list mode. When a header is present it is item 0, so it comes back into
 * view too.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

// Прокрутка к началу в зависимости от режима отображения
internal suspend fun groupItemsScrollToTop(
    state: MutableState<GroupItems.State>,
    stateLazyList: ScrollableState
)
{
    when (state.value.filter.listMode)
    {
        FilterGoods.ListModeEnum.GRID -> (stateLazyList as LazyGridState).scrollToItem(0)
        FilterGoods.ListModeEnum.LIST -> (stateLazyList as LazyListState).scrollToItem(0)
        else -> {}
    }
}
