/*
 * Fills an edit with the model's plan text for classId 0, or with updateDiscountSum for every
 * other classId. The observed value is ignored, so any change to the observed source simply
 * triggers a refresh from the model.
 */
package ru.belrorex.documents.orderitem

import com.google.android.material.textfield.TextInputEditText

class PlanSumFunction(
    private val editText: TextInputEditText,
    private val model: OrderItemActivity2Model,
    private val classId: Int
) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        when(classId){
            0 -> {
                editText.setText(
                    model.getPlan()
                )
            }
            1 -> {
                editText.setText(
                    updateDiscountSum(model)
                )
            }
            2 -> {
                editText.setText(
                    updateDiscountSum(model)
                )
            }
            3 -> {
                editText.setText(
                    updateDiscountSum(model)
                )
            }
            else -> {
                editText.setText(
                    updateDiscountSum(model)
                )
            }
        }
    }
}
