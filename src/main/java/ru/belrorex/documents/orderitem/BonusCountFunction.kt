/*
 * Pushes an observed number into a decimal edit widget, applying the model's zero-display setting.
 * For every classId other than 0 it also recomputes the model's count-error flag.
 */
package ru.belrorex.documents.orderitem

import ru.drarilix.common.widgets.OutlinedTextWidget

class BonusCountFunction(
    private val widget: OutlinedTextWidget,
    private val model: OrderItemActivity2Model,
    private val classId: Int
) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        when(classId){
            0 -> {updateDecimalEdit(widget, t as Double?, model.isShowZeroCount)}
            else ->{
                updateDecimalEdit(widget, t as Double?, model.isShowZeroCount)
                updateCountError(model)}
        }
    }
}
