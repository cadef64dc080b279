/*
 * Cycles a per-row counter stored in an adapter list each time the button is clicked, then redraws
 * the button for the new count. classId 0 works on ItemButtonAdapter's gsFilter list, and any
 * other value works on PrintFormsAdapter55's counts list. The adapter must really be of the type
 * that matches classId, or the cast fails.
 */
package ru.pelsatro.documents

import android.view.View
import android.widget.BaseAdapter
import android.widget.Button

import java.util.ArrayList

import ru.pelsatro.app.ItemButtonAdapter
import ru.pelsatro.documents.document.FormsItem
import ru.belrorex.documents.PrintFormsAdapter55

class FormCountClickListener(
    private val adapter: BaseAdapter,
    private val index: Int,
    private val item: FormsItem,
    private val button: Button,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(classId) {
            0 -> {
                // The constructor property is shadowed by this cast local, so everything below in
                // this branch uses the ItemButtonAdapter view of it.
                val adapter = adapter as ItemButtonAdapter
                val gsFilter = adapter.gsFilter as ArrayList<Int>
                var count: Int = gsFilter.get(index) + 1
                // The count wraps back to zero once it passes countMax: with countMax 2 the clicks
                // give 1, 2, 0, 1, and so on.
                if (count > item.countMax) count = 0
                gsFilter.set(index, count)
                adapter.updateButtonSize(
                    button,
                    count,
                    item.enable
                )
            }
            else -> {
                val adapter = adapter as PrintFormsAdapter55
                var count: Int = adapter.counts.get(index) + 1
                if (count > item.countMax) count = 0
                adapter.counts.set(index, count)
                adapter.updateButtonSize(
                    button,
                    count,
                    item.enable
                )
                // Only the print-forms branch notifies a listener, and the safe call skips this
                // when none is set.
                adapter.onChangeListener?.invoke()
            }
        }
    }
}
