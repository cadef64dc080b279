package ru.drarilix.common.preferences

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/** List adapter of a settings screen: one row a PreferenceViewItem, drawn by the item itself. */
class PreferencesAdapter(private val items: Array<out PreferenceViewItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = items[position].view
}
