/*
 * Holds the arguments of the Images composable, so it can be shown through a parameterless
 * Content() call.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.IntSize

import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext

@OptIn(ExperimentalFoundationApi::class)
internal class ImagesContentWrapper(
    private val contextDrariLix: DrariLixContext,
    private val sizeImage: IntSize,
    private val stateSwipe: AnchoredDraggableState<Int>,
    private val good: Good,
    private val shape: Shape,
    private val imageFiles: Array<String>
) {
    @Composable
    fun Content() {
        // Arguments are passed by position, so their order must match the parameter order of
        // Images.
        Images(contextDrariLix, sizeImage, stateSwipe, good, shape, imageFiles)
    }
}
