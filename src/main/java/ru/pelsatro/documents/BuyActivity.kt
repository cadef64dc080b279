/*
 * Runs the purchase document screen. It creates or loads a BuyDocument54 from the launching
 * intent, binds the header widgets on four tabs to the document's fields, and keeps the goods
 * list, the totals and the title in step as the user edits. Header changes cascade: choosing a
 * client restricts the contract picker, and a contract change picks the firm, price type and
 * discount, then refreshes the client info, the sales-help row colours and the questionnaire tab.
 * Edited rows come back through onActivityResult, the barcode listener or the in-place order item
 * editor, and onRowChanged applies them to the table, recomputes totals and saves. For printing it
 * implements the check callbacks: onStartDocument takes a sorted snapshot of the rows and resets
 * totals, then each page and row call adds to page and document totals in the evaluator.
 */
package ru.pelsatro.documents



import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.common.widgets.OnSelectedListener
import androidx.core.text.HtmlCompat
import ru.drarilix.multiversion.dbobjects.Client
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TabHost
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.core.aidl.CodecLookup
import com.huawei.hms.push.AgentSettings

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Arrays
import java.util.Date

import kotlin.getDefault
import kotlin.load
import kotlin.collections.gotoBarcode
import kotlin.math.roundToInt

import okhttp3.RequestBody

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.ui.restoreFilter
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.multiversion.preferences.UserSettings
import ru.drarilix.print.PrintableDocumentCheck
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.documents.orderitem.OrderItemWidget
import ru.pelsatro.documents.saleorder.GoodsFilter

/**
 * init must run from onCreate before anything else, because it creates or loads Doc and sets
 * tabHost and widgetOrderItem. GoodsView is only set later, by prepareWidgets.
 */
open class BuyActivity : DocumentActivity(), PrintableDocumentCheck {

    /**
     * Tab indexes follow the order set in init: 0 client, 1 goods, 2 other, 3 questionnaire.
     * updateAnketa and the menu code refer to tabs by these indexes.
     */
    lateinit var tabHost: TabHost

    /**
     * In-place row editor shown instead of the tabs. hideOrderItem swaps the views back and
     * forwards the editor's result as request code 1.
     */
    lateinit var widgetOrderItem: OrderItemWidget
    /**
     * While true, both menu methods hand the menu to widgetOrderItem instead of building the
     * document menu.
     */
    var isOrderItemMode = false

    /**
     * Null only until init fills it, or when the intent action is neither New nor Open, in which
     * case onCreate finishes. Every other method dereferences it with !!.
     */
    var Doc: BuyDocument54? = null
    /**
     * Assigned in prepareWidgets, so it is still uninitialized while the backup question from
     * onCreate is open. onDestroy checks isInitialized for that case.
     */
    lateinit var GoodsView: RecyclerView
    /**
     * Keyed by good id. updateSalesHelp rebuilds it for the current client, and updateRowColor
     * reads it.
     */
    val SalesHelps = HashMap<String, SalesHelp>()
    /**
     * The row being edited. onRequestCodeRowChanged applies a returned result only when EditRow is
     * set and EditPosition is not negative.
     */
    var EditRow: GoodRow? = null
    var EditPosition = -1
    /**
     * Starts with every flag off, no group and no labels. prepareWidgets replaces it with the
     * value from restoreFilter, and updateGoods tints the filter button from it.
     */
    var filter: GoodsFilter = GoodsFilter(
        false, false, false, false, false, null, null, FilterGoodGroup(null, null), arrayOf<String>()
    )
    var searchView: SearchView? = null
    var itemSearch: MenuItem? = null
    /**
     * Holds the row snapshot taken by onStartDocument. getRowCount and setDocRowVariables index
     * into it, so each printout must start with onStartDocument.
     */
    val printState = PrintState()
    /**
     * When set, the camera scanner is reopened right after the next edited row is applied, and the
     * flag is cleared.
     */
    var startExternalBarcodeAppAfterRowChange = false
    /**
     * Document total after discount. updateInfoFields recomputes it and updateTitle shows it as
     * the subtitle, so updateInfoFields has to run before updateTitle for the subtitle to be
     * current.
     */
    var sum = 0.0
    var firstChangeGoodGroup = true

    /**
     * Created disabled. While enabled, Back closes the order item editor instead of leaving the
     * screen; hideOrderItem disables it again.
     */
    val onBackPressedInOrderItem = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hideOrderItem()
        }
    }

    /**
     * Answers to the backup question asked in onCreate: mode 0 restores the document from its
     * backup, mode 1 deletes the backup.
     */
    val onRecoverFromBackup: DialogInterface.OnClickListener = BackupDialogListener(0)
    val onDeleteBackup: DialogInterface.OnClickListener = BackupDialogListener(1)

    /** The filter button's handler as the confirmed filter reaches it (FilterButtonListener for this screen). */
    interface FilterDialogLauncher {
        val activity: BuyActivity
    }

    /**
     * Attached to the filter button in prepareWidgets.
     */
    val onFilterClick = FilterButtonListener(this)

    /**
     * Stores the chosen mode and rebuilds the goods adapter, so rows are inflated with the layout
     * that init mapped to that mode in listModeViews.
     */
    val listViewModeController = object : DocumentActivityHelper.ListViewModeController {
        override fun setListViewModeSaving(mode: GoodsTableAdapter.ListViewMode) {
            listViewMode = mode
            resetGoodsAdapter()
        }
    }

    /**
     * Limits the contract picker to the chosen client. Then it runs the contract cascade, reloads
     * sales help for the client and rebuilds the questionnaire tab, in that order.
     */
    val OnSelectClient = OnSelectedListener {
        if (Doc!!.client != null) findViewById<ContractWidget>(R.id.SpinnerContract).ClientId = Doc!!.client.Id
        OnContractChanged()
        updateSalesHelp()
        updateAnketa()
    }

    /**
     * Any change in the group filter widget reloads the goods list.
     */
    val OnFilterChanged = OnSelectedListener {
        updateGoods()
    }

    /**
     * Reapplies the header values that depend on client and contract, reading Doc after the
     * widgets have written the new choice. Each value comes from the contract first, then the
     * client, then a fallback. For example, with a contract whose price type is void and a client
     * with price type P, P is used; with neither set, getDefault supplies one.
     */
    fun OnContractChanged() {
        val SpinnerFirm = findViewById<FirmWidget>(R.id.SpinnerFirm)
        val widgetDiscount = findViewById<DiscountWidget>(R.id.widgetDiscount)
        val SpinnerPriceType = findViewById<PriceTypeWidget>(R.id.SpinnerPriceType)
        updateClientInfo()

        // фирма берется из договора, а если его нет - из клиента
        val firm: Firm? = SpinnerFirm.get()
        var newFirm: DbObject? = if (Doc!!.client != null) Doc!!.client.firm else null
        if (Doc!!.contract != null) newFirm = Doc!!.contract.firm
        // The firm is replaced only by a non-void candidate that differs both by reference and by
        // equality. So a client and contract without a firm leave the current firm as it is.
        if (newFirm != null && !newFirm.isVoid && firm !== newFirm && newFirm != firm) {
            SpinnerFirm.set(newFirm)
        }

        // тип цены: договор, затем клиент, затем тип цены по умолчанию
        val priceType: DbObject? = Doc!!.priceType
        var newPriceType: DbObject? = if (Doc!!.contract != null) Doc!!.contract.priceType else null
        if ((newPriceType == null || newPriceType.isVoid) && Doc!!.client != null) {
            newPriceType = Doc!!.client.priceType
        }
        if (newPriceType == null || newPriceType.isVoid) {
            newPriceType = getDefault(dbParams, db)
        }
        SpinnerPriceType.set(newPriceType)
        // The recalculation prompt runs only when a previous price type existed and has changed.
        // The first price type set on a fresh document does not trigger it.
        if (priceType != null && priceType != newPriceType) {
            OnPriceTypeChanged()
        }

        // скидка: договор, затем клиент, иначе без скидки
        var discount: Discount? = null
        if (Doc!!.contract != null) discount = Doc!!.contract.discount
        if ((discount == null || discount.isVoid) && Doc!!.client != null) {
            discount = Doc!!.client.discount
        }
        if (discount == null || discount.isVoid) {
            // The fallback is a discount with an empty id and the caption "Без скидки", so
            // Doc.discount is not null after this step.
            discount = Discount(dbParams, db, "", "Без скидки")
        }
        Doc!!.discount = discount
        widgetDiscount.set(discount)

        setModified(true)
        updateTitle()
        updateInfoFields()
        setModified(true)
        updateTitle()

        // Refreshes the requisite default values against the updated document. The widget is reset
        // only when the resulting text differs from what it already holds.
        Doc!!.Requisites = CodecLookup.updateDefaultValues(
            contextDrariLix.dbParams, contextDrariLix.db, Doc!!.Requisites, (Doc as Any), Doc!!.headerTable.Id
        )
        val viewReq = findViewById<RequisitesWidget>(R.id.viewReq)
        if (Doc!!.Requisites != viewReq.get()) {
            viewReq.set(Doc!!.Requisites)
        }
    }

    /**
     * Marks the document changed. When the document has rows and a price type, it asks whether to
     * recalculate prices. The goods list is reloaded at the end whatever the answer, and a Yes
     * answer reloads it again along with totals and title.
     */
    fun OnPriceTypeChanged() {
        setModified(true)
        updateTitle()
        if (Doc!!.table.size > 0 && Doc!!.priceType != null) {
            val onRecalc = DialogInterface.OnClickListener { _, _ ->
                updateGoods()
                updateInfoFields()
                updateTitle()
            }
            val value = TypedValue()
            // The dialog builder is chosen by the theme: when it resolves actionBarStyle, a
            // Material dialog is built; otherwise the platform AlertDialog is used.
            if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
                MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.msgRecalcPrices)
                    .setPositiveButton(R.string.yes, onRecalc)
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show()
            } else {
                AlertDialog.Builder(this)
                    .setMessage(R.string.msgRecalcPrices)
                    .setPositiveButton(R.string.yes, onRecalc)
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
        }
        updateGoods()
    }

    /**
     * Detaches the barcode listener that onResume attaches, so scans stop reaching this document
     * once it closes.
     */
    override fun finish() {
        super.finish()
        ExternalBarcodeSource.detachBarcodeListener(listenerBarcode)
    }

    /**
     * Counts the snapshot made in onStartDocument, not the live table, so the row count and row
     * positions match during printing.
     */
    override fun getRowCount(): Int {
        return printState.list.size
    }

    // Данные распечатанного документа
    public override fun setDocHeaderVariables(Calculator: ExpressionEvaluator) {
        // Fills the Doc, Firm, Client and Contract groups for the print template. The client,
        // firm, contract and discount are dereferenced with !!, so all of them must be set before
        // printing.
        Calculator.setVariable("Doc", "Descr", Doc!!.docInfo.Descr)
        Calculator.setVariable("Doc", "Number", Doc!!.formatDocNumber(true) )
        Calculator.setVariable("Doc", "Date", Log.formatDate(this, Doc!!.Date) )
        Calculator.setVariable("Doc", "DateLong",  Log.formatDateLong(this, Doc!!.Date))
        Calculator.setVariable("Doc", "Comment", Doc!!.Comment )
        Calculator.setVariable("Doc","NumberBarcode", Doc!!.getNumberBarcode())
        Calculator.setVariable("Doc","ExtId", Doc!!.ExtId)
        // In this form the Firm variables are read from the client's properties, and the Client
        // variables below from the firm's.
        Calculator.setVariable("Firm","OfficialName", Doc!!.client!!.internalProps.officialName)
        Calculator.setVariable("Firm", "Address", Doc!!.client!!.internalProps.address)
        Calculator.setVariable("Firm", "OfficialAddress", Doc!!.client!!.internalProps.officialAddress)
        Calculator.setVariable("Firm", "PaymentReq", Doc!!.client!!.internalProps.paymentReq )
        Calculator.setVariable("Firm", "INN", Doc!!.client!!.internalProps.inn )
        Calculator.setVariable("Firm", "KPP", Doc!!.client!!.internalProps.kpp )

        // Director, bookkeeper and registration certificate are always blank in the Firm group
        // here.
        Calculator.setVariable("Firm", "Rukovod", "" )
        Calculator.setVariable("Firm", "Bookkeeper", "" )
        Calculator.setVariable("Firm", "RegistrationCert", "" )
        // This overload takes the value first. The flag is stored as 1 when the firm uses VAT and
        // 0 otherwise.
        Calculator.setVariable(if (Doc!!.firm!!.internalProps.useVAT) 1 else 0, "Firm", "UseVAT" )

        Calculator.setVariable("Contract", "Name", if(!Doc!!.contract!!.isVoid) Doc!!.contract!!.Descr else "" )
        // For Client properties
        Calculator.setVariable("Client", "OfficialName", Doc!!.firm!!.internalProps.officialName )
        Calculator.setVariable( "Client", "OfficialAddress", Doc!!.firm!!.internalProps.officialAddress)
        Calculator.setVariable("Client", "Address", Doc!!.firm!!.internalProps.officialAddress )
        Calculator.setVariable("Client", "PaymentReq", Doc!!.firm!!.internalProps.paymentReq )
        Calculator.setVariable("Client", "INN", Doc!!.firm!!.internalProps.inn )
        Calculator.setVariable("Client", "KPP", Doc!!.firm!!.internalProps.kpp )
        Calculator.setVariable("Client", "Rukovod", Doc!!.firm!!.internalProps.rukovod )
        Calculator.setVariable("Client", "Bookkeeper", Doc!!.firm!!.internalProps.bookkeeper )
        Calculator.setVariable( "Client", "RegistrationCert", Doc!!.firm!!.internalProps.registrationCert )
        Calculator.setVariable("Client", "GruzopoluchName", Doc!!.client!!.internalProps.gruzopoluch )
        // The client's debt is stored as HTML and is converted to plain text before it reaches the
        // template.
        Calculator.setVariable("Client", "Dolg", Html.fromHtml(Doc!!.client!!.internalProps.debt).toString() )
        Calculator.setVariable( "Client", "Discount", Doc!!.discount!!.discount )
        // Adds the header requisites to the Doc group, keyed by the header table's id.
        setRequisitesToCalculator(Doc!!.Requisites, Doc!!.headerTable.Id, Calculator, "Doc")

    }

    override fun setPageHeaderVariables(Calculator: ExpressionEvaluator) {}
    override fun setPageFooterVariables(Calculator: ExpressionEvaluator) {}
    override fun setDocFooterVariables(Calculator: ExpressionEvaluator) {}

    /**
     * Copies the rows out of the table map and sorts them by their index field, so the printout
     * follows entry order rather than map order; for example, indexes 3, 1, 2 print as 1, 2, 3. It
     * then resets the document totals that setDocRowVariables adds to.
     */
    override fun onStartDocument(Calculator: ExpressionEvaluator, Check: String?) {
        val Rows: ArrayList<GoodRow> = ArrayList()

        for (Row in Doc!!.table.values) {
            Rows.add(Row)
        }

        val array = Rows.toTypedArray()
        Arrays.sort(array) { row1, row2 -> row1.index.compareTo(row2.index) }

        printState.list = array.asList()

        Calculator.setVariable(Doc!!.headerTable.Id, "Doc", "Type")
        Calculator.setVariable("Doc", "Count", 0.0)
        Calculator.setVariable("Doc", "Bonus", 0.0)
        Calculator.setVariable("Doc", "CountWeight", 0.0)
        Calculator.setVariable("Doc", "BonusWeight", 0.0)
        Calculator.setVariable("Doc", "Count", 0.0)
        Calculator.setVariable("Doc", "Sum", 0.0)
        Calculator.setVariable("Doc", "VAT", 0.0)
        // A failed lookup of the agent's name is only logged, and printing continues without
        // Agent.Descr.
        try {
            val Db = db
            val Sql = "SELECT DESCR FROM Agents WHERE ID=?"
            val c = Db!!.rawQuery(Sql, arrayOf(dbParams.agentCode))
            if (c.moveToNext()) Calculator.setVariable("Agent", "Descr", c.getString(0))
            c.close()
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    override fun onRecipient(Recipient: BuyerCheckRecipient) {}

    // Данные распечатанной страницы
    public override fun onStartPage(Calculator: ExpressionEvaluator) {
        // Page totals restart at zero on each page. setDocRowVariables adds every row to both the
        // page totals and the document totals.
        Calculator.setVariable("Page", "Count", 0.0)
        Calculator.setVariable("Page", "Bonus", 0.0)
        Calculator.setVariable("Page", "CountWeight", 0.0)
        Calculator.setVariable("Page", "BonusWeight", 0.0)
        Calculator.setVariable("Page", "Count", 0.0)
        Calculator.setVariable("Page", "Sum", 0.0)
        Calculator.setVariable("Page", "VAT", 0.0)
    }

    /**
     * Reads the row at this position in the snapshot. Money is rounded to cents twice: first count
     * times price, then after discount. For example, count 2, price 12.345 and a 10% discount give
     * 24.69, then 24.69 − 2.469 = 22.221, printed as 22.22.
     */
    public override fun setDocRowVariables(position: Int, Calculator: ExpressionEvaluator) {
        // разбираем строку и готовим данные
        val Row = printState.list[position] as GoodRow?
        val Good: Good = Row!!.good
        val defaultUnit: GoodUnit = Good.defaultUnit
        val unit: GoodUnit = Row.unit
        val discount: Double = if (Doc!!.discount != null) Doc!!.discount.discount else 0.0
        val price: Double = Row.price
        val sum = Math.round(Row.count * price * 100.0) / 100.0
        val finalSum = Math.round((sum - discount * sum / 100.0) * 100.0) / 100.0
        val dopGoodProps = Good.internalProps
        // The rate is 0 when the firm does not use VAT; otherwise it is the good's own rate. The
        // rate is passed to Log.extractVat together with the discounted sum.
        val vatRate: Double = if (Doc!!.firm!!.internalProps.useVAT) dopGoodProps.vatRate else 0.0
        val vat = Log.extractVat(finalSum, vatRate)

        // заносим данные в печатный документ
        Calculator.setVariable("Row", "GoodFullName", Good.internalProps.fullName)
        Calculator.setVariable("Row", "GoodDescr", Good.Descr)
        Calculator.setVariable("Row", "GoodLongDescr", Good.internalProps.longDescr)
        Calculator.setVariable(if (Good.internalProps.fract) 1 else 0, "Row", "GoodFract")
        Calculator.setVariable("Row", "Count", Row.count)
        Calculator.setVariable("Row", "Bonus", Row.bonus)
        Calculator.setVariable("Row", "Price", Row.price)
        Calculator.setVariable("Row", "UnitDescr", unit.Descr)
        // The pack fields default to empty. They are filled below only when the default unit
        // differs from the row's unit and its coefficient is a whole number above 1.
        Calculator.setVariable("Row", "PackUnitDescr", "")
        Calculator.setVariable("Row", "PackUnitCoef", "")
        Calculator.setVariable("Row", "PackUnitCount", "")
        val weight = unit._weight.also { Calculator.setVariable("Row", "UnitWeight", it) }
        if (defaultUnit != unit) {
            val coef = defaultUnit._coef
            // For example, a default unit coefficient of 12 and a count of 30 give PackUnitCount
            // ceil(2.5) = 3. A coefficient of 2.5 or 1 leaves the pack fields empty.
            if (coef > 1 && coef == coef.toInt().toDouble()) {
                Calculator.setVariable("Row", "PackUnitDescr", defaultUnit.Descr)
                Calculator.setVariable("Row", "PackUnitCoef", coef)
                if (coef != 0.0) Calculator.setVariable(Math.ceil(Row.count / coef).toInt(),"Row","PackUnitCount")
            }
        }
        Calculator.setVariable("Row", "Sum", finalSum)
        Calculator.setVariable("Row", "VAT", vat)
        Calculator.setVariable("Row", "VATValue", vatRate)
        val GTD: String = Good.internalProps.gtd.trim()
        // Empty GTD and country values print as "---" so the template never shows a blank cell.
        Calculator.setVariable("Row", "GTD", if (GTD.isEmpty()) "---" else GTD)
        val Country: String = Good.internalProps.country.trim()
        Calculator.setVariable("Row", "Country", if (Country.isEmpty()) "---" else Country)
        Calculator.setVariable("Row", "Storage", if (!Row.storage.isVoid) Row.storage.Descr else "")


        // Печатать информацию по текущей странице
        Calculator.setVariable("Page", "Count", Calculator.getDoubleVariable("Page", "Count") + Row.count)

        Calculator.setVariable("Page", "Bonus", Calculator.getDoubleVariable("Page", "Bonus") + Row.bonus)
        // Weight totals multiply both count and bonus by the weight of the row's unit.
        Calculator.setVariable("Page", "CountWeight", Calculator.getDoubleVariable("Page", "CountWeight") + Row.count * weight)
        Calculator.setVariable("Page", "BonusWeight", Calculator.getDoubleVariable("Page", "BonusWeight") + Row.bonus * weight)
        Calculator.setVariable("Page", "Sum", Calculator.getDoubleVariable("Page", "Sum") + finalSum)
        Calculator.setVariable("Page", "VAT", Calculator.getDoubleVariable("Page", "VAT") + vat)

        // Печатать общую информацию по документу
        Calculator.setVariable("Doc", "Count", Calculator.getDoubleVariable("Doc", "Count") + Row.count)
        Calculator.setVariable("Doc", "Bonus", Calculator.getDoubleVariable("Doc", "Bonus") + Row.bonus)
        Calculator.setVariable("Doc", "CountWeight", Calculator.getDoubleVariable("Doc", "CountWeight") + Row.count * weight)
        Calculator.setVariable("Doc", "BonusWeight", Calculator.getDoubleVariable("Doc", "BonusWeight") + Row.bonus * weight)
        Calculator.setVariable("Doc", "Sum", Calculator.getDoubleVariable("Doc", "Sum") + finalSum)
        Calculator.setVariable("Doc", "VAT", Calculator.getDoubleVariable("Doc", "VAT") + vat)
        // ставка приводится к целому, но печатается как дробное число, например VAT20_0
        val VatRateValue: String = "VAT" + vatRate.toInt().toDouble().toString().replace('.', '_').replace(',', '_')
        // Keeps a separate VAT total per rate in the Doc group, under a name built from the
        // truncated rate. For example, 10.5 becomes VAT10_0, so rates with the same integer part
        // are summed together.
        Calculator.setVariable("Doc", VatRateValue, Calculator.getDoubleVariable("Doc", VatRateValue) + vat)
        // Row requisites are keyed by the table part's id, whereas header requisites use the
        // header table's id.
        setRequisitesToCalculator(Row.requisites, Doc!!.tableTable!!.Id, Calculator, "Row")
    }

    /**
     * Only the first check number is stored. Later numbers are ignored. Save errors are shown
     * to the user.
     */
    public override fun onCheckNumber(CheckNumber: String) {
        try {
            if (Doc!!.PrintedCheck.isEmpty()) {
                Doc!!.PrintedCheck = CheckNumber
                Doc!!.doSave(false)

                setModified(false)
                updateTitle()
            }
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
        }
    }

    public override fun getCheckNumber(): String =
        Doc!!.PrintedCheck

    /**
     * Marks the document printed and saves it only the first time; later completions change
     * nothing. If the save fails, the error is shown and Printed stays true in memory.
     */
    public override fun onComplete() {
        try {
            if (!Doc!!.Printed) {
                Doc!!.Printed = true
                Doc!!.doSave(false)

                setModified(false)
                updateTitle()
            }
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
        }
    }

    /**
     * Empty hook. onRowChanged calls it for a newly added row only when
     * isMustToScrollAfterRowChanged is true; subclasses may fill it.
     */
    open fun addBaseValue(Row: GoodRow?) {}

    /**
     * Besides the title, sets the enabled state of each header widget from Doc.Editable(). The
     * firm and contract are further locked by a document reason, and the price type, discount and
     * categories by the client's flags.
     */
    public override fun updateTitle() {
        super.updateTitle()

        val total: Double = sum

        setActionBarSubtitle(Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, total, true, true))

        val modify = Doc!!.Editable()

        val hasDocReason = hasDocReason()

        val TextDocDate = findViewById<DateWidget>(R.id.TextDocDate)
        TextDocDate.isEnabled = modify

        val widgetPassable = findViewById<CheckBoxWidget>(R.id.widgetPassable)
        widgetPassable.isEnabled = modify

        val SpinnerFirm = findViewById<FirmWidget>(R.id.SpinnerFirm)
        SpinnerFirm.isEnabled = modify && !hasDocReason

        val SpinnerClient = findViewById<ClientWidget>(R.id.widgetClient)
        // The client is fixed whenever TaskId is non-empty, even if hasDocReason finds no matching
        // reason.
        SpinnerClient.isEnabled = modify && (Doc!!.TaskId == "")

        val SpinnerContract = findViewById<ContractWidget>(R.id.SpinnerContract)
        SpinnerContract.isEnabled = modify && !hasDocReason

        val SpinnerPriceType = findViewById<PriceTypeWidget>(R.id.SpinnerPriceType)
        if (Doc!!.client != null) {
            SpinnerPriceType.isEnabled = modify && Doc!!.client.priceTypeEditable
        } else {
            SpinnerPriceType.isEnabled = modify
        }

        val widgetDiscount = findViewById<DiscountWidget>(R.id.widgetDiscount)
        if (Doc!!.client != null) {
            widgetDiscount.isEnabled = modify && !Doc!!.client.internalProps.discountNotEditable
        } else {
            widgetDiscount.isEnabled = modify
        }

        GoodsView.isEnabled = modify

        val widgetComment = findViewById<OutlinedTextWidget>(R.id.widgetComment)
        widgetComment.isEnabled = modify
        widgetComment.isFocusable = modify

        val widgetCategories = findViewById<CategoriesWidget>(R.id.widgetCategories)
        if (Doc!!.client != null) {
            widgetCategories.isEnabled = modify && !Doc!!.client.internalProps.discountNotEditable
        } else {
            widgetCategories.isEnabled = modify
        }

        val viewReq = findViewById<View>(R.id.viewReq)
        viewReq.isEnabled = modify

        val anketaMain = findViewById<AnketaWidget>(R.id.anketaMain)
        anketaMain.isEnabled = modify

        // Rebuilds the menu so its visibility rules see the new state.
        invalidateOptionsMenu()
    }

    /**
     * Clears the sales-help map and refills it for the current client, then reloads the goods so
     * row colours follow.
     */
    fun updateSalesHelp() {

        SalesHelps.clear()

        // Without a client the map stays empty and the goods are not reloaded.
        val Client = Doc!!.client ?: return

        val GoodsTableId = Globals.CurrentDatabase.metadata!!.Tables["Goods"]!!.Id.toString()
        val ClientTableId = Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id.toString()

        val Db = db
        val sql = StringBuilder()
        // Two sources are joined with UNION ALL: SalesHelp rows for the client, tagged Channel 0,
        // and goods whose КаналСбыта property value matches one of the client's, tagged Channel 1.
        // Grouping by good keeps one row per good, and a SUM(Channel) above 0 marks the good as in
        // the client's channel.
        sql.append("SELECT Good, MAX(SalesPlan), MAX(SalesHistory), SUM(Channel) FROM (\r")
        sql.append("  SELECT Good AS Good, SalesPlan AS SalesPlan, SalesHistory AS SalesHistory, 0 AS Channel\r")
        sql.append("  FROM SalesHelp\r")
        sql.append("  WHERE Client=?\r")
        sql.append("  UNION ALL\r")
        sql.append("  SELECT ObjectID AS Good, '' AS SalesPlan, '' AS SalesHistory, 1 AS Channel\r")
        sql.append("  FROM Properties\r")
        sql.append("  WHERE PropertyID='КаналСбыта' AND TableID=").append(GoodsTableId)
        sql.append(" AND Value IN (\r")
        sql.append("    SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=").append(ClientTableId)
        sql.append(" AND ObjectID=?\r")
        sql.append("  )\r")
        sql.append(") AS BigTable\r")
        sql.append("GROUP BY Good")

        // The client id fills both placeholders: once for SalesHelp.Client and once for the
        // client's own property rows. The table ids are inlined from metadata rather than bound.
        val c = Db!!.rawQuery(sql.toString(), arrayOf(Client.Id, Client.Id))
        while (c.moveToNext()) {
            // Column 2 is passed before column 1 to the SalesHelp constructor.
            SalesHelps[c.getString(0)] = SalesHelp(c.getString(0), c.getString(2), c.getString(1), c.getInt(3) > 0)
        }
        c.close()

        updateGoods()
    }

    /**
     * Shows the client's debt, replaced by the contract's debt when a non-void contract has a
     * matching row for that client, followed by the client's address. When a query finds no row,
     * its part of the text stays empty.
     */
    fun updateClientInfo() {
        val st = findViewById<TextView>(R.id.textAboutClient)
        var text = ""
        if (Doc!!.client != null) {
            val Sql = "SELECT Debt,Address FROM Clients WHERE ID=?"
            val Db = db
            val c = Db!!.rawQuery(Sql, arrayOf(Doc!!.client.Id))

            var Address = ""
            if (c.moveToNext()) {
                text = c.getString(0)
                Address = c.getString(1)
            }
            c.close()

            if (Doc!!.contract != null && !Doc!!.contract.isVoid) {
                val Sql2 = "SELECT Debt FROM Contracts WHERE ID=? AND Client=?"
                val c2 = Db!!.rawQuery(Sql2, arrayOf(Doc!!.contract.Id, Doc!!.contract.ClientId))
                if (c2.moveToNext()) {
                    text = c2.getString(0)
                }
                c2.close()
            }

            // The text is treated as HTML; for example, debt "1 200" and address "Main st" become
            // "<p>1 200</p>Main st".
            text = "<p>$text</p>$Address"

            st.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            st.text = ""
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only asks it to update. A change of row
     * layout therefore needs resetGoodsAdapter instead.
     */
    open fun updateGoods() {
        val adapter = GoodsView.adapter as BuyTableAdapter?
        if (adapter == null) {
            GoodsView.adapter = BuyTableAdapter(this)
        } else {
            adapter.update()
        }

        // кнопка фильтра выделяется цветом, если включен хотя бы один фильтр
        val ButtonFilter = findViewById<View>(R.id.buttonFilter)
        val filter = this.filter
        // A filter counts as active when any boolean flag is on, or when filterHasPrice or
        // filterLowLabels is true; null values count as off. An active filter tints the button
        // colorSecondary, otherwise colorPrimary.
        if (!filter.filterChannel && !filter.filterColored && !filter.filterHistory && !filter.filterPresent
            && filter.filterHasPrice != true
        ) {
            val filterLowLabels = filter.filterLowLabels
            if (filterLowLabels == null || !filterLowLabels) {
                val value = TypedValue()
                theme.resolveAttribute(R.attr.colorPrimary, value, true)
                ButtonFilter.backgroundTintList = ColorStateList.valueOf(value.data)
                return
            }
        }
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorSecondary, value, true)
        ButtonFilter.backgroundTintList = ColorStateList.valueOf(value.data)
    }

    /**
     * Recomputes sum with the same two-step cent rounding as printed rows, plus weight and
     * quantity totals. For example, count 2 and bonus 1 in a unit with coefficient 12 add 36 base
     * units, and with a default unit coefficient of 6 they add 6 default units.
     */
    fun updateInfoFields() {
        sum = 0.0
        val discount: Double = if (Doc!!.discount != null) Doc!!.discount.discount else 0.0
        var totalweight = 0.0
        var totalcount = 0.0
        var totalcountdef = 0.0

        for (Row in Doc!!.table.values) {
            val Price = Row.price
            val sum1 = Math.round(Row.count * Price * 100.0) / 100.0
            val finalSum = Math.round((sum1 - sum1 * discount / 100.0) * 100.0) / 100.0

            sum += finalSum
            // Weight and quantities include the bonus, but sum covers only the paid count.
            totalweight += (Row.count + Row.bonus) * Row.unit._weight
            val count = (Row.count + Row.bonus) * Row.unit._coef
            totalcount += count
            val defCoef = Row.good.defaultUnit._coef
            // Goods whose default unit has coefficient 0 are left out of the default-unit total to
            // avoid dividing by zero.
            if (defCoef != 0.0) totalcountdef += count / defCoef
        }

        val TextTotals = findViewById<TextView>(R.id.textSum)
        // The sum is always shown with exactly two decimals, in the device locale's number format.
        val format = NumberFormat.getInstance() as DecimalFormat
        format.maximumFractionDigits = 2
        format.minimumFractionDigits = 2
        TextTotals.text = format.format(sum)

        val TextTotalWeight = findViewById<TextView>(R.id.textTotalWeight)
        TextTotalWeight.text = Log.formatDoubleTrimZeros(totalweight) + " " + getString(R.string.kilogramShort)

        val TextTotalCount = findViewById<TextView>(R.id.textTotalCount)
        TextTotalCount.text = Log.formatDoubleTrimZeros(totalcount) + " (" + getString(R.string.baseUnitShort) + "), " +
                Log.formatDoubleTrimZeros(totalcountdef) + "(" + getString(R.string.defUnitShort) + ")"
    }

    /**
     * Binds each header widget to Doc through getter and setter lambdas, so choices are written
     * straight into the document, and most widgets report changes through onSomeReqChanged. It
     * runs again after the backup answer and after request code 3, so each step has to tolerate
     * being repeated.
     */
    open fun prepareWidgets(NewDoc: Boolean) {
        val itn = intent

        // выбор даты
        val TextDocDate = findViewById<DateWidget>(R.id.TextDocDate)
        TextDocDate.setOnSelectedListener(onSomeReqChanged)
        TextDocDate.setter = { value -> Doc?.Date = value as Date }
        TextDocDate.set(Doc!!.Date)

        val widgetPassable = findViewById<CheckBoxWidget>(R.id.widgetPassable)
        widgetPassable.setOnSelectedListener(onSomeReqChanged)
        widgetPassable.setter = { value -> Doc!!.passable = value as Boolean }
        widgetPassable.setChecked(Doc!!.passable)

        val textDocNum = findViewById<TextView>(R.id.textDocNum)
        textDocNum.text = Doc!!.docInfo.Descr + " " + getString(R.string.numberSymbol) + Integer.toString(Doc!!.Number)

        val SpinnerFirm = findViewById<FirmWidget>(R.id.SpinnerFirm)
        SpinnerFirm.Bind( { Doc!!.firm }) { value -> Doc!!.firm = value as Firm }
        // A firm choice goes only through onSomeReqChanged and does not start the contract
        // cascade.
        SpinnerFirm.setOnSelectedListener { onSomeReqChanged.onSelected(null) }

        val SpinnerClient = findViewById<ClientWidget>(R.id.widgetClient)
        SpinnerClient.getter =  { Doc!!.client }
        SpinnerClient.setter = { value -> Doc!!.client = value as Client }
        SpinnerClient.set(SpinnerClient.getter?.invoke())
        SpinnerClient.setOnSelectedListener(OnSelectClient)

        val SpinnerContract = findViewById<ContractWidget>(R.id.SpinnerContract)
        // The contract widget gets only a setter here. Its choices run the full OnContractChanged
        // cascade.
        SpinnerContract.setter = { value -> Doc!!.contract = value as Contract }
        SpinnerContract.set(Doc!!.contract)

        SpinnerContract.setOnSelectedListener { OnContractChanged() }

        val SpinnerPriceType = findViewById<PriceTypeWidget>(R.id.SpinnerPriceType)
        SpinnerPriceType.Bind( { Doc!!.priceType }) { value -> Doc!!.priceType = value as PriceType }
        SpinnerPriceType.setOnSelectedListener { OnPriceTypeChanged() }

        val widgetDiscount = findViewById<DiscountWidget>(R.id.widgetDiscount)
        widgetDiscount.Bind( { Doc!!.discount }) { discount -> Doc!!.discount = discount as Discount }
        widgetDiscount.setOnSelectedListener {
            updateInfoFields()
            onSomeReqChanged.onSelected(null)
        }

        findViewById<View>(R.id.buttonSend).setOnClickListener(onSendClick)
        findViewById<View>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)
        findViewById<View>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)

        val ButtonFilter = findViewById<View>(R.id.buttonFilter)
        ButtonFilter.setOnClickListener(onFilterClick)

        val Filter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
        Filter.setSpecialItems(
            arrayOf(getString(R.string.showAll), getString(R.string.showHasCountBuy))
        )

        // Opening an existing document preselects the showHasCountBuy special item. A new document
        // restores the group filter saved under "BuyActivity", but only if it has a group or text.
        if (itn.action == "Open") Filter.set(getString(R.string.showHasCountBuy))
        else {
            val filter = Globals.CurrentDatabase.loadGoodGroupFilter("BuyActivity", contextDrariLix)
            if (filter.goodGroup != null || filter.str != null) Filter.set(filter)
        }

        Filter.setOnSelectedListener(OnFilterChanged)

        // Обработчики на других табах
        GoodsView = findViewById(R.id.GoodsView)
        GoodsView.setHasFixedSize(true)
        // Задаем менеджер компоновки RecyclerView
        GoodsView.layoutManager = LinearLayoutManager(this, 1, false)

        // The decoration is added only once, so repeated calls do not stack extra spacing.
        if (GoodsView.itemDecorationCount == 0) GoodsView.addItemDecoration(VerticalSpaceItemDecoration(Log.dpToPixels(this, 4.0f)))


        val widgetComment = findViewById<OutlinedTextWidget>(R.id.widgetComment)
        widgetComment.setter = { comment -> Doc!!.Comment = comment as String }
        val comment = Doc!!.Comment
        if (comment != null) widgetComment.bindingLayout.textEdit.setText(comment.toString()) else widgetComment.bindingLayout.textEdit.setText("")

        widgetComment.setOnSelectedListener(onSomeReqChanged)

        // The widget is linked to Doc before createWidgets builds its fields, and only then filled
        // with the stored requisites.
        findViewById<RequisitesWidget>(R.id.viewReq).apply {
            linkedObject = Doc
            setter = { req -> Doc!!.Requisites = req as String }
            createWidgets()
            set(Doc!!.Requisites)
            setOnSelectedListener(onSomeReqChanged)
        }

        val widgetCategories = findViewById<CategoriesWidget>(R.id.widgetCategories)
        widgetCategories.tableId = Doc!!.headerTable.Id
        // The setter ignores the passed value and copies the widget's current list into
        // Doc.Categories in place.
        widgetCategories.setter = { Doc!!.Categories.run { clear(); addAll(widgetCategories.get()) } }
        widgetCategories.set(Doc!!.Categories)

        val viewPhotos = findViewById<CarouselPhotosWidget>(R.id.viewPhotos)
        viewPhotos.set(Doc)
        viewPhotos.setOnSelectedListener(onSomeReqChanged)

        val AnketaMain = findViewById<AnketaWidget>(R.id.anketaMain)

        AnketaMain.setOnSomethingChanged { onSomeReqChanged.onSelected(null) }

        // The saved goods filter is restored before updateGoods, so the first list already uses
        // it.
        filter = restoreFilter(javaClass.name, filter)

        updateAnketa()

        updateInfoFields()

        updateClientInfo()
        updateGoods()
        updateTitle()

        // Runs last; it also reloads the goods, now with sales-help colours.
        updateSalesHelp()

        // For a new document launched with a Client extra, the client is loaded and OnSelectClient
        // applies the contract, firm, price type and discount defaults.
        if (NewDoc) {
            val Client: String? = itn.getStringExtra("Client")
            if (Client != null) {
                SpinnerClient.set(ru.drarilix.multiversion.dbobjects.Client.load(dbParams, db, Client))
                OnSelectClient.onSelected(null)
            }

            if (Doc!!.client != null) SpinnerContract.ClientId = Doc!!.client.Id
        }
    }

    /**
     * Handles a suggestion carrying a good id. It switches the filter to the good's group, then
     * finds and selects that good's row. If the group list does not contain it, the good's name is
     * added as a special filter item and selected instead.
     */
    open fun onSearchActionView(id: String) {
        val good = ru.drarilix.multiversion.dbobjects.Good.load(dbParams, db, id)
        val group = good!!.group

        val widgetFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
        widgetFilter.set(group)

        updateGoods()

        val adapter = GoodsView.adapter as GoodsTableAdapter?
        if (adapter != null) {
            var position = -1
            run {
                var i = 0
                while (i < adapter.getItemCount()) {
                    val row = adapter.getItem(i)
                    if ((row != null) && row.good == good) {
                        position = i
                        break
                    }
                    i++
                }
            }
            if (position >= 0) {
                GoodsView.scrollToPosition(position)
                adapter.selectedItemIndex = position
            } else {
                widgetFilter.setSpecialItems(
                    arrayOf<String?>(
                        good.Descr,
                        getString(R.string.showAll),
                        getString(R.string.showHasCountBuy)
                    )
                )
                widgetFilter.set(good.Descr)
                updateGoods()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.getAction()) {
            // Strips everything except word characters and spaces; for example, "milk-2%" becomes
            // "milk2". The result becomes the first special filter item and is selected.
            val query = intent.getStringExtra(SearchManager.QUERY)!!.replace("[^\\w\\ ]".toRegex(), "")

            val widgetFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
            widgetFilter.setSpecialItems(
                arrayOf<String?>(
                    query,
                    getString(R.string.showAll),
                    getString(R.string.showHasCountBuy)
                )
            )
            widgetFilter.set(query)

            updateGoods()
        } else if (Intent.ACTION_VIEW == intent.getAction()) {
            // A view intent carries the good id as its data string; without data it is ignored.
            val dataString = intent.dataString ?: return
            onSearchActionView(dataString)
        }
        super.onNewIntent(intent)
    }

    /**
     * Hides the fourth tab when the document has no form id or the form body is empty. Otherwise
     * it loads the form definition from Forms as a UTF-8 stream, together with the client, and
     * then the saved answers.
     */
    fun updateAnketa() {
        val lTabHost = findViewById<TabHost>(android.R.id.tabhost)

        val AnketaView = lTabHost.tabWidget.getChildTabViewAt(3)

        // Если форма анкеты не устанавливалась, скроем закладку
        if (Doc!!.clientAnketaForm.length == 0) {
            AnketaView.visibility = View.GONE
        } else {
            var Body = ""
            val c: Cursor

            val Sql = "SELECT Body FROM Forms WHERE ID=?"
            val Db = db
            c = Db!!.rawQuery(Sql, arrayOf(Doc!!.clientAnketaForm))
            if (c.moveToNext()) {
                Body = c.getString(0)
            }
            c.close()

            // Если форма пустая, скроем закладку
            if (Body.length == 0) {
                AnketaView.visibility = View.GONE
            } else {
                AnketaView.visibility = View.VISIBLE
                val AnketaMain = findViewById<AnketaWidget>(R.id.anketaMain)

                // An UnsupportedEncodingException is only logged, which leaves Ref null for
                // loadForm.
                var Ref: ByteArrayInputStream? = null
                try {
                    Ref = ByteArrayInputStream(Body.toByteArray(charset("UTF-8")))
                } catch (e: UnsupportedEncodingException) {
                    Log.logError(e)
                }

                try {
                    AnketaMain.loadForm(
                        Ref,
                        if (Doc!!.clientAnketaForm != null) Doc!!.client else null
                    )
                } catch (e: MessageException) {
                    Log.alertError(this, e)
                }

                // The saved answers are applied after loadForm. If the form fails to load, the
                // error is shown and the answers are still loaded.
                AnketaMain.load(Doc!!.formAnswer)
            }
        }
    }

    /**
     * Hides the keyboard, shows the tabs again, turns off the Back callback and restores the
     * document's action bar and menu.
     */
    fun hideOrderItem() {
        val activity = helper.activity
        val focusedView = activity.currentFocus
        if (focusedView != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }

        isOrderItemMode = false
        tabHost.visibility = View.VISIBLE
        widgetOrderItem.visibility = View.GONE
        onBackPressedInOrderItem.isEnabled = false

        setActionBarTitle(Doc!!.docInfo.Descr)
        setActionBarSubtitle("")

        supportActionBar?.setIcon(R.drawable.doc_pokupka)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        invalidateOptionsMenu()

        // For a read-only document the editor's state is discarded.
        if (!Doc!!.Editable()) return

        // код запроса 1 - редактирование строки товара
        val row = widgetOrderItem.get()
        // The editor's result goes through onActivityResult as request code 1, like a result from
        // a separate screen. A null row becomes RESULT_CANCELED, which onActivityResult ignores.
        if (row == null) {
            onActivityResult(1, RESULT_CANCELED, null)
        } else {
            onActivityResult(1, RESULT_OK, row)
        }
    }

    // обработка нажатия кнопки в меню
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // In order item mode every item goes to the editor and then also to the base class.
        if (isOrderItemMode) {
            widgetOrderItem.onOptionItemSelected(item)
        } else {

            val id = item.itemId
            when (id) {

                R.id.menuReport -> {
                    (GoodsView.adapter as GoodsTableAdapter?)?.let {
                        // Reports receive the good id of every listed row, or an empty array when
                        // no adapter exists yet.
                        helper.onReportsClick(Array(it.itemCount) { i -> it.getItem(i)?.good?.Id })
                    } ?: helper.onReportsClick(emptyArray())
                    return true
                }
                R.id.menuPrint -> {
                    printDocument()
                    return true
                }
                R.id.menuBackgroundSend -> {
                    onBackgroundSendClick.onClick(null)
                    return true
                }
                R.id.menuSend -> {
                    onSendClick.onClick(null)
                    return true
                }
                R.id.menuViewMode -> {
                    selectViewMode(listViewModeController)
                    return true
                }
                R.id.menuBarcode -> {
                    ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
                    return true
                }
                R.id.menuImproveDocument -> {
                    // The document is saved first. If that fails, the error is shown and logged,
                    // false is returned and the exchange screen is not started. Its result comes
                    // back as request code 3.
                    try {
                        Doc!!.Save(false)
                    } catch (e: MessageException) {
                        Log.alertError(this, e)
                        Log.logError(e)
                        return false
                    }

                    val intent = Intent()
                    intent.setClass(Globals.context, DataExchangeActivity::class.java)
                    intent.action = "ImproveDocument"
                    intent.putExtra("DocID", Doc!!.Number)
                    intent.putExtra("DocClass", Doc!!.javaClass.name)
                    startActivityForResult(intent, 3)
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates the editor's menu in order item mode and the document menu otherwise. The document
     * menu's search view is then tied to this activity, and setSearchParams points the suggestion
     * provider at this document.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        if (isOrderItemMode) {
            menuInflater.inflate(R.menu.order_item2, menu)
        } else {

            menuInflater.inflate(R.menu.buy_54, menu)

            itemSearch = menu.findItem(R.id.search_button)
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

            searchView = itemSearch!!.actionView as SearchView
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

            setSearchParams()

            val helpItem = menu.findItem(R.id.menuHelp)
            helpItem.isVisible = dbParams.isHelpPresent(this)
            helpItem.intent = Intent(Globals.context, HelpBrowser::class.java)

            val menuBarcodeItem = menu.findItem(R.id.menuBarcode)
            // While marks are in use, the barcode action is always shown in the bar.
            if (menuBarcodeItem != null && AgentSettings.isUseMarks(db)) {
                menuBarcodeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return menu
    }

    /**
     * Barcode scanning is offered only for a non-void client with the goods tab (index 1) open.
     * Send is hidden once the document is sent; background send and improve only appear for an
     * editable document; view mode only appears on the goods tab.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        if (isOrderItemMode) {
            widgetOrderItem.prepareOptionsMenu(menu)
        } else {
            val modified = Doc!!.Editable()
            val hasClient = !Doc!!.client!!.isVoid
            val tabHost = findViewById<TabHost>(android.R.id.tabhost)
            val tab1Active = tabHost.currentTab == 1

            menu.findItem(R.id.menuBackgroundSend).setVisible(modified)
            menu.findItem(R.id.menuSend).setVisible(!Doc!!.Sent)
            menu.findItem(R.id.menuBarcode).setVisible(hasClient && tab1Active)

            menu.findItem(R.id.menuImproveDocument).isVisible = modified

            menu.findItem(R.id.menuViewMode).isVisible = tab1Active
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * True when TaskId names an existing document reason. An id starting with
     * "DrariLixInternalId_" counts without a query; otherwise the protocol version picks the
     * table, with DocReasons67 from 5.5.67 on and DocReasons below that. An empty TaskId gives
     * false.
     */
    fun hasDocReason(): Boolean {
        val docReason = Doc!!.TaskId
        if (docReason.isNotEmpty()) {
            if (docReason.startsWith("DrariLixInternalId_")) return true
            val protocol08 = UserSettings.ProtocolVersion(5,5,67)

            val db = db
            val cursor: Cursor
            if (AgentSettings.getProtocolVersion(db).compareTo(protocol08) >= 0) {
                cursor = db!!.rawQuery("SELECT 1 FROM DocReasons67 WHERE ID=?", arrayOf(docReason))
            } else {
                cursor = db!!.rawQuery("SELECT 1 FROM DocReasons WHERE ID=?", arrayOf(docReason))
            }
            val result = cursor.moveToFirst()
            cursor.close()
            return result
        }
        return false
    }

    /**
     * Only OK results are handled. Request 1 applies an edited row. Request 3 follows the
     * improvement exchange: it reloads goods, rebuilds the widgets and marks the document changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Если резлт не ОК, ничего не выполняем
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // редактирование строки товара
            1 -> {
                if (data != null)  onRequestCodeRowChanged(data)
            }
            // улучшение документа
            3 -> {
                updateGoods()
                prepareWidgets(false)

                setModified(true)
                updateTitle()
            }
        }
    }

    /**
     * Copies count, bonus, unit, price and requisites from the result extras into EditRow, then
     * applies it. The price is the base price times the unit coefficient, rounded to cents; for
     * example, 0.1235 with coefficient 12 gives 1.482, stored as 1.48. Infinite or NaN values are
     * stored unrounded, and the UnitId extra is required.
     */
    open fun onRequestCodeRowChanged(data: Intent) {
        if (EditRow != null && EditPosition >= 0) {
            EditRow!!.count = data.getDoubleExtra("Count", 0.0)
            EditRow!!.bonus = data.getDoubleExtra("Bonus", 0.0)

            val Good = EditRow!!.good.Id
            val UnitId = data.getStringExtra("UnitId")
            val Unit = GoodUnit.load(dbParams, db, Good, UnitId!!)
            EditRow!!.unit = Unit

            val BasePrice = data.getDoubleExtra("BasePrice", 0.0)
            var FinalPrice = BasePrice * Unit._coef

            if (!FinalPrice.isInfinite() && !FinalPrice.isNaN()) FinalPrice = (FinalPrice * 100).roundToInt() / 100.0

            EditRow!!.price = FinalPrice
            EditRow!!.requisites = data.getStringExtra("Requisites")
            onRowChanged(EditRow!!, false, data.getBooleanExtra("Remove", false))
            if (startExternalBarcodeAppAfterRowChange) {
                startExternalBarcodeAppAfterRowChange = false
                ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
            }
        }
    }

    /**
     * The table is keyed by good id, so each good has at most one row. A removal request drops the
     * row. An existing row is dropped when it becomes empty and replaced otherwise, and a new row
     * is added only if it is not empty.
     */
    fun onRowChanged(row: GoodRow, isMustToScrollAfterRowChanged: Boolean, removeRow: Boolean) {
        val goodUUID = row.good.Id
        val doubleGood = 0.0
        // Empty means no positive count, no positive bonus and no requisites. For example, count
        // 0, bonus 0 and requisites "" is empty, while count 0 with requisite text is kept.
        val emptyRow = doubleGood >= row.count && doubleGood >= row.bonus && row.requisites.isEmpty()
        val containsKey = Doc!!.table.containsKey(goodUUID)
        if (removeRow) {
            if (containsKey) {
                Doc!!.table.remove(goodUUID)
            }
        } else {
            updateRowColor(row, row.good.color)

            if (containsKey) {
                if (emptyRow) Doc!!.table.remove(goodUUID)
                else {
                    Doc!!.table[goodUUID] = row
                }
            }
            else {
                if (!emptyRow) {
                    // A new row gets an index one above the largest in the table; existing indexes
                    // 1, 4, 2 give 5, and an empty table gives 1. Printing sorts rows by this
                    // index.
                    if (row.index < 0) {
                        var i = 0
                        for (tableRow in Doc!!.table.values) i = i.coerceAtLeast(tableRow.index)
                        row.index = i + 1
                    }
                    if(isMustToScrollAfterRowChanged) addBaseValue(row)
                    Doc!!.table[goodUUID] = row
                }
            }
        }

        updateInfoFields()

        val adapter = GoodsView.adapter as GoodsTableAdapter?
        adapter?.apply {
            // The adapter re-queries its rows and redraws all of them.
            initCursor()
            notifyDataSetChanged()
        }
        GoodsView.invalidate()

        setModified(true)
        updateTitle()

        this.onUpdateWorkTime()

        // Saves with true after every change. A MessageException is swallowed here, so the change
        // stays in memory.
        try {
            Doc!!.Save(true)
        } catch (_: MessageException) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with finish, which detaches the same listener.
        ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)
    }

    /**
     * Builds the layout and four tabs in a fixed order, maps view modes to row layouts, checks buy
     * rights and creates or loads Doc. It does not prepare the widgets; onCreate does that, or the
     * backup dialog does.
     */
    open fun init() {
        setContentView(R.layout.buy_54)

        widgetOrderItem = findViewById(R.id.widgetOrderItem)
        widgetOrderItem.onClose = {
            hideOrderItem()
        }

        tabHost = findViewById(android.R.id.tabhost)
        tabHost.setup()
        tabHost.addTab(
            tabHost.newTabSpec("tab1").setIndicator(getString(R.string.client))
                .setContent(R.id.view1)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab2").setIndicator(getString(R.string.goods))
                .setContent(R.id.view2)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab3").setIndicator(getString(R.string.other))
                .setContent(R.id.view3)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab4").setIndicator(getString(R.string.anketa))
                .setContent(R.id.view4)
        )

        // Each of the four tab indicators is set to 40 dp in pixels; for example, density 3.0
        // gives 120 px.
        val dimensionPixelSize: Int = (40 * getResources().getDisplayMetrics().density).toInt()
        var vp = tabHost.getTabWidget().getChildAt(0).layoutParams
        vp.height = dimensionPixelSize
        tabHost.getTabWidget().getChildAt(0).layoutParams = vp
        vp = tabHost.getTabWidget().getChildAt(1).layoutParams
        vp.height = dimensionPixelSize
        tabHost.getTabWidget().getChildAt(1).layoutParams = vp
        vp = tabHost.getTabWidget().getChildAt(2).layoutParams
        vp.height = dimensionPixelSize
        tabHost.getTabWidget().getChildAt(2).layoutParams = vp
        vp = tabHost.getTabWidget().getChildAt(3).layoutParams
        vp.height = dimensionPixelSize
        tabHost.getTabWidget().getChildAt(3).layoutParams = vp

        // Switching tabs rebuilds the menu because the barcode and view mode items depend on the
        // goods tab being open.
        tabHost.setOnTabChangedListener {
            invalidateOptionsMenu()
        }

        listModeViews[GoodsTableAdapter.ListViewMode.List] = R.layout.order_row_54
        listModeViews[GoodsTableAdapter.ListViewMode.ListIcon] = R.layout.order_row_icon_54
        listModeViews[GoodsTableAdapter.ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        listModeViews[GoodsTableAdapter.ListViewMode.Gallery] = R.layout.order_row_gallery_54

        val MainIntent = intent
        // Without buy rights the screen closes before a document is created. Doc stays null, and
        // onCreate returns at its null check.
        if (!AgentSettings.isBuyEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Покупка")
            Log.logError("Недостаточно прав для использования документа Покупка")
            finish()
            return
        }

        // "New" creates a fresh document and takes an optional Task extra as its TaskId. "Open"
        // loads by the ID extra, which is 0 when absent.
        if (MainIntent.action == "New") {
            Doc = BuyDocument54.New(contextDrariLix)
            val docReason = MainIntent.getStringExtra("Task")
            if (docReason != null) Doc?.TaskId = docReason
        }
        else if (MainIntent.action == "Open") Doc = BuyDocument54.Load(contextDrariLix, MainIntent.getIntExtra("ID", 0))
        setDoc(Doc)

        onBackPressedDispatcher.addCallback(onBackPressedInOrderItem)
    }

    open fun resetGoodsAdapter() {
        (GoodsView.adapter as GoodsTableAdapter?)?.close()
        GoodsView.adapter = BuyTableAdapter(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()

        if (Doc == null) {
            finish()
            return
        }

        setActionBarTitle(Doc!!.docInfo.Descr)

        // A non-zero backup id means a backup copy exists. Widgets are prepared only after the
        // user answers, and cancelling the question closes the screen.
        val BackupID = Doc!!.GetBackupId()
        if (BackupID != 0) {
            // Открыть диалог - вопрос, загрузить данные
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setMessage(R.string.msgRecoverDoc)
            builder.setPositiveButton(R.string.yes, onRecoverFromBackup)
            builder.setNegativeButton(R.string.no, onDeleteBackup)
            builder.setOnCancelListener{
                finish()
            }
            builder.show()
        } else {
            prepareWidgets(intent.action == "New")

            showSentMessage()

            // A Good extra opens the goods tab and selects that good's row if it is listed.
            val goodId = intent.getStringExtra("Good")
            if (goodId != null) {
                val lTabHost = findViewById<TabHost>(android.R.id.tabhost)
                lTabHost.setCurrentTab(1)
                val adapter = GoodsView.adapter as GoodsTableAdapter
                for (i in 0 until adapter.itemCount) {
                    val row = adapter.getItem(i)
                    if (row!!.good.Id == goodId) {
                        GoodsView.scrollToPosition(i)
                        adapter.selectedItemIndex = i
                        break
                    }
                }
            }
        }

        val viewReq = findViewById<RequisitesWidget>(R.id.viewReq)
        viewReq.updateForDefaultValues()

        // The screen starts marked unmodified even though defaults were applied above.
        setModified(false)
    }

    public override fun onDestroy() {
        val gta: GoodsTableAdapter?
        gta = if (::GoodsView.isInitialized) GoodsView.adapter as GoodsTableAdapter? else null
        gta?.close()
        super.onDestroy()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the current mode, which rebuilds the adapter for the new configuration.
        listViewModeController.setListViewModeSaving(listViewMode)
    }

    @Throws(MessageException::class)
    override fun trySaveDoc(ProductionList: ArrayList<Warning>) {
        // After the base checks, the first empty required requisite aborts the save, with the
        // field's name in the message.
        super.trySaveDoc(ProductionList)
        val viewReq = findViewById<RequisitesWidget>(R.id.viewReq)
        val emptyFieldName = viewReq.checkRequiredFields()
        if (emptyFieldName != null) throw MessageException(String.format(getString(R.string.msgFieldEmpty), emptyFieldName))
    }

    /**
     * A non-transparent colour from the good is kept as it is. A transparent one is replaced from
     * sales help: green when history or plan text exists, then blue when the good is in the
     * client's channel, so blue wins when both apply.
     */
    fun updateRowColor(row: GoodRow, color: Int) {
        val id = row.good.Id
        val h = SalesHelps[id]
        if (color == Color.TRANSPARENT) {
            if (h != null) {
                if (h.History.length > 0 || h.Plan.length > 0) row.color =
                    resources.getColor(R.color.unigreen)
                if (h.Channel) row.color = resources.getColor(R.color.blue)
            }
        } else row.color = color
    }

    /**
     * Attached in onResume and detached in finish. Each scan goes to goToBarcode.
     */
    val listenerBarcode: BarcodeListener = object : BarcodeListener {
        override fun onBarcodeScanned(barcode: Barcode) {
            goToBarcode(barcode)
        }
    }

    /** A tap on a goods row opens its item editor: the goods table's row action. */
    fun onRowClick(position: Int) = (GoodsView.adapter as BuyTableAdapter).onRowClick(position)

    /**
     * After the client's comment: a new client (no server GUID yet) that the settings keep from
     * documents is refused and cleared; else next runs. Its location was checked on selection.
     */
    fun checkClientLocationAndGUID(client: Client?, next: () -> Unit) {
        try {
            DocumentActivityHelper.checkNewClient(contextDrariLix, client!!)
        } catch (e: MessageException) {
            Doc!!.client = Client(dbParams, db)
            findViewById<ClientWidget>(R.id.widgetClient).updateWithoutEvents()
            Log.alertError(this, e)
            return
        }
        next()
    }

    /** The client stays: its work time starts counting, as the questionnaire does after the comment. */
    fun my_continue() = onUpdateWorkTime()

    /**
     * Passes the document rows and the scanned barcode to gotoBarcode. Each row it yields is
     * applied through onRowChanged, without the scroll hook and without removal.
     */
    open fun goToBarcode(b: Barcode) {
        gotoBarcode(DrariLixContext(this, dbParams, db), Doc!!.table.values, b, true) { row ->
            onRowChanged(row, false, false)
        }
    }

    open fun setSearchParams() {
        // The document's price type is read on each request, so later changes are seen.
        GoodsSuggestionProvider54.setParamListener(DocPriceTypeParams(0, this))
    }

    // Ответ на вопрос о восстановлении документа из резервной копии: 0 - восстановить, 1 - удалить копию
    private inner class BackupDialogListener(private val mode: Int) : DialogInterface.OnClickListener {

        /**
         * Restores or deletes the backup depending on mode, then saves with false in both cases. A
         * failure in either step skips the remaining ones.
         */
        @Throws(MessageException::class)
        fun trySaveDoc(record: Int) {
            when (record) {
                0 -> Doc!!.recoverData()
                1 -> Doc!!.deleteBackup()
            }
            Doc!!.Save(false)
        }

        /**
         * A failure is shown, but the screen is still built from whatever Doc holds, the same way
         * onCreate does when there is no backup.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            try {
                trySaveDoc(mode)
            } catch (e: MessageException) {
                Log.alertError(this@BuyActivity, e)
            }
            prepareWidgets(intent.action == "New")
            showSentMessage()
        }
    }
}
