/*
 * Item click listener whose id picks the target. Id 1 resumes a coroutine with false. Id 3 selects
 * the clicked contract into a ContractWidget. Any other id selects a GoodUnit into a UnitWidget
 * and notifies its listener.
 */
package ru.belrorex.app

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.UnitWidget

class ReportViewerDismissListener(id: Int, outer: Any) :
    DialogInterface.OnClickListener {
    val id: Int
    val outer: Any

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (id) {
            1 -> (outer as Continuation<Boolean>).resume(false)
            // which is the clicked row, used as the adapter position.
            3 ->  {
                with(outer as ContractWidget) {
                    set(Adapter.getItem(which))
                    SelectListener?.onSelected(this)
                    dialog.dismiss()
                }
            }
            else -> {
                val widget = outer as UnitWidget
                val item = widget.Adapter.getItem(which) as GoodUnit
                val tmpL = widget.listenerBeforeSelect
                // A listenerBeforeSelect that returns false vetoes the choice: the dialog closes
                // without set() or onSelected.
                if (tmpL != null && !tmpL.onBeforeSelect(item))
                    dialog.dismiss()
                else {
                    widget.set(item)
                    widget.SelectListener?.onSelected(widget)
                    dialog.dismiss()
                }
            }
        }
    }

    init {
        this.id = id
        this.outer = outer
    }
}
