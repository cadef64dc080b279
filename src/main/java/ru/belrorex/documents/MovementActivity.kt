/*
 * Runs the editing screen for a goods-movement document, which moves goods from a source firm and
 * storage to a destination firm and storage. init builds or loads the MovementDocument from the
 * intent and sets up four tabs, and prepareControls then binds each widget to a Doc field and
 * fills the goods list. Edits made to a row in the line editor come back through onActivityResult
 * into onRowChanged, which updates Doc.Table, the totals, the list and the title. For printing,
 * onStartDocument takes a sorted snapshot of the rows into printState, and the page and row
 * callbacks then add running totals into the evaluator. onCreate has to fill listModeViews and
 * call init before anything reads Doc, GoodsView or the layout's views.
 */
package ru.belrorex.documents


import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.documents.PrintState
import com.huawei.hms.push.AgentSettings
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Arrays

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.pelsatro.documents.RowComparator
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.print.PrintableDocument
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.documents.DocumentActivity
import ru.belrorex.communication.DataExchangeActivity

/**
 * Acts as both the document screen and the print source: the PrintableDocument callbacks further
 * down read Doc and printState, and onComplete runs when printing finishes.
 */
open class MovementActivity : DocumentActivity(), PrintableDocument {

    /**
     * The movement goods list (ru.belrorex.documents.MovementTableAdapter) that also shows each
     * row's requisites and barcode.
     */
    class MovementTableAdapter(private val activity: MovementActivity) :
        ru.belrorex.documents.MovementTableAdapter(activity) {

        /**
         * Does the base binding first, then adds two optional lines to the row view: a requisites
         * summary and the good's barcode. Each line is hidden when it has nothing to show.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            super.onBindViewHolder(holder, i)

            val requisitesTextView = holder.itemView.findViewById<TextView>(R.id.RequisitesView)
            // Reads the item by the holder's binding position, not by i. The !! throws if the
            // adapter has no item at that position.
            val rowItem = getItem(holder.bindingAdapterPosition)!!
            if (requisitesTextView != null) {
                // The row's requisites string only decides whether the lookup runs. The text
                // itself comes from Requisites records whose Owner is the good's Id and whose
                // value is non-empty, ordered by Types.Sort.
                if (rowItem.requisites != "") {
                    val cursor = activity.db!!.rawQuery(
                        "SELECT Types.Descr || ': ' || Requisites.ValueStr " +
                                "FROM Requisites" +
                                " INNER JOIN Types ON Requisites.Req=Types.ID" +
                                " WHERE Owner=? AND Requisites.ValueStr<>'' " +
                                "ORDER BY Types.Sort",
                        arrayOf(rowItem.good.Id)
                    )

                    // Joins the pairs with a space after each one, so "Color: red" and "Size: L"
                    // give "Color: red Size: L " with a trailing space.
                    var requisitesText = ""
                    while (cursor.moveToNext()) {
                        requisitesText += "${cursor.getString(0)} "
                    }
                    cursor.close()
                    requisitesTextView.text = requisitesText

                    requisitesTextView.visibility = View.VISIBLE
                } else {
                    requisitesTextView.visibility = View.GONE
                }
            }
            val barcodeTextView = holder.itemView.findViewById<TextView>(R.id.Barcode)
            if (barcodeTextView != null) {
                // The barcode shows only when a current database exists, its showGoodBarcode
                // setting is on, and the good has a non-empty barcode.
                if (Globals.CurrentDatabase != null && Globals.CurrentDatabase!!.showGoodBarcode &&
                    rowItem.good.barcode != "") {
                    barcodeTextView.text = rowItem.good.barcode
                    barcodeTextView.visibility = View.VISIBLE
                } else {
                    barcodeTextView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs on every tab switch. It saves the current list view mode and clears both filter flags.
     * On any tab other than the goods tab (index 1) it empties and collapses the search; on the
     * goods tab it reloads the list. Finally it moves focus to the date widget when that widget is
     * enabled.
     */
    inner class TabChangedListener : TabHost.OnTabChangeListener {
        override fun onTabChanged(tabId: String) {
            MovementActivityCallbacks(this@MovementActivity)
                .setListViewModeSaving(listViewMode)

            filterPresent = false
            filterColored = false

            if (this@MovementActivity.findViewById<TabHost>(android.R.id.tabhost).currentTab != 1) {
                val searchAutoComplete = searchView
                    .findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
                // Clears the auto-complete text field as well as the query, so no old search text
                // stays on screen once the action view collapses.
                searchAutoComplete?.setText("")

                searchView.setQuery("", false)
                searchView.setIconifiedByDefault(true)
                searchView.isIconified = true
                // Requires the options menu to be created already, because itemSearch and
                // searchView are lateinit and are set in createOptionsMenu.
                itemSearch.collapseActionView()
            } else {
                updateGoods()
            }

            val findViewById = this@MovementActivity.findViewById<DateWidget>(R.id.TextDocDate)
            if (findViewById != null && findViewById.isEnabled) {
                findViewById.requestFocus()
            }
        }
    }

    // a scanned barcode is applied as the goods filter text
    inner class ListenerBarcode : BarcodeListener {
        /**
         * Puts the scanned code first in the filter's special items, ahead of "show all" and "has
         * count", then selects it as a text-only filter with no group and reloads the goods.
         */
        override fun onBarcodeScanned(barcode: Barcode) {
            val normalized: String? = barcode.barcode
            val widget = findViewById<GoodGroupWidget>(R.id.widgetFilter)
            widget.setSpecialItems(
                arrayOf(
                    normalized,
                    getString(R.string.showAll),
                    getString(R.string.showHasCountInventory)
                )
            )
            widget.set(FilterGoodGroup(null, normalized))
            updateGoods()
        }
    }

    /**
     * Clears any typed search and marks the filter as present, which makes updateGoods tint the
     * filter button with colorSecondary.
     */
    inner class FilterClickListener : View.OnClickListener {
        override fun onClick(place: View) {
            itemSearch.collapseActionView()
            searchView.setQuery("", false)

            filterPresent = true
            filterColored = false

            updateGoods()
        }
    }

    /**
     * Passes the selection arguments through unchanged with false as the second value; it ignores
     * the columns and the selection.
     */
    private inner class AnketaParamListener : ArrayToCursorParamListener() {
        @Throws(MessageException::class)
        override fun getParam(
            columns: Array<String?>?,
            selection: String?,
            selectionArgs: Array<String?>?
        ): Pair<Array<String?>?, Boolean?> {
            // The returned pair is (selectionArgs, false) whatever input arrives, including null
            // arguments.
            return Pair(selectionArgs, false)
        }
    }

    /**
     * One handler type serves several widgets and dispatches on the view id. A firm change refills
     * the matching storage, a price-type change reprices the rows and refreshes the totals, and a
     * filter change reloads the goods. Storage changes have no extra step, but every path still
     * marks the document modified.
     */
    inner class MovementListener : OnSelectedListener {
        override fun onSelected(widget: View) {
            when (widget!!.id) {
                R.id.widgetFirmSource -> Doc.fillStorageSource()
                R.id.widgetStorageSource -> run {}
                R.id.widgetFirmDestination -> Doc.fillStorageDestination()
                R.id.widgetStorageDestination -> run {}
                R.id.widgetPriceType -> {
                    recalcPrices()
                    updateInfoFields()
                }
                R.id.widgetFilter -> {
                    updateGoods()
                    filterColored = false
                    // Both flags end up false: filterColored is cleared first and then copied into
                    // filterPresent.
                    filterPresent = filterColored
                }
            }

            setModified(true)
        }
    }

    /**
     * EditRow is the row that was sent to the line editor. onActivityResult applies a result only
     * when EditRow is non-null and EditPosition is 0 or more; -1 means no edit is pending.
     */
    var EditRow: GoodRow? = null
    var EditPosition = -1
    /**
     * Set in createOptionsMenu. Any use before the menu exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemSearch: MenuItem
    lateinit var searchView: SearchView
    /**
     * These two flags only drive the tint of the filter button in updateGoods. prepareControls
     * restores them from preferences when "remember" is set.
     */
    var filterPresent = false
    var filterColored = false
    /**
     * Assigned in init, and replaced there by the loaded document when the action is "Open".
     */
    lateinit var Doc: MovementDocument
    lateinit var GoodsView: RecyclerView
    /**
     * Holds the rows to print, sorted. onStartDocument fills it, and getRowCount and
     * setDocRowVariables read it by index.
     */
    val printState = PrintState()
    /**
     * One-shot flag: onActivityResult restarts the camera scanner once after a row change and then
     * clears the flag.
     */
    var startExternalBarcodeAppAfterRowChange = false
    val listenerBarcode: BarcodeListener = ListenerBarcode()
    /**
     * Set in init to whether AgentSettings returns a price type from getMRPriceType.
     */
    var showPurchase = false
    /**
     * These are four separate instances of the same listener. Each one dispatches on the id of the
     * widget that fires it, so which instance is used makes no difference.
     */
    val onFirmSourceChanged = MovementListener()
    val onStorageSourceChanged = MovementListener()
    val onFirmDestinationChanged = MovementListener()
    val onStorageDestinationChanged = MovementListener()
    val onFilterClick = FilterClickListener()
    val listViewModeController = MovementActivityCallbacks(
        this
    )
    /**
     * The first selection event the filter widget reports is skipped: no search reset and no
     * reload. Every later selection clears the search and reloads the goods.
     */
    var firstChangeGoodGroup = true
    val OnFilterChanged: OnSelectedListener = object : OnSelectedListener {
        override fun onSelected(widget: View) {
            if (!firstChangeGoodGroup) {
                itemSearch.collapseActionView()
                searchView.setQuery("", false)
                updateGoods()
            }
            firstChangeGoodGroup = false
        }
    }

    /**
     * Keeps the search item and its SearchView for later use, and connects the hidden scanner
     * widget so scanned codes reach listenerBarcode. It also registers a param listener on the
     * suggestion provider and sets up the help item.
     */
    final override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.movement_55, menu)
        itemSearch = menu.findItem(R.id.search_button)
        searchView = itemSearch.actionView as SearchView
        helper.configureSearchMenuItem(
            itemSearch,
            findViewById<HiddenScannerWidget>(R.id.layoutBarcode),
            listenerBarcode
        )
        // Registered through a call on the provider class rather than on an instance, each time
        // the menu is built.
        GoodsSuggestionProvider54.setParamListener(AnketaParamListener())
        val menuHelp = menu.findItem(R.id.menuHelp)
        val params = Globals.CurrentDatabase
        // The help item stays hidden when there is no current database or it reports no help.
        menuHelp.isVisible = params?.isHelpPresent(this) ?: false
        menuHelp.intent = Intent(Globals.context, HelpBrowser::class.java)
        return menu
    }

    /**
     * Counts only the snapshot taken in onStartDocument, which holds rows with a positive count.
     * It does not count Doc.Table.
     */
    final override fun getRowCount(): Int {
        return printState.list.size
    }

    /**
     * Returns false after calling finish when the agent may not use movement documents, and
     * onCreate then stops. A document is created and passed to setDoc before that check. "New"
     * initialises it and attaches the optional Task id. "Open" replaces it with the document
     * loaded by the ID extra, which defaults to 0. Any other action keeps the constructed document
     * without calling New.
     */
    open fun init(): Boolean {
        val db = this.db
        showPurchase = AgentSettings.getMRPriceType(db) != null
        val intentI = intent
        Doc = MovementDocument(
            DrariLixContext(
                this,
                dbParams,
                db
            )
        )
        setDoc(Doc)

        // Both a trace entry and an error-log entry record the refusal before the screen closes.
        if (!AgentSettings.isMovementEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Перемещение")
            Log.logError("Недостаточно прав для использования документа Перемещение")
            finish()
            return false
        }
        if (intentI.action == "New") {
            Doc.New()
            val taskId = intentI.getStringExtra("Task")
            if (taskId != null) Doc.TaskId = taskId
        } else if (intentI.action == "Open") {
            val id = intentI.getIntExtra("ID", 0)
            Doc = Doc.docInfo.load(contextDrariLix, id) as MovementDocument
        }
        // Called a second time so the base class holds the loaded document and not the placeholder
        // created above.
        setDoc(Doc)
        // The layout has to be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.movement_55)
        val tabHost = this@MovementActivity.findViewById<TabHost>(android.R.id.tabhost)
        // setup() is required before addTab on a TabHost found by id.
        tabHost.setup()
        val inflater = LayoutInflater.from(this)
        // load inflater tab indicator
        val inflaterTabIndicatorHost_Tab1 = inflater.inflate(R.layout.tab_indicator_material, null)

        val textViewMain = inflaterTabIndicatorHost_Tab1.findViewById<TextView>(android.R.id.title)
        textViewMain.text = getString(R.string.parameters)

        // load inflater tab indicator  host
        val inflaterTabIndicatorHost_Tab2 = inflater.inflate(R.layout.tab_indicator_material, null)

        val textViewExtra = inflaterTabIndicatorHost_Tab2.findViewById<TextView>(android.R.id.title)
        textViewExtra.text = getString(R.string.goods)

        // load inflater tab indicator host
        val inflaterTabIndicatorHost_Tab3 = inflater.inflate(R.layout.tab_indicator_material, null)

        val textViewHost = inflaterTabIndicatorHost_Tab3.findViewById<TextView>(android.R.id.title)
        textViewHost.text = getString(R.string.other)

        // load inflater Tab indicator Anketa
        val inflaterTabIndicatorAnketa = inflater.inflate(R.layout.tab_indicator_material, null)

        val textViewAnketa =
                inflaterTabIndicatorAnketa.findViewById<TextView>(android.R.id.title)
        textViewAnketa.text = getString(R.string.anketa)

        // The order of these tabs fixes their indices: 0 is parameters, 1 is goods, 2 is other, 3
        // is the questionnaire. TabChangedListener, onPrepareOptionsMenu and prepareControls all
        // depend on those indices.
        tabHost.addTab(
            tabHost.newTabSpec("tab1").setIndicator(inflaterTabIndicatorHost_Tab1)
                .setContent(R.id.view1)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab2").setIndicator(inflaterTabIndicatorHost_Tab2)
                .setContent(R.id.view2)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab3").setIndicator(inflaterTabIndicatorHost_Tab3)
                .setContent(R.id.view3)
        )
        tabHost.addTab(
            tabHost.newTabSpec("tab4").setIndicator(inflaterTabIndicatorAnketa)
                .setContent(R.id.view4)
        )
        tabHost.setOnTabChangedListener(TabChangedListener())
        // set tab indicator height
        val scale = resources.displayMetrics.density
        var tabIndicatorHost_Tab = tabHost.tabWidget.getChildAt(0)
        var layoutParams = tabIndicatorHost_Tab.layoutParams
        layoutParams.height = (scale * 40.0f).toInt()
        tabIndicatorHost_Tab.layoutParams = layoutParams

        //2-tab
        tabIndicatorHost_Tab = tabHost.tabWidget.getChildAt(1)
        layoutParams = tabIndicatorHost_Tab.layoutParams
        layoutParams.height = (scale * 40.0f).toInt()
        tabIndicatorHost_Tab.layoutParams = layoutParams

        //3-tab
        tabIndicatorHost_Tab = tabHost.tabWidget.getChildAt(2)
        layoutParams = tabIndicatorHost_Tab.layoutParams
        layoutParams.height = (scale * 40.0f).toInt()
        tabIndicatorHost_Tab.layoutParams = layoutParams

        //4-tab
        tabIndicatorHost_Tab = tabHost.tabWidget.getChildAt(3)
        layoutParams = tabIndicatorHost_Tab.layoutParams
        layoutParams.height = (scale * 40.0f).toInt()
        tabIndicatorHost_Tab.layoutParams = layoutParams
        return true
    }

    final override fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }

    /**
     * Acts only on RESULT_OK for request 1, the line editor, and only while a row edit is pending.
     * A missing HAS_COUNT counts as true and a missing COUNT as 0.0. When HAS_COUNT is false the
     * count is cleared with null. After that the unit is reloaded, the price is set and the row is
     * passed to onRowChanged.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != RESULT_OK) return
        if (requestCode == 1 && EditRow != null && EditPosition >= 0 && intent != null) {
            val Row = EditRow!!
            if (intent.getBooleanExtra("HAS_COUNT", true)) {
                Row.setCount(intent.getDoubleExtra("COUNT", 0.0))
            } else {
                Row.setCount(null)
            }
            Row.unit = GoodUnit.load(
                dbParams,
                db,
                Row.good.Id,
                intent.getStringExtra("UNIT_ID")
            )
            // The editor returns a base-unit price, and multiplying by the unit coefficient gives
            // the row price; a BASE_PRICE of 50.0 with a coefficient of 12 gives 600.0.
            Row.price = intent.getDoubleExtra("BASE_PRICE", 0.0) * Row.unit._coef
            Row.requisites = intent.getStringExtra("REQUISITES")
            // edit is false, so no default requisites are filled in. A REMOVE extra of true
            // deletes the good's row.
            onRowChanged(Row, false, intent.getBooleanExtra("REMOVE", false))
            if (startExternalBarcodeAppAfterRowChange) {
                startExternalBarcodeAppAfterRowChange = false
                ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
            }
        }
    }

    /**
     * Runs when printing finishes. The first time, it marks the document printed, saves it and
     * refreshes the title. Once Printed is true, later prints skip the save. A save error is shown
     * in an alert.
     */
    final override fun onComplete() {
        try {
            if (!Doc.Printed) {
                Doc.Printed = true
                Doc.doSave(false)
                setModified(false)
                updateTitle()
            }
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Stores the current list view mode again whenever the configuration changes, for example
        // on rotation.
        listViewModeController.setListViewModeSaving(listViewMode)
    }

    /**
     * Maps each list view mode to its row layout before init runs. If init refuses and finishes
     * the screen, nothing else is set up. The prices are recalculated before prepareControls so
     * that its first totals use the selected price type.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listModeViews[GoodsTableAdapter.ListViewMode.List] = R.layout.order_row_54
        listModeViews[GoodsTableAdapter.ListViewMode.ListIcon] = R.layout.order_row_icon_54
        listModeViews[GoodsTableAdapter.ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        listModeViews[GoodsTableAdapter.ListViewMode.Gallery] = R.layout.order_row_gallery_54
        if (!init()) return
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setIcon(Doc.docInfo.drawableId)
            setActionBarTitle(Doc.docInfo.Descr)
        }
        recalcPrices()
        prepareControls(intent.action == "New")
        showSentMessage()
    }

    final override fun onDestroy() {
        // GoodsView is only set in prepareControls, so when init returned false the check skips
        // the adapter close instead of throwing.
        if (this::GoodsView.isInitialized) {
            val adapter = GoodsView.adapter as GoodsTableAdapter?
            if (adapter != null) {
                adapter.close()
            }
        }
        super.onDestroy()
    }

    final override fun onNewIntent(intent: Intent) {
        // A search query keeps only word characters and spaces; "milk-2%" becomes "milk2". The
        // query extra must be present, because of the !!.
        if ("android.intent.action.SEARCH" == intent.action) {
            val query = intent.getStringExtra("query")!!.replace("[^\\w\\ ]".toRegex(), "")

            val widget = this@MovementActivity.findViewById<GoodGroupWidget>(R.id.widgetFilter)
            widget.setSpecialItems(
                arrayOf(
                    query,
                    getString(R.string.showAll),
                    getString(R.string.showHasCountInventory)
                )
            )
            widget.set(FilterGoodGroup(null, query))
            updateGoods()
        } else if ("android.intent.action.VIEW" == intent.action) {
            // A VIEW intent with no data returns here, which also skips super.onNewIntent below.
            val dataString = intent.dataString ?: return
            val dbParams = dbParams
            val db = db
            // The data string is used as the good's Id. A void good changes nothing.
            val good: DbObject = Good.load(dbParams, db, dataString)
            if (!good.isVoid) {
                val empty = GoodGroup.getEmpty(dbParams, db)
                // Takes the good's first assigned group by GoodGroups.Sort, or the empty group
                // when it has none, and filters the list to that group.
                val cursor = db!!.rawQuery(
                    "SELECT GoodGroups.ID\n" +
                            "FROM GoodGroupAssign\n" +
                            "    INNER JOIN GoodGroups ON GoodGroupAssign.GoodGroup=GoodGroups.ID\n" +
                            "WHERE Good=?\n" +
                            "ORDER BY GoodGroups.Sort\n" +
                            "LIMIT 1",
                    arrayOf(good.Id)
                )
                val gg: GoodGroup = if (cursor.moveToFirst()) GoodGroup.load(
                    dbParams,
                    db,
                    cursor.getString(0)
                ) else
                    empty
                cursor.close()
                val widget = findViewById<GoodGroupWidget>(R.id.widgetFilter)
                widget.set(FilterGoodGroup(gg, null))
                updateGoods()
                val adapter = GoodsView.adapter as GoodsTableAdapter
                var position = -1
                // Looks for the good's row in the reloaded list by comparing goods, and stops at
                // the first match.
                for (p in 0 until adapter.itemCount) {
                    val rowItem = adapter.getItem(p)
                    if (rowItem != null && rowItem.good == good) {
                        position = p
                        break
                    }
                }
                if (position >= 0) {
                    GoodsView.scrollToPosition(position)
                    adapter.selectedItemIndex = position
                } else {
                    // When the good is not in its group's list, the filter falls back to a text
                    // search on the good's description, shown as the first special item.
                    widget.setSpecialItems(
                        arrayOf(
                            good.Descr,
                            getString(R.string.showAll),
                            getString(R.string.showHasCountInventory)
                        )
                    )
                    widget.set(FilterGoodGroup(null, good.Descr))
                    updateGoods()
                }
            }
        }
        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Builds one slot per adapter position holding that row's good Id. A slot stays null
            // where getItem returns null, and the array is empty when there is no adapter yet.
            R.id.menuReport -> {
                val docID_: Array<String?>
                val adapter = GoodsView.adapter as GoodsTableAdapter?
                if (adapter == null) {
                    docID_ = arrayOfNulls(0)
                } else {
                    docID_ = arrayOfNulls(adapter.itemCount)
                    for (p in 0 until adapter.itemCount) {
                        val rowItem = adapter.getItem(p)
                        if (rowItem != null) {
                            docID_[p] = rowItem.good.Id
                        }
                    }
                }
                helper.onReportsClick(docID_)
                return true
            }
            R.id.menuPrint -> {
                printDocument()
                return true
            }
            R.id.menuBackgroundSend -> {
                // The send handlers are called with a null view, the same as a button tap without
                // its View.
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
                // Saves first. If the save fails, the error is shown and logged and no exchange
                // starts; false is returned.
                try {
                    Doc.Save(false)
                } catch (e: MessageException) {
                    Log.alertError(this, e)
                    Log.logError(e)
                    return false
                }
                val intent = Intent()
                intent.setClass(Globals.context, DataExchangeActivity::class.java)
                intent.setAction("ImproveDocument")
                // The exchange screen gets the document number and the runtime class name, and is
                // started with request code 3. onActivityResult here does not handle that code
                // beyond super.
                intent.putExtra("DocID", Doc.Number)
                intent.putExtra("DocClass", Doc.javaClass.name)
                startActivityForResult(intent, 3)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Background send and improve are offered only while the document is editable, send only
        // until it is sent, and the view-mode switch only on the goods tab (index 1).
        val editable = Doc.Editable()
        menu.findItem(R.id.menuBackgroundSend).setVisible(editable)
        menu.findItem(R.id.menuSend).setVisible(!Doc.Sent)
        menu.findItem(R.id.menuImproveDocument).setVisible(editable)
        val tabHost = findViewById<TabHost>(android.R.id.tabhost)
        val menuItem = menu.findItem(R.id.menuViewMode)
        menuItem.isVisible = tabHost.currentTab == 1
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every change to a row goes through here. Doc.Table is keyed by good Id, so each good has at
     * most one row. A row whose count and bonus are both 0 or less counts as empty: it is removed
     * if it is present and not added if it is absent. Whatever happens to the row, the totals, the
     * list, the modified flag, the title and the work time are refreshed afterwards.
     */
    fun onRowChanged(Row: GoodRow, edit: Boolean, remove: Boolean) {
        if (remove) {
            if (Doc.Table.containsKey(Row.good.Id)) Doc.Table.remove(Row.good.Id)
        } else {
            // An invalid count only shows a short warning; the row is still stored.
            if (Row.isNotValidCount()) {
                Toast.makeText(
                    this,
                    R.string.msgInsufficientOfGood,
                    Toast.LENGTH_SHORT
                ).show()
            }
            updateRowColor(Row, Row.good.color)
            val remove_row = Row.count <= 0.0 && Row.bonus <= 0.0
            if (Doc.Table.containsKey(Row.good.Id)) {
                if (remove_row) Doc.Table.remove(Row.good.Id) else Doc.Table[Row.good.Id] = Row
            } else {
                if (!remove_row) {
                    // A new row without an index gets one more than the highest index in the
                    // table: indices 1 and 3 give 4, and an empty table gives 1.
                    if (Row.index < 0) {
                        var max_index = 0
                        for (r in Doc.Table.values) if (r!!.index > max_index) max_index = r!!.index
                        Row.index = max_index + 1
                    }
                    // Only for rows that are being added. A RequisitesWidget bound to the row's
                    // requisites field by reflection supplies the default requisite values. Any
                    // failure is only logged, and the row is added without them.
                    if (edit) {
                        val wgtRequisites = RequisitesWidget(this, null)
                        wgtRequisites.tableID = Doc.tableTable!!.Id
                        try {
                            wgtRequisites.Bind(
                                Row,
                                GoodRow::class.java.getField("requisites")
                            )
                            wgtRequisites.updateForDefaultValues()
                            Row.requisites = wgtRequisites.get()
                        } catch (e: Exception) {
                            Log.logError(e)
                        }
                    }
                    Doc.Table[Row.good.Id] = Row
                }
            }
        }
        updateInfoFields()
        val adapter = GoodsView.adapter as GoodsTableAdapter?
        if (adapter != null) {
            // The cursor is rebuilt before notifying, so the list reflects the changed table and
            // not the old query result.
            adapter.initCursor()
            adapter.notifyDataSetChanged()
        }
        setModified(true)
        updateTitle()
        onUpdateWorkTime()
    }

    /**
     * Takes a snapshot for printing: only rows with a positive count, sorted by RowComparator.
     * Rows that hold only a bonus are left out. Document totals start at 0.0 here, and
     * setDocRowVariables adds to them. The header table Id goes into Doc.Type.
     */
    final override fun onStartDocument(evaluator: ExpressionEvaluator, docName: String?) {
        val printed_list = ArrayList<GoodRow>()
        for (Row in Doc.Table.values) if (Row!!.count > 0) printed_list.add(Row)
        val rows: Array<GoodRow> =
            printed_list.toTypedArray()
        Arrays.sort(rows, RowComparator())
        printState.list = Arrays.asList<GoodRow>(*rows)
        evaluator.setVariable(Doc.headerTable!!.Id, "Doc", "Type")
        evaluator.setVariable("Doc", "Count", 0.0)
        evaluator.setVariable("Doc", "Bonus", 0.0)
        evaluator.setVariable("Doc", "CountWeight", 0.0)
        evaluator.setVariable("Doc", "BonusWeight", 0.0)
        evaluator.setVariable("Doc", "Count", 0.0)
        evaluator.setVariable("Doc", "Sum", 0.0)
        evaluator.setVariable("Doc", "VAT", 0.0)

        // Looks up the agent's description by the current agent code. Any failure is only logged,
        // and Agent.Descr is then left unset for the template.
        try {
            val cursor: Cursor =
                Globals.CurrentDatabase!!.Database!!.rawQuery(
                    "SELECT DESCR FROM Agents WHERE ID=?",
                    arrayOf(Globals.CurrentDatabase!!.agentCode)
                )
            if (cursor.moveToNext()) {
                evaluator.setVariable("Agent", "Descr", cursor.getString(0))
            }
            cursor.close()
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    /**
     * Binds each header widget to a Doc field through getter and setter lambdas. Each binding has
     * its own try block, so one failing widget is logged and the rest still bind. The method then
     * sets up the filter, the goods list and the questionnaire. It ends with setModified(false),
     * so changes made during setup do not count as user edits.
     */
    open fun prepareControls(New: Boolean) {
        var form: String
        val wgtDate = findViewById<DateWidget>(R.id.TextDocDate)

        wgtDate.setOnSelectedListener(onSomeReqChanged)
        try {
            wgtDate.setter = { Doc.Date = it as java.util.Date }
            wgtDate.set(Doc.Date)
        } catch (e: Exception) {
            Log.logError(e)
        }

        val wgtPassable = findViewById<CheckBoxWidget>(R.id.widgetPassable)
        wgtPassable.setOnSelectedListener(onSomeReqChanged)
        try {
            wgtPassable.setter = { Doc.Passable = it as Boolean }
            wgtPassable.isChecked = Doc.Passable
        } catch (e: Exception) {
            Log.logError(e)
        }
        findViewById<TextView>(R.id.textDocNum).text = (
                Doc.docInfo.Descr + " " + getString(R.string.numberSymbol) + Doc.Number.toString())

        val wgtFirmSource = findViewById<FirmWidget>(R.id.widgetFirmSource)
        try {
            wgtFirmSource.Bind(
                { Doc.FirmSource },
                { Doc.FirmSource = it as Firm? }
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgtFirmSource.setOnSelectedListener(onFirmSourceChanged)

        val wgtStorageSource = findViewById<StorageWidget>(R.id.widgetStorageSource)
        try {
            wgtStorageSource.Bind(
                { Doc.StorageSource },
                { Doc.StorageSource = it as Storage? }
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgtStorageSource.onSelectedListener = onStorageSourceChanged
        if (Doc is LoadDocument) {
            wgtStorageSource.defaultStorage = Doc.StorageDestination
        }
        findViewById<View>(R.id.widgetStorageSource).visibility = View.VISIBLE

        val wgtFirmDestination = findViewById<FirmWidget>(R.id.widgetFirmDestination)
        try {
            wgtFirmDestination.Bind(
                { Doc.FirmDestination },
                { Doc.FirmDestination = it as Firm? }
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgtFirmDestination.setOnSelectedListener(onFirmDestinationChanged)

        val wgtStorageDestination = findViewById<StorageWidget>(R.id.widgetStorageDestination)
        try {
            wgtStorageDestination.Bind(
                { Doc.StorageDestination },
                { Doc.StorageDestination = it as Storage? }
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgtStorageDestination.onSelectedListener = onStorageDestinationChanged
        if (Doc is UnloadDocument) {
            wgtStorageDestination.defaultStorage = Doc.StorageSource
        }

        val wgtPriceType = findViewById<PriceTypeWidget>(R.id.widgetPriceType)
        try {
            wgtPriceType.Bind(
                { Doc.PriceType },
                { Doc.PriceType = it as PriceType? }
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        // Gets its own MovementListener. The R.id.widgetPriceType branch reprices the rows and
        // updates the totals.
        wgtPriceType.setOnSelectedListener(MovementListener())
        val wgtComment = findViewById<OutlinedTextWidget>(R.id.widgetComment)
        try {
            wgtComment.setter = { Doc.Comment = it as String }
            val com = Doc.Comment
            // A null comment shows as an empty field.
            if (com != null) wgtComment.bindingLayout.textEdit.setText(com.toString()) else wgtComment.bindingLayout.textEdit.setText(
                ""
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgtComment.setOnSelectedListener(onSomeReqChanged)
        val wgtCategories = findViewById<CategoriesWidget>(R.id.widgetCategories)
        wgtCategories.tableId = Doc.headerTable!!.Id
        wgtCategories.setter = { Doc.setCategories(wgtCategories.get()) }
        wgtCategories.set(Doc.Categories)
        val wgt = findViewById<RequisitesWidget>(R.id.viewReq)
        wgt.linkedObject = Doc
        try {
            wgt.setter = { Doc.Requisites = it as String }
            wgt.tableID = Doc.headerTable!!.Id
            wgt.set(Doc.Requisites)
        } catch (e: Exception) {
            Log.logError(e)
        }
        wgt.setOnSelectedListener(onSomeReqChanged)
        val wgtPhotos = findViewById<CarouselPhotosWidget>(R.id.viewPhotos)
        wgtPhotos.set(Doc)
        wgtPhotos.setOnSelectedListener(onSomeReqChanged)
        findViewById<View>(R.id.buttonSend).setOnClickListener(onSendClick)
        findViewById<View>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)
        findViewById<View>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)
        findViewById<View>(R.id.buttonFilter).setOnClickListener(onFilterClick)
        val widgetFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
        // The two fixed filter choices, "show all" and "has count". A scan, a search or a VIEW
        // intent later puts its own text in front of them.
        var special_items = arrayOfNulls<String>(2)
        special_items[0] = getString(R.string.showAll)
        special_items[1] = getString(R.string.showHasCountInventory)
        widgetFilter.setSpecialItems(special_items)

        // An existing document opens filtered to goods that have a count. A new one restores the
        // filter saved under this class's simple name, but only when that filter has a group or a
        // text.
        if (!New) {
            widgetFilter.set(
                FilterGoodGroup(
                    null,
                    getString(R.string.showHasCountInventory)
                )
            )
        } else {
            val wgtFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
            val fgg = Globals.CurrentDatabase!!.loadGoodGroupFilter(
                MovementActivity::class.java.simpleName,
                contextDrariLix
            )
            if (fgg.goodGroup != null || fgg.str != null) wgtFilter.set(
                fgg
            )
        }
        widgetFilter.setOnSelectedListener(OnFilterChanged)

        GoodsView = this@MovementActivity.findViewById(R.id.GoodsView)
        GoodsView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        GoodsView.layoutManager = layoutManager
        val decoration = VerticalSpaceItemDecoration(Log.dpToPixels(this, 4F))

        GoodsView.addItemDecoration(decoration)
        val anketaMain =
            this@MovementActivity.findViewById<AnketaWidget>(R.id.anketaMain)
        anketaMain.setOnSomethingChanged(MovementActivityCallbacks(this))
        // Index 3 is the questionnaire tab. It is hidden when the document has no form id or no
        // form body is found in Forms.
        val widgetTabTitle = findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(3)
        if (Doc.AnketaForm!!.isEmpty()) widgetTabTitle.visibility = View.GONE else {
            form = ""
            val cursor: Cursor =
                Globals.CurrentDatabase!!.Database!!.rawQuery(
                    "SELECT Body FROM Forms WHERE ID=?",
                    arrayOf(Doc.AnketaForm)
                )
            if (cursor.moveToNext()) form = cursor.getString(0)
            cursor.close()
            if (form.isEmpty()) {
                widgetTabTitle.visibility = View.GONE
            } else {
                widgetTabTitle.visibility = View.VISIBLE
                val anketaWidget =
                    this@MovementActivity.findViewById<AnketaWidget>(R.id.anketaMain)
                var stream: ByteArrayInputStream? = null
                try {
                    // If encoding fails, stream stays null and loadForm receives null.
                    stream = ByteArrayInputStream(form.toByteArray(charset("UTF-8")))
                } catch (e: UnsupportedEncodingException) {
                    Log.logError(e)
                }
                try {
                    // The form gets a Client built from the current dbParams and db. Form load
                    // errors are shown in an alert, and the saved answers are loaded afterwards
                    // either way.
                    anketaWidget.loadForm(stream, if (Doc.AnketaForm != null) Client(
                            dbParams, db) else null)
                } catch (e: MessageException) {
                    Log.alertError(this, e)
                }
                anketaWidget.load(Doc.FormAnswer)
            }
        }
        updateInfoFields()
        // Preferences are stored under the runtime class name. The saved filter flags are used
        // only when "remember" is true; otherwise both start false.
        val settings =
            Globals.context.getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)
        if (settings.getBoolean("remember", false)) {
            filterPresent = settings.getBoolean("filterPresent", false)
            filterColored = settings.getBoolean("filterColored", false)
        } else {
            filterPresent = false
            filterColored = filterPresent
        }
        updateGoods()
        setModified(false)
        updateTitle()
    }

    /**
     * Does nothing without a price type. Otherwise every row's price is set to the good's base
     * price for that type times the unit coefficient, overwriting prices that came from the line
     * editor; a base price of 10.5 with a coefficient of 6 gives 63.0.
     */
    fun recalcPrices() {
        if (Doc.PriceType == null) return
        for (i in Doc.Table.values) {
            val coef = i!!.unit._coef
            i!!.price = i!!.good.getBasePrice(Doc.PriceType!!.Id) * coef
        }
    }

    final override fun setDocFooterVariables(calculator: ExpressionEvaluator) {
    }

    /**
     * Needs both storages and both firms to be set, because each is dereferenced with !!; a null
     * one throws while printing the header.
     */
    final override fun setDocHeaderVariables(calculator: ExpressionEvaluator) {
        calculator.setVariable("Doc", "Number", Doc.formatDocNumber(true))
        calculator.setVariable("Doc", "Date", Log.formatDate(this, Doc.Date))
        calculator.setVariable("Doc", "DateLong", Log.formatDateLong(this, Doc.Date))
        calculator.setVariable("Doc", "StorageSource", Doc.StorageSource!!.Descr)
        calculator.setVariable(
            "Doc",
            "StorageDestination",
            Doc.StorageDestination!!.Descr
        )
        calculator.setVariable("Doc", "Comment", Doc.Comment)
        calculator.setVariable("Doc", "NumberBarcode", Doc.getNumberBarcode())
        calculator.setVariable("Doc", "ExtId", Doc.ExtId)
        calculator.setVariable("Doc", "FirmSource", Doc.FirmSource!!.Descr)
        calculator.setVariable("Doc", "FirmDestination", Doc.FirmDestination!!.Descr)
        calculator.setVariable("Doc", "Number2", Doc.numberSecondValue)
        setRequisitesToCalculator(Doc.Requisites, Doc.headerTable!!.Id, calculator, "Doc")
    }

    /**
     * Fills the template variables for one snapshot row and adds to the running totals, which
     * onStartPage and onStartDocument must already have reset. unitPrice is rounded to 2 decimals
     * and then used for the sum: a price of 12.346 becomes 12.35, and a count of 3 gives a sum of
     * 37.05.
     */
    final override fun setDocRowVariables(index: Int, calculator: ExpressionEvaluator) {
        val Row = printState.list[index]
        val Good = Row.good
        val Unit = Row.unit
        val unitPrice = Math.round(Row.price * 100.0) / 100.0
        val sum = Math.round(Row.count * unitPrice * 100.0) / 100.0
        calculator.setVariable("Row", "GoodFullName", Good.internalProps.fullName)
        calculator.setVariable("Row", "GoodDescr", Good.Descr)
        calculator.setVariable("Row", "GoodLongDescr", Good.internalProps.longDescr)
        calculator.setVariable("Row", "Count", Row.count)
        calculator.setVariable("Row", "UnitDescr", Unit.Descr)
        calculator.setVariable("Row", "PackUnitDescr", "")
        calculator.setVariable("Row", "PackUnitCoef", "")
        calculator.setVariable("Row", "PackUnitCount", "")
        val unitWeight = Unit._weight
        calculator.setVariable("Row", "UnitWeight", unitWeight)
        // A coefficient of 0 is treated as 1 to avoid dividing by zero; a price of 600.0 with a
        // coefficient of 12 prints a BasePrice of 50.0.
        val c = if (Unit._coef == 0.0) 1.0 else Unit._coef
        calculator.setVariable("Row", "BasePrice", Row.price / c)
        calculator.setVariable("Row", "UnitPrice", unitPrice)
        calculator.setVariable("Row", "Sum", sum)
        // An empty or blank GTD, and likewise the country below, prints as "---".
        var gtd = Good.internalProps.gtd.trim()
        if (gtd.isEmpty()) gtd = "---"
        calculator.setVariable("Row", "GTD", gtd)
        var country = Good.internalProps.country.trim()
        if (country.isEmpty()) country = "---"
        calculator.setVariable("Row", "Country", country)
        // Each total is read back and written again: the count and the count times unit weight go
        // to both the page and document totals, and so does the rounded sum.
        var Temp: Double = calculator.getDoubleVariable("Page", "Count")
        calculator.setVariable("Page", "Count", (Temp + Row.count.toDouble()))
        Temp = calculator.getDoubleVariable("Page", "CountWeight")
        calculator.setVariable("Page", "CountWeight", (Temp + Row.count * unitWeight))
        Temp = calculator.getDoubleVariable("Page", "Sum")
        calculator.setVariable("Page", "Sum", (Temp + sum))
        Temp = calculator.getDoubleVariable("Doc", "Count")
        calculator.setVariable("Doc", "Count", (Temp + Row.count.toDouble()))
        Temp = calculator.getDoubleVariable("Doc", "CountWeight")
        calculator.setVariable("Doc", "CountWeight", (Temp + Row.count * unitWeight))
        Temp = calculator.getDoubleVariable("Doc", "Sum")
        calculator.setVariable("Doc", "Sum", (Temp + sum))
        setRequisitesToCalculator(Row.requisites, Doc.tableTable!!.Id, calculator, "Row")
    }

    /**
     * Runs the base checks first, then the header requisites widget's required-field check. The
     * name of the first missing field is put into the msgFieldEmpty text and thrown as a
     * MessageException, which stops the save.
     */
    @Throws(MessageException::class)
    final override fun trySaveDoc(printable_array: ArrayList<Warning>) {
        super.trySaveDoc(printable_array)
        val wgtRequisites =
            (findViewById<RequisitesWidget>(R.id.viewReq))
        val checkMessage = wgtRequisites.checkRequiredFields()
        if (checkMessage != null) throw MessageException(
            String.format(
                getString(R.string.msgFieldEmpty),
                checkMessage
            )
        )
    }

    /**
     * Resets the page totals to zero, so each page's Count, CountWeight and Sum cover only that
     * page's rows.
     */
    final override fun onStartPage(evaluator: ExpressionEvaluator) {
        evaluator.setVariable("Page", "Count", 0.0)
        evaluator.setVariable("Page", "Bonus", 0.0)
        evaluator.setVariable("Page", "CountWeight", 0.0)
        evaluator.setVariable("Page", "BonusWeight", 0.0)
        evaluator.setVariable("Page", "Count", 0.0)
        evaluator.setVariable("Page", "Sum", 0.0)
        evaluator.setVariable("Page", "VAT", 0.0)
    }

    final override fun setPageHeaderVariables(evaluator: ExpressionEvaluator) {
    }

    final override fun setPageFooterVariables(evaluator: ExpressionEvaluator) {
    }

    /** A click on a goods row opens the row in the line editor (the goods adapter's onRowClick). */
    fun onRowClick(i: Int) {
        (GoodsView.adapter as GoodsTableAdapter?)?.onRowClick(i)
    }

    /**
     * Creates the list adapter the first time it is called and asks it to reload after that. The
     * filter button is tinted colorSecondary while either filter flag is set, and colorPrimary
     * otherwise.
     */
    fun updateGoods() {
        var adapter = GoodsView.adapter as ru.belrorex.documents.MovementTableAdapter?
        if (adapter == null) {
            adapter = MovementActivity.MovementTableAdapter(
                this
            )
            GoodsView.adapter = adapter
        } else ({ adapter?.update() }())
        val btnFilter = findViewById<View>(R.id.buttonFilter)
        if (filterColored || filterPresent) {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
            btnFilter.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        } else {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            btnFilter.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        }
    }

    /**
     * Recomputes the totals from Doc.Table. Weight is count times unit weight. The base count is
     * count times the unit coefficient. The default-unit count divides that base count by the
     * default unit's coefficient and skips goods where that coefficient is 0. Two boxes with
     * coefficient 12 and a default coefficient of 6 give 24 base units and 4 default units.
     */
    fun updateInfoFields() {
        var totalWeight = 0.0
        var totalCount = 0.0
        var totalCountDef = 0.0
        var totalSum = 0.0
        for (Row in Doc.Table.values) {
            totalWeight += Row!!.count * Row!!.unit._weight
            val count = Row.count * Row!!.unit._coef
            totalCount += count
            val coefDef = Row!!.good.defaultUnit._coef
            if (coefDef != 0.0) totalCountDef += count / coefDef
            val price = Row.price
            // Each row's sum is rounded to 2 decimals before it is added, in the same way as in
            // setDocRowVariables.
            totalSum += Math.round(Row.count * price * 100.0) / 100.0
        }
        val txtTotalWeight = findViewById<TextView>(R.id.textTotalWeight)
        txtTotalWeight.text = (Log.formatDoubleTrimZeros(totalWeight) + " " + getString(
            R.string.kilogramShort
        ))
        val textTotalCount = findViewById<TextView>(R.id.textTotalCount)
        textTotalCount.text = (Log.formatDoubleTrimZeros(totalCount) + " (" + getString(
            R.string.baseUnitShort
        ) + "), "
                + Log.formatDoubleTrimZeros(totalCountDef) + "(" + getString(
            R.string.defUnitShort
        ) + ")")
        val textTotalSum = findViewById<TextView>(R.id.textTotalSum)
        // Uses the locale's number format with exactly two decimals, so 1234.5 shows as 1,234.50
        // or 1 234,50 depending on the locale.
        val df = NumberFormat.getInstance() as DecimalFormat
        df.maximumFractionDigits = 2
        df.minimumFractionDigits = 2
        textTotalSum.text = (df.format(totalSum))
    }

    /**
     * An invalid count marks the row red (0xFF0000) whatever color is passed in; otherwise the row
     * takes the given color.
     */
    fun updateRowColor(Row: GoodRow, color: Int) {
        if (Row.isNotValidCount()) Row.color = 0xFF0000 else if (color == 0) Row.color =
            0 else Row.color = color
    }

    /**
     * Refreshes the totals and enables or disables every editing widget, the goods list and the
     * questionnaire according to Doc.Editable(). invalidateOptionsMenu then makes
     * onPrepareOptionsMenu apply the same state to the menu items.
     */
    final override fun updateTitle() {
        super.updateTitle()
        updateInfoFields()
        val editable = Doc.Editable()
        this@MovementActivity.findViewById<View>(R.id.TextDocDate).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetPassable).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetFirmSource).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetStorageSource).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetFirmDestination).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetStorageDestination).isEnabled =
            editable
        this@MovementActivity.findViewById<View>(R.id.widgetPriceType).isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.widgetCategories).isEnabled = editable
        val wgtComment =
            this@MovementActivity.findViewById<OutlinedTextWidget>(R.id.widgetComment)
        wgtComment.isEnabled = editable
        wgtComment.isFocusable = editable
        this@MovementActivity.findViewById<View>(R.id.viewReq).isEnabled = editable
        GoodsView.isEnabled = editable
        this@MovementActivity.findViewById<View>(R.id.anketaMain).isEnabled = editable
        invalidateOptionsMenu()
    }
}
