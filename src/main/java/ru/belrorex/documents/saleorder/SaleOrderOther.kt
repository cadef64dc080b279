/*
 * Shows the running totals of a sale order on its own tab and checks the order before it is saved.
 * onCreateView binds the hosting SaleOrderActivity, inflates the layout and resolves the normal
 * and warning text colours, and it must run before updateInfoFields, which reads the activity's
 * state and these colours. updateInfoFields makes one pass over the document's table rows to sum
 * money, discount, weight and quantities, then writes them into the text views. It also shows the
 * client's minimum order sum and the payment row only under certain conditions. trySaveDoc adds
 * goods-presence warnings to the parent's save checks.
 */
package ru.belrorex.documents.saleorder

import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.common.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter.Companion.formatDoubleTrimZeros
import ru.drarilix.common.MessageException
import ru.drarilix.common.ui.checkSaleGoodsPresent
import ru.drarilix.common.Formatter.Companion.formatSum
import ru.pelsatro.documents.saleorder.SaleOrderActivity

class SaleOrderOther : ru.pelsatro.documents.saleorder.SaleOrderOther() {
    lateinit var activity: SaleOrderActivity

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        // The activity is stored both here and in the inherited saleOrderActivity field, so the
        // parent and this class use the same instance.
        activity = (getActivity() as SaleOrderActivity).also { saleOrderActivity = it }

        viewRoot = inflater.inflate(R.layout.order_other_55, group, false)

        // The normal colour comes from the theme's colorForeground, so a reset text colour matches
        // the rest of the screen.
        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true)
        colorDefault = typedValue.data
        colorBad = resources.getColor(R.color.unired)

        prepareControls()

        return viewRoot
    }

    @Throws(MessageException::class)
    override fun trySaveDoc(errors: ArrayList<Warning>) {
        // The parent's checks run first and may throw MessageException, in which case no
        // goods-presence warnings are added.
        super.trySaveDoc(errors)
        errors.addAll(activity.contextDrariLix.checkSaleGoodsPresent(activity.mState!!.doc))
    }

    override fun updateInfoFields() {
        val state = activity.mState!!
        val doc = state.doc
        var sumDocument = .0
        var sumDiscount = .0
        var weight = .0
        var qty = .0
        var qtyDef = .0
        var partsAmount = 0

        for (row in doc.table.values) {
            // A row counts as an item when it has a quantity or bonus, or only client facing,
            // client rest or requisites filled in.
            if (row.count > 0 || row.bonus > 0 || row.clientFacing != null || row.clientRest != null
                    || row.requisites.length > 0) {
                ++partsAmount
            }
            sumDiscount += row.discountSum.toDouble()
            sumDocument += row.getSum().toDouble()
            // Bonus goods add weight too, for example count 3 plus bonus 1 of a unit weighing 0.5
            // gives 2.0 kg.
            weight += (row.count + row.bonus) * row.unit._weight

            // Converts to base units through the row unit's coefficient, for example 4 packs with
            // coefficient 6 give 24.
            val unitQtyBase = (row.count + row.bonus) * row.unit._coef
            qty += unitQtyBase
            val unit = row.good.defaultUnit

            // Turns base units into the good's default unit, so 24 with a default coefficient of
            // 12 gives 2; a coefficient of 0 adds nothing instead of dividing by zero.
            qtyDef += unitQtyBase.let { if (unit._coef == 0.0) .0 else it / unit._coef }
        }

        val textViewSum = viewRoot.findViewById<TextView>(R.id.textSum)
        textViewSum.text = Log.formatSum(activity.contextDrariLix.locale, activity.contextDrariLix.currency, sumDocument, true, true)

        val textViewSumDiscount = viewRoot.findViewById<TextView>(R.id.textDiscount)
        textViewSumDiscount.text = Log.formatSum(activity.contextDrariLix.locale, activity.contextDrariLix.currency, sumDiscount, true, true)

        val textViewWeight = viewRoot.findViewById<TextView>(R.id.textTotalWeight)
        textViewWeight.text = formatDoubleTrimZeros(weight) + " " + getString(R.string.kilogramShort)

        val textViewTotalCount = viewRoot.findViewById<TextView>(R.id.textTotalCount)
        textViewTotalCount.text = String.format("%s (%s), %s(%s)",
                formatDoubleTrimZeros(qty), getString(R.string.baseUnitShort),
                formatDoubleTrimZeros(qtyDef), getString(R.string.defUnitShort))

        val textViewTotalItem = viewRoot.findViewById<TextView>(R.id.textTotalItems)
        textViewTotalItem.text = "${partsAmount}"

        // минимальный заказ
        val rowMinSum = viewRoot.findViewById<View>(R.id.rowMinSum)
        // A minimum of zero or less means there is none, and its row is hidden.
        val minDocSum = doc.client.getMinDocSumma(doc.nameMinSum)

        if (minDocSum > 0) {
            val textViewMinSum = viewRoot.findViewById<TextView>(R.id.textMinSum)
            textViewMinSum.text = Log.formatSum(activity.contextDrariLix.locale, activity.contextDrariLix.currency, minDocSum, true, true)
            rowMinSum.visibility = View.VISIBLE
            // Only a sum strictly below the minimum is coloured red; an equal sum keeps the normal
            // colour.
            if (sumDocument < minDocSum) {
                textViewSum.setTextColor(colorBad)
                textViewMinSum.setTextColor(colorBad)
            } else {
                textViewSum.setTextColor(colorDefault)
                textViewMinSum.setTextColor(colorDefault)
            }
        } else {
            rowMinSum.visibility = View.GONE
            // Only the sum colour is reset here, because the minimum-sum row is hidden.
            textViewSum.setTextColor(colorDefault)
        }

        val labelPayment = viewRoot.findViewById<TextView>(R.id.textPayment)
        val rowPayment = viewRoot.findViewById<View>(R.id.rowPayment)

        labelPayment.text = (doc as SaleOrderDocument).let { formatPayment(activity as android.content.Context, it.paymentType, it.bankCard) }
        // The payment row is visible only when isFRPresent returns true.
        rowPayment.visibility = if (activity.helper.isFRPresent()) View.VISIBLE else View.GONE
    }
}
