/*
 * Reacts to a cancelled dialog, with classId choosing the target and its cast. For a BuyActivity
 * it discards the backup and rebuilds the widgets. A password dialog gets its failure callback run
 * if one is set. For either info-settings activity the web view stops loading and the base view is
 * shown.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PasswordDialog
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.pelsatro.activity.info.InfoSettingsActivity
import ru.pelsatro.dbwidgets.GoodGroupWidget

internal class DialogCancelListener(private val classId: Int, private val target: Any) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        when (classId) {
            0 -> {
                val activity = target as BuyActivity
                activity.Doc!!.ClearBackup()
                // Widgets are prepared in new mode only when the intent action is "New".
                activity.prepareWidgets(activity.intent.action == "New")
            }
            1 -> (target as PasswordDialog).onFailed?.run()
            2 -> {
                val activity = target as InfoSettingsActivity
                activity.webView.stopLoading()
                activity.showBase()
            }
            3 -> {
                val activity = target as InventoryActivity
                activity.Doc.ClearBackup()
                // Discarding the inventory backup still marks the document modified.
                activity.setModified(true)
                activity.updateTitle()
                // The saved "InventoryActivity" filter is assumed non-null. One with neither a
                // group nor a string is replaced by a show-all filter labelled with the showAll
                // string. Then the anketa and the goods are reloaded.
                var group: FilterGoodGroup? = Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", activity.contextDrariLix)
                if (group!!.goodGroup == null && group.str == null) group = FilterGoodGroup(null, activity.getString(R.string.showAll))
                activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).set(group)
                activity.updateAnketa()
                activity.updateGoods()
            }
            else -> {
                val activity = target as ru.belrorex.activity.info.InfoSettingsActivity
                activity.webView.stopLoading()
                activity.showBase()
            }
        }
    }
}
