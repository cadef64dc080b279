/*
 * Listens for edits on the inventory screen, with classId choosing what a selection means.
 * onSomethingChanged ignores classId and sets helper.anketaModified and the document's modified
 * state. Branch 0 marks the document modified, notifies the shared requisite listener, recomputes
 * the requisites and syncs their widget. Branch 1 defers to OnPriceTypeChanged, and any other
 * classId saves the chosen filter and reloads the goods.
 */
package ru.pelsatro.documents

import android.view.View
import com.huawei.hms.core.aidl.CodecLookup
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged

class InventoryChangeListener(
    private val activity: InventoryActivity,
    private val classId: Int
) : OnSelectedListener, SomethingChanged {
    override fun onSomethingChanged() {
        activity.helper.anketaModified = true
        activity.setModified(true)
        activity.updateTitle()
    }

    override fun onSelected(view: View) {
        when (classId) {
            0 -> {
                activity.setModified(true)
                activity.updateTitle()
                activity.onSomeReqChanged.onSelected(view)
                // Requisites are recomputed after the shared listener runs, and the widget is set
                // only when it holds a different value.
                run {
                    val contextDrariLix: DrariLixContext = activity.contextDrariLix
                    activity.Doc.Requisites = (CodecLookup.updateDefaultValues(
                        contextDrariLix.dbParams,
                        contextDrariLix.db,
                        activity.Doc.Requisites,
                        activity.Doc,
                        activity.Doc.headerTable.Id
                    ))
                }
                val reqWidget = activity.findViewById<RequisitesWidget>(R.id.viewReq)
                if (!activity.Doc.Requisites.equals(reqWidget.get())) {
                    reqWidget.set(activity.Doc.Requisites)
                }
                activity.updateGoods()
            }

            1 -> activity.OnPriceTypeChanged()
            else -> {
                // Every filter change the user picks is saved under the "InventoryActivity" key.
                activity.firstChangeGoodGroup = false
                val ggw = activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
                val filter: FilterGoodGroup = ggw.get()
                Globals.CurrentDatabase.saveGoodGroupFilter("InventoryActivity", filter)
                activity.updateGoods()
            }
        }
    }
}
