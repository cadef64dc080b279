package ru.pelsatro.documents

import android.view.View

import okhttp3.ConnectionPool

import ru.drarilix.common.ui.create
import ru.belrorex.app.MainFormLambda3

/**
 * Each constructor fixes classId and builds the listener around this instance. That makes the
 * listener cast in onClick match the constructor used.
 */
internal class BuyActivity4 : View.OnClickListener {
    private val classId: Int
    private val host: DocumentActivity
    private val onFilterChanged: OrderFilterDialog.OnFilterChangedListener

    constructor(activity: BuyActivity) {
        classId = 0
        host = activity
        onFilterChanged = MainFormLambda3(22, this)
    }

    constructor(activity: AnketaActivity) {
        classId = 1
        host = activity
        onFilterChanged = ConnectionPool(27, this)
    }

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val activity = host as BuyActivity
                create(activity, activity.filter, onFilterChanged as MainFormLambda3)
            }
            else -> {
                val activity = host as AnketaActivity
                create(activity, activity.filter, onFilterChanged as ConnectionPool)
            }
        }
    }
}
