/*
 * Handles a change of the task status radio group. Choosing the completed option first runs the
 * client location check and clears the choice if it fails. Any other choice stores the second
 * status string. A stored change marks the activity modified and refreshes its title.
 */
package ru.pelsatro.documents

import android.widget.RadioGroup
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException

/* Статусы задачи */
    internal class StatusChangeListener(private val activity: TaskReportActivity) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            val statuses =
                activity.resources.getStringArray(R.array.task_report_statuses)
            if (checkedId == R.id.radioStatusCompleted) { // обязательно проверить, что телефон рядом с клиентом
                try {
                    // checkClientLocation reports failure by throwing MessageException. The error
                    // is then shown, the choice is undone and this call stores no status.
                    activity.checkClientLocation(activity.Doc!!.Client)
                } catch (e: MessageException) {
                    Log.alertError(activity, e)
                    group.clearCheck()
                    return
                }
                activity.Doc!!.Status = statuses[0]
            } else {
                activity.Doc!!.Status = statuses[1]
            }
            activity.setModified(true)
            activity.updateTitle()
        }

    }
