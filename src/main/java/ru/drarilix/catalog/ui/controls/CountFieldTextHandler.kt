/*
 * Turns typed text into a quantity, clamps or rounds it by the good's fract flag, reports a new
 * quantity via onChanged and stores the text to show in textCount.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.runtime.MutableState
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import kotlin.math.roundToInt

class CountFieldTextHandler(
    val textCount:          MutableState<String>,
    val good:               Good,
    val count:              Double,
    val onChanged:          (Double) -> Unit,
    val unit:               GoodUnit,
): (String) -> Unit {

    override fun invoke(it: String) {
        var text = it

        // получаем только цифры из строки
        var out = ""
        for (ch in it) { if (ch.isDigit() || ch == '.' || ch == ',') out += ch } // оставляем только цифры и точку и запятую
        out = out.replace(',','.')

        // преобразуем в число, не меньше 0.001
        var newQuantity = out.toDoubleOrNull()?.let{ c->
            if (c < 0.001) 0.001
            else c
        }
        // Null for input such as "" or "1.2.3": nothing is reported and the raw text stays.
        if (newQuantity != null) {
            // это целое число?
            if (!good.internalProps.fract) {
                // округляем до целого, не меньше 1
                newQuantity = newQuantity.roundToInt().toDouble()
                // For whole-unit goods 0.4 rounds to 0 and is raised to 1, while 2.5 rounds to 3.
                if (newQuantity < 1.0) newQuantity = 1.0
            }
            // An equal quantity keeps the raw text, so "2." over a count of 2.0 keeps its dot.
            if (count != newQuantity) {
                onChanged(newQuantity)
                text = Formatter.formatCount(newQuantity, unit, false)
            }
        }
        textCount.value = text
    }
}
