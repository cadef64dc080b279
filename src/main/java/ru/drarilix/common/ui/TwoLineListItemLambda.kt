package ru.drarilix.common.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Re-invokes the two-line list item on recomposition.
 */
class TwoLineListItemLambda(
    /**
     * Captures every argument of TwoLineListItem so the same call can be repeated when its scope
     * recomposes.
     */
    val modifier: Modifier,
    val iconLeft: (@Composable () -> Unit)?,
    val isSelectable: Boolean,
    val isSelected: Boolean,
    val firstLine: @Composable () -> Unit,
    val secondLine: @Composable () -> Unit,
    val iconRight: (@Composable () -> Unit)?,
    val paddings: PaddingValues,
    val spacing: Dp
) {
    @Composable
    fun invoke() {
        // The arguments must stay in this order: the two booleans come between iconLeft and
        // firstLine, unlike the constructor order of the other list item lambdas.
        TwoLineListItem(modifier, iconLeft, isSelectable, isSelected, firstLine, secondLine, iconRight, paddings, spacing)
    }
}
