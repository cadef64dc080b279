/*
 * Holds lateinit references to the views of a sale order's client section: the document number and
 * date, the widgets for client and trade terms, a client info text, and the send controls. Nothing
 * here assigns them, so code using this holder must set each property before reading it, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package ru.pelsatro.documents.saleorder

import android.view.View
import android.widget.Button
import android.widget.TextView

import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget

open class SaleOrderClientBinding54 {
    lateinit var root: View
    lateinit var textDocNum: TextView
    lateinit var widgetDocDate: DateWidget
    lateinit var widgetClient: ClientWidget
    lateinit var widgetPassable: CheckBoxWidget
    lateinit var widgetContract: ContractWidget
    lateinit var widgetDiscount: DiscountWidget
    lateinit var textAboutClient: TextView
    lateinit var widgetPriceType: PriceTypeWidget
    lateinit var widgetFirm: FirmWidget

    /**
     * The three send buttons are only held here; no logic in this class links their states.
     */
    lateinit var buttonSend: Button
    lateinit var buttonBackgroundSend: Button
    lateinit var buttonStopBackgroundSend: Button
}
