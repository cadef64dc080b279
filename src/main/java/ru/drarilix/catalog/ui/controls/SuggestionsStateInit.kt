/*
 * Zero-argument factory that picks its product by classId: any id other than 0 yields a fresh
 * mutable state holding an empty ParcelableSearchSuggestionsState, the same empty value that
 * ResetSuggestionsOnTap writes on a tap.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.mutableStateOf

class SuggestionsStateInit(private val classId: Int) : () -> Any {
    override operator fun invoke(): Any {
        return when (classId) {
            0 -> {

            }
            else -> {
                // Initial, empty suggestion state
                mutableStateOf(
                    ParcelableSearchSuggestionsState(
                        0.0f,
                        0.0f,
                        0,
                        false,
                        emptyArray()
                    )
                )
            }
        }
    }

    /**
     * Shared instances for ids 0 and 1.
     */
    companion object {
        @JvmField
        val INSTANCE = SuggestionsStateInit(0)

        @JvmField
        val INSTANCE1 = SuggestionsStateInit(1)
    }
}
