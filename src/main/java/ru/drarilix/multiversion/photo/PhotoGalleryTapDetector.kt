/*
 * Handles double taps on one gallery item. On each double tap, that item's ImageState in the
 * shared list is replaced by the result of toggleStateOnTap, which is given the screen size.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

internal class PhotoGalleryTapDetector(
    private val idxItem: Int,
    private val sizeScreen: MutableState<IntSize>,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
) {
    suspend operator fun invoke(scope: PointerInputScope) = scope.run {
        // Only onDoubleTap is supplied. Assigning a new element back to the snapshot list, rather
        // than mutating it in place, is what notifies the item composable to redraw.
        detectTapGestures(
            onDoubleTap = {
                stateImages[idxItem] = stateImages[idxItem].toggleStateOnTap(sizeScreen)
            },
        )
    }
}
