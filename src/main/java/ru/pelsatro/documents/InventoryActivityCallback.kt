/*
 * Handles events on the inventory document screen by reading and writing InventoryActivity's Doc,
 * widgets and view settings. Scanned barcodes enter through createRow, which merges the good into
 * Doc.Table, refreshes the screen and saves. Selecting a client first checks its location, may
 * show the client's comment, then chains into InventoryClientChangedRunnable and recomputes the
 * requisites. List mode and sort order live in the activity, the filter lives in its group widget,
 * and changing a filter or the sort order refreshes the list.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.core.aidl.CodecLookup
import kotlin.math.max
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeSearchResult
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.DocumentActivityHelper.ListViewModeController
import ru.pelsatro.documents.DocumentActivityHelper.SortOrder

/*
    Данный интерфейс реализует действия на которые подписывается OnSelectedListener
    в это версии данный интерфейс определяет:
    - действие при покидании поля с контрагентом
 */
class InventoryActivityCallback(
    val activity: InventoryActivity
) : OnSelectedListener,
    ListViewModeController, BarcodeReceiver {
    /**
     * Adds a scanned good to the document, or merges it into the row already keyed by the good's
     * Id. When the document is not editable the row is returned untouched, and a new row is not
     * inserted into the table.
     */
    override fun createRow(result: BarcodeSearchResult): GoodRow {
        val row: GoodRow
        val good = result.good
        val unit = result.unit
        if (activity.Doc.Table.containsKey(good.Id)) {
            row = activity.Doc.Table[good.Id]!!
        } else {
            // A new row takes the next index after the largest in the table, so indexes 1, 2 and 5
            // give 6, and an empty table gives 1.
            var maxIndex = 0
            for (r in activity.Doc.Table.values) {
                maxIndex = max(maxIndex, r.index)
            }
            row = GoodRow(activity.dbParams, activity.db, maxIndex + 1)
            row.good = good
            row.unit = unit
            // The stored price is per scanned unit: a base price of 10 with a unit coefficient of
            // 6 gives 60.
            row.price = good.getBasePrice(activity.Doc.PriceType.Id) * unit!!._coef
            if (activity.Doc.Editable()) activity.Doc.Table[row.good.Id] = row
        }
        // A read-only document still gets a row back, but nothing is counted, stored or saved.
        if (!activity.Doc.Editable()) {
            return row
        }
        // The existing count is converted into the scanned unit before adding: 2 at coefficient 6
        // is 12 at coefficient 1, and scanning 3 more gives 15. For a new row the units match, so
        // the count just grows.
        val q = row.count * row.unit!!._coef / unit!!._coef + result.count
        // The price is taken back to one base unit before rescaling, so 60 at coefficient 6
        // becomes 10, then 10 at coefficient 1.
        val priceBase = row.price / row.unit!!._coef
        row.unit = unit
        row.count = q
        row.price = priceBase * row.unit!!._coef

        activity.updateGoods()
        activity.updateInfoFields()
        activity.setModified(true)
        activity.updateTitle()

        try {
            activity.Doc.Save(true)
        } catch (e: MessageException) {
            // save errors are ignored here
        }

        return row
    }

    //region ListViewController

    override fun getListViewMode(): ListViewMode = activity.listViewMode

    /**
     * The layout manager state is saved before the mode switch and restored after it, so the list
     * keeps its scroll position.
     */
    override fun setListViewModeSaving(mode: ListViewMode) {
        val llmState = activity.GoodsView.layoutManager!!.onSaveInstanceState()
        DocumentActivityHelper.setListViewMode(
            activity,
            activity.GoodsView,
            activity.listModeViews,
            mode
        )
        activity.GoodsView.layoutManager!!.onRestoreInstanceState(llmState)
    }

    override fun getSortOrder(): SortOrder = activity.sortOrder

    override fun setSortOrderSaving(sortOrder: SortOrder) {
        activity.sortOrder = sortOrder
        activity.resetGoodsAdapter()
    }

    override fun getFilter(): FilterGoodGroup {
        val ggw = activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
        return ggw.get()
    }

    override fun setFilter(fgg: FilterGoodGroup) {
        val ggw = activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
        ggw.set(fgg)
        activity.updateGoods()
    }

    /**
     * This filter has no good group, only the showHasCountInventory string.
     */
    override fun getFilterShowOrder(): FilterGoodGroup =
        FilterGoodGroup(null, activity.getString(R.string.showHasCountInventory))

    override fun getGoodsView(): RecyclerView = activity.GoodsView

    override fun startExternalBarcodeAppAfterRowChange(start: Boolean) {
        activity.startExternalBarcodeAppAfterRowChange = start
    }

    override fun disableFilter() {
        activity.filterPresent = false
        activity.filterChannel = false
        activity.filterColored = false
        activity.updateGoods()
    }


    //endregion
    override fun onSelected(v: View?) {
        // A failed location check replaces the client with a new empty Client and refreshes its
        // widget without firing events, then shows the error and stops.
        try {
            activity.checkClientLocation(activity.Doc.docClient)
        } catch (e: MessageException) {
            activity.Doc.docClient = Client(activity.dbParams, activity.db)
            val clientWidget = activity.findViewById<View>(R.id.widgetClient) as ClientWidget
            clientWidget.updateWithoutEvents()
            Log.alertError(activity, e)
            return
        }
        // After the shared requisite listener, the client follow-up runs when the comment dialog
        // closes, or at once if the comment is empty.
        activity.onSomeReqChanged.onSelected(v)
        val onComplete = InventoryClientChangedRunnable(this, 0)
        val text = activity.Doc.docClient.internalProps!!.comment
        if (!text!!.isEmpty()) {
            val typedValue = TypedValue()
            // Only one builder is created, Material when the theme resolves actionBarStyle and the
            // platform one otherwise, so each pair of safe calls acts on that one alone.
            val hasActionBar =
                activity.theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)
            var adb: MaterialAlertDialogBuilder? = null
            var abb: AlertDialog.Builder? = null
            if (hasActionBar) {
                adb = MaterialAlertDialogBuilder(activity)
            } else {
                abb = AlertDialog.Builder(activity)
            }
            adb?.setMessage(text)
            abb?.setMessage(text)
            adb?.setPositiveButton(R.string.ok, null)
            abb?.setPositiveButton(R.string.ok, null)

            val onDismiss = RunOnDismissListener(onComplete, 3)
            adb?.setOnDismissListener(onDismiss)
            abb?.setOnDismissListener(onDismiss)
            adb?.show()
            abb?.show()
        } else {
            onComplete.run()
        }
        // When a comment dialog is shown, this runs before it is dismissed, so requisites are
        // recomputed before the follow-up runnable.
        run {
            val contextDrariLix: DrariLixContext = activity.contextDrariLix
            activity.Doc.Requisites = (
                CodecLookup.updateDefaultValues(
                    contextDrariLix.dbParams,
                    contextDrariLix.db,
                    activity.Doc.Requisites,
                    activity.Doc,
                    activity.Doc.headerTable.Id
                )
            )
        }
        val reqWidget = activity.findViewById<RequisitesWidget>(R.id.viewReq)
        if (!activity.Doc.Requisites.equals(reqWidget.get())) {
            reqWidget.set(activity.Doc.Requisites)
        }
    }
}
