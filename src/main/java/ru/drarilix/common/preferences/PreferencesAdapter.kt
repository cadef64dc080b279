package ru.drarilix.common.preferences

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity

/** List adapter of a settings screen: one row an item, drawn by the item itself. */
class PreferencesAdapter private constructor(private val rows: () -> List<() -> View?>) : BaseAdapter() {
    constructor(items: Array<out PreferenceViewItem>) : this({ items.map { { it.view } } })

    /** The rows of the Wi-Fi settings screen, read afresh each time the list is drawn. */
    constructor(activity: WiFiInterfaceSettingsActivity) : this({ activity.items.map { { it.getView() } } })

    override fun getCount(): Int = rows().size
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = rows()[position]()!!
}
