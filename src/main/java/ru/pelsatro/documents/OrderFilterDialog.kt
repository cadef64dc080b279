package ru.pelsatro.documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.documents.saleorder.GoodsFilter

/**
 * The goods filter of a document: present, with a price, from the sales history, the client's
 * channel, coloured, special price, few labels. OK hands the new filter to the listener; with
 * filterDisabled the boxes only show it.
 */
class OrderFilterDialog(
    private val listener: OnFilterChangedListener,
    private val filterDisabled: Boolean,
    private val filter: GoodsFilter,
    private val addQueryParametrs: Any?,
    private val positionOnScreen: Any?
) {
    interface OnFilterChangedListener : ru.pelsatro.documents.OnFilterChangedListener

    fun show(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.order_filter_54, null)
        fun box(id: Int, checked: Boolean) = view.findViewById<CheckBox>(id).apply {
            isChecked = checked
            isEnabled = !filterDisabled
        }
        val present = box(R.id.checkPresent, filter.filterPresent)
        val price = box(R.id.checkPrice, filter.filterHasPrice == true)
        val history = box(R.id.checkHistory, filter.filterHistory)
        val channel = box(R.id.checkChannel, filter.filterChannel)
        val colored = box(R.id.checkColored, filter.filterColored)
        val special = box(R.id.checkSpecialPrice, filter.filterSpecial == true)
        val lowLabels = box(R.id.checkLowLabels, filter.filterLowLabels == true)
        view.findViewById<View>(R.id.checkSave).visibility = View.GONE
        val dialog = MaterialAlertDialogBuilder(context).setTitle(R.string.filter).setView(view).show()
        view.findViewById<View>(R.id.filter_success).setOnClickListener {
            dialog.dismiss()
            if (!filterDisabled)
                listener.onFilterChanged(filter.copy(filterPresent = present.isChecked, filterHasPrice = price.isChecked,
                    filterHistory = history.isChecked, filterChannel = channel.isChecked, filterColored = colored.isChecked,
                    filterSpecial = special.isChecked, filterLowLabels = lowLabels.isChecked))
        }
    }
}
