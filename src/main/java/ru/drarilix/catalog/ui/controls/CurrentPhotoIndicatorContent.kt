/*
 * Wraps the CurrentPhotoIndicator composable in a class that holds the image paths and swipe
 * state, so Content() can draw it without arguments.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.Composable

@OptIn(ExperimentalFoundationApi::class)
internal class CurrentPhotoIndicatorContent(
    private val images: Array<String>,
    private val swipeableState: AnchoredDraggableState<Int>
) {
    @Composable
    fun Content() {
        CurrentPhotoIndicator(images, swipeableState)
    }
}
