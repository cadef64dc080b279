/*
 * Shows a vertical list of tasks for one date, rebuilt by a fresh TaskAdapter whenever currentTime
 * is set. Choosing the impossible item in a client's task menu opens a report dialog.
 * TaskListWidgetShowListener hooks its OK button to TaskListWidgetClickListener, which calls
 * onCreateTaskReport for each of the client's tasks. onCreateTaskReport saves report documents,
 * rebuilds the list and asks ExchangeManager to send documents.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.BaseAdapter
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import ru.drarilix.multiversion.ExchangeManager

import java.util.Calendar
import java.util.Date

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.TaskReportDocument

open class TaskListWidget : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * The initializer sets the backing field without calling the setter; later assignments,
     * including the one in init, rebuild the list.
     */
    var currentTime: Date = Calendar.getInstance().time
        set(value) {
            field = value
            updateList(value)
        }

    var readOnly = false
    fun init() {
        currentTime = Calendar.getInstance().time
        orientation = VERTICAL
        updateList(currentTime)
    }

    fun updateList(date: Date) {
        // Each rebuild makes a new adapter bound to this widget's menu and task click handlers and
        // replaces all child views.
        fillLayout(
            this,
            TaskAdapter(context, date, this::onMenuClick, this::onTaskClick),
            { setEmptyView(it) }
        )
    }

    fun setEmptyView(v: View) {
    }

    /** One row per adapter item in the layout; with no items the layout goes to onEmpty. */
    private fun fillLayout(layout: LinearLayout, adapter: BaseAdapter, onEmpty: (View) -> Unit) {
        layout.removeAllViews()
        // Rows are requested with no view to reuse, since all old ones were just removed.
        for (i in 0 until adapter.count) layout.addView(adapter.getView(i, null, layout))
        if (adapter.count == 0) onEmpty(layout)
    }

    private fun onTaskClick(task: Task) {
    }

    /**
     * Subclasses may override this to handle other menu items.
     */
    protected open fun onMenuClick(tasks: ClientTasks, item: MenuItem) {
        when (item.itemId) {
            // Only the impossible-task item is handled; other items do nothing.
            R.id.impossible -> {
                val txtView = EditText(context)
                txtView.isSingleLine = false
                txtView.setPadding(0, 10, 0, 10)
                txtView.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                txtView.maxWidth = LinearLayout.LayoutParams.WRAP_CONTENT
                val layout = LinearLayout(context)
                layout.orientation = VERTICAL
                layout.setPadding(10, 10, 10, 10)
                layout.addView(txtView)
                val dialog = AlertDialog.Builder(
                    context
                ).apply {
                    setTitle(R.string.taskReportCreate)
                    setView(layout)
                    // The null listener only creates the OK button. Its real handler is set in the
                    // show listener, because getButton returns the button only once the dialog is
                    // shown.
                    setPositiveButton(
                        android.R.string.ok,
                        null as DialogInterface.OnClickListener?
                    )
                }.create()

                // не закрывать диалог по кнопке OK
                dialog.setOnShowListener(
                    TaskListWidgetShowListener(
                        dialog,
                        txtView,
                        tasks,
                        this@TaskListWidget
                    )
                )
                dialog.setOnDismissListener(TaskListWidgetDismissListener())
                dialog.show()
            }
        }
    }

    open fun onCreateTaskReport(task: Task, report: String) {
        val drariLixContext = DrariLixContext(
            context,
            Globals.CurrentDatabase!!,
            Globals.CurrentDatabase!!.Database!!
        )
        val taskReport = TaskReportDocument(drariLixContext)
        // Selects every task of the same client that has no report yet, not only the given task.
        val taskSql =
            Globals.CurrentDatabase!!.Database!!.rawQuery("SELECT TASKS.ID FROM TASKS \n                                            LEFT OUTER JOIN TaskReports ON TaskReports.Task=Tasks.ID \n                                            WHERE TaskReports.ID IS NULL AND \n                                            TASKS.Client=?",
                arrayOf(task.client.Id)
            )
        while (taskSql.moveToNext()) {
            val t = com.huawei.hmf.tasks.Tasks.load(drariLixContext, taskSql.getString(0), Log.DateToServerString(task.endDate))
            // Example: a client with three tasks, one already reported and one needing a photo,
            // gets one new report here.
            if (!t.photoRequired) {
                // One document object is reused, and New() is called before filling it for each
                // saved report.
                taskReport.New()
                taskReport.Date = Calendar.getInstance().time
                taskReport.Client = task.client
                taskReport.Report = report
                taskReport.Sent = false
                taskReport.Status =
                    context.resources.getStringArray(R.array.task_report_statuses)[1]
                taskReport.Task = t
                taskReport.Save(true)
            }
        }
        taskSql.close()
        updateList(currentTime)
        ExchangeManager.getInstance().documentSendUpdate()
    }
}
