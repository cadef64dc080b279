/*
 * Runs the sale-order screen on top of the shared sale-order activity. init either hands a deep
 * link to MainForm and closes, or builds or restores a SaleOrderState55Parcelable, lays out the
 * screen and passes that state through each attached SaleOrderFragment. User actions (recipient
 * choice, discount and price-type dialogs) build a new state through SaleOrderController55 and
 * publish it with setState, so the state is replaced rather than edited in place. For printing,
 * the header, page and row hooks fill an ExpressionEvaluator with named variables, and each row
 * call adds to running Page and Doc totals. updateTitle adds the document sum and margin to the
 * action bar.
 */
package ru.belrorex.documents.saleorder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.huawei.hms.push.AgentSettings
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.saleorder.DialogsVisible
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.SaleOrderFragment
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.belrorex.app.MainForm
import ru.belrorex.documents.DocumentActivityHelper

class SaleOrderActivity : ru.pelsatro.documents.saleorder.SaleOrderActivity() {
    /**
     * The base class keeps this as its controller, which is why the controller55 cast below holds
     * for this activity.
     */
    override fun createController(): SaleOrderController55 = SaleOrderController55(4, DrariLixContext(this, dbParams, db))

    /**
     * Typed view of the base controller. It throws ClassCastException if the controller was
     * created by some other override.
     */
    val controller55: SaleOrderController55
        get() = controller as SaleOrderController55

    /**
     * Typed view of mState. It throws if no state has been set yet, so it is only usable once init
     * has returned a state.
     */
    val state55: SaleOrderState55Parcelable
        get() = mState!! as SaleOrderState55Parcelable


    /**
     * Returns the initial state plus an optional error. A non-null Throwable comes with the
     * controller's fail state instead of a document.
     */
    override fun init(savedInstanceState: Bundle?): Pair<SaleOrderState54, Throwable?> {
        val data: Uri? = this.intent.data
        val contextDrariLix = this.contextDrariLix
        // The forwarding path is taken only when the intent carries data and no main form exists.
        // When the main form is already open, a deep link goes through the normal document path
        // below.
        if (data != null && Globals.mainForm == null) {
            controller55
            val uri: Uri = intent.data!!

            // Opened by a deep link without the main form: hand the link over to it and close
            val backIntent = Intent(Intent.ACTION_VIEW)
            backIntent.setClass(Globals.context, MainForm::class.java)
            backIntent.putExtra("DeepLink", uri.toString())
            val context = contextDrariLix.context
            context.startActivity(backIntent)
            // Builds a throwaway state around a new document with all dialogs hidden and all
            // filters off. The activity is closing, but init must still return a state.
            val doc = SaleDocument.New(contextDrariLix)
            val dialogsVisible = DialogsVisible(false, false, false,
                    null, false, null)
            val goodsFilter = GoodsFilter(
                    false, false, false, false, false, false, false,
                    FilterGoodGroup(null, context.getString(R.string.showAll)),
                    arrayOf(context.getString(R.string.showAll), context.getString(R.string.showHasCountOrder)))
            val saleOrderGoodsChange = SaleOrderState54.GoodsChangeTypeAll()
            val state = SaleOrderState55Parcelable(doc, dialogsVisible, goodsFilter, saleOrderGoodsChange, false)
            // finish() is queued on the main dispatcher instead of being called directly, so it
            // runs after init has returned and the base class has taken the state.
            GlobalScope.launch(Dispatchers.Main) {
                finish()
            }
            return Pair(state, null)
        } else {
            // The state saved under the "State" key is used when present. Without a saved bundle,
            // or with a bundle that lacks the key, a new document is created from the intent.
            val stateParcelabale = savedInstanceState?.getParcelable<SaleOrderState55Parcelable>("State")
            val ret: SaleOrderState55Parcelable
            if (savedInstanceState == null || stateParcelabale == null) {
                val resultObj = controller55.createDoc(contextDrariLix, this.intent)

                val ex = resultObj.exceptionOrNull()
                // On failure nothing is laid out: no content view, tabs or back callback are set
                // up on this path.
                if (ex != null) {
                    return Pair(controller55.getFailState(), ex)
                }

                ret = resultObj.getOrThrow()
            } else {
                // Restored states are flagged with isRestored = true so later code can tell them
                // apart from freshly created ones.
                ret = stateParcelabale.copy(isRestored = true) as SaleOrderState55Parcelable
            }

            // The document is set and work time updated before setContentView, so views built by
            // the layout and tabs already see it.
            setDoc(ret.doc)
            onUpdateWorkTime()


            setContentView(R.layout.order_55)
            widgetOrderItem = findViewById(R.id.widgetOrderItem)
            // Closing the order-line widget goes through hideOrderItem, the same way the up button
            // does.
            widgetOrderItem.onClose = { _doNavigateUp() }

            initTabs()

            widgetOrderItem = findViewById(R.id.widgetOrderItem)

            // On a fresh start the saved filter for this activity class and the activity's current
            // list view mode are applied to the state. On restore, the state's mode wins and is
            // copied back into the activity field so the two agree.
            var stateRet = if (savedInstanceState == null) {
                var state = controller!!.restoreFilter(SaleOrderActivity::class.java.name, ret)
                        as SaleOrderState55Parcelable
                state = controller!!.setListViewMode(state, listViewMode) as SaleOrderState55Parcelable
                state
            }
            else {
                listViewMode = ret.listViewMode
                ret
            }

            val supportFragmentManager = this.supportFragmentManager

            // Fragments already attached, for example those recreated by the fragment manager,
            // each receive the state in turn. Every fragment works on the result of the previous
            // one, and the last result is returned.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is SaleOrderFragment) {
                    stateRet = fragment.init(stateRet) as SaleOrderState55Parcelable
                }
            }

            // The back callback is registered only on the normal path, after the layout exists.
            this.onBackPressedDispatcher.addCallback(onBackPressedInOrderItem)

            return Pair(stateRet, null)
        }
    }

    /** The order-line editor closes back to the tabs, as the up button does while it is shown. */
    private fun _doNavigateUp() = hideOrderItem()

    /**
     * Replaces the base helper with DocumentActivityHelper built on this activity and client.
     */
    override fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }




    /**
     * Applies the recipient chosen in the buyer-check flow. A printed document is left unchanged.
     */
    override fun onRecipient(recipient: BuyerCheckRecipient) {
        if (mState!!.doc.Printed) { return }
        try {
            val controller = controller55
            val state = state55
            // The recipient goes into a copy of the document, and the state is marked modified
            // before saving.
            val doc = state.doc.copy { it.recipient = recipient }
            val tempState = state.copy(
                doc = doc,
                isModified = true
            ) as SaleOrderState55Parcelable
            // The document is saved before setState. If saving throws MessageException, the alert
            // is shown and the screen keeps its previous state.
            tempState.doc.doSave(false)
            setState(controller.setModified(tempState, false))
        }
        catch(ex: MessageException) {
            Log.alertError(this, ex.message)
        }
    }


    /**
     * Shows the choice of how to apply the new discount. discountNew must be non-null here, or the
     * !! throws.
     */
    override fun renderDiscountDialog() {
        val discountNew = state55.dialogsVisible.discountNew!!

        val builder = AlertDialogBuilder(contextDrariLix.context)
        builder.setMessage(R.string.apply_discount)
        // The first button changes only rows that already carry a non-zero discount. The neutral
        // button changes every row.
        builder.setPositiveButton(R.string.apply_discount_to_discounted) {_, _ ->
            setState(controller55.applyDiscount(state55, discountNew) { row -> row.discount.discount != 0.0 })
        }
        builder.setNeutralButton(R.string.apply_discount_all) {_, _ ->
            setState(controller55.applyDiscount(state55, discountNew) { _ -> true })
        }
        builder.setCancelable(true)
        builder.show()

        // show() does not block, so the visibility flag and pending discount are cleared right
        // away, which stops a re-render from opening the dialog again. The button handlers read
        // state55 when clicked, so they act on this cleared state.
        var state = state55
        setState(state.copy(dialogsVisible =
            mState!!.dialogsVisible.copy(isVisibleRecalcDiscount = false, discountNew = null)))
    }

    override fun renderRecalcPricesDialog() {
        // priceTypeNew must be set whenever this dialog is rendered, or the !! throws.
        val priceTypeNew = mState!!.dialogsVisible.priceTypeNew!!
        // Whether the document has goods whose price can be edited
        val hasEditableGoods = mState!!.doc.table.values.any { row ->
            row.good.internalProps.priceEditable || row.good.internalProps.typePriceEditable
        }

        // The request flag is cleared before the dialog is built. stateNew is then copied from the
        // cleared state with the new price type applied to the document.
        setState(state55.copy(dialogsVisible =
            mState!!.dialogsVisible.copy(isVisibleRecalcPrices = false, priceTypeNew = null)))
        val stateNew = state55.copy(doc = mState!!.doc.copy { it.priceType = priceTypeNew })
                as SaleOrderState55Parcelable

        val builder = AlertDialogBuilder(contextDrariLix.context)
        // With editable goods and a client whose price type may be edited, the user picks between
        // recalculating only editable rows and recalculating all rows. With no editable goods, an
        // information message with OK recalculates every row.
        if (hasEditableGoods) {
            if (state55.doc.client.priceTypeEditable) {
                builder.setMessage(String.format(Globals.context.getString(R.string.msgUpdatePrices), priceTypeNew))
                // These handlers use stateNew as it was when the dialog was built, not the state
                // current at click time.
                builder.setPositiveButton(R.string.apply_typePrice_to_editableGoods) { _, _ ->
                    setState(controller55.recalcPrices(stateNew) { row ->
                        row.good.internalProps.priceEditable || row.good.internalProps.typePriceEditable
                    })
                }
                builder.setNeutralButton(R.string.apply_typePrice_all) { _, _ ->
                    setState(controller55.recalcPrices(stateNew) { _ -> true })
                }
            }
        } else {
            builder.setMessage(String.format(Globals.context.getString(R.string.msgRecalcPricesNotEditableGood), priceTypeNew))
            builder.setPositiveButton(R.string.ok) { _, _ ->
                setState(controller55.recalcPrices(stateNew) { _ -> true })
            }
        }
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Fills the Doc, Contract, Client, Firm and Storage variable groups used by print templates. A
     * void contract or storage is printed as an empty string.
     */
    override fun setDocHeaderVariables(evaluator: ExpressionEvaluator) {
        val doc = state55.doc
        val documentInfo = doc.docInfo
        evaluator.setVariable("Doc", "Descr", documentInfo.Descr)
        evaluator.setVariable("Doc", "Number", doc.formatDocNumber(true))
        evaluator.setVariable("Doc", "Date", Log.formatDate(this, doc.Date))
        evaluator.setVariable("Doc", "DateLong", Log.formatDateLong(this, doc.Date))
        evaluator.setVariable("Doc", "DeliveryDate", Log.formatDate(this, doc.delivery))
        evaluator.setVariable("Doc", "Comment", doc.Comment)
        evaluator.setVariable("Doc", "NumberBarcode", doc.getNumberBarcode())
        evaluator.setVariable("Doc", "ExtId", doc.ExtId)
        evaluator.setVariable("Doc", "Number2", doc.numberSecondValue)
        evaluator.setVariable("Contract", "Name", if (doc.contract.isVoid) "" else doc.contract.Descr)

        val client = doc.client
        evaluator.setVariable("Client", "OfficialName", client.internalProps.officialName)
        evaluator.setVariable("Client", "Address", client.internalProps.address)
        evaluator.setVariable("Client", "OfficialAddress", client.internalProps.officialAddress)
        evaluator.setVariable("Client", "PaymentReq", client.internalProps.paymentReq)
        evaluator.setVariable("Client", "INN", client.internalProps.inn)
        evaluator.setVariable("Client", "KPP", client.internalProps.kpp)
        evaluator.setVariable("Client", "OKPO", client.internalProps.okpo)

        evaluator.setVariable("Client", "GruzopoluchName", client.internalProps.gruzopoluch)

        // The debt text is HTML. Converting it through Html.fromHtml and toString leaves plain
        // text for the template, without tags.
        val dolg = client.internalProps.debt
        val fromHtml = Html.fromHtml(dolg)
        val dolgStr = fromHtml.toString()
        evaluator.setVariable("Client", "Dolg", dolgStr)
        evaluator.setVariable("Client", "Discount", doc.discount.discount)
        evaluator.setVariable("Client", "GruzOfficialAddress", client.internalProps.gruzOfficialAddress)
        evaluator.setVariable("Client", "GruzAddress", client.internalProps.gruzAddress)

        val firm = doc.firm
        evaluator.setVariable("Client", "GruzPaymentReq", client.internalProps.gruzPaymentReq)
        evaluator.setVariable("Client", "GruzINN", firm.internalProps.gruzINN)
        evaluator.setVariable("Client", "GruzKPP", firm.internalProps.gruzKPP)
        evaluator.setVariable("Client", "GruzOKPO", firm.internalProps.gruzOKPO)

        evaluator.setVariable("Firm", "OfficialName", firm.internalProps.officialName)
        evaluator.setVariable("Firm", "OfficialAddress", firm.internalProps.officialAddress)
        evaluator.setVariable("Firm", "Address", firm.internalProps.officialAddress)
        evaluator.setVariable("Firm", "PaymentReq", firm.internalProps.paymentReq)

        evaluator.setVariable("Firm", "INN", firm.internalProps.inn)
        evaluator.setVariable("Firm", "KPP", firm.internalProps.kpp)
        evaluator.setVariable("Firm", "OKPO", firm.internalProps.okpo)

        evaluator.setVariable("Firm", "Rukovod", firm.internalProps.rukovod)
        evaluator.setVariable("Firm", "Bookkeeper", firm.internalProps.bookkeeper)
        evaluator.setVariable("Firm", "RegistrationCert", firm.internalProps.registrationCert)

        evaluator.setVariable("Firm", "GruzOfficialName", firm.internalProps.gruzOfficialName)
        evaluator.setVariable("Firm", "GruzOfficialAddress", firm.internalProps.gruzOfficialAddress)
        evaluator.setVariable("Firm", "GruzAddress", firm.internalProps.gruzOfficialAddress)
        evaluator.setVariable("Firm", "GruzPaymentReq", firm.internalProps.gruzPaymentReq)
        evaluator.setVariable("Firm", "GruzINN", firm.internalProps.gruzINN)
        evaluator.setVariable("Firm", "GruzKPP", firm.internalProps.gruzKPP)
        evaluator.setVariable("Firm", "GruzOKPO", firm.internalProps.gruzOKPO)

        // Booleans go to the evaluator as the integers 1 and 0 through the overload that takes the
        // value first.
        evaluator.setVariable(if (firm.internalProps.useVAT) 1 else 0, "Firm", "UseVAT")

        evaluator.setVariable("Storage", "Name", if (doc.storage.isVoid) "" else doc.storage.Descr)

        // The document's own requisites are added last, under the "Doc" group and keyed by the
        // header table Id.
        setRequisitesToCalculator(doc.Requisites, doc.headerTable.Id, evaluator, "Doc")
    }

    /** The 5.4 page totals, and the discount sum this edition adds, start at zero on each page. */
    override fun onStartPage(evaluator: ExpressionEvaluator) {
        super.onStartPage(evaluator)
        evaluator.setVariable("Page", "DiscountSum", 0.0)
    }

    /**
     * Sets the Row variables for the printed row at rowIndex and adds its values to the Page and
     * Doc totals. Every call adds again, so each row must be passed exactly once.
     */
    override fun setDocRowVariables(rowIndex: Int, evaluator: ExpressionEvaluator) {
        val doc = state55.doc
        // Rows come from printState.list, not from the document table, and must be GoodRow
        // instances, or the cast throws.
        val row = printState.list[rowIndex] as GoodRow
        val good = row.good
        val unit0 = good.defaultUnit
        val unit = row.unit

        val discountPercent = row.discount.discount
        val price = row.price.toDouble()
        // The line sum is rounded to money before the discount is taken. Example: a count of 3 at
        // price 10.5 gives 31.5, and saleSum is 31.5 minus the discount Log.getDiscount computes
        // for that sum.
        val sum = Log.roundMoney(row.count.toDouble() * price)
        val discount = Log.getDiscount(sum, discountPercent)
        val saleSum = sum - discount

        val internal = good.internalProps
        // When the firm does not use VAT, the rate passed on and printed as VATValue is 0.0,
        // whatever rate the good carries.
        val vatRate = if (doc.firm.internalProps.useVAT) internal.vatRate else 0.0
        val vatSum = Log.extractVat(saleSum, vatRate)
        // A missing client rest or facing counts as zero both in the row and in the totals.
        val clientRest = row.clientRest?.toDouble() ?: 0.0
        val clientFacing = row.clientFacing?.toDouble() ?: 0.0

        evaluator.setVariable("Row", "GoodFullName", good.internalProps.fullName)
        evaluator.setVariable("Row", "GoodDescr", good.Descr)
        evaluator.setVariable("Row", "GoodLongDescr", good.internalProps.longDescr)
        evaluator.setVariable(if (good.internalProps.fract) 1 else 0, "Row", "GoodFract")
        evaluator.setVariable("Row", "Count", row.count.toDouble())
        evaluator.setVariable("Row", "Price", row.price.toDouble())
        evaluator.setVariable("Row", "UnitDescr", unit.Descr)
        // The pack fields default to empty strings. They are filled only when the row's unit
        // differs from the good's default unit.
        evaluator.setVariable("Row", "PackUnitDescr", "")
        evaluator.setVariable("Row", "PackUnitCoef", "")
        evaluator.setVariable("Row", "PackUnitCount", "")
        evaluator.setVariable("Row", "UnitWeight", unit._weight)
        evaluator.setVariable("Row", "UnitCode", unit._code)
        evaluator.setVariable("Row", "UnitCoef", unit._coef)
        if (unit0 != unit) {
            val coef0 = unit0._coef
            // Only a whole-number pack coefficient gives a pack count
            if (coef0 > 1 && coef0 == coef0.toInt().toDouble()) {
                evaluator.setVariable("Row", "PackUnitDescr", unit0.Descr)
                evaluator.setVariable("Row", "PackUnitCoef", coef0)
                if (coef0 != 0.0) {
                    val packUnitCount = Math.ceil(row.count.toDouble() / coef0).toInt()
                    evaluator.setVariable(packUnitCount, "Row", "PackUnitCount")
                }
            }
        }
        evaluator.setVariable("Row", "Bonus", row.bonus.toDouble())
        evaluator.setVariable("Row", "ClientFacing", clientFacing)
        evaluator.setVariable("Row", "ClientRest", clientRest)

        evaluator.setVariable("Row", "Sum", saleSum)
        evaluator.setVariable("Row", "DiscountSum", discount)
        evaluator.setVariable("Row", "DiscountPercent", discountPercent)
        evaluator.setVariable("Row", "VAT", vatSum)
        evaluator.setVariable("Row", "VATValue", vatRate)
        // The trim drops leading and trailing characters with codes up to the space character. An
        // empty result prints as "---".
        evaluator.setVariable("Row", "GTD", internal.gtd.trim { it <= ' ' }.ifEmpty { "---" })
        evaluator.setVariable("Row", "Country", internal.country.trim { it <= ' ' }.ifEmpty { "---" })
        evaluator.setVariable("Row", "CountryCode", internal.countryCode)
        evaluator.setVariable("Row", "Storage", if (row.storage.isVoid) "" else row.storage.Descr)
        evaluator.setVariable("Row", "Labels", row.series.joinToString(", "))

        // Page totals read the running value and add this row's value to it. The sums restart with
        // each page's initial values, and the weight totals multiply the quantity by the unit's
        // weight.
        evaluator.setVariable("Page", "Count", evaluator.getDoubleVariable("Page", "Count") + row.count.toDouble())
        evaluator.setVariable("Page", "Bonus", evaluator.getDoubleVariable("Page", "Bonus") + row.bonus.toDouble())
        evaluator.setVariable("Page", "ClientFacing", evaluator.getDoubleVariable("Page", "ClientFacing") + clientFacing)
        evaluator.setVariable("Page", "ClientRest", evaluator.getDoubleVariable("Page", "ClientRest") + clientRest)
        evaluator.setVariable("Page", "CountWeight", evaluator.getDoubleVariable("Page", "CountWeight") + row.count.toDouble() * unit._weight)
        evaluator.setVariable("Page", "BonusWeight", evaluator.getDoubleVariable("Page", "BonusWeight") + row.bonus.toDouble() * unit._weight)
        evaluator.setVariable("Page", "ClientFacingWeight", evaluator.getDoubleVariable("Page", "ClientFacingWeight") + clientFacing * unit._weight)
        evaluator.setVariable("Page", "ClientRestWeight", evaluator.getDoubleVariable("Page", "ClientRestWeight") + clientRest * unit._weight)
        evaluator.setVariable("Page", "Sum", evaluator.getDoubleVariable("Page", "Sum") + saleSum)
        evaluator.setVariable("Page", "VAT", evaluator.getDoubleVariable("Page", "VAT") + vatSum)
        evaluator.setVariable("Page", "DiscountSum", evaluator.getDoubleVariable("Page", "DiscountSum") + discount)

        // Document totals accumulate the same quantities over every printed row, across pages.
        evaluator.setVariable("Doc", "Count", evaluator.getDoubleVariable("Doc", "Count") + row.count.toDouble())
        evaluator.setVariable("Doc", "Bonus", evaluator.getDoubleVariable("Doc", "Bonus") + row.bonus.toDouble())
        evaluator.setVariable("Doc", "ClientFacing", evaluator.getDoubleVariable("Doc", "ClientFacing") + clientFacing)
        evaluator.setVariable("Doc", "ClientFacingWeight", evaluator.getDoubleVariable("Doc", "ClientFacingWeight") + clientFacing * unit._weight)
        evaluator.setVariable("Doc", "ClientRest", evaluator.getDoubleVariable("Doc", "ClientRest") + clientRest)
        evaluator.setVariable("Doc", "ClientRestWeight", evaluator.getDoubleVariable("Doc", "ClientRestWeight") + clientRest * unit._weight)
        evaluator.setVariable("Doc", "CountWeight", evaluator.getDoubleVariable("Doc", "CountWeight") + row.count.toDouble() * unit._weight)
        evaluator.setVariable("Doc", "BonusWeight", evaluator.getDoubleVariable("Doc", "BonusWeight") + row.bonus.toDouble() * unit._weight)
        evaluator.setVariable("Doc", "Sum", evaluator.getDoubleVariable("Doc", "Sum") + saleSum)
        evaluator.setVariable("Doc", "VAT", evaluator.getDoubleVariable("Doc", "VAT") + vatSum)
        evaluator.setVariable("Doc", "DiscountSum", evaluator.getDoubleVariable("Doc", "DiscountSum") + discount)

        // VAT total per rate, e.g. "VAT20_0"
        val varVat = "VAT" + String.format("%.1f", vatRate).replace('.', '_').replace(',', '_')
        evaluator.setVariable("Doc", varVat, evaluator.getDoubleVariable("Doc", varVat) + vatSum)

        val requisitesTableProps = doc.tableTable!!
        setRequisitesToCalculator(row.requisites, requisitesTableProps.Id, evaluator, "Row")
    }


    /**
     * Adds the document sum to the action bar subtitle after the base title update.
     */
    override fun updateTitle() {
        super.updateTitle()
        // With no goods change recorded, the method returns here, which also skips the sum
        // subtitle and the options-menu refresh.
        if (mState!!.goodsChanged is SaleOrderState54.GoodsChangeTypeNone) { return }
        val sum = mState!!.doc.sum
        var sFormatSum = Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, sum, true, true)
        val client = mState!!.doc.client
        // A sum below the client's minimum for this document is wrapped in a font tag. The tag
        // only reaches the screen through the subtitle set further down.
        if (sum < client.getMinDocSumma(mState!!.doc.nameMinSum)) {
            // The %h format gives the color int in hex. Padding with zeros and keeping the last
            // six characters drops the alpha byte, so 0xFFCC0000 becomes "cc0000".
            val hexColor = String.format("000000%h", resources.getColor(R.color.unired))
            val color = hexColor.substring(hexColor.length - 6)
            sFormatSum = String.format("<font color='#%s'>%s</font>", color, sFormatSum)
        }
        // The margin over MR prices is shown only when AgentSettings returns an MR price type for
        // this database.
        if (AgentSettings.getMRPriceType(db) != null) {
            var sumAsMR = 0.0
            for (row in state55.doc.table.values) {
                // Each row's MR sum covers both the count and the bonus, converted through the
                // unit coefficient. Example: 10.126 becomes 1012.6 times 100, rounds to 1013, and
                // gives back 10.13.
                var rowSum = row.mRPrice.toDouble() * row.unit._coef * (row.count.toDouble() + row.bonus.toDouble())
                // roundToInt throws on NaN and clamps infinity, so such values are added to the
                // total unrounded.
                if (!rowSum.isInfinite() && !rowSum.isNaN()) {
                    rowSum = (rowSum * 100).roundToInt() / 100.0
                }
                sumAsMR += rowSum
            }
            // The margin percent is computed with two decimals. Example: a sum of 110 against an
            // MR sum of 100 gives 10 × 10000 / 100 = 1000, then 1000 / 100 = 10.
            val sumMarginPercent = Log.formatDoubleTrimZeros(Math.rint((sum - sumAsMR) * 10000 / sumAsMR) / 100)
            // When the MR sum is zero, the percent is left out and only the formatted sum is
            // shown.
            val subtitle = sFormatSum + if (sumAsMR == 0.0) "" else " ($sumMarginPercent%)"
            setActionBarSubtitle(Html.fromHtml(subtitle))
        }

        // The options menu is rebuilt on every update that passes the early return above.
        invalidateOptionsMenu()
    }
}
