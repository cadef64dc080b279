@file:JvmName("FilterDialogKt")

package ru.drarilix.common.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.documents.FilterClickListener
import ru.pelsatro.documents.OrderFilterDialog
import ru.pelsatro.documents.saleorder.GoodsFilter

/**
 * The goods filter dialog of a document screen: the boxes start at filter; OK (FilterClickListener)
 * hands the new filter to listener and stores the boxes in the screen's preferences, named by its
 * class, where restoreFilter reads them back.
 */
fun create(activity: Activity, filter: GoodsFilter, listener: OrderFilterDialog.OnFilterChangedListener) {
    val root = LayoutInflater.from(activity).inflate(R.layout.order_filter_54, null)
    fun box(id: Int, checked: Boolean) { root.findViewById<CheckBox>(id).isChecked = checked }
    box(R.id.checkPresent, filter.filterPresent)
    box(R.id.checkPrice, filter.filterHasPrice == true)
    box(R.id.checkHistory, filter.filterHistory)
    box(R.id.checkChannel, filter.filterChannel)
    box(R.id.checkColored, filter.filterColored)
    box(R.id.checkSpecialPrice, filter.filterSpecial == true)
    box(R.id.checkLowLabels, filter.filterLowLabels == true)
    val prefs = activity.getSharedPreferences(activity.javaClass.name, Context.MODE_PRIVATE)
    box(R.id.checkSave, prefs.getBoolean("remember", false))
    val dialog = MaterialAlertDialogBuilder(activity).setTitle(R.string.filter).setView(root).show()
    root.findViewById<View>(R.id.filter_success).setOnClickListener(FilterClickListener(root, listener, filter, prefs, dialog))
}
