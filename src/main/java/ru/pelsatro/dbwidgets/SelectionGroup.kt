package ru.pelsatro.dbwidgets

import java.text.Collator

/** What GoodGroupsActivity.appendItems reads and fills: the chosen group, the expanded ids and the row to show. */
class SelectionGroup {
    var selected: String? = null
    lateinit var collator: Collator
    var expanded: ArrayList<String> = ArrayList()
    var selection: Int = 0
}
