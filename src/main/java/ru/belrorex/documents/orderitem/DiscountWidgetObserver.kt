/*
 * LiveData observer that forwards the observed value to a DiscountWidget. classId 0 sets the unit
 * and any other classId sets the price type; a value of the wrong type throws ClassCastException.
 */
package ru.belrorex.documents.orderitem

import androidx.lifecycle.Observer

import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.pelsatro.dbwidgets.DiscountWidget

class DiscountWidgetObserver(private val widget: DiscountWidget, private val classId: Int) : Observer<Any?>{
    override fun onChanged(t: Any?) {
        when(classId){
            0 -> { widget.unit = t as GoodUnit? }
            else -> { widget.priceType = t as PriceType? }
        }
    }
}
