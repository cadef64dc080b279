/*
 * Suspend function object that scrolls the given grid to index 0 on each call, ignoring its scope
 * argument.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.LazyGridState

import kotlinx.coroutines.CoroutineScope

class ScrollToFirstItem(
    private val stateLazyAllItems: LazyGridState
):  suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = stateLazyAllItems.scrollToItem(0)
}
