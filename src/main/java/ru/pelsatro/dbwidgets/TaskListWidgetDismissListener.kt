/*
 * Dismiss listener set on the task report dialog; it does nothing.
 */
package ru.pelsatro.dbwidgets

import android.content.DialogInterface

class TaskListWidgetDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
    }
}
