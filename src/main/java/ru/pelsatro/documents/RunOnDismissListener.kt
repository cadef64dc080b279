/*
 * Runs the stored Runnable on dismiss. Id 0 skips a null runnable; every other id throws
 * NullPointerException on null.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

internal class RunOnDismissListener(private val runnable: Runnable?, private val classId: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        when (classId) {
            0 -> runnable?.run()
            1 -> runnable!!.run()
            2 -> runnable!!.run()
            else -> runnable!!.run()
        }
    }
}
