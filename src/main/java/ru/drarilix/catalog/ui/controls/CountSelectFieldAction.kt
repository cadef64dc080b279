/*
 * Computes the quantity after a plus or minus press and passes it to onChange with a null unit,
 * rounding to a whole number when the good's fract flag is false.
 */
package ru.drarilix.catalog.ui.controls

import kotlin.math.roundToInt
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit

internal class CountSelectFieldAction(
    val good: Good,
    val count: Double,
    val onChange: (Double?, GoodUnit?) -> Unit,
    val increment: Boolean,
): () -> Unit {
    override fun invoke() {
        if (increment) {
            // увеличение количества на единицу
            val newCount = count + 1
            // Example: 3.4 on a non-fract good becomes 4.4, which rounds to 4.0.
            onChange(if (!good.internalProps.fract) newCount.roundToInt().toDouble() else newCount, null)
            return
        }

        // уменьшение количества на единицу, но не ниже единицы
        var newCount = count
        // A count of 1 or less is passed on unchanged.
        if (!(newCount <= 1)) {
            newCount -= 1
            if (!good.internalProps.fract) {
                newCount = newCount.roundToInt().toDouble()
            }
        }

        onChange(newCount, null)
    }
}
