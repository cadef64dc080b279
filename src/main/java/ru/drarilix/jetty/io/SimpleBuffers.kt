package ru.drarilix.jetty.io

import android.view.View
import ru.belrorex.documents.saleorder.SaleOrderActivity
import ru.belrorex.documents.saleorder.SaleOrderGoods
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter

/**
 * App class under an obfuscated name: the fast-count handler of the 5.5 sale/order goods page. A
 * long-press drag on a row of an editable document changes the row's count by the drag's steps,
 * never below zero; as the drag ends the row joins the document (or leaves it, when empty).
 */
class SimpleBuffers(private val fragment: SaleOrderGoods) : GoodsTableAdapter.FastCountChangedListener {
    private val activity get() = fragment.activity as SaleOrderActivity

    override fun onFastCountChangeStart(row: Any): Boolean = activity.state55.doc.Editable()

    override fun onFastCountChanged(delta: Int, view: View?, row: Any) {
        (row as GoodRow).count = maxOf(0.0, row.count + delta)
    }

    override fun onFastCountChangeEnd(view: View?, row: Any) =
        activity.setState(activity.controller55.onRowChanged(activity.state55, row as GoodRow, false, false))
}
