package ru.drarilix.multiversion.dbwidgets

import android.view.View
import android.widget.ArrayAdapter

import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity

/**
 * The row click of a single-choice list; classId picks the list. 2: the database list of the
 * connection wizard (UnitWidget.UnitsAdapter kind 1): the row's database becomes the wizard's, and
 * the rows redraw their check marks from it.
 */
class BarcodeAdapterClickListener(
    private val activity: ConnectAccSystemActivity,
    private val adapter: ArrayAdapter<*>,
    private val position: Int,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (classId) {
            2 -> {
                activity.database = adapter.getItem(position) as DatabaseParams
                adapter.notifyDataSetChanged()
            }
        }
    }
}
