/*
 * Sends onDone the text the state holds when invoked, not the text it held at construction.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState

private class CalculatorTextResult(
    private val state: MutableState<String>,
    private val onDone: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDone(state.value)
    }
}
