/*
 * Loads one photo off the main thread and writes the result into a slot of a shared snapshot list,
 * which makes Compose redraw that slot.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.IntSize

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.drarilix.multiversion.documents.DrariLixContext

internal class ImageSwipeLoader(
    private val images: SnapshotStateList<Any?>,
    private val idxImageToSwipe: Int,
    private val contextDrariLix: DrariLixContext,
    private val filePath: String,
    private val sizeImage: IntSize
) {
    suspend fun swipe() {
        // PhotoBitmapLoader reads files and may download them, so it runs on the IO dispatcher.
        val bitmap = withContext(Dispatchers.IO) {
            PhotoBitmapLoader(contextDrariLix, filePath, sizeImage).load()
        }

        // The slot gets whatever load() returned, including its fallback value when loading fails.
        images[idxImageToSwipe] = bitmap
    }
}
