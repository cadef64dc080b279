/*
 * Routes an observed value to the widget chosen by classId. The value can set the unit of a
 * price-type or storage widget, select a unit widget, set the number text of an outlined field, or
 * refresh the series adapter.
 */
package ru.belrorex.documents.orderitem

import androidx.lifecycle.Observer

import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.dbwidgets.UnitWidget

class WidgetObserver(private val classId: Int, private val widget: Any) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(classId){
            0 -> {(widget as PriceTypeWidget).unit = t as GoodUnit?}
            1 -> {
                val widget = widget as UnitWidget
                // Calls set only when the selected unit differs from t, so an unchanged unit
                // causes no set call.
                if (widget.get() != t as GoodUnit?) {
                    widget.set(t)
                }
            }
            2 -> {updateDecimalEdit(widget as OutlinedTextWidget, t as Double?, true)}
            3 -> {(widget as StorageWidget).unit = t as GoodUnit?}
            else -> {(widget as SeriesRowAdapter).notifyDataSetChanged()}
        }
    }
}
