/*
 * Shows and edits the header of a sale order: number and date, the passable flag, firm, client,
 * contract, price type, discount, the client's debt and address, and the send buttons.
 * onCreateView inflates the layout, gathers the required views into a SaleOrderClientBinding54 and
 * then wires the listeners through prepareControls. Each listener reads the activity's current
 * mState and builds a new state, either directly or through activity.controller inside a
 * main-thread coroutine, and hands it to activity.setState. render redraws everything from
 * mState.doc, looks up debt and address in the database and enables controls by the document's
 * editability. Both activity and bindingLayout are lateinit, so prepareControls and render need
 * onCreateView to have run first.
 */
package ru.pelsatro.documents.saleorder

import ru.pelsatro.documents.updateWidget
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget

open class SaleOrderClient : SaleOrderFragment() {
    /**
     * Set in onCreateView by casting the host, so a host that is not a SaleOrderActivity throws
     * ClassCastException there.
     */
    lateinit var activity: SaleOrderActivity
    /**
     * Assigned only after every required view has been found, so a missing view aborts before any
     * listener is wired.
     */
    lateinit var bindingLayout: SaleOrderClientBinding54

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        activity = super.getActivity() as SaleOrderActivity
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(
            R.layout.order_client_54,
            container,
            false
        )

        // Looks up a required child view, failing with its resource name when absent
        fun <T : View> findRequired(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val buttonBackgroundSend = findRequired<MaterialButton>(R.id.buttonBackgroundSend)
        val buttonSend = findRequired<MaterialButton>(R.id.buttonSend)
        val buttonStopBackgroundSend = findRequired<MaterialButton>(R.id.buttonStopBackgroundSend)
        // The Flow is not kept; looking it up makes inflation fail if the layout lacks it.
        findRequired<Flow>(R.id.flow1)
        // The layout's root must be a ScrollView, otherwise this cast throws.
        val root = view as ScrollView
        val textAboutClient = findRequired<TextView>(R.id.textAboutClient)
        val textDocNum = findRequired<TextView>(R.id.textDocNum)
        val widgetClient = findRequired<ClientWidget>(R.id.widgetClient)
        val widgetContract = findRequired<ContractWidget>(R.id.widgetContract)
        val widgetDiscount = findRequired<DiscountWidget>(R.id.widgetDiscount)
        val widgetDocDate = findRequired<DateWidget>(R.id.widgetDocDate)
        val widgetFirm = findRequired<FirmWidget>(R.id.widgetFirm)
        val widgetPassable = findRequired<CheckBoxWidget>(R.id.widgetPassable)
        val widgetPriceType = findRequired<PriceTypeWidget>(R.id.widgetPriceType)

        val binding = SaleOrderClientBinding54()
        binding.root = root
        binding.textDocNum = textDocNum
        binding.widgetDocDate = widgetDocDate
        binding.widgetPassable = widgetPassable
        binding.widgetFirm = widgetFirm
        binding.widgetClient = widgetClient
        binding.textAboutClient = textAboutClient
        binding.widgetContract = widgetContract
        binding.widgetPriceType = widgetPriceType
        binding.widgetDiscount = widgetDiscount
        binding.buttonSend = buttonSend
        binding.buttonBackgroundSend = buttonBackgroundSend
        binding.buttonStopBackgroundSend = buttonStopBackgroundSend
        bindingLayout = binding

        // Must follow the bindingLayout assignment, because the listeners read bindingLayout when
        // they fire.
        prepareControls()
        return bindingLayout.root
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Only becoming visible triggers a redraw; hiding the fragment does nothing.
     */
    final override fun onVisibilityChanged(fragmentIsVisible: Boolean) {
        if (fragmentIsVisible) render()
    }

    /**
     * Every listener uses mState!! and most use get()!!, so firing one with no state or no
     * selected value throws.
     */
    open fun prepareControls() {
        bindingLayout.widgetDocDate.setOnSelectedListener {
            // Date and passable are applied synchronously: the doc is copied with the new field
            // set and the whole state is replaced.
            val state = activity.mState!!
            val date = bindingLayout.widgetDocDate.get()!!
            activity.setState(
                state.copy(
                    doc = state.doc.copy { it.Date = date }
                )
            )
        }
        bindingLayout.widgetPassable.setOnSelectedListener {
            val state = activity.mState!!
            val passable = bindingLayout.widgetPassable.get()!!
            activity.setState(
                state.copy(
                    doc = state.doc.copy { it.passable = passable }
                )
            )
        }
        bindingLayout.widgetFirm.setOnSelectedListener {
            // The coroutine is tied to the fragment's lifecycle, and mState is read when the block
            // runs, not when the listener was set.
            lifecycleScope.launch(Dispatchers.Main) {
                val state = activity.controller.setFirm(
                    activity.mState!!,
                    bindingLayout.widgetFirm.get()!!
                )
                activity.setState(state)
            }
        }
        bindingLayout.widgetClient.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                // The activity's main questionnaire widget is serialized and passed with the
                // helper, so changing the client also carries the questionnaire data into
                // setClient.
                val anketaWidget = activity.findViewById<AnketaWidget>(R.id.anketaMain)
                val state = activity.controller.setClient(
                    activity.mState!!,
                    bindingLayout.widgetClient.get()!!,
                    anketaWidget.serialize(),
                    activity.helper
                )
                activity.setState(state)
            }
        }
        bindingLayout.widgetContract.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                // get() has no !! here, so a cleared contract reaches setContract as whatever the
                // widget returns for no selection.
                val state = activity.controller.setContract(
                    activity.mState!!,
                    bindingLayout.widgetContract.get()
                )
                activity.setState(state)
            }
        }
        bindingLayout.widgetPriceType.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                val state = activity.controller.setPriceType(
                    activity.mState!!,
                    bindingLayout.widgetPriceType.get()!!
                )
                activity.setState(state)
            }
        }
        bindingLayout.widgetDiscount.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                val state = activity.controller.setDiscount(
                    activity.mState!!,
                    bindingLayout.widgetDiscount.get()!!
                )
                activity.setState(state)
            }
        }
        // The three buttons share the activity's handlers rather than defining their own.
        bindingLayout.buttonSend.setOnClickListener(activity.onSendClick)
        bindingLayout.buttonBackgroundSend.setOnClickListener(activity.onBackgroundSendClick)
        bindingLayout.buttonStopBackgroundSend.setOnClickListener(activity.onStopBackgroundSendClick)
    }

    override fun render() {
        // Skipped unless this fragment is the activity's current one, so hidden tabs don't query
        // the database.
        if (!activity.isCurrentFragment(this)) return
        val doc = activity.mState!!.doc
        // For a doc whose Descr is Order and Number is 15, this gives Order, then the numberSymbol
        // string, then 15, separated by single spaces.
        val strDocNum = doc.docInfo.Descr + " " + getString(R.string.numberSymbol) + " " + doc.Number
        bindingLayout.textDocNum.updateWidget(strDocNum)
        bindingLayout.widgetDocDate.updateWidget(doc.Date)
        bindingLayout.widgetPassable.updateWidget(doc.passable)
        bindingLayout.widgetFirm.updateWidget(doc.firm);
        bindingLayout.widgetClient.updateWidget(doc.client);
        bindingLayout.widgetContract.updateWidget(doc.contract);
        bindingLayout.widgetPriceType.updateWidget(doc.priceType);
        bindingLayout.widgetDiscount.updateWidget(doc.discount);
        // Stay empty when no client row is found, so the info text then shows only empty markup.
        var debt = ""
        var address = ""
        if (!activity.mState!!.doc.client.isVoid) {
            // The client Id is bound as a parameter; only the first returned row is read.
            val cursor = activity.db!!.rawQuery(
                "SELECT Debt,Address FROM Clients WHERE ID=?",
                arrayOf(activity.mState!!.doc.client.Id)
            )
            if (cursor.moveToNext()) {
                debt = cursor.getString(0)
                address = cursor.getString(1)
            }
            cursor.close()
            // With a contract set, a Contracts row matching both its Id and its ClientId replaces
            // the client's debt; the address still comes from Clients.
            if (!activity.mState!!.doc.contract.isVoid) {
                val cursor = activity.db!!.rawQuery(
                    "SELECT Debt FROM Contracts WHERE ID=? AND Client=?",
                    arrayOf(
                        activity.mState!!.doc.contract.Id,
                        activity.mState!!.doc.contract.ClientId
                    )
                )
                if (cursor.moveToNext()) {
                    debt = cursor.getString(0)
                }
                cursor.close()
            }
            // Debt goes in its own paragraph and the address follows it, both rendered as HTML.
            bindingLayout.textAboutClient.text = Html.fromHtml("<p>$debt</p>$address")
        } else {
            bindingLayout.textAboutClient.text = ""
        }
        // Every edit widget is gated by the document's Editable result, and some also need extra
        // conditions.
        val editable = activity.mState!!.doc.Editable()
        bindingLayout.widgetDocDate.isEnabled = editable
        bindingLayout.widgetPassable.isEnabled = editable
        bindingLayout.widgetFirm.isEnabled = editable
        // The client cannot be changed once the document has a non-empty TaskId.
        bindingLayout.widgetClient.isEnabled = editable && activity.mState!!.doc.TaskId.isEmpty()
        bindingLayout.widgetContract.isEnabled = editable
        // Price type is editable only if the selected client allows it.
        bindingLayout.widgetPriceType.isEnabled =
            editable && activity.mState!!.doc.client.priceTypeEditable
        // Discount is locked when the client's internal properties mark it not editable.
        bindingLayout.widgetDiscount.isEnabled =
            editable && !activity.mState!!.doc.client.internalProps.discountNotEditable

        // Runs last so the send buttons reflect the state just rendered.
        activity.helper.updateSendButtons()
    }
}
