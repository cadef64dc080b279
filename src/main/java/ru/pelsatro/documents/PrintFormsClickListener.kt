/*
 * Reads the print forms selected in the adapter when the view is clicked, and passes them with the
 * dialog to a three-argument callback. classId 0 passes false as the first argument, and any other
 * classId passes true.
 */
package ru.pelsatro.documents

import android.app.Dialog
import android.view.View
import ru.pelsatro.app.ItemButtonAdapter

class PrintFormsClickListener : View.OnClickListener {
    private val function: Function3<Boolean, Dialog, Any?, Unit>
    private val dialog: Dialog
    private val helper: DocumentActivityHelper
    private val adapter: ItemButtonAdapter
    private val classId : Int

    constructor(function: Function3<Boolean, Dialog, Any?, Unit>, dialog: Dialog,
                helper: DocumentActivityHelper, adapter: ItemButtonAdapter,
                classId: Int) {
        this.function = function
        this.dialog = dialog
        this.helper = helper
        this.adapter = adapter
        this.classId = classId
    }

    /**
     * Selection is read at click time, so the callback sees the current state of the adapter, not
     * the state when the listener was built. Both branches differ only in the Boolean.
     */
    override fun onClick(view: View) {
        when(classId) {
            0 -> {
                function.invoke(
                    false, dialog,
                    DocumentActivityHelper.getSelectedPrintForms(
                        adapter
                    )
                )
            }
            else -> {
                function.invoke(
                    true, dialog,
                    DocumentActivityHelper.getSelectedPrintForms(
                        adapter
                    )
                )
            }
        }
    }
}
