/*
 * Lays out one gallery page: a box sized exactly to the screen, with two gesture layers on it, a
 * double-tap detector and a raw pointer handler. Both layers are keyed and remembered on the item
 * index. The box draws the item's image, shifted by the pixel offset stored in that item's
 * ImageState.
 */
package ru.drarilix.multiversion.photo

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import ru.drarilix.multiversion.documents.DrariLixContext

internal class PhotoGalleryItemContent(
    private val sizeScreenDp: DpSize,
    private val uriBase: Uri,
    private val sizeScreen: MutableState<IntSize>,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
    private val density: Density,
    private val contextDrariLix: DrariLixContext,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, idxItem: Int) {
        // Each page takes exactly the screen size. PhotoGalleryScrollJob relies on this when it
        // compares the scroll offset against the screen width in pixels.
        val modifier =
            Modifier.requiredSize(width = sizeScreenDp.width, height = sizeScreenDp.height)
        // The detector is remembered per index, so a recycled slot that shows a different index
        // gets a detector bound to that index.
        val tapDetector = remember((idxItem)) {
            PhotoGalleryTapDetector(idxItem, sizeScreen, stateImages)
        }
        // Keyed on idxItem, this gesture block restarts with the current detector when the
        // index changes.
        val pointerInputModifier = modifier.pointerInput(idxItem) { tapDetector(this) }
        val pointerInput = remember((idxItem)) {
            PhotoGalleryPointerInput(idxItem, sizeScreen, stateImages)
        }
        // This second pointerInput is chained after the tap detector, so both gesture blocks sit
        // on the same box.
        val finalModifier = pointerInputModifier.pointerInput(idxItem) {
            pointerInput(this)
        }
        Box(
            modifier = finalModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The ImageState is read here by index. When the tap detector replaces that list
            // element, this item recomposes with the new offset and image state.
            val imageState = stateImages[idxItem]
            val imagePath = imageState.imagePath
            val imageOffset = imageState.offset

            // The stored offset is in pixels, but Modifier.offset takes Dp. For example, at
            // density 2.0 an x of 100 px becomes 50 dp.
            val (offsetX, offsetY) = with(density) {
                imageOffset.x.toDp() to imageOffset.y.toDp()
            }

            val imageStateModifier = with(density) {
                Modifier
                    .fillMaxSize()
                    .offset(offsetX, offsetY)
            }
            AsyncImage(
                context = contextDrariLix,
                imagePath = imagePath,
                uriBase = uriBase,
                stateAsyncImage = imageState.stateAsyncImage,
                modifier = imageStateModifier
            )
        }
    }
}
