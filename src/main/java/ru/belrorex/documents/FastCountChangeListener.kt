package ru.belrorex.documents

import android.view.View
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter

/**
 * The movement table's fast-count handler: a long-press drag changes the row's count by the drag's
 * steps, never below zero, and onChanged gets each step's change.
 */
class FastCountChangeListener(private val onChanged: (Int) -> Unit) : GoodsTableAdapter.FastCountChangedListener {
    override fun onFastCountChangeStart(row: Any): Boolean = true

    override fun onFastCountChanged(delta: Int, view: View?, row: Any) {
        (row as GoodRow).count = maxOf(0.0, row.count + delta)
        onChanged(delta)
    }

    override fun onFastCountChangeEnd(view: View?, row: Any) = Unit
}
