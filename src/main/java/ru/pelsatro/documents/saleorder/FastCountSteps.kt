package ru.pelsatro.documents.saleorder

import android.view.View
import android.widget.TextView
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.SalesHelp

/**
 * The fast counter of the sale/order goods table in the form its adapter sets it: each drag step
 * hands the row's sales help, the row and its new count (the old one changed by the step, never
 * below zero) to onCount.
 */
fun GoodsTableAdapter.setFastCountChangeListener(view: View, textCount: TextView?, onCount: (SalesHelp?, GoodRow, Double) -> Unit) =
    setFastCountChangeListener(view, textCount, object : GoodsTableAdapter.FastCountChangedListener {
        override fun onFastCountChangeStart(row: Any) = true
        override fun onFastCountChanged(delta: Int, view: View?, row: Any) {
            row as GoodRow
            onCount(row.salesHelp, row, maxOf(0.0, row.count + delta))
        }
        override fun onFastCountChangeEnd(view: View?, row: Any) {}
    })
