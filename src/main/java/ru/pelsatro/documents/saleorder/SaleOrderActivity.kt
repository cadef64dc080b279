/*
 * Runs the sale-order document screen. The whole screen is one immutable SaleOrderState54 kept in
 * mState: the controller or a copy() builds each new state, and setState syncs the helper's
 * document and modified flag, redraws the tab pages and shows any pending dialogs. Startup goes
 * through onCreate, then init (restore the parcel or create a document), then either the backup
 * question or init2, which applies the intent's action and the goods filter. For printing,
 * onStartDocument and onStartPage zero the Doc and Page totals, and setDocRowVariables adds each
 * row to both. An order-item mode swaps the tabs for an item editor until hideOrderItem passes its
 * result to the goods page.
 */
package ru.pelsatro.documents.saleorder


import ru.belrorex.documents.SaleOrderController
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.documents.PrintState
import ru.drarilix.multiversion.dbobjects.Client
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TabHost
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import kotlin.math.ceil
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.PrintableDocumentCheck
import ru.pelsatro.documents.DocumentActivity
import ru.pelsatro.documents.orderitem.OrderItemWidget
import ru.pelsatro.dbwidgets.AnketaWidget

/**
 * Open so that subclasses can supply their own controller, init and dialog renderers.
 */
open class SaleOrderActivity : DocumentActivity(), PrintableDocumentCheck {

    /**
     * True while the item editor covers the tabs. Menus, option items and fragment visibility all
     * branch on it, and only showOrderItem and hideOrderItem change it.
     */
    var isOrderItemMode = false
        private set
    /**
     * Set by setState. Nearly every method reads it with !!, so they rely on onCreate having set
     * it first.
     */
    var mState: SaleOrderState54? = null
    lateinit var tabHost: TabHost
    lateinit var widgetOrderItem: OrderItemWidget

    /**
     * Created while the activity object is constructed, before onCreate, through the open
     * createController; an override runs before the overriding class's own properties are set.
     */
    val controller = createController()

    /**
     * Holds the rows being printed: onStartDocument fills its list, and getRowCount and
     * setDocRowVariables read it.
     */
    val printState = PrintState()

    /**
     * Registered in init but disabled until showOrderItem. While enabled, Back closes the item
     * editor instead of reaching the default back handling.
     */
    val onBackPressedInOrderItem = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = hideOrderItem()
    }

    /**
     * Compares by reference, so only a new state instance refreshes the title and the pages. The
     * refresh goes to the UI thread because callers include coroutines and dialog listeners.
     */
    fun setState(m: SaleOrderState54) {
        if (m !== mState) {
            mState = m
            // The helper saves its Doc and asks to save on closing by its isModified: both follow the state.
            setDoc(m.doc)
            helper.isModified = m.isModified
            // runOnUiThread runs the block at once when already on the UI thread, so the nested
            // setState calls below redraw before the next flag is read.
            runOnUiThread {
                updateTitle()
                // the pages on screen draw the new state (each render skips a page that is not current)
                for (f in supportFragmentManager.fragments) if (f is SaleOrderFragment && f.isResumed) f.render()
                // the questions the state asks, each shown once: its flag is cleared as it shows (each renderer clears
                // its own), so the flags are read from the latest state
                if (mState!!.dialogsVisible.isVisibleRecalcDiscount) renderDiscountDialog()
                if (mState!!.dialogsVisible.isVisibleRecalcPrices) renderRecalcPricesDialog()
                if (mState!!.dialogsVisible.isVisibleClientMessages) {
                    setState(mState!!.copy(dialogsVisible = mState!!.dialogsVisible.copy(isVisibleClientMessages = false)))
                    showClientMessages(mState!!.doc.client)
                }
                if (mState!!.dialogsVisible.isVisibleBackup) {
                    setState(mState!!.copy(dialogsVisible = mState!!.dialogsVisible.copy(isVisibleBackup = false)))
                    // Yes restores the backup (action 1), No drops it (action 2) and cancelling
                    // finishes the activity (action 0). onCreate stops before init2 while this
                    // question is up, so one of these listeners has to continue the startup.
                    AlertDialog.Builder(this).setMessage(R.string.msgRecoverDoc)
                        .setPositiveButton(R.string.yes, SaleOrderDialogListener(this, 1))
                        .setNegativeButton(R.string.no, SaleOrderDialogListener(this, 2))
                        .setOnCancelListener { SaleOrderDialogListener(this, 0).onClick(it, 0) }.show()
                }
            }
        }
    }

    /**
     * The context wraps this activity with dbParams and db, as they stand when the activity is
     * constructed.
     */
    open fun createController() = SaleOrderController(DrariLixContext(this, dbParams, db))

    /**
     * The check number is stored only the first time, and an empty number is ignored. If the save
     * throws, the error is shown, the document stays unchanged and the state is still re-applied.
     */
    override fun onCheckNumber(v: String) {
        var m = mState!!
        try {
            if (v.isNotEmpty() && m.doc.PrintedCheck.isEmpty()) {
                // copy with a lambda gives a new document, so the held state is replaced only
                // after doSave returns without throwing.
                val document = m.doc.copy { it.PrintedCheck = v }
                document.doSave(false)
                // The document has just been saved, so the new state is marked unmodified.
                m = m.copy(doc = document, isModified = false)
            }
        } catch (e: MessageException) {
            // a failed save keeps the current state
            Log.alertError(this, e.message)
        }
        // When nothing was saved, m is still the same instance and setState does nothing.
        setState(m)
    }

    /**
     * Only meaningful after onStartDocument has filled the list.
     */
    override fun getRowCount() = printState.list.size

    override fun onStartDocument(engine: ExpressionEvaluator, text: String?) {
        val m = mState!!
        val doc = m.doc
        // Rows are printed in the order of their index, not in the table's own order.
        printState.list = ArrayList(doc.table.values.sortedWith(compareBy { it.index }))
        // This overload takes the value first and the group and name after it, the same order used
        // below for the integer values; the other calls put the group and name first.
        engine.setVariable(doc.headerTable.Id, "Doc", "Type")
        // Doc totals start at zero so that setDocRowVariables can add each row to them.
        engine.setVariable("Doc", "Count", 0.0)
        engine.setVariable("Doc", "Bonus", 0.0)
        engine.setVariable("Doc", "CountWeight", 0.0)
        engine.setVariable("Doc", "BonusWeight", 0.0)
        engine.setVariable("Doc", "Sum", 0.0)
        engine.setVariable("Doc", "VAT", 0.0)
        try {
            // Looks up the agent by dbParams.agentCode. With no matching row Agent.Descr is left
            // unset, and a query failure is only logged, so printing goes on.
            val q = "SELECT DESCR FROM Agents WHERE ID=?"
            db!!.rawQuery(q, arrayOf(dbParams.agentCode.toString())).apply {
                if (moveToNext()) engine.setVariable("Agent", "Descr", getString(0))
                close()
            }
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    /**
     * Runs at the start of each page, so the Page sums restart while the Doc sums keep adding up
     * across pages.
     */
    override fun onStartPage(engine: ExpressionEvaluator) {
        engine.setVariable("Page", "Count", 0.0)
        engine.setVariable("Page", "Bonus", 0.0)
        engine.setVariable("Page", "CountWeight", 0.0)
        engine.setVariable("Page", "BonusWeight", 0.0)
        engine.setVariable("Page", "ClientFacing", 0.0)
        engine.setVariable("Page", "ClientFacingWeight", 0.0)
        engine.setVariable("Page", "ClientRest", 0.0)
        engine.setVariable("Page", "ClientRestWeight", 0.0)
        engine.setVariable("Page", "Sum", 0.0)
        engine.setVariable("Page", "VAT", 0.0)
    }

    override fun setPageHeaderVariables(engine: ExpressionEvaluator) {}

    override fun setDocRowVariables(rowNumber: Int, engine: ExpressionEvaluator) {
        val m = mState!!
        val doc = m.doc
        // rowNumber indexes the list built in onStartDocument; each entry is cast to GoodRow.
        val r = printState.list[rowNumber] as GoodRow
        val g = r.good
        // unit is the good's default unit and u is the unit on the row; the pack fields below are
        // filled only when they differ.
        val unit = g.defaultUnit
        val u = r.unit
        // One document-wide discount percent applies to every row.
        val discountPercent = doc.discount.discount
        val rowPrice = r.price.toDouble()
        // Rounded to cents before and after the discount. For example, count 3 at price 10.333
        // gives 30.999, which rounds to 31.00; a 5% discount then gives 29.45. The ×100 round trip
        // through Int holds only for amounts below about 21.47 million.
        val base = (r.count.toDouble() * rowPrice * 100).roundToInt() / 100.0
        val sum = ((base - discountPercent * base / 100) * 100).roundToInt() / 100.0
        // The good's VAT rate counts only when the firm uses VAT; otherwise the rate is 0 and the
        // VAT sum goes to the VAT0_0 subtotal below.
        val vat = if (doc.firm.internalProps.useVAT) g.internalProps.vatRate else 0.0
        val vatSum = Log.extractVat(sum, vat)
        // A missing facing or rest counts as 0, so the totals below stay numeric.
        val clientFacing2 = r.clientFacing?.toDouble() ?: 0.0
        val clientRest2 = r.clientRest?.toDouble() ?: 0.0
        engine.setVariable("Row", "GoodFullName", g.internalProps.fullName)
        engine.setVariable("Row", "GoodDescr", g.Descr)
        engine.setVariable("Row", "GoodLongDescr", g.internalProps.longDescr)
        engine.setVariable(if (g.internalProps.fract) 1 else 0, "Row", "GoodFract")
        engine.setVariable("Row", "Count", r.count.toDouble())
        engine.setVariable("Row", "Bonus", r.bonus.toDouble())
        engine.setVariable("Row", "ClientFacing", clientFacing2)
        engine.setVariable("Row", "ClientRest", clientRest2)
        engine.setVariable("Row", "Price", rowPrice)
        engine.setVariable("Row", "UnitDescr", u.Descr)
        // The pack fields default to empty strings and are overwritten only for a whole-number
        // pack of more than one unit.
        engine.setVariable("Row", "PackUnitDescr", "")
        engine.setVariable("Row", "PackUnitCoef", "")
        engine.setVariable("Row", "PackUnitCount", "")
        val weight = u._weight
        engine.setVariable("Row", "UnitWeight", weight)
        engine.setVariable("Row", "UnitCode", u._code)
        engine.setVariable("Row", "UnitCoef", u._coef)
        if (unit != u) {
            // Example: a default unit with coef 12 and a row count of 30 prints PackUnitCount
            // ceil(30/12) = 3. A coef of 2.5 fails the whole-number check, so the pack fields stay
            // empty.
            if (unit._coef > 1 && unit._coef == unit._coef.toInt().toDouble()) {
                engine.setVariable("Row", "PackUnitDescr", unit.Descr)
                engine.setVariable("Row", "PackUnitCoef", unit._coef)
                if( unit._coef != 0.0 )
                    engine.setVariable(ceil(r.count.toDouble() / unit._coef).toInt(), "Row", "PackUnitCount")
            }
        }
        engine.setVariable("Row", "Sum", sum)
        engine.setVariable("Row", "VAT", vatSum)
        engine.setVariable("Row", "VATValue", vat)

        // A blank customs number or country prints as ---. The trim drops every character up to
        // and including space, control characters too.
        engine.setVariable("Row", "GTD", g.internalProps.gtd.trim { it <= ' ' }.ifEmpty { "---" })
        engine.setVariable("Row", "Country", g.internalProps.country.trim { it <= ' ' }.ifEmpty { "---" })
        engine.setVariable("Row", "CountryCode", g.internalProps.countryCode)
        // A row with no storage prints an empty name.
        engine.setVariable("Row", "Storage", if (r.storage.isVoid) "" else r.storage.Descr)

        // Each row adds to both the Page and the Doc totals. The weight totals multiply the
        // quantity by the row unit's weight; for example, count 4 at weight 0.5 adds 2.0 to
        // CountWeight.
        engine.setVariable("Page", "Count", engine.getDoubleVariable("Page", "Count") + r.count.toDouble())
        engine.setVariable("Page", "CountWeight", engine.getDoubleVariable("Page", "CountWeight") + r.count.toDouble() * weight)
        engine.setVariable("Page", "Bonus", engine.getDoubleVariable("Page", "Bonus") + r.bonus.toDouble())
        engine.setVariable("Page", "BonusWeight", engine.getDoubleVariable("Page", "BonusWeight") + r.bonus.toDouble() * weight)
        engine.setVariable("Page", "ClientFacing", engine.getDoubleVariable("Page", "ClientFacing") + clientFacing2)
        engine.setVariable("Page", "ClientFacingWeight", engine.getDoubleVariable("Page", "ClientFacingWeight") + clientFacing2 * weight)
        engine.setVariable("Page", "ClientRest", engine.getDoubleVariable("Page", "ClientRest") + clientRest2)
        engine.setVariable("Page", "ClientRestWeight", engine.getDoubleVariable("Page", "ClientRestWeight") + clientRest2 * weight)
        engine.setVariable("Page", "Sum", engine.getDoubleVariable("Page", "Sum") + sum)
        engine.setVariable("Page", "VAT", engine.getDoubleVariable("Page", "VAT") + vatSum)

        engine.setVariable("Doc", "Count", engine.getDoubleVariable("Doc", "Count") + r.count.toDouble())
        engine.setVariable("Doc", "CountWeight", engine.getDoubleVariable("Doc", "CountWeight") + r.count.toDouble() * weight)
        engine.setVariable("Doc", "Bonus", engine.getDoubleVariable("Doc", "Bonus") + r.bonus.toDouble())
        engine.setVariable("Doc", "BonusWeight", engine.getDoubleVariable("Doc", "BonusWeight") + r.bonus.toDouble() * weight)
        engine.setVariable("Doc", "ClientFacing", engine.getDoubleVariable("Doc", "ClientFacing") + clientFacing2)
        engine.setVariable("Doc", "ClientFacingWeight", engine.getDoubleVariable("Doc", "ClientFacingWeight") + clientFacing2 * weight)
        engine.setVariable("Doc", "ClientRest", engine.getDoubleVariable("Doc", "ClientRest") + clientRest2)
        engine.setVariable("Doc", "ClientRestWeight", engine.getDoubleVariable("Doc", "ClientRestWeight") + clientRest2 * weight)
        engine.setVariable("Doc", "Sum", engine.getDoubleVariable("Doc", "Sum") + sum)
        engine.setVariable("Doc", "VAT", engine.getDoubleVariable("Doc", "VAT") + vatSum)

        // Per-rate VAT subtotal. The rate is formatted with one decimal and the separator is
        // turned into _, so a rate of 20.0 gives Doc.VAT20_0 whether the default locale writes
        // 20.0 or 20,0.
        val vatSubVariableName = "VAT" + String.format("%.1f", vat).replace('.', '_').replace(',', '_')
        engine.setVariable("Doc", vatSubVariableName, engine.getDoubleVariable("Doc", vatSubVariableName) + vatSum)

        // Adds the row's requisites under Row; tableTable must be non-null here.
        setRequisitesToCalculator(r.requisites, doc.tableTable!!.Id, engine, "Row")
    }

    override fun setPageFooterVariables(engine: ExpressionEvaluator) {}

    /**
     * Runs once per print and fills the document, contract, client and firm fields, ending with
     * the header requisites under Doc.
     */
    override fun setDocHeaderVariables(engine: ExpressionEvaluator) {
        val doc = mState!!.doc
        engine.setVariable("Doc", "Descr", doc.docInfo.Descr)
        engine.setVariable("Doc", "Number", doc.formatDocNumber(true))
        engine.setVariable("Doc", "Date", Log.formatDate(this, doc.Date))
        engine.setVariable("Doc", "DateLong", Log.formatDateLong(this, doc.Date))
        engine.setVariable("Doc", "DeliveryDate", Log.formatDate(this, doc.delivery))
        engine.setVariable("Doc", "Comment", doc.Comment)
        engine.setVariable("Doc", "NumberBarcode", doc.getNumberBarcode())
        engine.setVariable("Doc", "ExtId", doc.ExtId)
        engine.setVariable("Contract", "Name", if (doc.contract.isVoid) "" else doc.contract.Descr)

        engine.setVariable("Client", "OfficialName", doc.client.internalProps.officialName)
        engine.setVariable("Client", "Address", doc.client.internalProps.address)
        engine.setVariable("Client", "OfficialAddress", doc.client.internalProps.officialAddress)
        engine.setVariable("Client", "PaymentReq", doc.client.internalProps.paymentReq)
        engine.setVariable("Client", "INN", doc.client.internalProps.inn)
        engine.setVariable("Client", "KPP", doc.client.internalProps.kpp)
        engine.setVariable("Client", "OKPO", doc.client.internalProps.okpo)
        engine.setVariable("Client", "GruzopoluchName", doc.client.internalProps.gruzopoluch)
        // The debt is stored as HTML; fromHtml strips the markup and leaves plain text.
        engine.setVariable("Client", "Dolg", Html.fromHtml(doc.client.internalProps.debt).toString())
        engine.setVariable("Client", "Discount", doc.discount.discount)
        engine.setVariable("Client", "GruzOfficialAddress", doc.firm.internalProps.gruzOfficialAddress)
        engine.setVariable("Client", "GruzAddress", doc.firm.internalProps.gruzOfficialAddress)
        engine.setVariable("Client", "GruzPaymentReq", doc.firm.internalProps.gruzPaymentReq)
        engine.setVariable("Client", "GruzINN", doc.firm.internalProps.gruzINN)
        engine.setVariable("Client", "GruzKPP", doc.firm.internalProps.gruzKPP)
        engine.setVariable("Client", "GruzOKPO", doc.firm.internalProps.gruzOKPO)

        engine.setVariable("Firm", "OfficialName", doc.firm.internalProps.officialName)
        engine.setVariable("Firm", "OfficialAddress", doc.firm.internalProps.officialAddress)
        engine.setVariable("Firm", "Address", doc.firm.internalProps.officialAddress)
        engine.setVariable("Firm", "PaymentReq", doc.firm.internalProps.paymentReq)
        engine.setVariable("Firm", "INN", doc.firm.internalProps.inn)
        engine.setVariable("Firm", "KPP", doc.firm.internalProps.kpp)
        engine.setVariable("Firm", "OKPO", doc.firm.internalProps.okpo)
        engine.setVariable("Firm", "Rukovod", doc.firm.internalProps.rukovod)
        engine.setVariable("Firm", "Bookkeeper", doc.firm.internalProps.bookkeeper)
        engine.setVariable("Firm", "RegistrationCert", doc.firm.internalProps.registrationCert)
        engine.setVariable("Firm", "GruzOfficialName", doc.firm.internalProps.gruzOfficialName)
        engine.setVariable("Firm", "GruzOfficialAddress", doc.firm.internalProps.gruzOfficialAddress)
        engine.setVariable("Firm", "GruzAddress", doc.firm.internalProps.gruzOfficialAddress)
        engine.setVariable("Firm", "GruzPaymentReq", doc.firm.internalProps.gruzPaymentReq)
        engine.setVariable("Firm", "GruzINN", doc.firm.internalProps.gruzINN)
        engine.setVariable("Firm", "GruzKPP", doc.firm.internalProps.gruzKPP)
        engine.setVariable("Firm", "GruzOKPO", doc.firm.internalProps.gruzOKPO)
        // Passed as 1 or 0, value first, like GoodFract.
        engine.setVariable(if (doc.firm.internalProps.useVAT) 1 else 0, "Firm", "UseVAT")

        setRequisitesToCalculator(doc.Requisites, doc.headerTable.Id, engine, "Doc")
    }

    override fun setDocFooterVariables(engine: ExpressionEvaluator) {}

    /**
     * Returns before touching the subtitle while goodsChanged is GoodsChangeTypeNone; otherwise it
     * shows the document sum.
     */
    override fun updateTitle() {
        super.updateTitle()
        val m = mState!!
        if (m.goodsChanged is SaleOrderState54.GoodsChangeTypeNone) return
        val sum = m.doc.sum
        var sumText = Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, sum, true, true)
        // The client's minimum sum looked up under the document's nameMinSum.
        val minSum = m.doc.client.getMinDocSumma(m.doc.nameMinSum)
        if (sum < minSum) {
            // red highlight when the sum is below the client's minimum
            val color = String.format("000000%h", resources.getColor(R.color.unired))
            sumText = String.format("<font color='#%s'>%s</font>", color.substring(color.length - 6), sumText)
        }
        setActionBarSubtitle( Html.fromHtml(sumText) )
        // Makes onPrepareOptionsMenu re-read the document flags.
        invalidateOptionsMenu()
    }

    /**
     * Item mode gets the item editor's menu. Otherwise the order menu is shown, with help visible
     * only when help is present and set to open HelpBrowser.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        if( isOrderItemMode )
            menuInflater.inflate(R.menu.order_item2, menu)
        else {
            menuInflater.inflate(R.menu.order_54, menu)
            menu.findItem(R.id.menuHelp).run {
                isVisible = dbParams.isHelpPresent(this@SaleOrderActivity)
                intent = Intent(Globals.context, HelpBrowser::class.java)
            }
        }
        return menu
    }

    /**
     * Improve and background send appear only for editable documents, and Send is hidden once the
     * document is sent.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if( isOrderItemMode )
            widgetOrderItem.prepareOptionsMenu(menu)
        else {
            val doc = mState!!.doc
            val isEditable = doc.Editable()
            menu.findItem(R.id.menuImproveDocument).isVisible = isEditable
            menu.findItem(R.id.menuBackgroundSend).isVisible = isEditable
            menu.findItem(R.id.menuSend).isVisible = !doc.Sent
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns the starting state with null, or the controller's failState with the error when no
     * document can be created; onCreate then shows the error and finishes.
     */
    open fun init( savedInstanceState: Bundle? ): Pair< Any, Throwable?> {
        val context = DrariLixContext(this, dbParams, db)
        val controller = controller
        val intent = getIntent()
        // A saved parcel takes precedence over creating a document and is marked isRestored.
        val state = savedInstanceState?.getParcelable<SaleOrderState54Parcelable>("State")
        val modifiedState = state?.copy( isRestored = true )
            ?: controller.createDoc( context, intent ).getOrElse {
                return controller.failState to it }
        setDoc(modifiedState.doc)
        onUpdateWorkTime()
        setContentView(R.layout.order_54)
        initTabs()
        widgetOrderItem = findViewById(R.id.widgetOrderItem)
        widgetOrderItem.onClose = { hideOrderItem() }
        // The goods filter is restored under this class's name, then the list mode is taken from
        // the base class's listViewMode.
        var newState = controller.setListViewMode(
            controller.restoreFilter(
                javaClass.name,
                modifiedState as SaleOrderState54
            ), listViewMode
        )
        // Each SaleOrderFragment present gets a turn to adjust the state, in the order the
        // fragment manager lists them.
        for( f in supportFragmentManager.fragments ) {
            if( f is SaleOrderFragment )
                newState = f.init(newState)
        }
        // Registered here in its disabled form; showOrderItem enables it.
        onBackPressedDispatcher.addCallback(onBackPressedInOrderItem)
        return newState to null
    }

    /**
     * Runs on the main thread after onCreate or after the backup question. It picks the goods
     * filter: the state's own filter when restored from backup, otherwise one chosen by the intent
     * action. It then applies the filter and highlights any good named in the intent. Errors are
     * only logged, and the state is left as it was.
     */
    fun init2( isRestoredFromBackup: Boolean ) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                var m = mState!!
                val f = (if( isRestoredFromBackup ) {
                    m.filter.filterGoodGroup
                } else {
                    when( intent.action ) {
                        "New" -> {
                            // With a Client extra, that client is loaded and set together with the
                            // questionnaire answers; without one, the current client's messages
                            // are shown when a client is set.
                            val s = intent.getStringExtra("Client")
                            if( s==null ) {
                                if( !m.doc.client.isVoid )
                                    m = controller.showClientMessages(m)
                            } else {
                                val client = Client.load(dbParams,db,s)
                                m = controller.setClient(m, client,
                                    findViewById<AnketaWidget>(R.id.anketaMain).serialize(),helper)
                            }
                            dbParams.loadGoodGroupFilter("SaleOrderActivity",contextDrariLix)
                        }
                        "Import" -> {
                            // An imported document is saved at once, and the goods page then shows
                            // the goods that have a count.
                            m.doc.doSave(true)
                            FilterGoodGroup(null,getString(R.string.showHasCountOrder))
                        }
                        else -> FilterGoodGroup(null,getString(R.string.showHasCountOrder))
                    }
                }).let {
                    // A filter with neither a group nor text falls back to showing all goods.
                    if( it.goodGroup!=null || it.str!=null ) it else FilterGoodGroup(null,getString(R.string.showAll))
                }
                var newState = controller.setFilterGoodGroup( m,f,false )
                val goodExtId = intent.getStringExtra("Good")
                goodExtId?.let {
                    // A Good extra switches to the goods tab (index 1) and asks for that good to
                    // be highlighted.
                    findViewById<TabHost>(android.R.id.tabhost).currentTab = 1
                    newState = newState.copy( idGoodToHighlight = goodExtId )
                }
                setState(newState)
                showSentMessage()
            } catch( e: Exception ) {
                Log.logError(e)
            }
        }
    }

    /**
     * Builds four tabs in a fixed order: client, goods, other and questionnaire. isCurrentFragment
     * maps indexes 0–3 to fragment types by this same order, so the two must change together.
     */
    fun initTabs() {
        val tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_material, null).apply {
            findViewById<TextView>(android.R.id.title).text = getString(R.string.client)
        }
        val tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_material, null).apply {
            findViewById<TextView>(android.R.id.title).text = getString(R.string.goods)
        }
        val tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_material, null).apply {
            findViewById<TextView>(android.R.id.title).text = getString(R.string.other)
        }
        val tabIndicatorAnketa = LayoutInflater.from(this).inflate(R.layout.tab_indicator_material, null).apply {
            findViewById<TextView>(android.R.id.title).text = getString(R.string.anketa)
        }
        tabHost = findViewById(android.R.id.tabhost)
        tabHost.run {
            setup()
            addTab(newTabSpec("tab1").setIndicator(tabIndicator1).setContent(R.id.viewOrderClient))
            addTab(newTabSpec("tab2").setIndicator(tabIndicator2).setContent(R.id.viewOrderGoods))
            addTab(newTabSpec("tab3").setIndicator(tabIndicator3).setContent(R.id.viewOrderOther))
            addTab(newTabSpec("tab4").setIndicator(tabIndicatorAnketa).setContent(R.id.viewOrderAnketa))
            // On every tab switch, each fragment is told whether it is now the current one.
            setOnTabChangedListener {
                for( f in supportFragmentManager.fragments ) {
                    if( f is SaleOrderFragment )
                        f.onVisibilityChanged(f.isCurrentFragment())
                }
            }
            // Sets the tab height to 40 dp by scaling with the density; at density 2.0 that is 80
            // px. The loop assumes exactly four tabs.
            val scale = resources.displayMetrics.density
            for (i in 0..3) {
                val params = getTabWidget().getChildAt(i).layoutParams
                params.height = (40 * scale).toInt()
                getTabWidget().getChildAt(i).layoutParams = params
            }
            setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Loads the item editor from intent, which must not be null; good supplies only the subtitle.
     * The tabs are hidden, Back is routed to hideOrderItem, and every fragment is told it is
     * hidden.
     */
    fun showOrderItem(good: Good, intent: Intent?) {
        isOrderItemMode = true
        widgetOrderItem.set(intent!!)
        tabHost.visibility = View.GONE
        widgetOrderItem.visibility = View.VISIBLE
        onBackPressedInOrderItem.isEnabled = true
        setActionBarTitle( getString(R.string.good) )
        setActionBarSubtitle( good.Descr )
        supportActionBar?.setIcon(null as Drawable?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        invalidateOptionsMenu()
        for (f in supportFragmentManager.fragments)
            if (f is SaleOrderFragment)
                f.onVisibilityChanged(false)
    }

    fun hideOrderItem() {
        // Hides the soft keyboard if a view has focus, so it doesn't stay up over the tabs.
        helper.activity.run {
            val focusedView = currentFocus
            if( focusedView!=null ) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
        }
        // Reverses showOrderItem: it restores the tabs, the document's title and icon, and Back.
        isOrderItemMode = false
        tabHost.visibility = View.VISIBLE
        widgetOrderItem.visibility = View.GONE
        onBackPressedInOrderItem.isEnabled = false
        setActionBarTitle( mState!!.doc.docInfo.Descr )
        setActionBarSubtitle("")
        val iconResId = mState!!.doc.docInfo.drawableId
        supportActionBar?.setIcon(iconResId)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        invalidateOptionsMenu()
        // Read-only documents skip this, so no result reaches the goods fragment.
        if( mState!!.doc.Editable() ) {
            // A non-null editor result goes to the goods fragment as an OK result with request
            // code 1, and null goes as a cancel.
            widgetOrderItem.get()?.let { res ->
                getGoodsFragment()?.onActivityResult( 1, RESULT_OK, res )
            } ?: run {
                getGoodsFragment()?.onActivityResult( 1, RESULT_CANCELED, null )
            }
        }
        for (f in supportFragmentManager.fragments)
            if (f is SaleOrderFragment)
                f.onVisibilityChanged(f.isCurrentFragment())
    }

    /** Opens the item editor on a goods row (the goods table's row action), as a tap on the row does. */
    fun startOrderItem(row: GoodRow, editable: Boolean, docId: Any?, units: Double, facing: Double?, scanned: Boolean) {
        // Returns without effect when the goods page, its list or its adapter is absent, or when
        // the good isn't in the list (position -1).
        val adapter = getGoodsFragment()?.viewRoot?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.GoodsView)?.adapter
                as ru.drarilix.multiversion.documents.GoodsTableAdapter? ?: return
        adapter.getItemPos(row.good.Id).takeIf { it >= 0 }?.let { adapter.onRowClick(it) }
    }

    /**
     * Returns the first SaleOrderGoods the fragment manager holds, or null.
     */
    fun getGoodsFragment(): SaleOrderGoods? {
        for (f in supportFragmentManager.fragments)
            if( f is SaleOrderGoods )
                return f
        return null
    }

    fun isCurrentFragment(fragment: SaleOrderFragment) = fragment.isCurrentFragment()

    /**
     * The JVM name keeps this extension from clashing with isCurrentFragment(fragment) above,
     * which compiles to the same signature. It reads the current tab on each call, and any index
     * outside 0–3 means no fragment is current.
     */
    @JvmName("isCurrentFragmentTab")
    fun SaleOrderFragment.isCurrentFragment() =
        when (findViewById<TabHost>(android.R.id.tabhost).currentTab) {
            0 -> this is SaleOrderClient
            1 -> this is SaleOrderGoods
            2 -> this is SaleOrderOther
            3 -> this is SaleOrderAnketa
            else -> false
        }

    override fun finish() {
        val m = mState!!
        // Saves the state's list mode back into listViewMode, the property init read it from.
        listViewMode = m.listViewMode
        super.finish()
    }

    /**
     * Skips when the flag already matches, so repeated calls create no new state and no redraw.
     */
    override fun setModified(modified: Boolean) {
        val m = mState!!
        if( m.isModified == modified )
            return
        setState(controller.setModified(m, modified))
    }

    /**
     * Yes recalculates with a lambda returning true and No with one returning false; any other
     * button does nothing.
     */
    private var recalcPricesListener = object: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> setState(controller.recalcPrices(mState!!) { true })
                DialogInterface.BUTTON_NEGATIVE -> setState(controller.recalcPrices(mState!!) { false })
            }
        }
    }

    /**
     * Does nothing here, so the discount flag stays set unless an override clears it.
     */
    open fun renderDiscountDialog() {}

    /**
     * Shows a yes/no question that can't be cancelled and clears its flag right away, before the
     * user answers, so later setState calls don't show it again.
     */
    open fun renderRecalcPricesDialog() {
        AlertDialog.Builder(contextDrariLix.context).run {
            setMessage(R.string.msgRecalcPrices)
            setPositiveButton(R.string.yes, recalcPricesListener)
            setNegativeButton(R.string.no, recalcPricesListener)
            setCancelable(false)
            create().show()
        }
        setState(mState!!.copy(
            dialogsVisible = mState!!.dialogsVisible.copy(isVisibleRecalcPrices = false),
        ))
    }

    /**
     * In item mode every item goes to the editor. Report returns false after starting the reports,
     * the other handled items return true, and unknown items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if( isOrderItemMode )
            return widgetOrderItem.onOptionItemSelected(item)
        return when(item.itemId) {
            R.id.menuReport -> { helper.onReportsClick(arrayOf()); return false }
            R.id.menuBackgroundSend -> { onBackgroundSendClick.onClick(null); return true }
            R.id.menuSend -> { onSendClick.onClick(null); return true }
            R.id.menuPrint -> {
                printDocument()
                return true
            }
            R.id.menuImproveDocument -> {
                helper.improveDocument()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Takes the helper's current Doc into the state. When rows changed, all goods are marked
     * changed, which also lets updateTitle show the sum.
     */
    override fun onDocumentChanged(isDocRowsChanged: Boolean) {
        val m = mState!!
        val doc = helper.Doc as SaleOrderDocument
        var newState = m.copy(doc = doc)
        if (isDocRowsChanged)
            newState = controller.setGoodsChanged(newState, SaleOrderState54.GoodsChangeTypeAll())
        setState(newState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val m = mState!!
        // Saved under the same "State" key that init reads it back from.
        outState.putParcelable("State", m as Parcelable)
    }

    override fun onResume() {
        super.onResume()
        for (f in supportFragmentManager.fragments)
            if (f is SaleOrderFragment)
                // In item mode every fragment is told it is hidden, as showOrderItem does.
                f.onVisibilityChanged(f.isCurrentFragment() && !isOrderItemMode)
    }

    // A questionnaire edit: its answers go into the document with the next save
    fun trySaveDocument(close: Boolean) {
        // Flags the questionnaire for the helper and marks the state modified before closing.
        helper.anketaModified = true
        setModified(true)
        if (close) finish()
    }

    override fun trySaveDoc(data: ArrayList<Warning>) {
        // The base checks run first, then each fragment may add warnings to the same list.
        super.trySaveDoc(data)
        for (f in supportFragmentManager.fragments)
            if (f is SaleOrderFragment)
                f.trySaveDoc(data)
    }

    override fun onNewIntent(intent: Intent) {
        // The fragments see the new intent before the base class handles it.
        for (f in supportFragmentManager.fragments)
            if (f is SaleOrderFragment)
                f.onNewIntent(intent)
        super.onNewIntent(intent)
    }

    /**
     * Empty until onCheckNumber stores a number.
     */
    override fun getCheckNumber(): String = mState!!.doc.PrintedCheck

    override fun onRecipient(v: BuyerCheckRecipient) {
    }

    override fun onComplete() {
        // A document that is already printed is left alone, so completion saves only once.
        if( mState!!.doc.Printed )
            return
        try {
            val controller = controller
            var m = mState!!
            // The printed copy is saved first, and only then does the controller mark the state
            // unmodified. A failed save shows the error and keeps the old state.
            m = m.copy( doc = m.doc.copy { it.Printed = true }, isModified = true )
            m.doc.doSave(false)
            setState(controller.setModified( m, false ))
        } catch (e: MessageException) {
           Log.alertError(this, e.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Row layouts for the four list modes are registered before init runs.
        listModeViews[ListViewMode.List] = R.layout.order_row_54
        listModeViews[ListViewMode.ListIcon] = R.layout.order_row_icon_54
        listModeViews[ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        listModeViews[ListViewMode.Gallery] = R.layout.order_row_gallery_54
        val ( result,e ) = init( savedInstanceState )
        val state = result as SaleOrderState54
        // On failure the failState is shown along with an error dialog that can't be cancelled;
        // its OK button finishes the activity.
        if( e!=null ) {
            setState(state)
            Log.logError(e)
            AlertDialog.Builder(this).apply {
                setTitle(R.string.error)
                setMessage(e.message ?: e.toString())
                setPositiveButton(R.string.ok) { _, _ -> finish() }
                setCancelable(false)
            }.show()
            return
        }
        supportActionBar!!.setIcon(state.doc.docInfo.drawableId)
        setActionBarTitle( state.doc.docInfo.Descr )
        setState(state)
        var newState = state
        // The recovery question is raised only on a fresh start (no saved bundle) and only when
        // the document has a non-zero backup id, so a recreated activity never asks again.
        if( savedInstanceState==null && newState.doc.GetBackupId() != 0 ) {
            newState = newState.copy( dialogsVisible = newState.dialogsVisible.copy( isVisibleBackup = true) )
        }
        // Without a backup flag, newState is state itself and this call does nothing.
        setState(newState)
        if( newState.dialogsVisible.isVisibleBackup )
            return  // will continue its job from the backup dialog listener
        init2( false )
    }
}
