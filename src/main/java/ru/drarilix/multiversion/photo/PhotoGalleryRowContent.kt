/*
 * Fills the gallery's LazyListScope with one page per entry in stateImages. A single
 * PhotoGalleryItemContent is created and shared by every item, and each item calls it with its own
 * index and item scope.
 */
package ru.drarilix.multiversion.photo

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import ru.drarilix.multiversion.documents.DrariLixContext

internal class PhotoGalleryRowContent(
    private val sizeScreenDp: DpSize,
    private val uriBase: Uri,
    private val sizeScreen: MutableState<IntSize>,
    private val stateImages: SnapshotStateList<PhotoGallery.ImageState>,
    private val density: Density,
    private val contextDrariLix: DrariLixContext,
) {

    operator fun invoke(content: LazyListScope) {
        val itemContent = PhotoGalleryItemContent(
            sizeScreenDp =sizeScreenDp,
            uriBase = uriBase,
            sizeScreen = sizeScreen,
            stateImages = stateImages,
            density = density,
            contextDrariLix = contextDrariLix,
        )
        // The count is taken from stateImages.size each time this runs. Items are identified only
        // by position, so index n always renders stateImages[n].
        content.items(
            count = stateImages.size,
            itemContent = { idxItem -> itemContent(this, idxItem) }
        )
    }
}
