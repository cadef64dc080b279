/*
 * Wraps the current text state in a successful Result and hands it to onDone when invoked.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState

private class CalculatorResultCallback(
    private val state: MutableState<String>,
    private val onDone: (Result<String>) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDone(Result.success(state.value))
    }
}
