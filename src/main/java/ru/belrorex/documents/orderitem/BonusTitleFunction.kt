/*
 * Sets a widget's title to the fixed hint, then a comma, then the observed GoodUnit as a string.
 * Every classId branch does the same thing, and a null unit shows as "null" in the title.
 */
package ru.belrorex.documents.orderitem

import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.GoodUnit

class BonusTitleFunction(
    private val widget: OutlinedTextWidget,
    private val hint: String,
    private val classId: Int
) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        when(classId){
            0 -> {widget.title = "$hint, ${t as GoodUnit?}"}
            1 -> {widget.title = "$hint, ${t as GoodUnit?}"}
            else -> {widget.title = "$hint, ${t as GoodUnit?}"}
        }
    }
}
