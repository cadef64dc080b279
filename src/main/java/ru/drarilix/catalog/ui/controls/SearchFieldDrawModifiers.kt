/*
 * Draws an underline along the field's bottom edge, used as a drawBehind callback, and only while
 * the suggestions state reports isShown.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class SearchFieldDrawModifiers(
    private val colorUnderline: Color,
    private val stateSuggestions: SearchSuggestionsState
): (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Read on each draw, so the line follows the flag without the field rebuilding this
        // object.
        val isSuggestionsShown = stateSuggestions.saveable.value.isShown
        if (isSuggestionsShown) {
            // Draw suggestions-box bottom border
            with(scope) {
                val strokeWidth = 1.dp.toPx()
                // The line's centre is half a stroke below the bottom edge, so the stroke runs
                // from the edge to 1.dp below it; at density 2 with height 100px, the stroke is
                // 2px, y is 100 - 1 + 2 = 101, and it covers 100 to 102px.
                val y = (size.height - strokeWidth / 2) + 1.dp.toPx()
                drawLine(
                    color = colorUnderline,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            }
        }
    }
}
