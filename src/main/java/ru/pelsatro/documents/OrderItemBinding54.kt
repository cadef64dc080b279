/*
 * Holds the views of an order-item screen so code can reach them without looking each one up
 * again. The nullable fields may be left null for layouts that lack them. The lateinit fields must
 * be assigned first, because reading one before that throws UninitializedPropertyAccessException.
 */
package ru.pelsatro.documents

import android.view.View
import android.widget.TableRow
import android.widget.TextView

import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.UnitWidget

open class OrderItemBinding54 {
    /**
     * root holds the whole view, and the fields below hold its child widgets.
     */
    var root: View? = null

    var textGoodName: TextView? = null
    lateinit var textRest2: OutlinedTextWidget
    lateinit var widgetUnit: UnitWidget
    lateinit var widgetReq: RequisitesWidget
    lateinit var widgetPriceType: PriceTypeWidget
    lateinit var editClientRest: OutlinedTextWidget
    var rowClientRestFacing: TableRow? = null
    lateinit var editClientFacing: OutlinedTextWidget
    lateinit var editPrice: OutlinedTextWidget
    lateinit var editBonus: OutlinedTextWidget
    lateinit var editCount: OutlinedTextWidget

    var rowHistoryPlan: TableRow? = null
    var textHistory: TextView? = null
    var textPlan: OutlinedTextWidget? = null

    /**
     * The photo carousel, the long description and the keyboard can each be null when the layout
     * leaves them out.
     */
    var widgetPhotos: CarouselPhotosWidget? = null // фотки
    var textLongDescr: TextView? = null

    var keybMain: DecimalKeyboardWidget? = null
}
