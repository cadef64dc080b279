/*
 * Computes the horizontal position of one image in a swipeable strip, as a function object that
 * Modifier.offset calls, reading the swipe offset at each call.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
internal class ImageOffset(
    private val stateSwipe: AnchoredDraggableState<Int>,
    private val idx: Int,
    private val sizeImage: IntSize
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Image idx sits idx widths to the right of the drag offset; e.g. width 300, idx 2, offset
        // -600 gives x = 0, so that image is in view.
        return IntOffset(
            x = (stateSwipe.offset + idx * sizeImage.width).roundToInt(),
            y = 0
        )
    }
}
