/*
 * Refreshes the rest text in editText through updateRestWidget each time it is invoked. Every
 * classId branch makes the same call, and the passed value is ignored because the rest is read
 * from the model.
 */
package ru.belrorex.documents.orderitem

import com.google.android.material.textfield.TextInputEditText

import ru.drarilix.multiversion.documents.DrariLixContext

class RestFunction(
    private val contextDrariLix: DrariLixContext,
    private val editText: TextInputEditText,
    private val model: OrderItemActivity2Model,
    private val classId: Int
) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        when(classId){
            0 -> {
                updateRestWidget(contextDrariLix, editText, model)
            }
            1 -> {
                updateRestWidget(contextDrariLix, editText, model)
            }
            else -> {
                updateRestWidget(contextDrariLix, editText, model)
            }
        }
    }
}
