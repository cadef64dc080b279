/*
 * Forwards the current Int state to onDone on invocation, and a null state skips the call.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState

private class CalculatorIntResultAlt(
    private val state: MutableState<Int?>,
    private val onDone: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        state.value?.let { onDone(it) }
    }
}
