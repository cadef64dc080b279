/*
 * Three shared no-argument factories, picked by classId: 0 returns Unit, 1 builds a new
 * LazyGridState, and any other value builds a new mutable state holding State(null). Each call to
 * the last two creates a fresh object, so a caller must keep the result to reuse the same state.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableStateOf

class AllItemsState(private val classId: Int) : () -> Any? {

    companion object {
        val UNIT = AllItemsState(0)
        val NEW_GRID_STATE = AllItemsState(1)
        val NEW_STATE = AllItemsState(2)
    }

    override fun invoke(): Any? = when(classId) {
        0   -> { }
        1   -> {
            LazyGridState()
        }

        else -> mutableStateOf(value = State(null))
    }
}
