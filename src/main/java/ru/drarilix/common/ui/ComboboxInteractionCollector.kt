package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState

// Expands the combobox whenever a press on the field is released.
public suspend fun collectComboboxInteractions(interactionSource: MutableInteractionSource, expanded: MutableState<Boolean>) {

    // Suspends while collecting. Every interaction goes to branch 0 of the shared collector, and
    // expanded is its target state.
    interactionSource.interactions.collect(
        FieldFlowCollector(
            0,
            expanded
        ))
}
