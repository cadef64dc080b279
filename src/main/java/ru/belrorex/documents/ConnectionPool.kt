package ru.belrorex.documents

import android.view.View
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.pelsatro.documents.BuyTableAdapter

/**
 * The buy table's fast-count handler (the code named it okhttp3.ConnectionPool(28, adapter), which is
 * OkHttp's own class): a long-press drag on a row of an editable document changes the row's count
 * by the drag's steps, never below zero, and the row joins the document (or leaves it, when empty)
 * as the drag ends.
 */
open class ConnectionPool(@JvmField val classId: Int, @JvmField val delegate: BuyTableAdapter) : GoodsTableAdapter.FastCountChangedListener {
    override fun onFastCountChangeStart(row: Any): Boolean = delegate.activity.Doc!!.Editable()

    override fun onFastCountChanged(delta: Int, view: View?, row: Any) {
        (row as GoodRow).count = maxOf(0.0, row.count + delta)
    }

    override fun onFastCountChangeEnd(view: View?, row: Any) = delegate.activity.onRowChanged(row as GoodRow, false, false)
}
