/*
 * Passes clicks from the report's buttons to the activity, chosen by the number given at
 * construction: 0 opens the client, 1 cancels in place, and any other value runs doTaskClick.
 * Cancelling an unsent report stores the second status. It also shows the status region and photos
 * and locks the radio group on the impossible option.
 */
package ru.pelsatro.documents

import android.view.View
import android.widget.RadioGroup
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log

/**
 * Обрабатывает нажатие на одну из кнопок: открыть клиента, "Выполнить" или "Отменить".
 */
internal class TaskReportClickListener(
    private val activity: TaskReportActivity,
    private val classId: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (classId) {
            0 -> activity.onOpenClientClick()
            1 -> if (activity.Doc!!.Sent) Log.alertError(activity,
                activity.getString(R.string.msgDocAlreadySent)) else {
                val statuses =
                    activity.resources.getStringArray(R.array.task_report_statuses)
                activity.Doc!!.Status = statuses[1]
                activity.findViewById<View>(R.id.regionDoCancel).visibility = View.GONE
                activity.findViewById<View>(R.id.regionStatus).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.widgetPhotos).visibility = View.VISIBLE
                val radioStatuses =
                    activity.findViewById<View>(R.id.radioStatuses) as RadioGroup
                // check() also runs the status listener set in onCreate. That listener stores the
                // same status again and refreshes the title.
                radioStatuses.check(R.id.radioStatusImpossible)
                radioStatuses.isEnabled = false
                activity.findViewById<View>(R.id.radioStatusCompleted).isEnabled = false
                activity.findViewById<View>(R.id.radioStatusImpossible).isEnabled = false
                activity.setModified(true)
            }
            else -> activity.doTaskClick()
        }
    }
}
