/*
 * Turns the calculator state into a numeric result and passes it to onDone when invoked.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState

internal class CalculatorEvaluate(
    private val state: MutableState<State>,
    private val onDone: (Double?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Finish a pending operation before reading the result
        if (state.value.operation != ' ') onKeyPressed(state, "=")
        // Text that does not parse as a number gives null instead of throwing.
        val n: Double? = state.value.text.annotatedString.text.toDoubleOrNull()
        onDone(n)
    }
}
