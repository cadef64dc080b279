/*
 * A combo box of discounts whose list is rebuilt from the current database each time before the
 * values open. If the good, unit and price type are all present and not void, each discount gets a
 * comment with the discounted price. That price is the good's base price for the price type,
 * multiplied by the unit's coefficient and then discounted. Otherwise the plain discount list is
 * shown in a single-choice adapter. get() returns the selection cast to Discount.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter

import ru.drarilix.common.Log
import ru.drarilix.common.widgets.ObjectWithComment
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.MenuItemsAdapter

class DiscountWidget : OutlinedComboBoxWidget {
    var good: Good? = null
    var priceType: PriceType? = null
    var unit: GoodUnit? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onBeforeValueClick() {
        val good = good
        val unit = unit
        val priceType = priceType

        var adapter: ArrayAdapter<*>
        // All three are needed to work out a price; if any is null or void, the widget falls back
        // to the plain list.
        if (good != null && !good.isVoid && unit != null && !unit.isVoid && priceType != null && !priceType.isVoid) {
            // The context is used here only for the locale and currency that formatSum needs.
            val mcontext = DrariLixContext(context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)
            val col = Discount.getAll(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)
            // Each discount is shown with the base price after applying it
            val res = col.map{ discount ->
                val price = Log.applyDiscount(good.getBasePrice(priceType.Id) * unit._coef, discount.discount)
                val comment = Log.formatSum(mcontext.locale, mcontext.currency, price, true, true)
                ObjectWithComment(discount, comment)
            }
            // The items are ObjectWithComment wrappers, not Discount objects, so each row shows
            // the discount together with its price.
            adapter = MenuItemsAdapter(context, res.toTypedArray())
        } else {
            adapter = ArrayAdapter<Any>(context, android.R.layout.select_dialog_singlechoice, Discount.getAll(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!))
        }
        itemsAdapter = adapter
    }

    override fun get(): Discount? {
        // The cast throws if the selection holds anything other than a Discount or null.
        return selected as Discount?
    }
}
