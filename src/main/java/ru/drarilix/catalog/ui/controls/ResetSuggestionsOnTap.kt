/*
 * Pointer-input handler that, on every tap in the element it is attached to, replaces the shared
 * saveable suggestion state with an empty one.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class ResetSuggestionsOnTap(private val state: SearchSuggestionsState) {
    suspend operator fun PointerInputScope.invoke() {
        // A tap resets the suggestion state
        detectTapGestures {
            state.saveable.value = ParcelableSearchSuggestionsState(0.0f, 0.0f, 0, false, emptyArray())
        }
    }
}
