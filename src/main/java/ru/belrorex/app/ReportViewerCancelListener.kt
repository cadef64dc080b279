/*
 * Cancel listener whose behaviour is chosen by id. Id 2 resumes a suspended coroutine with false.
 * Any other id treats outer as an AnketaActivity and resets its document backup, controls,
 * modified flag and title.
 */
package ru.belrorex.app

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import ru.pelsatro.documents.AnketaActivity

class ReportViewerCancelListener(id: Int, outer: Any) :
    DialogInterface.OnCancelListener {
    val id: Int
    val outer: Any

    override fun onCancel(dialog: DialogInterface) {
        when (id) {
            2 -> (outer as Continuation<Boolean>).resume(false)
            else -> {
                val activity = outer as AnketaActivity
                activity.Doc.ClearBackup()
                // Passes true only when the activity was started with the "New" action.
                activity.prepareControls(activity.intent.action == "New")
                activity.setModified(true)
                activity.updateTitle()
            }
        }
    }

    init {
        this.id = id
        this.outer = outer
    }
}
