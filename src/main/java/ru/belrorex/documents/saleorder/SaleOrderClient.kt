/*
 * Builds and drives the client tab of a sale order screen for this version. It inflates the
 * layout, looks up every required child view and packs them into a SaleOrderClientBinding55 kept
 * in bindingLayout. Picks in the discount and storage widgets produce a new state that is handed
 * to the hosting SaleOrderActivity through setState, and render writes the activity's current
 * state back into the widgets. onCreateView must run first, because it assigns saleOrderActivity
 * and bindingLayout, which onResume, the listeners and render all read.
 */
package ru.belrorex.documents.saleorder

import ru.pelsatro.documents.updateWidget
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.work.impl.model.AppWorkSpecDao_Impl as WorkSpecDao_Impl

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.documents.saleorder.SaleOrderState54

class SaleOrderClient : ru.pelsatro.documents.saleorder.SaleOrderClient() {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var saleOrderActivity: SaleOrderActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        // The cast throws ClassCastException if this fragment is hosted by any other activity; the
        // same object is also stored in the inherited activity property.
        saleOrderActivity = (requireActivity() as SaleOrderActivity).also { activity = it }

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(R.layout.order_client_55, container, false)

        // Every child view of the layout is required
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val buttonBackgroundSend = ViewBindings.findChildViewById<MaterialButton>(view, R.id.buttonBackgroundSend)
            ?: missingView(R.id.buttonBackgroundSend)
        val buttonSend = ViewBindings.findChildViewById<MaterialButton>(view, R.id.buttonSend)
            ?: missingView(R.id.buttonSend)
        val buttonStopBackgroundSend = ViewBindings.findChildViewById<MaterialButton>(view, R.id.buttonStopBackgroundSend)
            ?: missingView(R.id.buttonStopBackgroundSend)
        // The Flow is looked up only so that a layout without it fails here; its result is not
        // kept.
        ViewBindings.findChildViewById<Flow>(view, R.id.flow1)
            ?: missingView(R.id.flow1)
        // The layout's root must itself be the ScrollView, or this cast throws.
        val scrollView = view as ScrollView
        val textAboutClient = ViewBindings.findChildViewById<TextView>(view, R.id.textAboutClient)
            ?: missingView(R.id.textAboutClient)
        val textDocNum = ViewBindings.findChildViewById<TextView>(view, R.id.textDocNum)
            ?: missingView(R.id.textDocNum)
        val widgetClient = ViewBindings.findChildViewById<ClientWidget>(view, R.id.widgetClient)
            ?: missingView(R.id.widgetClient)
        val widgetContract = ViewBindings.findChildViewById<ContractWidget>(view, R.id.widgetContract)
            ?: missingView(R.id.widgetContract)
        val widgetDiscount = ViewBindings.findChildViewById<DiscountWidget>(view, R.id.widgetDiscount)
            ?: missingView(R.id.widgetDiscount)
        val widgetDocDate = ViewBindings.findChildViewById<DateWidget>(view, R.id.widgetDocDate)
            ?: missingView(R.id.widgetDocDate)
        val widgetFirm = ViewBindings.findChildViewById<FirmWidget>(view, R.id.widgetFirm)
            ?: missingView(R.id.widgetFirm)
        val widgetPassable = ViewBindings.findChildViewById<CheckBoxWidget>(view, R.id.widgetPassable)
            ?: missingView(R.id.widgetPassable)
        val widgetPriceType = ViewBindings.findChildViewById<PriceTypeWidget>(view, R.id.widgetPriceType)
            ?: missingView(R.id.widgetPriceType)
        val widgetStorage = ViewBindings.findChildViewById<StorageWidget>(view, R.id.widgetStorage)
            ?: missingView(R.id.widgetStorage)

        // Views are passed by position, and SaleOrderClientBinding55 reads them back from the
        // holder's fields in the same order, so the two lists must change together.
        val binding = WorkSpecDao_Impl(
            scrollView, buttonBackgroundSend, buttonSend, buttonStopBackgroundSend, textAboutClient, textDocNum,
            widgetClient, widgetContract, widgetDiscount, widgetDocDate, widgetFirm, widgetPassable,
            widgetPriceType, widgetStorage
        )
        bindingLayout = SaleOrderClientBinding55(binding)

        // Must follow the bindingLayout assignment, since prepareControls attaches listeners to
        // the bound widgets.
        prepareControls()

        return bindingLayout.root
    }

    /**
     * When the controller reports that storage is kept in the goods table, the document-level
     * storage picker is hidden; this method only hides it and never makes it visible again.
     */
    override fun onResume() {
        super.onResume()

        val mainState = saleOrderActivity.mState!!
        val controller = saleOrderActivity.controller as SaleOrderController55

        if(controller.isStorageInTable(mainState as SaleOrderState55Parcelable)) {
            if ((bindingLayout as SaleOrderClientBinding55).widgetStorage.visibility != View.GONE) {
                (bindingLayout as SaleOrderClientBinding55).widgetStorage.visibility = View.GONE
            }
        }
    }


    /**
     * The two listeners differ: the discount change is computed by the controller inside a
     * coroutine, while the storage change is applied directly and synchronously.
     */
    override fun prepareControls() {
        super.prepareControls()

        bindingLayout.widgetDiscount.setOnSelectedListener {
            // The work runs on the main thread, tied to the fragment's lifecycle, so it is dropped
            // if the fragment is destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                val controller = saleOrderActivity.controller as SaleOrderController55
                val mainState = saleOrderActivity.mState!!
                val state = mainState as SaleOrderState55Parcelable
                // Throws NullPointerException if the widget reports no selection when its listener
                // fires.
                val discount = bindingLayout.widgetDiscount.get()!!
                val newState = controller.setDiscount(state, discount)
                saleOrderActivity.setState(newState)
            }
        }

        (bindingLayout as SaleOrderClientBinding55).widgetStorage.setOnSelectedListener {

                val mainState = saleOrderActivity.mState!!
                val state = mainState as SaleOrderState55Parcelable
                val storage = (bindingLayout as SaleOrderClientBinding55).widgetStorage.get()!!

                // Put the chosen storage into the document and mark all goods as changed
                val newState = state.copy(
                    doc = state.doc.copy { it.storage = storage },
                    goodsChanged = SaleOrderState54.GoodsChangeTypeAll()
                ) as SaleOrderState55Parcelable
                // Marking every goods row as changed, rather than some of them, makes the next
                // processing pass treat the whole table as affected by the new storage.
                saleOrderActivity.setState(newState)
        }
    }


    override fun render () {

        // Only the visible tab is redrawn, so state updates made while another tab is shown leave
        // these widgets untouched until render runs again.
        if(!saleOrderActivity.isCurrentFragment(this))
            return

        super.render()
        val mainState = saleOrderActivity.mState!!
        val state = mainState.doc as SaleOrderDocument
        val controller = saleOrderActivity.controller as SaleOrderController55

        // A document with a non-empty idDocReason shows ReceivedNumber; otherwise it shows its own
        // Number, for example Descr, then the number sign string, then Number.
        val docNum = when (state.idDocReason.isNotEmpty()) {
            true -> "${state.docInfo.Descr} ${getString(R.string.numberSymbol)} ${state.ReceivedNumber}"

            false -> "${state.docInfo.Descr} ${getString(R.string.numberSymbol)} ${state.Number}"
        }

        bindingLayout.textDocNum.updateWidget(docNum)

        // DISCOUNT
        var discount = bindingLayout.widgetDiscount.get()
        // With no discount chosen, a placeholder Discount is built so that getDiscountOfGoods
        // always gets a non-null value.
        discount = discount ?: Discount(saleOrderActivity.dbParams, saleOrderActivity.db, "", "Без скидки")
        // The widget shows the discount the controller derives from the table rows and the current
        // pick, not the pick itself.
        bindingLayout.widgetDiscount.updateWidget(controller.getDiscountOfGoods(state.table.values, discount))
        // STORAGE
        (bindingLayout as SaleOrderClientBinding55).widgetStorage.updateWidget(state.storage)

        (bindingLayout as SaleOrderClientBinding55).widgetStorage.isEnabled = state.Editable()
    }
}
