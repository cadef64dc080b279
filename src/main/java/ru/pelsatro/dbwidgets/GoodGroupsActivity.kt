/*
 * Shows the groups of the table named in the "TableName" extra as an expandable tree. onCreate
 * builds the tree from rows ordered by Sort, using an id map so that a child can be linked to a
 * parent that has not been read yet. The "SpecialItems" entries are placed before the tree. The
 * expanded set is the ids saved earlier plus the selected group and its ancestors. appendItems
 * then flattens the tree into a full list and a visible list for GoodGroupsView. finish() saves
 * the ids of expanded groups with children under "GroupsState_<table>", and the next onCreate
 * reads them back.
 */
package ru.pelsatro.dbwidgets

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import java.text.Collator
import java.util.Collections
import java.util.regex.Pattern


import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.GoodGroup

open class GoodGroupsActivity : DrariLixMaterialActivity() {
    lateinit var viewGroups : GoodGroupsView

    companion object {
        // Flattens the group tree; items under a collapsed parent are hidden
        @JvmStatic
        fun appendItems(itemsAll : ArrayList<GroupItem>, items : ArrayList<GroupItem>, groups: ArrayList<GroupItem>, selection: SelectionGroup, level: Int, parentHidden: Boolean = false) {
            // The walk is depth-first in pre-order: each group comes just before its children,
            // level is its depth from 0, and only items that are not hidden go into the visible
            // list.
            groups.forEach { item ->
                item.level = level
                // Видимость берётся по самому дереву обхода: у детей, прочитанных раньше родителя,
                // поле parent указывает на заглушку, а не на настоящего предка.
                item.hidden = parentHidden
                // The binary search only works because onCreate sorts selection.expanded with this
                // same collator before calling this method.
                item.expanded = selection.expanded.binarySearch(item.id, selection.collator) >= 0
                itemsAll.add(item)
                if (!item.hidden)
                    items.add(item)
                if (item.id.equals(selection.selected))
                    // The selection is an index into the visible list, counting special items.
                    // With two special items, a selected first root group gets index 2.
                    selection.selection = items.size - 1
                if (!item.childs.isEmpty())
                    // Children are hidden when their parent is hidden or collapsed, so one
                    // collapsed ancestor hides its whole subtree.
                    appendItems(itemsAll, items, item.childs, selection, level + 1, item.hidden || !item.expanded)

            }
        }
    }

    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.good_groups_54, menu)
        return menu
    }

    override fun finish() {
        val tableName = intent.getStringExtra("TableName")
        val adapter = viewGroups.adapter
        val allItems = adapter.items

        val builder = StringBuilder()
        allItems.forEach {
            // Only expanded items whose group is a DbObject and which have children are saved;
            // leaves and special items are skipped.
            if (!it.expanded) return@forEach

            val obj = it.group
            if (obj !is DbObject) return@forEach

            val childs = it.childs
            if (childs == null || childs.size == 0) return@forEach

            try {
                when (obj) {
                    is String -> builder.append(obj)
                    is DbObject -> builder.append(obj.Id)
                }
            } catch (ex: Exception) {
                Log.logError(ex)
            }

            // The ids are joined with newlines. Pattern.split in onCreate drops the trailing empty
            // entry.
            builder.append('\n')
        }

        val id = builder.toString()

        val preferences = Globals.CurrentDatabase!!.Preferences
        val editor = preferences.edit()
        // This key is the one onCreate reads, so each table keeps its own expanded state.
        editor.putString("GroupsState_$tableName", id)
        editor.apply()

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val tableName = intent.getStringExtra("TableName")!!

        if (tableName.equals("GoodGroups"))
            supportActionBar!!.setIcon(R.drawable.goods)
        else if (tableName.equals("ClientSegments")) {
            supportActionBar!!.setIcon(R.drawable.clients)
        }

        val itemsAll = ArrayList<GroupItem>()
        val items = ArrayList<GroupItem>()

        // Special items have an empty id and no group object. They are always visible, sit at the
        // top and are not part of the tree.
        intent.getStringArrayExtra("SpecialItems")!!.forEach { value ->
            val itemGroup = GroupItem("", value, null)
            itemsAll.add(itemGroup)
            items.add(itemGroup)
        }

        val groups = ArrayList<GroupItem>()
        val itemsList = HashMap<String, GroupItem>()
        val sql = "SELECT ID,DESCR,PARENT,HasItems FROM $tableName ORDER BY Sort"
        val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val id = cursor.getString(0)
            val descr = cursor.getString(1)
            val parent = cursor.getString(2)
            val hasItems = cursor.getInt(3) != 0

            // A parent may be read after its children, so a placeholder keeps their list
            var parentItem: GroupItem? = null
            // An empty PARENT marks a root group.
            if (!parent.isEmpty()) {
                parentItem = itemsList[parent]
                if (parentItem == null) {
                    // The placeholder holds the children list until the real parent row arrives.
                    parentItem = GroupItem(parent, null, null)
                    itemsList[parent] = parentItem
                }
            }

            val params = Globals.CurrentDatabase!!
            val group = GoodGroup(params, params.Database!!, id, descr, 3).apply {
                _sort = -1
                idParent = ""
                this.items = if (hasItems) 1 else 0
            }

            val item = GroupItem(id, group, parentItem)
            val _item = itemsList[id]
            // When a placeholder exists for this id, its collected children move to the real item
            // and the map entry is replaced.
            if (_item != null)
                item.childs = _item.childs
            itemsList[id] = item

            if (parent.isEmpty())
                groups.add(item)
            else
                parentItem!!.childs.add(item)
        }
        cursor.close()

        val selection = SelectionGroup()
        selection.selected = intent.getStringExtra("GroupId")
        selection.collator = Collator.getInstance()
        // IDENTICAL strength treats two ids as equal only when they match exactly, for both the
        // sort and the binary search.
        selection.collator.strength = Collator.IDENTICAL

        val params = Globals.CurrentDatabase!!
        var expanded: String? = ""
        try {
            // If reading preferences fails, the string stays empty and only the selected group's
            // chain is expanded.
            expanded = params.Preferences.getString("GroupsState_$tableName", "")
        } catch (ex : Exception) {}

        selection.expanded = ArrayList(Pattern.compile("\n").split(expanded!!).asList())
        // The selected group and all its ancestors are shown expanded
        var selectedGroup: GoodGroup? = GoodGroup.load(params, params.Database!!, selection.selected ?: "")
        // The loop climbs the parent chain and adds every missing id. For a selection C under B
        // under A, all of A, B and C end up expanded, so C is visible.
        while (selectedGroup != null) {
            var find = false
            for (id in selection.expanded) {
                if (id.equals(selectedGroup.Id)) {
                    find = true
                    break
                }
            }

            if (!find)
                selection.expanded.add(selectedGroup.Id)

            selectedGroup = selectedGroup.parent
        }

        // The sort must run before appendItems, whose binarySearch needs a sorted list.
        Collections.sort(selection.expanded, selection.collator)

        appendItems(itemsAll, items, groups, selection, 0)

        val multiListener = ConnectionPool(25, this)

        viewGroups = GoodGroupsView(this, itemsAll, items, multiListener)
        viewGroups.setSelection(selection.selection)
        viewGroups.id = R.id.layoutMain
        setContentView(viewGroups)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.collapseAll) {
            val adapter = viewGroups.adapter
            val allItems = adapter.items
            // Every expanded item is collapsed and hideChildItems is applied to its children.
            allItems.forEach {
                if (it.expanded) {
                    it.expanded = false
                    GroupsAdapter.hideChildItems(it, true)
                }
            }
            val visibles = adapter.visibles
            visibles.clear()
            // The visible list is rebuilt in full-list order from the items that are not hidden,
            // then the adapter is refreshed.
            allItems.forEach {
                if (!it.hidden)
                    visibles.add(it)
            }
            adapter.notifyDataSetChanged()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
