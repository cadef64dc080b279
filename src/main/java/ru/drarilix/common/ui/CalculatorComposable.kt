package ru.drarilix.common.ui

import androidx.compose.runtime.Composable

// Calls Calculator again when its scope recomposes
private class CalculatorComposable(
    private val value: String,
    private val onDone: (Double?) -> Unit,
) {
    @Composable
    fun invoke() {
        Calculator(value, onDone)
    }
}
