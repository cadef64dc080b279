/*
 * Starts the snap scroll in a caller-supplied coroutine scope. The scroll state, screen size and
 * in-progress flag are handed to PhotoGalleryScrollJob, which performs the animation and resets
 * the flag.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhotoGalleryLaunchScroll(
    private val coroutineScope: CoroutineScope,
    private val stateLazy: LazyListState,
    private val sizeScreen: MutableState<IntSize>,
    private val isScrollToItemInProgress: MutableState<Boolean>,
) {
    operator fun invoke() {
        // Because the job runs in the supplied scope rather than the calling effect's scope, the
        // snap keeps going after that effect leaves composition.
        coroutineScope.launch {
            PhotoGalleryScrollJob(
                stateLazy = stateLazy,
                sizeScreen = sizeScreen,
                isScrollToItemInProgress = isScrollToItemInProgress,
            )()
        }
    }
}
