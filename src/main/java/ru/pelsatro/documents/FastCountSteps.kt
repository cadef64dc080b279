package ru.pelsatro.documents

import android.view.View
import android.widget.TextView
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter

/**
 * The fast counter of the inventory's goods table in the form its adapter sets it: each drag step
 * changes the row's count (never below zero); when the drag ends the row goes to onChanged.
 */
fun GoodsTableAdapter.setFastCountChangeListener(view: View, textCount: TextView?, onChanged: (GoodRow?) -> Unit) =
    setFastCountChangeListener(view, textCount, object : GoodsTableAdapter.FastCountChangedListener {
        override fun onFastCountChangeStart(row: Any) = true
        override fun onFastCountChanged(delta: Int, view: View?, row: Any) {
            row as GoodRow
            row.count = maxOf(0.0, row.count + delta)
        }
        override fun onFastCountChangeEnd(view: View?, row: Any) = onChanged(row as GoodRow)
    })
