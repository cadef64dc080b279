/*
 * Stores AddressClientItem's arguments so Compose can rerun the function later by invoking this
 * object with a Composer.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import ru.drarilix.catalog.app.profile.AddressClientItem

// Restarts AddressClientItem with the forced-recompose bit set in the changed flags
private class AddressClientItemComposable(
    private val value: String,
    private val onDone: (Double?) -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, unused: Int) {
        // The integer passed to invoke is ignored, and only the captured flags are used.
        val changed = updateChangedFlags(this.changed or 0b0001)
        AddressClientItem(value, onDone, composer, changed)
    }
}
