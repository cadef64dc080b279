/*
 * Animates the gallery from a partly scrolled position to the nearest page edge. It then clears
 * the in-progress flag so that PhotoGalleryContent can start another snap later.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class PhotoGalleryScrollJob(
    private val stateLazy: LazyListState,
    private val sizeScreen: MutableState<IntSize>,
    private val isScrollToItemInProgress: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            // Snap to whichever item is closer: back to the current one or forward to the next one
            val half = sizeScreen.value.width / 2
            // For example, with a width of 1080 the half is 540. An offset of 300 scrolls by -300,
            // back to the current item. An offset of 700 scrolls by 380, forward to the next item.
            val distance = stateLazy.firstVisibleItemScrollOffset
            if (distance < half) stateLazy.animateScrollBy(-distance.toFloat())
            else stateLazy.animateScrollBy(sizeScreen.value.width.toFloat() - distance)
        } finally {
            // This runs even if the animation is cancelled, so the flag can never stay stuck at
            // true and block future snaps.
            isScrollToItemInProgress.value = false
        }
    }
}
