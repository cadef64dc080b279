/*
 * Either rewrites a sum field or redraws a price, depending on classId. For classIds 0 to 3,
 * target must be a TextInputEditText, and it receives updateSum(model) whatever value changed. Any
 * other classId treats target as a Ref.BooleanRef and activity as an OutlinedTextWidget, and
 * redraws the price from model.priceBase, using 0.0 when it is unset.
 */
package ru.belrorex.documents.orderitem

import android.view.KeyEvent

import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputEditText

import kotlin.jvm.internal.Ref

import ru.drarilix.common.widgets.OutlinedTextWidget

class SumObserver(
    private val target: Any,
    private val activity: KeyEvent.Callback,
    private val model: OrderItemActivity2Model,
    private val classId: Int
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(classId){
            0 ->{
                (target as TextInputEditText).setText(
                    updateSum(model)
                )}
            1 ->{
                (target as TextInputEditText).setText(
                    updateSum(model)
                )}
            2 ->{
                (target as TextInputEditText).setText(
                    updateSum(model)
                )}
            3 ->{
                (target as TextInputEditText).setText(
                    updateSum(model)
                )}
            else ->{
                // A null value skips the update. The flag is true only while updatePrice runs, so
                // any PriceSyncObserver given the same ref ignores changes made during this write.
                t?.let {
                    val inProgress = target as Ref.BooleanRef
                    val widget = activity as OutlinedTextWidget
                    inProgress.element = true
                    updatePrice(widget, model.priceBase.value ?: 0.0, model)
                    inProgress.element = false
                }
            }
        }
    }
}
