/*
 * Watches the order item text fields, with classId choosing the role. Class 0 parses the price
 * after each edit and stores it per base unit. Class 1 is count or bonus: it recolors the rest and
 * calls onSomeCountChanged. Class 2 is client rest: it reruns the plan. Other ids call owner as a
 * (String?) -> Unit callback with the text of the OutlinedTextWidget held in context_.
 */
package ru.pelsatro.documents

import android.text.Editable
import android.text.TextWatcher
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.documents.DrariLixContext

class OrderItemTextWatcher(val owner: Any, val classId: Int, private val context_: Any) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (classId) {
            0 -> {
                val text = s.toString().replace((owner as OrderItemActivity).regexSpecialSymbols, "")
                val priceDouble = parseNumber(text, 2, 2)

                // Unparsable text, such as an empty field, leaves basePrice unchanged.
                if (priceDouble != null) {
                    val activity = owner as OrderItemActivity
                    val newPrice = priceDouble
                    val oldUnit = activity.bindingLayout.widgetUnit.get()!!
                    // The typed price is per selected unit. For example, 72 typed with a
                    // coefficient of 6 gives a basePrice of 12.
                    activity.basePrice = newPrice / oldUnit._coef
                    activity.onBasePriceChanged(context_ as DrariLixContext)
                }
            }
            else -> {}
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (classId) {
            0 -> {}
            1 -> {
                // Count and bonus react in onTextChanged, so every keystroke recolors the rest at
                // once.
                val activity = owner as OrderItemActivity
                activity.updateRestColor()
                activity.onSomeCountChanged(context_ as DrariLixContext)
            }
            2 -> {
                val activity = owner as OrderItemActivity
                activity.updateInfo(context_ as DrariLixContext)
            }
            else -> {
                val ctrl = context_ as OutlinedTextWidget
                @Suppress("UNCHECKED_CAST")
                (owner as ((String?) -> Unit))(ctrl.text.toString())
            }
        }
    }
}
