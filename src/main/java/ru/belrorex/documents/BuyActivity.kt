/*
 * Drives the purchase document screen. init builds four tabs, creates, loads or imports the
 * document according to the intent action, and binds it with setDoc. After that, prepareWidgets,
 * updateTitle and updateGoods refresh the storage widget, the payment row and the goods list from
 * Doc. The row editor returns its result as intent extras to onRowChangedRequest handling in
 * onRequestCodeRowChanged. That method writes the extras into EditRow, passes the row to
 * onRowChanged and remembers its storage in storageLastEdit. Barcodes, search results and buyer
 * check recipients also feed the same document, and saving adds label warnings on top of the
 * BuyActivity54 checks.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView

import java.util.ArrayList
import java.util.Collections

import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DocUtil
import kotlin.collections.gotoBarcode
import kotlin.collections.checkLabels
import kotlin.collections.formatPayment
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.documents.BuyActivity as BuyActivity54
import ru.pelsatro.documents.BuyDocument54
import ru.belrorex.communication.DataExchangeActivity
import ru.belrorex.documents.orderitem.OrderItemActivity2

class BuyActivity : BuyActivity54() {

    // Falls back to the storage of the most recent row, or the default storage for an empty document
    var storageLastEdit: Storage? = null
        get() {
            val lastEdit = field
            if (lastEdit != null) {
                return lastEdit
            }
            // Doc must already be set, because the !! throws if this getter runs before init
            // assigns a document.
            if (Doc!!.Table.isEmpty()) {
                // Only an empty table uses the configured default storage. If none is configured,
                // a Storage object carrying the contractAuto caption is built instead, so the
                // getter never returns null on this path.
                val storageId = AgentSettings.getDefaultStorage(dbParams, db)
                return if (storageId != null) {
                    ru.drarilix.multiversion.dbobjects.Storage.load(storageId, contextDrariLix)
                } else {
                    val caption = Globals.context.getString(R.string.contractAuto)
                    Storage(dbParams, db, "", caption)
                }
            } else {
                // The rows are sorted with their own ordering, and the last one after sorting
                // supplies the storage. The cast assumes every table value is a GoodRow.
                val rows = Doc!!.Table.values.toMutableList()
                Collections.sort(rows)
                return (rows[rows.size - 1] as GoodRow).storage
            }
        }

    /**
     * Fills the row's requisites with their default values through a RequisitesWidget that is
     * created but never shown. Any exception, including a null row hitting the !!, is only logged,
     * so the row keeps whatever requisites it had.
     */
    override fun addBaseValue(row: GoodRow?) {
        val widget = RequisitesWidget(this, null)
        widget.tableID = 17
        try {
            // The widget is bound to the public field named requisites, found by reflection.
            // Renaming that field on GoodRow would make getField throw here.
            widget.Bind(row, row!!.javaClass.getField("requisites"))
            widget.updateForDefaultValues()
            row.requisites = widget.get()
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    override fun goToBarcode(barcode: Barcode) {
        // Barcodes are only handled on the goods tab
        if (findViewById<TabHost>(android.R.id.tabhost).currentTab != 1) {
            return
        }
        // gotoBarcode matches the barcode against the document's rows. The lambda hands the row it
        // yields to showOrderItem, so the scan ends in the order item editor when that row is
        // visible.
        gotoBarcode(DrariLixContext(this, dbParams, db), Doc!!.Table.values, barcode, true) { row ->
            showOrderItem(row)
        }
    }

    /** The tab listener's job (DocumentTabChangeListener, branch 0): the menu follows the tab shown. */
    fun onTabChanged(tabId: String?) = DocumentTabChangeListener(this, 0).onTabChanged(tabId)

    /** A scanned row joins the document and opens in the order item editor when the list shows it. */
    fun showOrderItem(row: GoodRow) {
        // The final false is the same remove flag that onRequestCodeRowChanged reads from the
        // REMOVE extra, so the row is kept in the document.
        onRowChanged(row, false, false)
        // The early return happens only when no adapter is attached yet. An adapter of another
        // type would make the cast throw rather than return.
        val adapter = GoodsView.adapter as ru.belrorex.documents.BuyTableAdapter? ?: return
        val pos = adapter.getItemPos(row.good.Id)
        // A negative position means the good is not in the list as currently filtered, so the
        // editor is not opened.
        if (pos >= 0) adapter.onRowClick(pos)
    }

    override fun init() {
        showPurchase = AgentSettings.getMRPriceType(db) != null
        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.buy_55)
        widgetOrderItem = findViewById(R.id.widgetOrderItem)
        // Closing the embedded order item widget routes to hideOrderItem.
        widgetOrderItem.onClose = { hideOrderItem() }
        val inflater = LayoutInflater.from(this)
        // Each tab indicator is inflated from the same layout and differs only in its title text.
        val vClients = inflater.inflate(R.layout.tab_indicator_material, null)
        ((vClients.findViewById(android.R.id.title)) as TextView).text = this.getString(R.string.client)
        val vGoods = inflater.inflate(R.layout.tab_indicator_material, null)
        ((vGoods.findViewById(android.R.id.title)) as TextView).text = this.getString(R.string.goods)
        val vOthers = inflater.inflate(R.layout.tab_indicator_material, null)
        ((vOthers.findViewById(android.R.id.title)) as TextView).text = this.getString(R.string.other)
        val vAnketa = inflater.inflate(R.layout.tab_indicator_material, null)
        ((vAnketa.findViewById(android.R.id.title)) as TextView).text = this.getString(R.string.anketa)
        tabHost = findViewById(android.R.id.tabhost)
        // setup() has to run before addTab for a TabHost that is found by id rather than hosted by
        // a TabActivity.
        tabHost.setup()
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(vClients).setContent(R.id.view1))
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(vGoods).setContent(R.id.view2))
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(vOthers).setContent(R.id.view3))
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(vAnketa).setContent(R.id.view4))
        // Each tab is set to 40 dp. For example, a density of 2.0 gives a height of 80 px, and 1.5
        // gives 60 px.
        val mDensity = resources.displayMetrics.density

        var layoutParams = tabHost.tabWidget.getChildAt(0).layoutParams
        layoutParams.height = (mDensity * 40.0f).toInt()
        tabHost.tabWidget.getChildAt(0).layoutParams = layoutParams

        layoutParams = tabHost.tabWidget.getChildAt(1).layoutParams
        layoutParams.height = (mDensity * 40.0f).toInt()
        tabHost.tabWidget.getChildAt(1).layoutParams = layoutParams

        layoutParams = tabHost.tabWidget.getChildAt(2).layoutParams
        layoutParams.height = (mDensity * 40.0f).toInt()
        tabHost.tabWidget.getChildAt(2).layoutParams = layoutParams

        layoutParams = tabHost.tabWidget.getChildAt(3).layoutParams
        layoutParams.height = (mDensity * 40.0f).toInt()
        tabHost.tabWidget.getChildAt(3).layoutParams = layoutParams

        // Tab switches go through onTabChanged, which delegates to DocumentTabChangeListener.
        tabHost.setOnTabChangedListener { tabId -> this@BuyActivity.onTabChanged(tabId) }
        // Maps each list view mode to the row layout the goods adapter inflates.
        listModeViews[ListViewMode.List] = R.layout.order_row_54
        listModeViews[ListViewMode.ListIcon] = R.layout.order_row_icon_54
        listModeViews[ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        listModeViews[ListViewMode.Gallery] = R.layout.order_row_gallery_54

        val intent = intent
        intent.getStringExtra("DocType")

        // Without purchase rights, the activity finishes before any document is created, so setDoc
        // and the back callback are never reached.
        if (!AgentSettings.isBuyEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Покупка")
            Log.logError("Недостаточно прав для использования документа Покупка")
            finish()
            return
        }
        // A new document takes a task id only when the Task extra is present.
        val isNew = intent.action!! == "New"
        val drariLix = contextDrariLix
        if (isNew) {
            Doc = BuyDocument55.New(drariLix)
            val taskID = intent.getStringExtra("Task")
            if (taskID != null) {
                Doc!!.TaskId = taskID
            }
        } else if (intent.action == "Open") {
            // A missing ID extra falls back to 0.
            Doc = BuyDocument55.Load(drariLix, intent.getIntExtra("ID", 0))
        } else if (intent.action == "Import") {
            // An imported document arrives as a parcel and is marked modified, because it has not
            // been saved on this device yet.
            Doc = intent.getParcelableExtra("Doc")
            setModified(true)
        }
        setDoc(Doc)
        // The back handler is registered after the document is bound.
        onBackPressedDispatcher.addCallback(onBackPressedInOrderItem)
    }

    override fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }

    /**
     * Before the document goes to DataExchangeActivity, it is saved. If saving fails, the error is
     * shown and logged and the menu item reports false. Otherwise the document number and class
     * name are sent with request code 3.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuImproveDocument) {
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
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds storage, consignee and second number variables for printing after the base header
     * variables.
     */
    public override fun setDocHeaderVariables(evaluator: ExpressionEvaluator) {
        super.setDocHeaderVariables(evaluator)
        // A void storage prints as an empty name instead of its description.
        evaluator.setVariable(
            "Storage", "Name",
            if ((Doc as BuyDocument55).storage.isVoid) "" else (Doc as BuyDocument55).storage.Descr
        )
        // These client lookups use !!, so printing a document without a client throws here.
        evaluator.setVariable("Client", "GruzOfficialAddress", (Doc as BuyDocument54).client!!.internalProps.gruzOfficialAddress)
        evaluator.setVariable("Client", "GruzAddress", (Doc as BuyDocument54).client!!.internalProps.gruzAddress)
        evaluator.setVariable("Client", "GruzPaymentReq", (Doc as BuyDocument54).client!!.internalProps.gruzPaymentReq)
        evaluator.setVariable("Doc", "Number2", (Doc as BuyDocument54).numberSecondValue)
    }

    /**
     * For end customers, the row's series are joined with ", ", so ["A", "B"] becomes "A, B".
     * Other clients get an empty string, which means the Labels variable is set in both cases.
     */
    override fun setDocRowVariables(position: Int, evaluator: ExpressionEvaluator) {
        super.setDocRowVariables(position, evaluator)
        val row = printState.list[position] as GoodRow
        if (Doc!!.client!!.internalProps.isEndCustomer) {
            val labels = StringBuilder()
            for (s in row.series) {
                if (labels.isNotEmpty()) labels.append(", ")
                labels.append(s)
            }
            evaluator.setVariable("Row", "Labels", labels.toString())
        } else {
            evaluator.setVariable("Row", "Labels", "")
        }
    }

    @Throws(MessageException::class)
    override fun trySaveDoc(data: ArrayList<Warning>) {
        super.trySaveDoc(data)
        // Label checks run over every table row after the base save checks have passed without
        // throwing.
        val checkLabelsResult = checkLabels(DrariLixContext(this, dbParams, db), Doc!!.Table.values)
        val message = checkLabelsResult.message
        // The same message can be added up to three times, once for each flag that is set. Each
        // warning differs only in its first two boolean arguments.
        if (message != null) {
            if (checkLabelsResult.isExcessOfMarks) {
                data.add(Warning(message as String, true, true, false))
            }
            if (checkLabelsResult.isInsufficientOfMarks) {
                data.add(Warning(message as String, false, true, false))
            }
            if (checkLabelsResult.isInsufficientOfOptionalMarks) {
                data.add(Warning(message as String, false, false, false))
            }
        }
    }

    override fun prepareWidgets(rebuild: Boolean) {
        // When marks are in use, filterLowLabels is cleared before the base class prepares its
        // widgets, so the goods list starts without that filter.
        if (AgentSettings.isUseMarks(db)) {
            filter = filter.copy(filterLowLabels = false)
        }
        super.prepareWidgets(rebuild)
        val vStorage = findViewById<StorageWidget>(R.id.widgetStorage)
        // The getter reads the storage from Doc. The setter requires the widget to hold a storage,
        // because the !! throws on null.
        vStorage.Bind({ (Doc as BuyDocument55).storage },
            { val storage = vStorage.get(); (Doc as BuyDocument55Parcelable).storage = storage!! })
        vStorage.setOnSelectedListener { setModified(true) }
        // When storage is kept per table row, the document-level storage widget is hidden.
        if (storageInTable) {
            vStorage.visibility = View.GONE
        }
    }

    override fun updateTitle() {
        super.updateTitle()
        // The storage widget follows the document's editability, so a document that cannot be
        // edited cannot have its storage changed.
        val isEditable = Doc!!.Editable()
        findViewById<View>(R.id.widgetStorage).isEnabled = isEditable

        val vPayment = findViewById<TextView>(R.id.textPayment)
        val vRow = findViewById<View>(R.id.rowPayment)
        val doc = Doc as BuyDocument55
        vPayment.text = formatPayment(this, doc.paymentType, doc.bankCard)
        // The payment row is shown only when the helper reports that FR is present. The payment
        // text is set either way.
        if (helper.isFRPresent()) {
            vRow.visibility = View.VISIBLE
        } else {
            vRow.visibility = View.GONE
        }
    }

    override fun onRequestCodeRowChanged(data: Intent) {
        // Results that arrive while no row is being edited are ignored.
        if (EditRow == null || EditPosition < 0) {
            return
        }
        (EditRow as GoodRow).count = data.getDoubleExtra(OrderItemActivity2.IntentOutput.COUNT.name, 0.0)
        (EditRow as GoodRow).bonus = data.getDoubleExtra(OrderItemActivity2.IntentOutput.BONUS.name, 0.0)
        val goodId = (EditRow as GoodRow).good.Id
        val unitID = data.getStringExtra(OrderItemActivity2.IntentOutput.UNIT_ID.name)
        // The unit extra must be present, because unitID!! throws otherwise. Count, bonus and
        // price fall back to 0.0 when their extras are missing.
        val unit = ru.drarilix.multiversion.dbobjects.GoodUnit.load(contextDrariLix, goodId, unitID!!)
        (EditRow as GoodRow).unit = unit
        // The base price is scaled by the unit coefficient and rounded to two decimals. For
        // example, 3.3333 × 6 = 19.9998, which becomes 1999.98, rounds to 2000 and gives 20.0. NaN
        // and infinite values skip the rounding and are stored as they are, since roundToInt
        // throws on NaN.
        val price = data.getDoubleExtra(OrderItemActivity2.IntentOutput.BASE_PRICE.name, 0.0) * unit._coef
        // Rounded to two decimal places
        (EditRow as GoodRow).price = if (!price.isInfinite() && !price.isNaN()) (price * 100).roundToInt() / 100.0 else price
        (EditRow as GoodRow).requisites = data.getStringExtra(OrderItemActivity2.IntentOutput.REQUISITES.name)
        (EditRow as GoodRow).series = data.getStringArrayExtra(OrderItemActivity2.IntentOutput.SERIES.name)
        // The storage id extra is required as well. The loaded storage replaces the row's own
        // storage.
        val storage = ru.drarilix.multiversion.dbobjects.Storage.load(data.getStringExtra(OrderItemActivity2.IntentOutput.STORAGE_ID.name)!!, contextDrariLix)
        (EditRow as GoodRow).storage = storage
        onRowChanged((EditRow as GoodRow), false, data.getBooleanExtra(OrderItemActivity2.IntentOutput.REMOVE.name, false))
        // Remembering the storage here makes storageLastEdit return it for the next row instead of
        // falling back.
        storageLastEdit = (EditRow as GoodRow).storage
        // The flag is cleared before the scanner restarts, so it triggers only one new scan.
        if (startExternalBarcodeAppAfterRowChange) {
            startExternalBarcodeAppAfterRowChange = false
            ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
        }
    }

    /**
     * Read once, when the activity object is constructed. prepareWidgets uses it to hide the
     * header storage widget.
     */
    val storageInTable = AgentSettings.hasStorageInBuyTable(db)
    var showPurchase = false

    /**
     * The old adapter is closed before it is replaced.
     */
    override fun resetGoodsAdapter() {
        (GoodsView.adapter as GoodsTableAdapter?)?.close()
        GoodsView.adapter = ru.belrorex.documents.BuyTableAdapter(this)
    }

    /**
     * A printed document keeps its payment details. Otherwise the recipient's payment type and
     * card are stored and saved at once.
     */
    override fun onRecipient(recipient: BuyerCheckRecipient) {
        if ((Doc as BuyDocument55).Printed) {
            return
        }
        (Doc as BuyDocument55).paymentType = recipient.paymentType
        (Doc as BuyDocument55).bankCard = recipient.paymentCard
        try {
            (Doc as BuyDocument54).Save(false)
            // The modified flag is cleared only after a successful save. On failure the alert is
            // shown and the document stays modified.
            setModified(false)
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
        }
    }

    override fun setSearchParams() {
        val needShowStorage = hasDocReason()
        // needShowStorage comes from hasDocReason and is passed to the suggestion provider with
        // the search parameters.
        GoodsSuggestionProvider54.setParamListener(BuyActivityParams(0, this, needShowStorage))
    }

    /**
     * Jumps to a good picked from search. The good's first assigned group, by GoodGroups.Sort,
     * becomes the filter, or the empty group if the good has no group.
     */
    override fun onSearchActionView(queryText: String) {
        val good = Good.load(queryText, contextDrariLix)
        if (good.isVoid) {
            return
        }
        // Starts as the empty group and is replaced only when the query returns a row.
        var group = ru.drarilix.multiversion.dbobjects.GoodGroup.getEmpty(dbParams, db!!)
        val cursor =
            db!!.rawQuery(
                "SELECT GoodGroups.ID\n" +
                        "FROM GoodGroupAssign\n" +
                        "    INNER JOIN GoodGroups ON GoodGroupAssign.GoodGroup=GoodGroups.ID\n" +
                        "WHERE Good=?\n" +
                        "ORDER BY GoodGroups.Sort\n" +
                        "LIMIT 1", arrayOf(good.Id)
            )
        if (cursor.moveToFirst()) {
            group = ru.drarilix.multiversion.dbobjects.GoodGroup.load(cursor.getString(0), contextDrariLix)
        }
        cursor.close()

        val vGoodGroup = findViewById<GoodGroupWidget>(R.id.widgetFilter)
        vGoodGroup.set(FilterGoodGroup(group, null))
        updateGoods()

        // After refiltering, the list is scanned for the first row with the searched good.
        var index = -1
        val adapter = GoodsView.adapter as GoodsTableAdapter?
        if (adapter == null) {
            return
        }
        for (i in 0 until adapter.itemCount) {
            val row = adapter.getItem(i)
            if (row != null && row.good == good) {
                index = i
                break
            }
        }

        // When the good is found, the list scrolls to it and selects it. When it is not, the
        // filter switches to a text search by the good's description, with show-all and
        // ordered-only entries offered beside it.
        if (index >= 0) {
            GoodsView.scrollToPosition(index)
            adapter.selectedItemIndex = index
        } else {
            vGoodGroup.setSpecialItems(
                arrayOf(
                    good.Descr,
                    getString(R.string.showAll),
                    getString(R.string.showHasCountOrder)
                )
            )
            vGoodGroup.set(FilterGoodGroup(goodGroup = null, str = good.Descr))
            updateGoods()
        }
    }

    /**
     * Creates the adapter on first use and otherwise only updates it. The filter button is then
     * tinted colorSecondary when any filter is active, or colorPrimary when none is.
     */
    override fun updateGoods() {
        var adapter = GoodsView.adapter as ru.belrorex.documents.BuyTableAdapter?
        if (adapter == null) {
            adapter = ru.belrorex.documents.BuyTableAdapter(this)
            GoodsView.adapter = adapter
        } else {
            adapter.update()
        }

        val vFilter = findViewById<View>(R.id.buttonFilter)
        // The nullable flags are compared with == true, so a null value counts as inactive.
        if (filter.filterChannel || filter.filterColored || filter.filterHistory || filter.filterPresent || filter.filterHasPrice == true || filter.filterLowLabels == true || filter.filterSpecial == true) {
            val tv = TypedValue()
            theme.resolveAttribute(R.attr.colorSecondary, tv, true)
            vFilter.backgroundTintList = ColorStateList.valueOf(tv.data)
        } else {
            val tv = TypedValue()
            theme.resolveAttribute(R.attr.colorPrimary, tv, true)
            vFilter.backgroundTintList = ColorStateList.valueOf(tv.data)
        }
    }
}
