/*
 * Clears the helper's modified flag and then finishes the helper's activity when a dialog is
 * dismissed. All classId values, 0, 1 and any other, run the same two calls in the same order.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

class CloseOnDismissListener : DialogInterface.OnDismissListener {

    private val helper: DocumentActivityHelper
    private val classId : Int

    constructor(helper: DocumentActivityHelper, classId: Int) {
        this.helper = helper
        this.classId = classId
    }
    override fun onDismiss(di: DialogInterface) {
        when(classId) {
            0 -> {
                helper.setModified(false)
                helper.activity.finish()
            }
            1 -> {
                helper.setModified(false)
                helper.activity.finish()
            }
            else -> {//2
                helper.setModified(false)
                helper.activity.finish()
            }
        }
    }
}
