/*
 * Handles a click on a row of the accounting-system list by marking the clicked item as the
 * selection and redrawing the list; both classId branches do the same.
 */
package ru.drarilix.multiversion.preferences

import android.view.View
import ru.pelsatro.app.ItemButtonAdapter

class AccSystemsAdapterClickListener (
    private val adapter : ItemButtonAdapter,
    private val position: Int,
    private val activity: ConnectAccSystemActivity,
    val classId: Int
): View.OnClickListener {
    override fun onClick(v: View?) {
        when(classId)
        {
            0-> {
                // The chosen item becomes adapter.context, which the Next button (classId 3)
                // checks and the apply branch reads as an AccSystemInfo.
                adapter.context = adapter.getItem(position)
                activity.binding.listAccSystems.invalidateViews()
            }
            else->{
                adapter.context = adapter.getItem(position)
                activity.binding.listAccSystems.invalidateViews()
            }
        }
    }
}
