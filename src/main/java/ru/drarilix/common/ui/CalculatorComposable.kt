package ru.drarilix.common.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts Calculator with the forced-recompose bit set in the changed flags
private class CalculatorComposable(
    private val value: String,
    private val onDone: (Double?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming Int is ignored; the flags captured at creation are used.
     */
    override fun invoke(composer: Composer, unused: Int) {
        // ORing in bit 1 keeps the captured parameter bits.
        val changed = updateChangedFlags(this.changed or 0b0001)
        Calculator(value, onDone, composer, changed)
    }
}
