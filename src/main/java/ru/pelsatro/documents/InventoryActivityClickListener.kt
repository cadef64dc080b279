/*
 * Handles a dialog button on the inventory screen, with the action fixed by classId at
 * construction and the which argument ignored. Branch 0 reloads the document from its backup id
 * through docInfo.load, installs it as modified and sets the showHasCountInventory filter. Any
 * other classId discards the backup and restores the filter saved under the "InventoryActivity"
 * key. Both branches then call updateAnketa and updateGoods.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import android.view.View
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.pelsatro.dbwidgets.GoodGroupWidget

class InventoryActivityClickListener(
    private val activity: InventoryActivity,
    private val classId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
                val id = activity.Doc.GetBackupId()
                activity.Doc =
                    activity.Doc.docInfo
                        .load.invoke(activity.contextDrariLix, id) as InventoryDocument
                activity.setDoc(activity.Doc)
                activity.setModified(true)
                val ggw = activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
                ggw.set(FilterGoodGroup(null, activity.getString(R.string.showHasCountInventory)))
                activity.updateAnketa()
                activity.updateGoods()
            }

            else -> {
                activity.Doc.ClearBackup()
                var fgg: FilterGoodGroup = Globals.CurrentDatabase.loadGoodGroupFilter(
                    "InventoryActivity", activity.contextDrariLix
                )
                // A saved filter with neither a group nor a string falls back to the showAll
                // filter.
                if (fgg.goodGroup == null && fgg.str == null) {
                    fgg = FilterGoodGroup(null, activity.getString(R.string.showAll))
                }
                val ggw = activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
                ggw.set(fgg)
                activity.updateAnketa()
                activity.updateGoods()
            }
        }
    }
}
