/*
 * Creates task reports for a client's tasks that have none yet, then refreshes the list and starts
 * sending documents.
 */
package ru.belrorex.dbwidgets

import android.content.Context
import android.util.AttributeSet

import java.util.Date

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.ExchangeManager
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.Task
import ru.belrorex.documents.TaskReportDocument

class TaskListWidget : ru.pelsatro.dbwidgets.TaskListWidget {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Each TASKS row of task.client that has no TaskReports row is loaded using task.endDate.
     * Every task that does not need a photo gets a new report. One document object is reused and
     * reset by New() before each save.
     */
    override fun onCreateTaskReport(task: Task, barcode: String) {
        val context =
            DrariLixContext(context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)
        val doc = TaskReportDocument(context)
        val cc =
            Globals.CurrentDatabase!!.Database!!.rawQuery("SELECT TASKS.ID FROM TASKS LEFT OUTER JOIN TaskReports ON TaskReports.Task=Tasks.ID WHERE TaskReports.ID IS NULL AND TASKS.Client=?",
                arrayOf(task.client.Id)
                )
        while (cc.moveToNext()) {
            val ci = cc.getString(0)
            val t =
                com.huawei.hmf.tasks.Tasks.load(context, ci, Log.DateToServerString(task.endDate))
            if (!t.photoRequired) {
                doc.New()
                doc.Date = Date()
                doc.Client = task.client
                doc.Report = barcode
                doc.Sent = false
                // The status is the second entry of task_report_statuses.
                doc.Status = context.context.resources.getStringArray(R.array.task_report_statuses)[1]
                doc.Task = t
                doc.Save(true)
            }
        }
        cc.close()
        // The list is reloaded and sending is started only after all reports are saved.
        updateList(currentTime)
        ExchangeManager.getInstance().documentSendUpdate()
    }
}
