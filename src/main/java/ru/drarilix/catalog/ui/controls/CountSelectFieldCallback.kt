/*
 * Adapts one untyped callback to three kinds of input chosen by variant: 0 expects a unit, 1 a
 * pointer drag, and any other variant a number; a value that doesn't match its cast throws.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import ru.drarilix.multiversion.dbobjects.GoodUnit

private class CountSelectFieldCallback(val variant: Int, val onChange: (Any?, Any?) -> Unit): (Any) -> Unit {
    override fun invoke(value: Any) {
        when (variant) {
            // выбор единицы измерения
            0 -> onChange(null, value as GoodUnit)
            // перетаскивание указателя
            1 -> {
                val pic = value as PointerInputChange
                // The change and its position delta are reported first, and only then does consume
                // mark the event handled.
                onChange(pic, pic.positionChange())
                pic.consume()
            }
            // ввод количества
            else -> {
                // Any Number subtype, such as an Int, is accepted and widened to Double.
                val newCount_d = (value as Number).toDouble()
                onChange(newCount_d, null)
            }
        }
    }
}
