/*
 * Reacts to selections in the order item screen. classId 0 handles a new price type: it takes the
 * good's base price for that type, redisplays the price and reruns the plan. Other ids handle a
 * unit change: basePrice stays the same while the shown price scales by the new coefficient, so 10
 * becomes 120 for a coefficient of 12. The rest color, the photos for the unit and the plan are
 * refreshed as well.
 */
package ru.pelsatro.documents


import ru.drarilix.multiversion.dbobjects.Good
import android.view.View
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner
import ru.drarilix.multiversion.documents.DrariLixContext

class OrderItemSelectListener(private val activity: OrderItemActivity, private val context: DrariLixContext, private val classId: Int) : OnSelectedListener {
    override fun onSelected(view: View) {
        when (classId) {
            0 -> {
                val priceType = activity.bindingLayout.widgetPriceType.get()
                val good = activity.good
                // Throws if the widget has no price type selected.
                activity.basePrice = good.getBasePrice(priceType!!.Id)
                activity.updateEditPrice(context)
                activity.updateInfo(context)
            }
            else-> {
                // The unit is replaced before any refresh, because every call below reads
                // activity.unit.
                activity.unit = activity.bindingLayout.widgetUnit.get()!!
                activity.updateEditPrice(context)
                activity.updateRestColor()

                val clientId = activity.intent.getStringExtra("ClientId")
                val owner = GoodWithBarcodePhotoOwner(
                    Good.load(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database, activity.good.Id, clientId),
                    arrayOf(activity.unit))
                activity.bindingLayout.widgetPhotos!!.set(owner)

                activity.updateInfo(context)
            }
        }
    }
}
