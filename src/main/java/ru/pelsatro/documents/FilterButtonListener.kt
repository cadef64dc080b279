/*
 * Click listener that opens the order filter dialog for a BuyActivity or an AnketaActivity. It
 * passes the dialog the activity's current filter and a change listener built in the matching
 * constructor.
 */
package ru.pelsatro.documents

import android.view.View

import ru.drarilix.common.ui.create
import ru.belrorex.app.MainFormCallback3

class FilterButtonListener : View.OnClickListener, BuyActivity.FilterDialogLauncher {
    private val classId: Int
    val host: DocumentActivity
    private val onFilterChanged: OrderFilterDialog.OnFilterChangedListener

    constructor(activity: BuyActivity) {
        classId = 0
        host = activity
        // Each constructor fixes classId and builds the listener type that onClick later casts
        // back to.
        onFilterChanged = MainFormCallback3(22, this)
    }

    constructor(activity: AnketaActivity) {
        classId = 1
        host = activity
        onFilterChanged = ConnectionPool(27, this)
    }

    /**
     * Throws ClassCastException when the listener was built for an AnketaActivity.
     */
    override val activity: BuyActivity get() = host as BuyActivity

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val activity = host as BuyActivity
                create(activity, activity.filter, onFilterChanged as MainFormCallback3)
            }
            else -> {
                val activity = host as AnketaActivity
                create(activity, activity.filter, onFilterChanged as ConnectionPool)
            }
        }
    }
}
