/*
 * Reacts to events from the buy document screen by reading and writing state held by the wrapped
 * BuyActivity and its Doc. Choosing a client first validates the client's location, then shows the
 * client's comment, then refreshes firm, contract, questionnaire and requisites from that client.
 * The list controller methods pass sort order, group filter and view mode through to the activity
 * and its widgets. Barcode results are merged into the document's goods table by createRow. Most
 * methods dereference Doc with !!, so they expect a document to be loaded.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.app.Dialog
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.barcode.BarcodeUtils
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.saleorder.GoodsFilter
import com.huawei.hms.core.aidl.CodecLookup.updateDefaultValues

class BuyActivityCallbacks(private val buyActivity: BuyActivity) : DocumentActivityHelper.ListViewModeController, OnSelectedListener, BarcodeReceiver {
    override fun onSelected(v: View) {
        // Continuation run only after the client's comment dialog is dismissed, or at once when
        // there is no comment; my_continue runs only once the location and GUID check calls back.
        val doAfterKeyboard = {
            buyActivity.checkClientLocationAndGUID(buyActivity.Doc!!.client) {
                buyActivity.my_continue()
            }
        }

        // A failed location check replaces the client with a fresh Client, refreshes the widget
        // without firing events, shows the error and stops before any header field is touched.
        try {
            buyActivity.checkClientLocation(buyActivity.Doc!!.client)
        } catch (exception: MessageException) {
            buyActivity.Doc!!.client = Client(buyActivity.dbParams, buyActivity.db)
            buyActivity.findViewById<ClientWidget>(R.id.widgetClient).updateWithoutEvents()
            Log.alertError(buyActivity, exception)
            return
        }
        (buyActivity.findViewById<View>(R.id.viewPhotos) as CarouselPhotosWidget).set(buyActivity.Doc)
        val clientComment = buyActivity.Doc!!.client!!.internalProps.comment
        if (clientComment.isNotEmpty()) {
            // Material themes (those defining actionBarStyle) get the Material dialog builder
            val typedValue = TypedValue()
            if (buyActivity.theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
                val dialog: Dialog = MaterialAlertDialogBuilder(buyActivity)
                    .setMessage(clientComment)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener { doAfterKeyboard() }
                    .create()
                dialog.show()
            } else {
                AlertDialog.Builder(buyActivity)
                    .setMessage(clientComment)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener { doAfterKeyboard() }
                    .show()
            }
        } else {
            doAfterKeyboard.invoke()
        }
        // This block runs right away and does not wait for the comment dialog.
        run {
            val fm = buyActivity.Doc!!.client!!.firm
            // A void firm on the client leaves the firm spinner unchanged.
            if (!fm!!.isVoid) buyActivity.findViewById<FirmWidget>(R.id.SpinnerFirm).set(fm)
            buyActivity.findViewById<ContractWidget>(R.id.SpinnerContract).ClientId = buyActivity.Doc!!.client!!.Id
            buyActivity.OnContractChanged()
            buyActivity.updateSalesHelp()
            buyActivity.updateTitle()
        }

        run {
            val anketa = buyActivity.findViewById<AnketaWidget>(R.id.anketaMain)
            // Answers are serialized only when the questionnaire was edited, and before the
            // client's form replaces clientAnketaForm, so that updateAnketa is not applied to
            // stale answers.
            if (buyActivity.helper.anketaModified) {
                buyActivity.Doc!!.formAnswer = anketa.serialize()
            }
            buyActivity.Doc!!.clientAnketaForm = buyActivity.Doc!!.client!!.internalProps.form
        }
        buyActivity.updateAnketa()
        buyActivity.let {
            // Requisites are rebuilt from defaults for the current header. The widget is set only
            // when the result differs from what it shows, which avoids a needless reset.
            it.Doc!!.Requisites = updateDefaultValues(it.contextDrariLix.dbParams,
                    it.contextDrariLix.db, it.Doc!!.Requisites, it.Doc!!, it.Doc!!.headerTable.Id)
            val requisites = it.findViewById<RequisitesWidget>(R.id.viewReq)
            if (it.Doc!!.Requisites != requisites.get())
                requisites.set(it.Doc!!.Requisites)
        }
    }

    override fun setSortOrderSaving(value: DocumentActivityHelper.SortOrder) {
        buyActivity.sortOrder = value
        buyActivity.resetGoodsAdapter()
    }

    override fun getSortOrder(): DocumentActivityHelper.SortOrder {
        return buyActivity.sortOrder
    }

    override fun setFilter(value: FilterGoodGroup) {
        buyActivity.findViewById<GoodGroupWidget>(R.id.widgetFilter).set(value)
    }

    override fun getFilter(): FilterGoodGroup {
        return buyActivity.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
    }

    override fun getFilterShowOrder(): FilterGoodGroup {
        // A pseudo group with a null id and only a caption, used as the show-order entry.
        return FilterGoodGroup(null, buyActivity.getString(R.string.showHasCountBuy))
    }

    override fun disableFilter() {
        // Every flag is false and the group and array are empty, so no goods are filtered out.
        buyActivity.filter = GoodsFilter(false, false, false, false, false, null, null, FilterGoodGroup(null, null), arrayOf())
        buyActivity.updateGoods()
    }

    override fun setListViewModeSaving(value: GoodsTableAdapter.ListViewMode) {
        // The layout manager state is saved before the mode switch and restored after it, so the
        // scroll position survives the rebuild.
        val state = buyActivity.GoodsView.layoutManager!!.onSaveInstanceState()
        DocumentActivityHelper.setListViewMode(buyActivity, buyActivity.GoodsView, buyActivity.listModeViews, value)
        buyActivity.GoodsView.layoutManager!!.onRestoreInstanceState(state)
    }

    override fun getListViewMode(): GoodsTableAdapter.ListViewMode {
        return buyActivity.listViewMode
    }

    override fun getGoodsView(): RecyclerView {
        return buyActivity.GoodsView
    }

    override fun startExternalBarcodeAppAfterRowChange(value: Boolean) {
        buyActivity.startExternalBarcodeAppAfterRowChange = value
    }

    override fun createRow(r: BarcodeUtils.BarcodeSearchResult): GoodRow {
        // A good already in the table reuses its row. Otherwise a new row is built with id -1, and
        // its price is the base price for the document's price type scaled by the unit
        // coefficient.
        val row = if (buyActivity.Doc!!.table.containsKey(r.good.Id)) {
            buyActivity.Doc!!.table.get(r.good.Id)!!
        } else {
            GoodRow(buyActivity.dbParams, buyActivity.db, -1).also {
                it.good = r.good
                it.unit = r.unit
                it.price = r.good.getBasePrice(buyActivity.Doc!!.priceType!!.Id) * r.unit._coef
            }
        }
        // Count and price are converted to base units and then to the scanned unit. Example: 2
        // units of coef 6 at 60 give 12 base units at 10 each. A scan of 1 unit with coef 1 yields
        // count 12/1+1=13 and price 10. Rows in a non-editable document are returned unchanged.
        if (buyActivity.Doc!!.Editable()) {
            val count = row.count * row.unit._coef
            val price = row.price / row.unit._coef
            row.unit = r.unit
            row.count = count / r.unit._coef + r.count
            row.price = price * row.unit._coef
            buyActivity.onRowChanged(row, false, false)
            buyActivity.updateGoods()
        }
        return row
    }
}
