/*
 * A combo box of firms whose list is reread from the Firms table each time before the values open.
 * It creates one Firm per row from ID and DESCR, in the order the query returns them, and places
 * them in a single-choice adapter. reset() selects a Firm whose id and description are both empty.
 * get() returns the selection cast to Firm.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter

import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Firm

class FirmWidget : OutlinedComboBoxWidget {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
    }

    /** The journal filter's clear button: the empty firm. */
    fun reset() = set(Firm(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, "", ""))

    override fun onBeforeValueClick() {
        val params = Globals.CurrentDatabase!!
        val database = Globals.CurrentDatabase!!.Database!!
        val col = ArrayList<Firm>()
        // The query has no ORDER BY, so the list follows the database's own row order.
        val cursor = database.rawQuery("SELECT ID,DESCR FROM Firms", null)
        while (cursor.moveToNext()) {
            val id = cursor.getString(0)
            val descr = cursor.getString(1)
            col.add(Firm(params, database, id, descr))
        }
        cursor.close()

        val adapter = ArrayAdapter<Any>(
            context,
            android.R.layout.select_dialog_singlechoice,
            col.toTypedArray()
        )
        itemsAdapter = adapter
    }

    override fun get(): Firm? {
        // The cast throws if the selection is not a Firm or null.
        return selected as Firm?
    }
}
