/*
 * Holds every argument GoodImagesPreview needs, so the preview can be drawn later through a
 * parameterless Content() call. Each field is passed through unchanged.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.IntSize

import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext

internal class GoodImagesPreviewContent(
    private val context: DrariLixContext,
    private val sizeImage: IntSize,
    private val good: Good,
    private val isSwipeable: Boolean,
    private val shape: Shape,
    private val onImageChanged: (Any?, String) -> Unit
) {
    @Composable
    fun Content() {
        // The Any? and String values given to onImageChanged are chosen by GoodImagesPreview, not
        // by this class.
        GoodImagesPreview(
            contextDrariLix = context,
            sizeImage = sizeImage,
            good = good,
            isSwipeable = isSwipeable,
            shape = shape,
            onImageChanged = onImageChanged
        )
    }
}
