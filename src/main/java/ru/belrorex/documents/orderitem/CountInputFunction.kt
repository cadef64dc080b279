/*
 * Parses text typed into a number field and stores it into the model property chosen by classId;
 * classId 0 only recomputes the count-error flag.
 */
package ru.belrorex.documents.orderitem

class CountInputFunction(private val model: OrderItemActivity2Model, private val classId: Int) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        when(classId){
            0 -> {
                updateCountError(model)
            }
            1 -> {model.bonus.value = parseDouble(t as String, 0.0)}
            // When the text fails to parse, facing and rest become null, while bonus and count
            // fall back to 0.0.
            2 -> {model.clientFacing.value = parseDouble(t as String, null)}
            3 -> {model.clientRest.value = parseDouble(t as String, null)}
            else -> {model.count.value = parseDouble(t as String, 0.0)}
        }
    }
}
