/*
 * Once the task report dialog is shown, replaces its OK button's handler with
 * TaskListWidgetClickListener in mode 0. The button is looked up on both the AndroidX and the
 * framework AlertDialog; for other dialogs no handler is set.
 */
package ru.pelsatro.dbwidgets

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

class TaskListWidgetShowListener(val dialog: Dialog, val view: TextView, val tasks: ClientTasks, val widget: TaskListWidget) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        var button: View? = null
        if (dialog is AlertDialog) {
            button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        } else if (dialog is android.app.AlertDialog) {
            button = (dialog as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        }
        button?.setOnClickListener(
            TaskListWidgetClickListener(view, tasks, widget, dialog, 0)
        )
    }
}
