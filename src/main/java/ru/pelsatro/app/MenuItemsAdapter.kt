/*
 * ArrayAdapter whose behavior depends on which constructor built it. Each constructor stores a
 * mode in classId, and every override switches on that mode. Menu mode draws MenuItem objects in a
 * custom row, dims disabled items and reports their enabled state. Array mode reports positions as
 * stable ids. Comment mode fills a second text line from ObjectWithComment. Modes with no special
 * case fall back to ArrayAdapter's defaults.
 */
package ru.pelsatro.app

import android.content.Context
import android.graphics.LightingColorFilter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.ObjectWithComment

class MenuItemsAdapter : ArrayAdapter<Any?> {

    // 0: menu items, 1: stable ids, 2: two-line items with comments
    private var classId = -1

    constructor(context: Context, resource: Int,  textViewResourceId: Int, objects: Array<Any?>) : super(context, resource, textViewResourceId, objects){
        classId = 1
    }

    /**
     * The typed array is cast to Array<Any?> to fit the superclass. Rows use the two-line layout,
     * and ArrayAdapter fills text1 with each item's toString.
     */
    constructor(context: Context, items: Array<ObjectWithComment>) : super(context, R.layout.select_two_line, android.R.id.text1, items as Array<Any?>){
        classId = 2
    }

    constructor(context: Context, resource: Int,  objects: List<Any?>) : super(context, resource, objects){
        classId = 0
    }

    override fun hasStableIds(): Boolean {
        when (classId){
            1 ->{
                return true
            }
            else ->{
                return super.hasStableIds()
            }
        }
    }

    override fun getItemId(position: Int): Long {
        when (classId){
            1 ->{
                // The id is the position itself, so ids stay stable only while the array keeps its
                // order.
                return position.toLong()
            }
            else ->{
                return super.getItemId(position)
            }
        }
    }

    override fun isEnabled(position: Int): Boolean {
        when (classId){
            0 ->{
                // Disabled menu items report false here, so the list treats them as not
                // selectable.
                return (getItem(position) as MenuItem).isEnabled
            }
            else ->{
                return super.isEnabled(position)
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when(classId){
            0 ->{
                var view = convertView
                val item = getItem(position) as MenuItem
                // A recycled row is reused as is. A new row is inflated with no parent, so the
                // layout params of the row root are not applied.
                if (view == null) view = LayoutInflater.from(context).inflate(R.layout.menu_item, null)
                val imageIcon = view!!.findViewById(R.id.imageIcon) as ImageView
                imageIcon.setImageDrawable(item.icon)
                if (item.isEnabled) imageIcon.setColorFilter(null)
                else imageIcon.setColorFilter(LightingColorFilter(0x6F6F6F6F, 0))
                val textLabel = view.findViewById(R.id.textLabel) as TextView
                textLabel.text = item.title
                return view
            }
            2 ->{
                val row = super.getView(position, convertView, parent)
                val text2 = row.findViewById(android.R.id.text2) as TextView
                // If the item or its comment is null, the second line is set to empty instead of
                // keeping the text of a recycled row.
                text2.text = (getItem(position) as ObjectWithComment?)?.comment ?: ""
                return row
            }
            else ->{
                return super.getView(position, convertView, parent)
            }
        }
    }
}
