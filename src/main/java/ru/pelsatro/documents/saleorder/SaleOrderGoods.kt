/*
 * Shows the goods of a sale order as a RecyclerView list that can be narrowed by group, search
 * text or special filters. Each row combines catalog data from a database cursor with any row
 * already in the document. Handlers never edit the list directly: they ask activity.controller for
 * a new SaleOrderState54 and pass it to activity.setState, and render and updateListGoods read
 * that state to rebuild the adapter, refresh one item or only rescroll. onRowClick records
 * positionEdit before opening the row editor, and the editor's answer is applied in
 * onActivityResult under REQUEST_CODE_ROW_CHANGED. activity and viewRoot are set in onCreateView,
 * which must run before any of this.
 */
package ru.pelsatro.documents.saleorder


import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.DocPriceTypeParams
import com.huawei.hms.push.AgentSettings
import android.app.Activity.RESULT_OK
import android.app.SearchManager
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Handler
import android.speech.RecognizerIntent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView


import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.collections.gotoBarcode
import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.documents.OrderFilterDialog
import ru.pelsatro.documents.OrderItemActivity

/**
 * Goods page of SaleOrderActivity. It never holds the order itself: every read goes to
 * activity.mState, and every change is a new state from activity.controller passed to
 * activity.setState.
 */
open class SaleOrderGoods : SaleOrderFragment() {

    /**
     * Both lateinit fields are assigned at the start of onCreateView. The listeners, the adapter
     * and every menu callback reach through them, so none of these may run before the view is
     * created.
     */
    internal lateinit var activity: SaleOrderActivity
    internal lateinit var viewRoot: View

    /**
     * Set through SaleOrderGoodsListener.startExternalBarcodeAppAfterRowChange during a barcode
     * lookup. onActivityResult checks it after an edited row comes back and, if it is set, clears
     * it and reopens the camera scanner. The adapter's open-editor callback resets it to false, so
     * that path never triggers a rescan.
     */
    var startExternalBarcodeAppAfterRowChange: Boolean = false

    private var searchView: SearchView? = null
    private var menuItemSearch: MenuItem? = null

    // One listener the page keeps: ExternalBarcodeSource holds it only weakly
    private val listenerBarcode = BarcodeListener { goToBarcode(it) }

    /**
     * Three separate SaleOrderGoodsListener objects serve as the view-mode controller, the group
     * widget's selection listener (OnFilterChanged) and the filter dialog's listener
     * (onFilterChanged). The class keeps only the fragment reference, so they are interchangeable.
     */
    val listViewModeController = SaleOrderGoodsListener(this)
    private val OnFilterChanged = SaleOrderGoodsListener(this)
    val onFilterChanged = SaleOrderGoodsListener(this)

    /**
     * Called for the first adapter and on every full rebuild in updateListGoods. The group is
     * taken from the state's filter at that moment and stays fixed for the adapter's life.
     */
    open fun createTableAdapter(group: FilterGoodGroup?): GoodsTableAdapter = SaleOrderTableAdapter(this, group)

    /**
     * Scans that arrive while another page of the activity is shown are dropped. Otherwise the
     * lookup runs over the document's current rows, with a fresh SaleOrderGoodsListener as the
     * receiver.
     */
    open fun goToBarcode(barcode: Barcode) {
        if (!activity.isCurrentFragment(this)) {
            return
        }
        val context = DrariLixContext(activity, activity.dbParams, activity.db)
        gotoBarcode(
            context,
            activity.mState!!.doc.table.values,
            barcode,
            true,
            SaleOrderGoodsListener(this)
        )
    }

    /**
     * Shared by onCreateOptionsMenu and onPrepareOptionsMenu. Fill-to-plan needs an editable
     * document with a client. Barcode, view mode and search show only on the current page. A
     * search view that is still expanded when the page is not current is collapsed before it is
     * hidden, so its action view does not stay open over another page.
     */
    private fun manageOptionsMenu(menu: Menu) {
        val isCurrentFragment = activity.isCurrentFragment(this)
        val isEditable = activity.mState!!.doc.Editable()
        val clientIsNotVoid = !activity.mState!!.doc.client.isVoid

        menu.findItem(R.id.menuSetCountToPlan).isVisible = isEditable && clientIsNotVoid
        menu.findItem(R.id.search_button).isVisible = isCurrentFragment
        menu.findItem(R.id.menuBarcode).isVisible = isCurrentFragment && clientIsNotVoid
        menu.findItem(R.id.menuViewMode).isVisible = activity.isCurrentFragment(this)
        menu.findItem(R.id.menuSetCountToPlan).isVisible = isEditable && clientIsNotVoid
        menu.findItem(R.id.menuLoadHistoryPlan).isVisible = clientIsNotVoid
        // This block sets search_button's visibility last, so it overrides the plain assignment
        // above.
        menu.findItem(R.id.search_button)?.apply {
            if (activity.isCurrentFragment(this@SaleOrderGoods)) {
                this.isVisible = true
            } else {
                if (this.isActionViewExpanded) {
                    this.collapseActionView()
                }
                this.isVisible = activity.isCurrentFragment(this@SaleOrderGoods)
            }
        }
    }

    /**
     * Only RESULT_OK is handled. For any other result code nothing changes, including
     * positionEdit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                REQUEST_CODE_ROW_CHANGED -> if (data != null) {
                    onRequestCodeRowChanged(data)
                    // The flag is cleared before the scanner starts, so one barcode flow reopens
                    // it at most once.
                    if (startExternalBarcodeAppAfterRowChange) {
                        startExternalBarcodeAppAfterRowChange = false
                        ExternalBarcodeSource.startCameraBarcodeScanner(
                            activity,
                            BarcodeActivity.typesBarcodeFindGood
                        )
                    }
                }
                // After the exchange activity loads history and plan, GoodsChangeTypeAll makes
                // updateListGoods build a new adapter, and the new adapter fetches the sales helps
                // again.
                REQUEST_CODE_LOAD_HIST_PLAN -> activity.setState(
                    activity.controller.setGoodsChanged(
                        activity.mState!!,
                        SaleOrderState54.GoodsChangeTypeAll()
                    )
                )
                // Voice search uses only the first recognition result as the text filter; an empty
                // list does nothing. The group widget then offers the spoken text plus the
                // show-all and show-ordered entries as special items, so the user can leave the
                // voice filter from the same widget.
                REQUEST_CODE_VOICE -> {
                    val results = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                    if (results.size > 0) {
                        val filter = FilterGoodGroup(null, results[0])
                        val newState = activity.controller.setFilterGoodGroup(
                            activity.mState!!,
                            filter,
                            true
                        )
                        val newFilter = newState.filter
                        activity.setState(
                            newState.copy(
                                filter = newFilter.copy(
                                    filterSpecialItems = arrayOf(
                                        results[0], getString(R.string.showAll),
                                        getString(R.string.showHasCountOrder)
                                    )
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * In order-item mode the page adds no menu; onPrepareOptionsMenu returns early on the same
     * condition.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (activity.isOrderItemMode) {
            return
        }

        inflater.inflate(R.menu.order_goods_54, menu)

        // Suggestion parameters are registered before the search item is wired, so the first query
        // already has them.
        setSearchParams()

        menuItemSearch = menu.findItem(R.id.search_button)
        searchView = menuItemSearch!!.actionView as SearchView?

        activity.helper.configureSearchMenuItem(
            (menuItemSearch as MenuItem),
            viewRoot.findViewById<HiddenScannerWidget>(R.id.layoutBarcode),
            listenerBarcode
        )
        // Applies visibility right away; later invalidations go through onPrepareOptionsMenu.
        manageOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        activity = getActivity() as SaleOrderActivity
        viewRoot = inflater.inflate(R.layout.order_goods_54, container, false)

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
        val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)
        val filter = viewRoot.findViewById<GoodGroupWidget>(R.id.widgetFilter)
        val buttonFilter = viewRoot.findViewById<View>(R.id.buttonFilter)

        // The list starts with one span. updateListGoods swaps in a GridLayoutManager with another
        // span count when the view mode needs it.
        goodsView.setHasFixedSize(true)
        goodsView.layoutManager = GridLayoutManager(activity, 1)

        // Picking a group in the widget reaches SaleOrderGoodsListener.onSelected, which reads the
        // widget back and stores its value in state.
        filter.setOnSelectedListener(OnFilterChanged)

        goodsView.addItemDecoration(
            VerticalSpaceItemDecoration(Log.dpToPixels(activity, 4f))
        )

        // The dialog starts from the state's current filter. Its result goes to
        // SaleOrderGoodsListener.onFilterChanged, which replaces the whole filter in state.
        buttonFilter.setOnClickListener {
            OrderFilterDialog(
                listener = onFilterChanged,
                filterDisabled = false,
                filter = activity.mState!!.filter,
                addQueryParametrs = null,
                positionOnScreen = null
            ).show(requireActivity())
        }

        return viewRoot
    }

    /**
     * The adapter is closed while the RecyclerView can still be found in viewRoot; updateListGoods
     * likewise closes each adapter it replaces.
     */
    override fun onDestroyView() {
        val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)
        val adapter = goodsView.adapter

        if (adapter is GoodsTableAdapter) {
            adapter.close()
        }
        super.onDestroyView()
    }

    /**
     * ACTION_SEARCH carries free text from the search box. ACTION_VIEW carries a chosen
     * suggestion, whose data string is loaded as a good key.
     */
    override fun onNewIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            // The search UI is reset and collapsed before the text filter is applied, so the query
            // does not stay in the box.
            searchView!!.setQuery("", false)
            searchView!!.clearFocus()
            searchView!!.setIconified(true)
            menuItemSearch!!.collapseActionView()
            val filterGoodGroup = FilterGoodGroup(
                null,
                intent.getStringExtra(SearchManager.QUERY)
            )
            activity.setState(activity.controller.setFilterGoodGroup(activity.mState!!, filterGoodGroup, true))
        } else if (Intent.ACTION_VIEW == intent.action) {
            val query = searchView!!.query.toString()
            // After 100 ms the text that was in the search view is submitted again, but only if
            // the list and its GoodsTableAdapter still exist by then. The good lookup below runs
            // before that happens.
            Handler().postDelayed({
                val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)
                    ?: return@postDelayed
                val adapter = goodsView.adapter as? GoodsTableAdapter ?: return@postDelayed
                searchView!!.setQuery(query, true)
            }, 100)

            // Without a data string, only the delayed resubmit above takes place.
            val uri = intent.dataString ?: return
            val good = Good.load(activity.dbParams, activity.db, uri)
            val group = good.group
            // A good with no group is shown under the show-all text filter; otherwise the filter
            // becomes its group.
            if (group.isVoid) {
                activity.setState(
                    activity.controller.setFilterGoodGroup(
                        activity.mState!!,
                        FilterGoodGroup(null, getString(R.string.showAll)),
                        false
                    )
                )
            } else {
                activity.setState(
                    activity.controller.setFilterGoodGroup(
                        activity.mState!!,
                        FilterGoodGroup(group, null),
                        false
                    )
                )
            }
            // Uses whatever adapter the list holds once setState has returned. If the good is in
            // it, the list scrolls to the good and selects it. If not, the filter falls back to a
            // text search by the good's description.
            val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)
            val adapter = goodsView.adapter as? GoodsTableAdapter ?: return
            val index = adapter.getItemPos(good.Id)
            if (index >= 0) {
                goodsView.scrollToPosition(index)
                adapter.selectedItemIndex = index
            } else {
                activity.setState(
                    activity.controller.setFilterGoodGroup(
                        activity.mState!!,
                        FilterGoodGroup(null, good.Descr),
                        false
                    )
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuViewMode -> {
                activity.selectViewMode(listViewModeController)
                return true
            }

            R.id.menuBarcode -> {
                ExternalBarcodeSource.startCameraBarcodeScanner(
                    activity,
                    BarcodeActivity.typesBarcodeFindGood
                )
                return true
            }

            // Fills quantities from sales plans. For each sales help with a plan, the row is taken
            // from the table or built by getDefaultRow. Rows that already have count plus bonus
            // above zero are left alone. The plan expression is evaluated with the point rest
            // bound as a variable, parsed, clamped at zero and rounded for non-fractional goods,
            // and a zero result is skipped. All changes go into a copy of the table, which
            // replaces the document table once at the end.
            R.id.menuSetCountToPlan -> {
                val _state = activity.mState!!
                val newTable: MutableMap<String, GoodRow> = _state.doc.table.toMutableMap()

                @Suppress("CAST_NEVER_SUCCEEDS")
                val context = activity.controller.context as DrariLixContext
                val evaluator = ExpressionEvaluator(context.context)

                var _state2 = _state
                var added = false

                val db = context.db
                // Read once before the loop. When it is non-null, rows converted to the base unit
                // also get priceMinRec from this price type.
                val mrPriceType = AgentSettings.getMRPriceType(db)

                for (help in activity.controller.getSalesHelps(context, _state).values) {
                    if (help.Plan.isEmpty()) continue

                    val id = help.GoodId
                    var row: GoodRow? = newTable[id]
                    val good = Good.load(context.dbParams, db, id)
                    val basedUnit = good.baseUnit
                    if (row == null) {
                        row = activity.controller.getDefaultRow(good, help, _state.doc, newTable)
                    } else if (row.count.toDouble() + row.bonus.toDouble() > 0) {
                        continue
                    }

                    var rest: Number? = row.clientRest
                    val plan = help.Plan
                    // With no point rest, a plan that refers to КонОстаток is skipped rather than
                    // computed on zero; any other plan is evaluated with rest set to 0.0.
                    if (rest == null) {
                        // Без остатка в точке план, зависящий от остатка, не считается
                        if (plan.contains("КонОстаток")) continue
                        rest = 0.0
                    }
                    evaluator.setVariable("Rest", "КонОстаток", rest.toDouble())

                    var count = 0.0
                    try {
                        val value = evaluator.evaluate(plan)
                        // Parsing does not depend on the locale: '.' is the decimal separator and
                        // grouping is off. Example: a plan that yields "12.5" gives 12.5, and for
                        // a good without fract Math.rint rounds half to even, giving 12.0. A plan
                        // that yields "-3" is clamped to 0, so that row is skipped.
                        val nf = DecimalFormat()
                        nf.isGroupingUsed = false
                        val dfs = DecimalFormatSymbols()
                        dfs.decimalSeparator = '.'
                        nf.decimalFormatSymbols = dfs
                        nf.maximumFractionDigits = 5
                        nf.minimumFractionDigits = 0
                        val _count = nf.parse(value)
                        count = Math.max(0.0, _count?.toDouble() ?: 0.0)
                        if (!good.internalProps.fract) count = Math.rint(count)
                    } catch (e: Exception) {
                        Log.logError(e)
                    }

                    if (count <= 0.0) continue

                    // A row kept in another unit is moved to the base unit before the count is
                    // written against it. Example: row coef 12 and base coef 1 give coef 12, so a
                    // bonus of 2 becomes 24; rest and facing scale the same way. Price, price type
                    // and discount are then reset from the good's base price and the document.
                    if (row.unit != basedUnit) {
                        val coef = row.unit._coef / basedUnit._coef
                        row.bonus = row.bonus.toDouble() * coef
                        if (row.clientRest != null) row.clientRest = row.clientRest!! * coef
                        if (row.clientFacing != null) row.clientFacing = row.clientFacing!! * coef
                        row.unit = basedUnit
                        row.price = good.getBasePrice(_state.doc.priceType.Id)
                        row.priceType = _state.doc.priceType
                        if (mrPriceType != null) row.priceMinRec = good.getBasePrice(mrPriceType)
                        row.discount = _state.doc.discount
                    }
                    row.count = count
                    row.applyDiscount(row.discount)
                    newTable[good.Id] = row
                    added = true
                }

                // The new state always asks for a full list rebuild and a total refresh.
                // isModified becomes true only when a row was filled or it was already true.
                _state2 = _state2.copy(
                    doc = _state2.doc.copy { it.table = newTable },
                    goodsChanged = SaleOrderState54.GoodsChangeTypeAll(),
                    totalChanged = true, isModified = added || _state2.isModified
                )
                // The document is saved whether or not any row was filled, and this happens before
                // the evaluator is released and the filter is changed.
                _state2.doc.Save(true)
                _state2 = _state2.copy(totalChanged = true)

                evaluator.close()
                // When the order has rows, the list switches to the ordered-goods view so the
                // filled lines are shown.
                if (_state2.doc.table.isNotEmpty()) {
                    val _filter = FilterGoodGroup(null, getString(R.string.showHasCountOrder))
                    _state2 = activity.controller.setFilterGoodGroup(_state2, _filter, false)
                }
                activity.setState(_state2)

                return true
            }

            // Needs a non-void client; otherwise an error is shown and the item is reported as
            // unhandled. The exchange activity gets the single client id and AutoClose, and its
            // result arrives in onActivityResult as REQUEST_CODE_LOAD_HIST_PLAN.
            R.id.menuLoadHistoryPlan -> {
                if (activity.mState!!.doc.client == null || activity.mState!!.doc.client!!.isVoid) {
                    Log.alertError(
                        activity,
                        R.string.msgClientEmpty
                    )
                    return false
                }
                val intent = Intent()
                intent.setClass(activity, DataExchangeActivity::class.java)
                intent.action = "LoadHistPlan"
                intent.putExtra(
                    "Clients",
                    arrayOf<String>(activity.mState!!.doc.client!!.Id)
                )
                intent.putExtra("AutoClose", true)
                startActivityForResult(intent, REQUEST_CODE_LOAD_HIST_PLAN)

                return true
            }
        }
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (activity.isOrderItemMode) {
            return
        }

        manageOptionsMenu(menu)
    }

    /**
     * Applies the editor's result to the row opened by onRowClick, whose position was stored in
     * state as positionEdit. A negative position means no edit is pending. positionEdit is reset
     * to -1 before the row is changed, so a second result for the same edit is ignored.
     */
    protected open fun onRequestCodeRowChanged(data: Intent) {
        val position = activity.mState!!.positionEdit

        if (position < 0) {
            return
        }

        activity.setState(
            activity.controller.setPositionEdit(activity.mState!!, -1)
        )

        val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView) ?: return
        val adapter = goodsView.adapter as GoodsTableAdapter
        // The row comes from the adapter, so it is either the document's own row object or a new
        // row built from the cursor.
        val row = adapter.getItem(position) ?: return

        row.count = data.getDoubleExtra("COUNT", 0.0)
        row.bonus = data.getDoubleExtra("BONUS", 0.0)
        // A missing CLIENT_REST or CLIENT_FACING extra becomes null, not 0. onRowClick puts them
        // only when they are set, so "not entered" survives the round trip.
        row.clientRest = if (data.hasExtra("CLIENT_REST")) data.getDoubleExtra(
            "CLIENT_REST", 0.0
        )
        else null

        row.clientFacing = if (data.hasExtra("CLIENT_FACING")) data.getDoubleExtra(
            "CLIENT_FACING", 0.0
        )
        else null

        row.unit = GoodUnit.load(
            activity.dbParams,
            activity.db,
            row.good.Id,
            data.getStringExtra("UNIT_ID")
        )
        // BASE_PRICE is per base unit, because onRowClick divides by the coef, so here it is
        // multiplied back and rounded to cents. Example: 3.333 with coef 3 gives 9.999; 999.9
        // rounds to 1000, so the price is 10.0.
        val unitCoef = row.unit._coef

        var price = data.getDoubleExtra("BASE_PRICE", 0.0) * unitCoef
        // roundToInt throws on NaN and clamps infinities to the Int range, so such values are
        // stored unrounded.
        if (price.isInfinite() || price.isNaN()) {
            //DO NOTHING
        } else {
            //Округление до сотых
            price = (price * 100).roundToInt() / 100.0
        }
        row.price = price

        row.requisites = data.getStringExtra("REQUISITES")

        // The order-line editor (OrderItemWidget) hands the delete flag back as REMOVE
        val removeRow = data.getBooleanExtra("REMOVE", false)

        activity.setState(
            activity.controller.onRowChanged(activity.mState!!, row, false, removeRow)
        )
    }

    /**
     * Keyboard-wedge barcodes are captured only while this page is visible. Becoming visible also
     * calls render, so the list reflects changes made on other pages.
     */
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        DocumentActivityHelper.interceptKeyboardBarcodes(
            viewRoot.findViewById<HiddenScannerWidget>(R.id.layoutBarcode), listenerBarcode, isVisibleToUser
        )
        if (isVisibleToUser) {
            render()
        }
    }

    /**
     * Skips work on a page that is not current, except when no adapter exists yet, so the first
     * call always builds the list. The filter widget is set only when the state holds a group that
     * differs from what the widget shows. Special items are set on every call.
     */
    override fun render() {
        val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)!!

        if (!activity.isCurrentFragment(this) && goodsView.adapter != null) {
            return
        }

        val state = activity.mState!!
        val filterGoodGroup = state.filter.filterGoodGroup
        val filterSpecialItems = state.filter.filterSpecialItems

        val filterView = viewRoot.findViewById<GoodGroupWidget>(R.id.widgetFilter)

        val currentGroup = filterView.get()
        if ((currentGroup == null || currentGroup != filterGoodGroup) && filterGoodGroup != null) {
            filterView.set(filterGoodGroup)
        }
        filterView.setSpecialItems(filterSpecialItems)

        updateListGoods(state)

        val buttonFilter = viewRoot.findViewById<View>(R.id.buttonFilter)

        // Any active on/off filter tints the filter button with colorSecondary, otherwise
        // colorPrimary. The group and the search text are not part of this test.
        if (state.filter.filterChannel || state.filter.filterColored || state.filter.filterHistory || state.filter.filterPresent
            || state.filter.filterHasPrice == true || state.filter.filterSpecial == true || state.filter.filterLowLabels == true
        ) {
            val tv = TypedValue()
            val theme = activity.theme
            theme.resolveAttribute(R.attr.colorSecondary, tv, true)
            @ColorInt val secondaryColor = tv.data
            buttonFilter.backgroundTintList = ColorStateList.valueOf(secondaryColor)
        } else {
            val tv = TypedValue()
            val theme = activity.theme
            theme.resolveAttribute(R.attr.colorPrimary, tv, true)
            @ColorInt val secondaryColor = tv.data
            buttonFilter.backgroundTintList = ColorStateList.valueOf(secondaryColor)
        }

        // A read-only document disables the list view itself.
        goodsView.isEnabled = state.doc.Editable()

    }

    /**
     * Open so subclasses can register other suggestion parameters. It is called from
     * onCreateOptionsMenu each time the menu is built.
     */
    protected open fun setSearchParams() {
        // The document's price type is read each time suggestions are requested
        // (DocPriceTypeParams branch 3); none gives an empty id.
        GoodsSuggestionProvider54.setParamListener(DocPriceTypeParams(3, this))
    }

    /**
     * Adds a warning when the settings require point rests and some goods of the client's sales
     * channel have none recorded. The query collects every good whose КаналСбыта property matches
     * one of the client's values. Goods with a clientRest in the order are removed from that set,
     * and any goods left over produce one warning. With the setting off, nothing is checked.
     */
    override fun trySaveDoc(result: ArrayList<Warning>) {
        val state = activity.mState!!
        @Suppress("CAST_NEVER_SUCCEEDS")
        val context = activity.controller.context as DrariLixContext
        if (!AgentSettings.isRestsMustBeTaken(context.db)) return

        val agentRests: MutableSet<String> = HashSet()
        //товары того же канала сбыта, что и у клиента
        val sql = """
            SELECT Properties.ObjectID AS Good
            FROM Properties
               INNER JOIN Goods ON Goods.ID=Properties.ObjectID
            WHERE Properties.PropertyID='КаналСбыта' AND Properties.TableID=${context.dbParams.metadata!!.Tables["Goods"]!!.Id} AND Properties.Value IN (
                SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=${context.dbParams.metadata!!.Tables["Clients"]!!.Id} AND ObjectID=?)
            """
        // The client id is bound as a parameter, while the two table ids come from metadata and
        // are written into the SQL text.
        val cursor = context.db.rawQuery(
            sql, arrayOf<String>(
                state.doc.client!!.Id
            )
        )
        while (cursor.moveToNext()) {
            agentRests.add(cursor.getString(0))
        }
        cursor.close()
        for (row in state.doc.table.values) {
            if (row.clientRest != null) {
                agentRests.remove(row.good.Id)
            }
        }
        if (agentRests.size > 0) {
            val message = context.context.getString(R.string.msgRememberTakeGoodRests)
            result.add(
                Warning(message, true, true, true)
            )
        }
    }


    /**
     * Brings the RecyclerView in line with the state. Without an adapter, one is created.
     * Otherwise goodsChanged decides: All builds a new adapter; Single refreshes that good's item,
     * or rebuilds when the good is not in the list; None or null leaves the adapter as it is. A
     * replaced adapter is closed after the new one is attached.
     */
    fun updateListGoods(state: SaleOrderState54) {
        val goodsView = viewRoot.findViewById<RecyclerView>(R.id.GoodsView)
        var adapter = goodsView.adapter as GoodsTableAdapter?

        if (adapter == null) {
            goodsView.adapter = createTableAdapter(state.filter.filterGoodGroup)
        } else {
            when (val goodsChanged: SaleOrderState54.GoodsChangeType? = state.goodsChanged) {
                null -> {}
                is SaleOrderState54.GoodsChangeTypeNone -> {}
                is SaleOrderState54.GoodsChangeTypeAll -> {
                    goodsView.adapter = createTableAdapter(state.filter.filterGoodGroup)
                    adapter.close()
                }

                is SaleOrderState54.GoodsChangeTypeSingle -> {
                    val pos = adapter.getItemPos(goodsChanged.idGood)
                    if (pos < 0) {
                        goodsView.adapter = createTableAdapter(state.filter.filterGoodGroup)
                        adapter.close()
                    } else {
                        adapter.notifyItemChanged(pos)
                    }
                }
            }
        }
        // goodsChanged is reset on the state object itself, so a later render with the same state
        // does not rebuild again.
        state.goodsChanged = SaleOrderState54.GoodsChangeTypeNone()

        // Read again, because the branch above may have attached a new adapter.
        adapter = goodsView.adapter as GoodsTableAdapter?
        if (adapter != null && state.idGoodToHighlight != null) {
            // Linear scan in which each getItem moves the cursor and builds a row. The first match
            // is scrolled to and selected, and idGoodToHighlight is cleared after the scan whether
            // or not a match was found.
            for (i in 0 until adapter.itemCount) {
                if (adapter.getItem(i)!!.good.Id == state.idGoodToHighlight) {
                    goodsView.scrollToPosition(i)
                    adapter.selectedItemIndex = i
                    break
                }
            }
            state.idGoodToHighlight = null
        }

        // The row layout follows the view mode, and the adapter is refreshed only when its layout
        // actually changes.
        val listViewMode = state.listViewMode
        val residView = activity.listModeViews[listViewMode]!!
        if (adapter != null) {
            if (adapter.residView != residView) {
                adapter.residView = residView
                adapter.notifyDataSetChanged()
            }
        }

        val lm = goodsView.layoutManager
        // Thumbs mode uses one column per 1.8 inches of screen width, with at least one column.
        // Example: 1080 px at 420 dpi is about 2.57 in, and 1.43 rounds to 1; 2560 px at 320 dpi
        // is 8 in, and 4.44 rounds to 4. The layout manager is replaced only when the span count
        // changes.
        if (listViewMode == GoodsTableAdapter.ListViewMode.Thumbs) {
            val metrics = resources.displayMetrics
            val cols = Math.max(
                1,
                Math.round(
                    metrics.widthPixels.toFloat() / metrics.densityDpi / 1.8
                ).toInt()
            )
            if (lm !is GridLayoutManager || lm.spanCount != cols) {
                goodsView.layoutManager = GridLayoutManager(activity, cols)
            }
        } else {
            if (lm !is GridLayoutManager || lm.spanCount != 1) {
                goodsView.layoutManager = GridLayoutManager(activity, 1)
            }
        }
    }

    /**
     * Goods list for the order. initCursor selects catalog goods by the state's filter; getItem
     * turns a cursor position into a GoodRow, using the document's own row when the good is in it;
     * cellValue renders each configured cell; onRowClick opens the row editor. The callback passed
     * to GoodsTableAdapter clears the rescan flag and calls startOrderItem.
     */
    class SaleOrderTableAdapter internal constructor(
        private val goods: SaleOrderGoods,
        val filterGoodGroup: FilterGoodGroup?
    ) : GoodsTableAdapter(
        goods.activity.contextDrariLix,
        goods.activity.listModeViews[goods.activity.listViewMode]!!,
        goods.activity.mState!!.doc.headerTable.Id,
        { row: GoodRow, units: Double, facing: Double? ->
            goods.startExternalBarcodeAppAfterRowChange = false
            goods.activity.startOrderItem(
                row,
                goods.activity.mState!!.doc.Editable(),
                goods.activity.mState!!.doc.numberOrParent,
                units,
                facing,
                false
            )
        }) {
        // Loaded once when the adapter is created, so only a fresh adapter sees new sales helps.
        private val salesHelps: LinkedHashMap<String, SalesHelp> =
            goods.activity.controller.getSalesHelps(goods.activity.contextDrariLix, goods.activity.mState!!)

        // Counter changes from the fast-count panel go through controller.updateRowFromCounter,
        // which returns the new state to store. The panel is tied to the cell with id textCell4.
        init {
            setFastCountChangeListener(
                goods.viewRoot.findViewById(R.id.viewFastCount),
                goods.viewRoot.findViewById<TextView>(R.id.textCount)
            ) { h, r, q ->
                val doc = goods.activity.mState!!.doc
                val controller = goods.activity.controller
                val s = controller.updateRowFromCounter(h, r, q, doc.table, doc.numberOrParent)
                goods.activity.setState(s)
            }
            fastCountChangeCellId = R.id.textCell4
        }

        // tape.cashbox names the cell kind that cellValue understands, and a non-empty tape.token
        // is put before the value with a space. A null or empty value gives an empty cell without
        // the prefix.
        override fun getCellText(tape: ReqControlTape, row: GoodRow): String {
            val cellType = tape.cashbox
            val text = cellValue(cellType, row)
            if (text == null || text.isEmpty()) return ""

            val group = tape.token
            return if (group.isNotEmpty()) "$group $text" else text
        }

        // Returns null for an empty cell. Count, bonus and point rest are multiplied by the row's
        // unit coef before formatting. Keys that start with "<Req_" read the row's requisites.
        private fun cellValue(cellType: String, row: GoodRow): String? {
            return when (cellType) {
                "<История продаж>" -> row.salesHelp?.History
                "<Кол-во+Бонус> <Ед>" -> row.getTotal().let { if (it > 0) GoodRow.FormatCount(row, it) + ' ' + row.unit.Descr else null }
                "<Кол-во+Бонус>" -> row.getTotal().let { if (it > 0) GoodRow.FormatCount(row, it) else null }
                "<Кол-во> <Ед>" -> Formatter.formatGoodBaseCount(row.count.toDouble() * row.unit._coef, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Кол-во>" -> Formatter.formatGoodBaseCount(row.count.toDouble() * row.unit._coef, row.good, row.unit, false, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Бонус> <Ед>" -> Formatter.formatGoodBaseCount(row.bonus.toDouble() * row.unit._coef, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Бонус>" -> Formatter.formatGoodBaseCount(row.bonus.toDouble() * row.unit._coef, row.good, row.unit, false, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Цена>" -> Formatter.formatSumWithoutCents(contextDrariLix, row.price, false)
                "<Цена базовая> <Ед>" -> {
                    // Row price is per row unit, so dividing by the row coef and multiplying by
                    // the base coef gives the price per base unit; a zero coef counts as 1.
                    // Example: 120 per unit of coef 12 with base coef 1 shows 10 and the base
                    // unit's name.
                    val baseUnit = GoodUnit.loadBase(goods.activity.dbParams, goods.activity.db, row.good.Id)
                    val baseKoef = if (baseUnit._coef == 0.0) 1.0 else baseUnit._coef
                    val rowUnitKoef = if (row.unit._coef == 0.0) 1.0 else row.unit._coef
                    Formatter.formatSumWithoutCents(contextDrariLix, row.price * baseKoef / rowUnitKoef, false) + ' ' + baseUnit.Descr
                }
                "<План> <Ед>" -> row.salesHelp?.Plan.let { plan ->
                    if (plan == null || plan.isEmpty() || plan.contains("КонОстаток")) null
                    else {
                        // Plans that refer to КонОстаток are left empty here. Any other plan is
                        // evaluated in each cell with a new evaluator, with the point rest (or
                        // 0.0) bound. The result is parsed with '.' as separator and clamped at
                        // zero. Any failure gives an empty cell, and finally always closes the
                        // evaluator.
                        val ee = ExpressionEvaluator(goods.requireContext())
                        try {
                            ee.setVariable("Rest", "КонОстаток", row.clientRest ?: 0.0)
                            val value = ee.evaluate(plan)
                            val nf = DecimalFormat()
                            nf.isGroupingUsed = false
                            val dfs = DecimalFormatSymbols()
                            dfs.decimalSeparator = '.'
                            nf.decimalFormatSymbols = dfs
                            nf.maximumFractionDigits = 5
                            nf.minimumFractionDigits = 0
                            val _count = nf.parse(value)!!.toDouble()
                            Formatter.formatGoodBaseCount(Math.max(0.0, _count), row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                        } catch (ex: Exception) {
                            null
                        } finally {
                            ee.close()
                        }
                    }
                }
                "<Описание>" -> row.good.internalProps.longDescr
                "<Есть фото>" -> if (row.good.internalProps.picture.isNotEmpty()) "Есть" else "Нет"
                "<Остаток в точке> | <Фэйсинг>" -> GoodRow.FormatMerch(row, row.clientRest, row.clientFacing)
                "<Остаток в точке> <Ед>" -> {
                    row.clientRest?.let {
                        Formatter.formatGoodBaseCount(it.toDouble() * row.unit._coef, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                    }
                }
                "<Остаток в точке>" -> {
                    row.clientRest?.let {
                        Formatter.formatGoodBaseCount(it.toDouble() * row.unit._coef, row.good, row.unit, false, false, Globals.CurrentDatabase.showRestAsUpSht())
                    }
                }
                "<Фэйсинг>" -> {
                    // Facing is truncated to a whole number.
                    row.clientFacing?.let { it.toInt().toString() }
                }
                "<Наличие>" -> GoodRow.FormatCount(row, row.rest)
                "<Сумма>" -> Formatter.formatSumWithoutCents(goods.activity.contextDrariLix, row.getSum(), false)
                "<Процент скидки>" -> row.discount.discount.let {
                    // Rounded to two decimals: 12.345 becomes 1234.5, Math.round gives 1235, and
                    // the cell shows 12.35%. A zero discount leaves the cell empty.
                    if (it != 0.0) "${Math.round(it * 100.0) / 100.0}%" else null
                }
                "<Сумма скидки>" -> row.discountSum.let {
                    // Shown with a minus sign; zero leaves the cell empty.
                    if (it != 0.0) Formatter.formatSumWithoutCents(goods.activity.contextDrariLix, -it, false) else null
                }
                "<Сумма без скидки>" -> Formatter.formatSumWithoutCents(goods.activity.contextDrariLix, row.discountSum + row.getSum(), false)
                else -> if (cellType.startsWith("<Req_")) getRequisiteValue(cellType, row) else null
            }
        }

        // Requisites are CRLF-separated lines of code, tab and value. The code is the first
        // space-separated word of the cell key with its first five characters ("<Req_") dropped.
        // The value of the first line starting with that code and a tab is returned. A key without
        // a space, or a code with no matching line, gives an empty string.
        private fun getRequisiteValue(cellType: String, row: GoodRow): String {
            val type = cellType.split(" ")
            if (type.size < 2) return ""
            val code = type[0].substring(5)
            for (requisite in row.requisites.split("\r\n")) {
                if (requisite.startsWith(code + '\t')) {
                    val parts = requisite.split("\t")
                    return if (parts.size > 1) parts[1] else ""
                }
            }
            return ""
        }

        // Builds the goods query; with no group filter, no cursor is opened. Price comes from the
        // document's price type, then the database default type, then 0. Only units whose Type has
        // bit 2 set are joined. In van selling on a sale document, GoodRest adds acts and this
        // document's own rows converted by their coef. The ORDERJOIN, WHERE and ORDER placeholders
        // are filled in at the end.
        override fun initCursor() {
            val filterGoodGroup = filterGoodGroup ?: return
            val options = ArrayList<String>()

            val specialsSets = HashMap<String, Int>()
            val mState = goods.activity.mState!!
            //Цена из документа
            val selectedPriceTypeId = if (mState.doc.priceType != null) mState.doc.priceType!!.Id else ""

            val showActsBalance = AgentSettings.isVanSelling(goods.activity.db) && mState.doc is SaleDocument

            var sql = StringBuilder(
                "SELECT Goods.Id,Goods.DESCR,Units.Id,Units.DESCR,"
                        + "Units.Coef, Units.Weight, Units.Type, Goods.Rest"
            )
                .append(if (showActsBalance) "+Goods.Acts+COALESCE((CurActs.Count+CurActs.Bonus)*CurActs.Coef,0)" else "")
                .append(" AS GoodRest, COALESCE(PricesSel.Price,PricesDef.Price,0), Goods.Color,")
                .append("COALESCE(Units.Code,''), Units.BarCode")
                .append(" FROM Goods ")
                .append("  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2) ")
                .append("  LEFT OUTER JOIN Prices AS PricesSel ON ")
                .append("((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType='").append(selectedPriceTypeId).append("')) ")
                .append("  LEFT OUTER JOIN Prices AS PricesDef ON ")
                .append("((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType='").append(Globals.CurrentDatabase.defaultPriceType).append("')) ")
                .toString()

            if (showActsBalance) {
                sql += "  LEFT OUTER JOIN " + mState.doc.tableTable!!.Name + " AS CurActs ON ((CurActs.Doc=" + mState.doc.Number + ") AND (CurActs.Good=Goods.ID)) "
            }

            sql += "<ORDERJOIN> <WHERE> <ORDER> LIMIT 10000"

            var where = "WHERE 1=1"

            if (mState.filter.filterPresent) {
                where += " AND GoodRest>0 "
            }

            if (mState.filter.filterHasPrice == true) {
                where += " AND PricesSel.Price>0 AND PricesDef.Price>0 "
            }

            // specialsSets counts, per good id, how many active special filters the good passes,
            // and specialCount counts the active filters. The IN list below keeps only ids that
            // pass all of them. Example: with history and channel on, specialCount is 2, so a good
            // with history but outside the channel has 1 and is dropped.
            var specialCount = 0

            if (mState.filter.filterHistory) {
                specialCount++
                for (help in salesHelps.values) {
                    // A good counts for the history filter when it has either history or a plan.
                    if (help.History.isEmpty() && help.Plan.isEmpty()) continue
                    val id = help.GoodId
                    val n = specialsSets[id]
                    specialsSets[id] = if (n == null) 1 else n + 1
                }
            }

            if (mState.filter.filterChannel) {
                specialCount++
                for (help in salesHelps.values) {
                    if (!help.Channel) continue
                    val id = help.GoodId
                    val n = specialsSets[id]
                    specialsSets[id] = if (n == null) 1 else n + 1
                }
            }

            if (mState.filter.filterColored) {
                where += " AND Goods.Color<>0 "
            }

            var orderJoin = ""
            var order = "ORDER BY Goods.Sort"
            val str = filterGoodGroup.str
            if (str != null) {
                if (str != goods.getString(R.string.showAll)) {
                    // Ordered-goods view. If a header row exists whose ID is the negated document
                    // number, lines are joined from that negated number; otherwise from the
                    // document's own number. Lines are sorted by their Index in that table. Every
                    // row with a count, bonus, point rest, facing or requisites counts as passing.
                    if (str == goods.getString(R.string.showHasCountOrder)) {
                        //Выбран режим показа заказанных строк
                        var orderForEach = false
                        val orderingHeaderCursor = goods.activity.db!!.rawQuery(
                            ("SELECT COUNT(*) FROM "
                                    + mState.doc.headerTable.Name + " WHERE ID=?"),
                            arrayOf<String>(Integer.toString(-mState.doc.Number))
                        )
                        if (orderingHeaderCursor.moveToFirst() && orderingHeaderCursor.getInt(0) > 0) {
                            orderForEach = true
                        }
                        orderingHeaderCursor.close()
                        orderJoin =
                            "  LEFT OUTER JOIN " + mState.doc.tableTable!!.Name + (" AS OrderTable ON ((OrderTable.Doc=" + (if (orderForEach) -mState.doc.Number else mState.doc.Number).toString() + ") AND (OrderTable.Good=Goods.ID)) ")
                        specialCount++

                        for (row in mState.doc.table.values) {
                            if (row.bonus.toDouble() == 0.0 && row.count.toDouble() == 0.0 && row.clientRest == null && row.clientFacing == null && row.requisites.isEmpty()) {
                                continue
                            }

                            val good = row.good
                            val count = specialsSets[good.Id]
                            specialsSets[good.Id] = if (count == null) 1 else count + 1
                        }

                        //сортировка в порядке строк в заказе
                        order = "ORDER BY OrderTable.[Index]"
                    } else {

                        where += " AND Goods.Extra LIKE ?"
                        // Spaces become wildcards, and the text is lowercased and bound as a
                        // parameter: "green tea" matches Goods.Extra against "%green%tea%".
                        options.add("%" + str.replace(" ", "%").lowercase(Locale.getDefault()) + "%")
                    }
                }
            } else if (filterGoodGroup.goodGroup != null) {
                where += " AND Goods.PARENT='" + filterGoodGroup.goodGroup!!.Id + "'"
            }

            // The list starts with '' so that, when no id qualifies, the clause is still valid and
            // matches no goods.
            if (specialCount > 0) {
                val allIdsSb = StringBuilder(" AND Goods.ID IN (''")
                for (id in specialsSets.keys) {
                    val n = specialsSets[id]!!
                    if (n < specialCount) continue
                    allIdsSb.append(",'").append(id).append("'")
                }
                allIdsSb.append(")")
                where += allIdsSb.toString()
            }

            sql = sql.replace("<ORDERJOIN>", orderJoin)
            sql = sql.replace("<WHERE>", where)
            sql = sql.replace("<ORDER>", order)

            goodsCursor = Globals.CurrentDatabase.Database!!.rawQuery(sql, options.toTypedArray<String>())
        }

        // Cursor columns: 0 good id, 1 description, 2-6 unit id, description, coef, weight and
        // type, 7 GoodRest, 8 price, 10 unit code, 11 unit barcode. A good already in the document
        // returns that row with only its rest refreshed. Otherwise a new row with id -1 gets the
        // cursor's unit and its price times the unit coef. The cursor is opened on first use.
        override fun getItem(pos: Int): GoodRow {
            if (goodsCursor == null) {
                initCursor()
            }
            goodsCursor!!.moveToPosition(pos)
            val g = Good(goods.activity.dbParams, goods.activity.db, goodsCursor!!.getString(0), goodsCursor!!.getString(1))
            val row: GoodRow
            if (goods.activity.mState!!.doc.table.containsKey(g.Id)) {
                row = goods.activity.mState!!.doc.table[g.Id]!!
                row.rest = Countable(goodsCursor!!.getDouble(7))
            } else {
                row = GoodRow(goods.activity.dbParams, goods.activity.db, -1)
                row.good = g
                row.unit = GoodUnit(goods.activity.dbParams, goods.activity.db, g.Id, goodsCursor!!.getString(2), goodsCursor!!.getString(3), goodsCursor!!.getDouble(4), goodsCursor!!.getDouble(5), goodsCursor!!.getInt(6), goodsCursor!!.getString(10), goodsCursor!!.getString(11))
                row.rest = Countable(goodsCursor!!.getDouble(7))
                row.price = goodsCursor!!.getDouble(8) * row.unit._coef
            }
            row.salesHelp = salesHelps[g.Id]
            row.updateColor(goods.requireContext(), g.color, false)
            return row
        }

        // Stores the clicked position in state as positionEdit for onRequestCodeRowChanged, then
        // sends the row to the editor. BASE_PRICE is the row price divided by the unit coef, or
        // the price unchanged when the coef is 0. The price, price-type and discount edit flags
        // each need an editable document plus the good's own permission.
        override fun onRowClick(row: Int) {
            val item = getItem(row)
            goods.activity.setState(
                goods.activity.controller.setPositionEdit(goods.activity.mState!!, row)
            )
            val unit = item.unit
            Log.assertTrue("unit is null", unit != null)
            val intent = Intent()
            intent.setClass(Globals.context, OrderItemActivity::class.java)
            intent.action = "EditRow"
            intent.putExtra("GOOD", item.good.Id)
            intent.putExtra("COUNT", item.count.toDouble())
            intent.putExtra("BONUS", item.bonus.toDouble())
            item.clientRest?.let { intent.putExtra("CLIENT_REST", it.toDouble()) }
            item.clientFacing?.let { intent.putExtra("CLIENT_FACING", it.toDouble()) }
            var basePrice = item.price
            if (unit != null && unit._coef != 0.0) {
                basePrice /= unit._coef
            }
            intent.putExtra("BASE_PRICE", basePrice)
            if (unit != null) {
                intent.putExtra("UNIT_ID", unit.Id)
            } else {
                intent.putExtra("UNIT_ID", "")
            }
            val state = goods.activity.mState!!
            intent.putExtra("PRICE_TYPE_ID", state.doc.priceType.let { if (it != null) it.Id else "" })
            intent.putExtra("TABLE_ID", if (state.doc is SaleDocument) 13 else 15)
            intent.putExtra("REQUISITES", item.requisites)
            item.salesHelp?.let {
                intent.putExtra("PLAN", it.Plan)
                intent.putExtra("HISTORY", it.History)
            }
            intent.putExtra("EDITABLE", state.doc.Editable())
            intent.putExtra("PRICE_EDITABLE", state.doc.Editable() && item.good.internalProps.priceEditable)
            intent.putExtra("TYPE_PRICE_EDITABLE", state.doc.Editable() && item.good.internalProps.typePriceEditable)
            intent.putExtra("DISCOUNT_EDITABLE", state.doc.Editable() && item.good.internalProps.discountEditable)
            intent.putExtra("USE_CLIENT_REST", true)
            intent.putExtra("USE_CLIENT_FACING", true)
            intent.putExtra("CLIENT_ID", state.doc.client.Id)
            // The editor reads the good's rest without this document's own rows by "<table>_<number>" (DbModel.getRest)
            intent.putExtra("ID_DOC", state.doc.tableTable!!.Name + "_" + state.doc.Number)
            intent.putExtra("IS_CHECK_PRESENCE", true)
            goods.activity.showOrderItem(item.good, intent)
        }

    }

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    companion object {
        private const val REQUEST_CODE_ROW_CHANGED = 1
        private const val REQUEST_CODE_LOAD_HIST_PLAN = 7
        private const val REQUEST_CODE_VOICE = 8

    }

}
