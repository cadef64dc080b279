/*
 * Reloads the journal whenever a filter widget reports a new selection.
 */
package ru.pelsatro.documents

import android.view.View
import ru.drarilix.common.widgets.OnSelectedListener

class FilterSelectedListener(private val activity: JournalActivity) : OnSelectedListener {
    override fun onSelected(view: View) {
        activity.updateData()
    }
}
