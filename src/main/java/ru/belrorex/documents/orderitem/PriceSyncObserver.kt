/*
 * Shows a changed price in widget unless inProgress is set. internal is true for exactly the
 * duration of updatePrice. Null values are skipped, and a non-Double value throws
 * ClassCastException.
 */
package ru.belrorex.documents.orderitem

import androidx.lifecycle.Observer

import kotlin.jvm.internal.Ref

import ru.drarilix.common.widgets.OutlinedTextWidget

class PriceSyncObserver(
    private val inProgress: Ref.BooleanRef,
    private val internal: Ref.BooleanRef,
    private val widget: OutlinedTextWidget,
    private val model: OrderItemActivity2Model
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        t?.let {
            if(inProgress.element) return
            internal.element = true
            updatePrice(widget, it as Double, model)
            internal.element = false
        }
    }
}
