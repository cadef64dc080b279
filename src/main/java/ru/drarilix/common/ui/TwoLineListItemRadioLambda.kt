package ru.drarilix.common.ui

import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable

/**
 * Trailing slot of a two-line list item: the optional right icon followed by a radio button when selectable.
 */
class TwoLineListItemRadioLambda(
    val iconRight: (@Composable () -> Unit)?,
    val isSelectable: Boolean,
    val isSelected: Boolean
) {
    @Composable
    fun invoke() {
        iconRight?.invoke()
        if (isSelectable) {
            // Drawn only when selectable, with no click handler of its own. isSelected is
            // passed straight through.
            RadioButton(isSelected, null)
        }
    }
}
