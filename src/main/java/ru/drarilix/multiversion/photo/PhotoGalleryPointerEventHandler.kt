/*
 * Adapts one gallery item's pointer handling to AwaitPointerEventScope. It forwards the item
 * index, the current screen size and the shared image-state list to onImagePointerEvent.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize

internal class PhotoGalleryPointerEventHandler(
    private val idxItem: Int,
    private val sizeScreen: MutableState<IntSize>,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
) {
    // Extension on the restricted scope so it can be called inside awaitPointerEventScope
    suspend operator fun AwaitPointerEventScope.invoke() {
        // The size is read when the handler is invoked, so the value passed along is the latest
        // measured size, not one captured at construction.
        val screenSize = sizeScreen.value
        onImagePointerEvent(idxItem, screenSize, stateImages)
    }
}
