/*
 * Connects a gallery item's PointerInputScope to PhotoGalleryPointerEventHandler. The handler is
 * built for this item's index and run inside awaitPointerEventScope, so it can await raw pointer
 * events.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

internal class PhotoGalleryPointerInput(
    private val idxItem: Int,
    private val sizeScreen: MutableState<IntSize>,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
) {
    suspend operator fun invoke(scope: PointerInputScope) = scope.run {
        awaitPointerEventScope {
            // with() brings the handler into scope, which makes its extension invoke callable on
            // the AwaitPointerEventScope receiver.
            with(PhotoGalleryPointerEventHandler(idxItem, sizeScreen, stateImages)) {
                invoke()
            }
        }
    }
}
