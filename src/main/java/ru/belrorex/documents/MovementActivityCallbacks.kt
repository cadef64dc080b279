/*
 * Connects the shared document helpers and the barcode code to a MovementActivity. List mode, sort
 * order and the goods filter are read from and written to the activity, and edits mark the
 * activity modified. createRow turns a scanned barcode into a row of Doc.Table: it reuses the row
 * for that good or creates one. On an editable document it then converts the row to the scanned
 * unit, adds the scanned count, refreshes the screen and saves.
 */
package ru.belrorex.documents

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeSearchResult
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged
import ru.pelsatro.documents.DocumentActivityHelper.ListViewModeController
import ru.pelsatro.documents.DocumentActivityHelper.SortOrder

class MovementActivityCallbacks(private val activity: MovementActivity) :
    SomethingChanged, ListViewModeController, BarcodeReceiver {

    override fun getListViewMode() = activity.listViewMode
    override fun getSortOrder() = activity.sortOrder

    override fun setListViewModeSaving(lvMode: ListViewMode) {
        activity.apply {
            // Saves the layout manager's scroll state before switching the mode and restores it
            // afterwards, so the list keeps its position.
            val state = GoodsView.layoutManager!!.onSaveInstanceState()
            ru.pelsatro.documents.DocumentActivityHelper.setListViewMode(this, GoodsView, listModeViews, lvMode)
            GoodsView.layoutManager!!.onRestoreInstanceState(state)
        }
    }

    override fun setSortOrderSaving(srtO: SortOrder) {
        activity.apply {
            sortOrder = srtO
            // A new adapter makes the list draw again in the new sort order.
            GoodsView.adapter = MovementActivity.MovementTableAdapter(this)
        }
    }

    override fun getGoodsView(): RecyclerView {
        return activity.GoodsView
    }

    override fun setFilter(filter: FilterGoodGroup) {
        activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).set(filter)
        activity.updateGoods()
    }

    override fun getFilter(): FilterGoodGroup {
        return activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
    }

    override fun disableFilter() {
        activity.apply {
            // Clears the two flags set by the filter dialog, then reloads the goods.
            filterPresent = false
            filterColored = false
            updateGoods()
        }
    }

    override fun getFilterShowOrder(): FilterGoodGroup {
        return FilterGoodGroup(
            null,
            activity.getString(R.string.showHasCountInventory)
        )
    }

    override fun onSomethingChanged() {
        activity.apply {
            helper.anketaModified = true
            setModified(true)
            updateTitle()
        }
    }

    override fun createRow(result: BarcodeSearchResult): GoodRow {

        val good = result.good
        val goodUnit = result.unit
        var row: GoodRow
        activity.Doc.apply {
            if (Table.containsKey(good.Id)) {
                row = Table[good.Id]!!
            } else {
                // A new row's index is one above the highest index in the table, skipping null
                // values, so an empty table gives index 1.
                var maxIndex = 0
                for (value in Table.values.filterNotNull()) {
                    maxIndex = max(maxIndex, value.index)
                }
                row = GoodRow(activity.dbParams, activity.db, maxIndex + 1)
                row.good = good
                row.unit = goodUnit
                // The base price for the document's price type is scaled by the unit coefficient:
                // a base of 10.0 with coefficient 6 gives 60.0. The !! throws if PriceType is not
                // set.
                row.price = good.getBasePrice(PriceType!!.Id) * goodUnit._coef
                if (Editable()) {
                    Table[row.good.Id] = row
                }
            }
        }
        // On a non-editable document a new row is not added to Table, and it is returned without
        // any change to its count.
        if (!activity.Doc.Editable()) {
            return row
        }
        // convert the existing quantity and price to the scanned unit
        val q = row.count * row.unit._coef
        val p = row.price / row.unit._coef
        row.unit = goodUnit
        row.setCount(q / goodUnit._coef + result.count)
        row.price = p * row.unit._coef
        activity.apply {
            updateGoods()
            updateInfoFields()
            setModified(true)
            updateTitle()
        }
        try {
            // A MessageException from saving is swallowed, so the row is still returned and the
            // document stays marked modified.
            activity.Doc.Save(true)
        } catch (ignored: MessageException) {
        }
        return row
    }

    override fun startExternalBarcodeAppAfterRowChange(flag: Boolean) {
        activity.startExternalBarcodeAppAfterRowChange = flag
    }
}
