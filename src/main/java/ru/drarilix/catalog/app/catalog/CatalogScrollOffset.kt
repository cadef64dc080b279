package ru.drarilix.catalog.app.catalog

import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.toSize
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Вычисляет место, доступное над или под элементом [coordinates] в видимой области окна,
 * и записывает его в [offset].
 *
 * @param view любое View окна.
 * @param idx отступ от краёв видимой области, px.
 * @param coordinates координаты элемента в композиции.
 * @param offset результат, не меньше нуля.
 */
class CatalogScrollOffset(
    private val view: View,
    private val idx: Int,
    private val coordinates: MutableState<LayoutCoordinates?>,
    private val offset: MutableIntState,
) : () -> Unit {
    /**
     * Пересчитать [offset].
     */
        override fun invoke() {
            // Top and bottom of the window's visible display frame, in window pixels.
            val headerOffsetMax = with(view.rootView) {
                Rect().also { getWindowVisibleDisplayFrame(it) }.run { top to bottom }
            }
            val shadowTop = headerOffsetMax.first.toFloat()
            val shadowBottom = headerOffsetMax.second.toFloat()
            // Without coordinates the element counts as an empty rectangle at the window origin.
            val headerBounds = coordinates.value?.let {
                androidx.compose.ui.geometry.Rect(it.localToWindow(Offset.Zero), it.size.toSize())
            } ?: androidx.compose.ui.geometry.Rect.Zero
            val marginTop = shadowTop + idx
            val marginBottom = shadowBottom - idx
            val newOffset = when {
                // An element wholly outside the frame gets the full inner height, e.g. frame
                // 0..2000 and idx 16 give 1968.
                headerBounds.top > shadowBottom || headerBounds.bottom < shadowTop ->
                    marginBottom - marginTop

                else -> max(
                    headerBounds.top - marginTop,
                    marginBottom - headerBounds.bottom,
                )
            }.roundToInt()

            // A negative gap, from an element covering the margins, is clamped to 0.
            offset.intValue = newOffset.coerceAtLeast(0)
        }

}
