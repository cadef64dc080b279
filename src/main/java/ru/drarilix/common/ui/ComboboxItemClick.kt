package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState
import kotlin.collections.IndexedValue

/**
 * Both classId branches behave the same way.
 */
internal class ComboboxItemClick(
    private val onChange: (Any?) -> Unit,
    private val item: IndexedValue<Pair<Any?, Any?>>,
    private val expandedDelegate: MutableState<Boolean>,
    private val classId: Int
) : () -> Unit {

    /**
     * Closes the menu by setting the shared expandedDelegate to false, then reports the first
     * value of the item's pair to onChange.
     */
    override fun invoke() 
        = when (classId) {

        0 -> {
            expandedDelegate.value = false
            onChange(item.value.first)
        }
        else -> {
            expandedDelegate.value = false
            onChange(item.value.first)
        }
    }
}
