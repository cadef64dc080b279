/*
 * Routes callbacks from the view-mode controller, the goods group widget, the filter dialog and
 * the barcode lookup into SaleOrderGoods. Each method either reads the fragment's views and
 * activity.mState, or builds a new state through activity.controller and passes it to
 * activity.setState. It holds nothing but the fragment reference, so the several instances the
 * fragment creates act the same. createRow handles a scanned good: it finds or builds the row and,
 * on an editable document, adds the scanned quantity in the scanned unit.
 */
package ru.pelsatro.documents.saleorder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.barcode.BarcodeUtils
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.OrderFilterDialog

class SaleOrderGoodsListener internal constructor(private val fragment:SaleOrderGoods) : DocumentActivityHelper.ListViewModeController,
    OnSelectedListener,
    OrderFilterDialog.OnFilterChangedListener,
    BarcodeReceiver {


    override fun getListViewMode(): GoodsTableAdapter.ListViewMode? {
        return fragment.activity.mState!!.listViewMode
    }

    override fun getGoodsView(): RecyclerView? {
        return fragment.viewRoot.findViewById(R.id.GoodsView)
    }

    override fun getFilter(): FilterGoodGroup? {
        return (fragment.viewRoot.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget).get()
    }

    /**
     * Stores the group with false as the last argument, where onSelected passes true; a null
     * filter throws at the !!.
     */
    override fun setFilter(filter: FilterGoodGroup?) {
        fragment.activity.setState(
            fragment.activity.controller.setFilterGoodGroup(
                fragment.activity.mState!!,
                filter!!, false
            )
        )
    }

    /**
     * Turns off all seven on/off filters in one state change and keeps the group and special items
     * as they are.
     */
    override fun disableFilter() {
        val filter = fragment.activity.mState!!.filter
        val newFilter = filter.copy(
            filterPresent = false,
            filterHasPrice = false,
            filterHistory = false,
            filterChannel = false,
            filterColored = false,
            filterSpecial = false,
            filterLowLabels = false
        )
        fragment.activity.setState(
            fragment.activity.controller.setFilter(fragment.activity.mState!!, newFilter)
        )
    }

    override fun getSortOrder(): DocumentActivityHelper.SortOrder? {
        return fragment.activity.mState!!.sortOrder
    }

    /**
     * Storing a new sort order also marks the goods as fully changed, so updateListGoods builds a
     * new adapter.
     */
    override fun setSortOrderSaving(sortOrder: DocumentActivityHelper.SortOrder?) {
        fragment.activity.setState(
            fragment.activity.mState!!.copy(
                sortOrder = sortOrder!!,
                goodsChanged = SaleOrderState54.GoodsChangeTypeAll()
            )
        )
    }

    /**
     * The mode is stored in state and on the activity, whose listViewMode the adapter constructor
     * reads. updateListGoods is then called directly, so the row layout and span count change at
     * once.
     */
    override fun setListViewModeSaving(listViewMode: GoodsTableAdapter.ListViewMode?) {
        fragment.activity.setState(
            fragment.activity.controller.setListViewMode(
                fragment.activity.mState!!,
                listViewMode!!
            )
        )
        fragment.activity.listViewMode = listViewMode
        fragment.updateListGoods(fragment.activity.mState!!)
    }

    override fun onFilterChanged(filter: GoodsFilter?) {
        fragment.activity.setState(
            fragment.activity.controller.setFilter(fragment.activity.mState!!, filter!!)
        )
    }

    /**
     * Reads the group back from the widget and stores it with true as the last argument.
     */
    override fun onSelected(view: View?) {
        val goodsFilter = fragment.viewRoot.findViewById<GoodGroupWidget>(R.id.widgetFilter)
        fragment.activity.setState(
            fragment.activity.controller.setFilterGoodGroup(
                fragment.activity.mState!!,
                goodsFilter.get(), true
            )
        )
    }

    /**
     * Reuses the document's row for the good, or builds one priced at the base price for the
     * document's price type times the scanned unit's coef. On an editable document the existing
     * quantity is converted into the scanned unit and the scanned count is added. Example: 2 units
     * of coef 12 plus 3 scanned at coef 1 gives 24 / 1 + 3 = 27, and a price of 120 becomes 10. On
     * a read-only document the row is returned unchanged.
     */
    override fun createRow(result: BarcodeUtils.BarcodeSearchResult?): GoodRow {
        val existedInTable = fragment.activity.mState!!.doc.table.containsKey(result!!.good.Id)
        val good = result.good
        val unit = result.unit
        val row: GoodRow = if (existedInTable) {
            fragment.activity.mState!!.doc.table[good?.Id]!!
        } else {
            val dr = GoodRow(fragment.activity.dbParams, fragment.activity.db, -1)
            dr.good = good
            dr.unit = unit
            dr.price = good?.getBasePrice(fragment.activity.mState!!.doc.priceType!!.Id)!! * unit?._coef!!
            dr
        }

        if (fragment.activity.mState!!.doc.Editable()) {
            val units = row.count.toDouble() * row.unit._coef
            val price = row.price / row.unit._coef
            row.unit = unit
            row.count = units / unit?._coef!! + result.count
            row.price = price * row.unit._coef
            fragment.activity.setState(
                fragment.activity.controller.onRowChanged(
                    fragment.activity.mState!!,
                    row, false, false
                )
            )
        }
        return row
    }

    /**
     * Text filter that initCursor recognises as showing only the order's own lines.
     */
    override fun getFilterShowOrder(): FilterGoodGroup? {
        return  FilterGoodGroup(null, fragment.getString(R.string.showHasCountOrder))
    }


    /**
     * Sets the flag that onActivityResult reads when the edited row comes back.
     */
    override fun startExternalBarcodeAppAfterRowChange(start: Boolean) {
        fragment.startExternalBarcodeAppAfterRowChange = start
    }
}
