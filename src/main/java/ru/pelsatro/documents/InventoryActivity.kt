/*
 * Edits an inventory document. init checks rights, creates or loads the document and builds three
 * tabs. onCreate then binds each header widget to the document through getter and setter objects
 * and fills the goods list. The list uses the inner InventoryTableAdapter, whose SQL query comes
 * from the filter widget, the three filter flags and SalesHelps. Tapping a row opens a row editor
 * for result. onActivityResult writes the answer into that row, and onRowChanged merges it into
 * Doc.Table, refreshes totals and list, and saves. For printing, onStartDocument snapshots the
 * counted rows into printState, onStartPage zeroes page totals, and setDocRowVariables adds each
 * row to the page and document totals.
 */
package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.Warning
import com.huawei.hms.push.AgentSettings
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.ByteArrayInputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.print.PrintableDocument
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.max
import okhttp3.RequestBody
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.belrorex.documents.FilterDialogClickListener
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

/**
 * Implements PrintableDocument, so the print code can pull document, page and row variables from
 * it through the on... and set...Variables overrides below.
 */
open class InventoryActivity : DocumentActivity(), PrintableDocument {

    /**
     * Assigned in init, only for the intent actions "New" and "Open". Every later method reads it.
     */
    lateinit var Doc: InventoryDocument

    var itemSearch: MenuItem? = null
    var searchView: SearchView? = null

    /**
     * Keyed by good Id and rebuilt by updateSalesHelp for the document's client. It is read by
     * updateRowColor, by the channel filter in initCursor and by cell kinds 5 and 8 in
     * getCellText.
     */
    val SalesHelps = HashMap<String, SalesHelp>()

    /**
     * Set by onRowClick just before the row editor starts with request code 1. onActivityResult
     * applies a result only when EditRow is non-null and EditPosition is 0 or more.
     */
    var EditRow: GoodRow? = null
    var EditPosition = -1

    /**
     * Each active flag narrows the query in initCursor and tints the filter button in updateGoods.
     * onCreate restores all three from preferences only when "remember" is stored as true;
     * otherwise it resets them to false.
     */
    var filterPresent = false // Фильтр - Остаток
    var filterColored = false // Фильтр - Цвет
    var filterChannel = false // Фильтр - Контролируемая позиция

    /**
     * The list is filled by onStartDocument. getRowCount and setDocRowVariables index into it, so
     * a print pass must start with onStartDocument.
     */
    val printState = PrintState()
    /**
     * Assigned in onCreate only after init succeeds. onDestroy checks isInitialized for that
     * reason.
     */
    lateinit var GoodsView: RecyclerView

    /**
     * When true, the next applied row-editor result restarts the camera scanner once and the flag
     * is cleared.
     */
    var startExternalBarcodeAppAfterRowChange = false

    /**
     * Handed to configureSearchMenuItem together with the hidden scanner widget when the options
     * menu is built.
     */
    @JvmField
    val listenerBarcode: BarcodeListener = DocumentScanListener(2, this)

    /**
     * onRecoverFromBackup is the "yes" button and onDeleteBackup the "no" button of the backup
     * dialog raised in onCreate.
     */
    @JvmField
    val onRecoverFromBackup: DialogInterface.OnClickListener = InventoryActivityClickListener(this, 0)

    @JvmField
    val onDeleteBackup: DialogInterface.OnClickListener = InventoryActivityClickListener(this, 1)

    /**
     * onStorageChanged is attached to the storage widget. onClientChanged is attached to the
     * client widget and is also called by hand with null when a new document receives a Client
     * extra.
     */
    val onStorageChanged = InventoryChangeListener(this, 0)
    val onClientChanged = InventoryActivityCallback(this)
    val onFilterClick: View.OnClickListener = FilterDialogClickListener(this)

    /**
     * A separate instance of the same callback class as onClientChanged. It is passed to
     * selectViewMode and to setListViewModeSaving when the configuration changes.
     */
    val listViewModeController = InventoryActivityCallback(this)

    var firstChangeGoodGroup = true
    /**
     * Attached to the good-group filter widget in onCreate.
     */
    val OnFilterChanged = InventoryChangeListener(this, 2)

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)

        // Filled before anything else, because InventoryTableAdapter's constructor reads
        // listModeViews[listViewMode] and casts it to Int. A mode missing from this map would make
        // that cast throw.
        val views: MutableMap<GoodsTableAdapter.ListViewMode, Int> = listModeViews
        views[GoodsTableAdapter.ListViewMode.List] = R.layout.order_row_54
        views[GoodsTableAdapter.ListViewMode.ListIcon] = R.layout.order_row_icon_54
        views[GoodsTableAdapter.ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        views[GoodsTableAdapter.ListViewMode.Gallery] = R.layout.order_row_gallery_54

        // When init returns false, the activity is already finishing and setContentView never ran,
        // so none of the views below exist. GoodsView also stays unassigned.
        if (!init()) return

        supportActionBar?.let { actionBar ->
            actionBar.setIcon(Doc.docInfo.drawableId)
            actionBar.title = " " + Doc.docInfo.Descr
            actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        // Decides the initial filter choice, whether the Storage and Client extras are applied,
        // and which branch picks the filter after the backup check.
        val isNew = intent.action == "New"

        findViewById<DateWidget>(R.id.TextDocDate).apply {
            setOnSelectedListener(onSomeReqChanged)
            // Binding errors in this and the following widgets are only logged. The widget still
            // gets its listener and the screen still opens.
            try {
                setter = InventoryDocSetter(this@InventoryActivity, 5)
                set(Doc.Date)
            } catch (e: Exception) {
                Log.logError(e)
            }
        }

        // Joins Descr, a space, the numberSymbol string and the number with no separator. For
        // example, Number 12 gives "<Descr> <numberSymbol>12".
        findViewById<TextView>(R.id.textDocNum).text = Doc.docInfo.Descr + " " + getString(R.string.numberSymbol) + Integer.toString(Doc.Number)

        findViewById<StorageWidget>(R.id.widgetStorage).apply {
            try {
                Bind(
                        InventoryDocGetter(this@InventoryActivity, 0),
                        InventoryDocSetter(this@InventoryActivity, 1)
                )
            } catch (e: Exception) {
                Log.logError(e)
            }
            onSelectedListener = onStorageChanged
        }

        // Getter and setter are assigned separately here, and the widget is filled with the
        // getter's current value. The listener is attached outside the try, so it is set even when
        // loading fails.
        findViewById<ClientWidget>(R.id.widgetClient).apply {
            try {
                val getter = InventoryDocGetter(this@InventoryActivity, 1)
                val setter = InventoryDocSetter(this@InventoryActivity, 2)
                this.getter = getter
                this.setter = setter
                set(getter.invoke())
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(onClientChanged)
        }

        findViewById<PriceTypeWidget>(R.id.widgetPriceType).apply {
            try {
                Bind(
                        InventoryDocGetter(this@InventoryActivity, 2),
                        InventoryDocSetter(this@InventoryActivity, 3)
                )
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(InventoryChangeListener(this@InventoryActivity, 1))
        }

        // A null Comment is shown as empty text instead of the text "null".
        findViewById<OutlinedTextWidget>(R.id.widgetComment).apply {
            try {
                setter = InventoryDocSetter(this@InventoryActivity, 0)
                val comment = Doc.Comment
                if (comment != null)
                    bindingLayout.textEdit.setText(comment.toString())
                else
                    bindingLayout.textEdit.setText("")
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(onSomeReqChanged)
        }

        // The header table Id is assigned before the setter and value, outside any try. A failure
        // here is not caught.
        findViewById<CategoriesWidget>(R.id.widgetCategories).apply {
            tableId = Doc.headerTable.Id
            setter = CategoriesSetter(this@InventoryActivity, this)
            set(Doc.Categories)
        }

        // linkedObject is assigned before createWidgets and set. Only the steps inside the try are
        // guarded.
        findViewById<RequisitesWidget>(R.id.viewReq).apply {
            linkedObject = Doc
            try {
                setter = InventoryDocSetter(this@InventoryActivity, 4)
                createWidgets()
                set(Doc.Requisites)
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(onSomeReqChanged)
        }

        findViewById<CarouselPhotosWidget>(R.id.viewPhotos).apply {
            set(Doc)
            setOnSelectedListener(onSomeReqChanged)
        }

        findViewById<View>(R.id.buttonSend).setOnClickListener(onSendClick)

        findViewById<View>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)

        findViewById<View>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)

        findViewById<View>(R.id.buttonFilter).setOnClickListener(onFilterClick)

        findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
            setSpecialItems(arrayOf(getString(R.string.showAll), getString(R.string.showHasCountInventory)))
            if (!isNew)
                set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showHasCountInventory)))
            setOnSelectedListener(OnFilterChanged)
        }

        // Fixed size, a vertical linear layout and a 4dp gap between items. The adapter is
        // installed later by updateGoods.
        GoodsView = findViewById(R.id.GoodsView)
        GoodsView.setHasFixedSize(true)
        GoodsView.layoutManager = LinearLayoutManager(GoodsView.context)
        GoodsView.addItemDecoration(
                VerticalSpaceItemDecoration(Log.dpToPixels(this@InventoryActivity, 4f))
        )

        // The change listener is attached first. updateAnketa then loads the form and its saved
        // answers, or hides the form tab.
        findViewById<AnketaWidget>(R.id.anketaMain)
                .setOnSomethingChanged(InventoryChangeListener(this@InventoryActivity, 3))
        updateAnketa()

        // A filter saved under the key "InventoryActivity" replaces the current choice only when
        // it carries a good group or a text. If both are null, the previous selection stays.
        findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
            val filterExpressions = Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
            if (filterExpressions.goodGroup != null || filterExpressions.str != null)
                set(filterExpressions)
        }

        updateInfoFields()

        // The preferences file is named after the runtime class, so a subclass keeps its own
        // flags. This must happen before updateGoods, because initCursor and the button tint read
        // the flags.
        val preferences = Globals.context.getSharedPreferences(this@InventoryActivity.javaClass.name, Context.MODE_PRIVATE)
        if (preferences.getBoolean("remember", false)) {
            filterPresent = preferences.getBoolean("filterPresent", false)
            filterChannel = preferences.getBoolean("filterChannel", false)
            filterColored = preferences.getBoolean("filterColored", false)
        } else {
            filterPresent = false
            filterChannel = false
            filterColored = false
        }
        // The first call creates the adapter. Its cursor is built lazily on the first getItem.
        updateGoods()

        // Clears the modified flag after every widget has been filled from the document.
        setModified(false)
        updateTitle()

        // Loads sales hints for the document's client. When a client is set, it ends with another
        // updateGoods so colours and channel filtering use the new map.
        updateSalesHelp()

        // Extras apply only to new documents. Each extra is an Id loaded from the database and set
        // into its widget.
        if (isNew) {
            intent.getStringExtra("Storage")?.let { storage ->
                findViewById<StorageWidget>(R.id.widgetStorage).set(
                    Storage.load(dbParams, db, storage)
                )
            }
            // After the client is set, the client listener is invoked directly with null.
            intent.getStringExtra("Client")?.let { client ->
                findViewById<ClientWidget>(R.id.widgetClient).apply {
                    set(ru.drarilix.multiversion.dbobjects.Client.load(dbParams, db, client))
                }
                onClientChanged.onSelected(null)
            }
        }

        // A non-zero backup Id opens a recover-or-delete dialog. The dialog's listeners handle
        // both answers and BackupCancelListener handles cancel, so the filter and flag steps in
        // the else branch do not run here.
        if (Doc.GetBackupId() != 0) {
            //найден бэкап документа
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.msgRecoverDoc)
            builder.setPositiveButton(R.string.yes, onRecoverFromBackup)
            builder.setNegativeButton(R.string.no, onDeleteBackup)
            builder.setOnCancelListener(BackupCancelListener(this))
            builder.show()
        } else {
            // When a Client extra is present, Doc.docClient is assigned before the saved filter is
            // loaded. Both paths load the same "InventoryActivity" filter, and showAll is used
            // when it has neither text nor group.
            if (isNew) {
                val filterExpressions = intent.getStringExtra("Client")?.let { id ->
                    Doc.docClient = Client.load(dbParams, db, id)
                    Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
                }?: Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
                findViewById<GoodGroupWidget>(R.id.widgetFilter).set(
                        filterExpressions.takeIf {
                            it.str != null || it.goodGroup != null
                        } ?: ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showAll))
                )
            } else {
                findViewById<GoodGroupWidget>(R.id.widgetFilter)
                    .set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showHasCountInventory)))
            }
            setModified(false)
            updateAnketa()
            showSentMessage()
            updateTitle()
        }
        // Runs after either branch, including while the backup dialog is still open.
        showSentMessage()
    }

    override fun onDestroy() {
        // GoodsView is not assigned when init() finishes the activity early.
        if (::GoodsView.isInitialized)
            (GoodsView.adapter as GoodsTableAdapter?)?.close()
        super.onDestroy()
    }

    /**
     * pid is a good Id; onNewIntent passes it from a VIEW intent. The filter is first switched to
     * the good's group and the list is rebuilt, then the adapter is scanned for the good.
     */
    open fun onSearchActionView(pid: String) {
        val good = Good.load(dbParams, db, pid)
        val group: GoodGroup? = good.group
        val widget = findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
            set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(group, null))
        }
        updateGoods()

        // Returns without action when no adapter is installed.
        val adapter = GoodsView.adapter as GoodsTableAdapter? ?: return
        var index = -1
        // A linear scan. Each getItem moves the cursor and loads a Good, and goods are compared
        // with ==, which uses Good.equals.
        for (i in 0 until adapter.getItemCount()) {
            val row: GoodRow? = adapter.getItem(i)
            if (row?.good == good) {
                index = i
                break
            }
        }
        // When found, the row is scrolled into view and selected. Otherwise the good's description
        // becomes a text filter, added as the first special item, and the list is rebuilt with
        // that filter.
        if (index >= 0) {
            GoodsView.scrollToPosition(index)
            adapter.selectedItemIndex = index
        } else {
            widget.setSpecialItems(arrayOf(good.Descr, getString(R.string.showAll), getString(R.string.showHasCountInventory)))
            widget.set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, good.Descr))
            updateGoods()
        }
    }

    /**
     * Returns false after logging and finishing when the agent lacks inventory rights. The caller
     * must then stop.
     */
    open fun init(): Boolean {
        val intent = this.intent
        if (!AgentSettings.isInventoryEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Инвентаризация")
            Log.logError("Недостаточно прав для использования документа Инвентаризация")
            finish()
            return false
        }

        // "New" creates a document and copies an optional "Task" extra into TaskId. "Open" loads
        // by the "ID" extra, which defaults to 0.
        if (intent.action == "New") {
            Doc = InventoryDocument.New(contextDrariLix)
            val taskId = intent.getStringExtra("Task")
            if (taskId != null)
                Doc.TaskId = taskId
        } else if (intent.action == "Open") {
            Doc = InventoryDocument.Load(contextDrariLix, intent.getIntExtra("ID", 0))
        }

        // setDoc runs before the layout is inflated, so the base class knows the document before
        // any widget exists.
        setDoc(Doc)

        // Создаём интерфейс
        setContentView(R.layout.inventory_54)

        // Вкладки
        val host = findViewById<TabHost>(android.R.id.tabhost)
        // setup() must be called before addTab on a TabHost that is not hosted by a TabActivity.
        host.setup()

        // Вкладка 1
        var spec = host.newTabSpec("tab1")
        spec.setIndicator(getString(R.string.parameters))
        spec.setContent(R.id.view1)
        host.addTab(spec)

        // Вкладка 2
        spec = host.newTabSpec("tab2")
        spec.setIndicator(getString(R.string.goods))
        spec.setContent(R.id.view2)
        host.addTab(spec)

        //Вкладка 4
        spec = host.newTabSpec("tab4")
        // This is the third tab, index 2. updateAnketa hides or shows it through
        // getChildTabViewAt(2).
        spec.setIndicator(getString(R.string.anketa))
        spec.setContent(R.id.view3)
        host.addTab(spec)

        //размер
        val dip = resources.displayMetrics.density
        // 40dp in pixels. For example, a density of 2.0 gives 80 px.
        val height = (40 * dip).toInt()
        // Indices 0 to 2 match the three addTab calls above. Each indicator gets the same fixed
        // height.
        host.getTabWidget().getChildAt(0).apply {
            layoutParams = layoutParams.apply {
                this.height = height
            }
        }
        host.getTabWidget().getChildAt(1).apply {
            layoutParams = layoutParams.apply {
                this.height = height
            }
        }
        host.getTabWidget().getChildAt(2).apply {
            layoutParams = layoutParams.apply {
                this.height = height
            }
        }

        // onPrepareOptionsMenu shows the view-mode item only while tab 1, the goods tab, is
        // current.
        host.setOnTabChangedListener(CurrentTabChangedListener(this))
        return true
    }

    /**
     * Handles only request code 1, the row editor. Results from request 3 (document improvement)
     * go only to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed editor result changes nothing and does not restart the scanner
        // either.
        if (resultCode != RESULT_OK) return
        val nRow = EditRow
        if (requestCode == 1 && nRow != null && EditPosition >= 0) {//результаты изменения позиции
            if (data == null) return
            // "REMOVE" deletes the row. onRowChanged ignores a delete for a row that was never in
            // Doc.Table.
            if (data.getBooleanExtra("REMOVE", false))
                onRowChanged(nRow, true)
            else {
                // A missing "HAS_COUNT" counts as true. An explicit false clears the count to null
                // instead of setting it to zero.
                if (data.getBooleanExtra("HAS_COUNT", true)) {
                    nRow.setCount(data.getDoubleExtra("COUNT", 0.0))
                } else {
                    nRow.setCount(null)
                }
                // The unit is reloaded by "UNIT_ID". The row price becomes the per-base price
                // times that unit's coefficient; for example, "BASE_PRICE" 50 with coef 12 gives
                // 600.
                val unitId = data.getStringExtra("UNIT_ID")
                val unit = GoodUnit.load(dbParams, db, nRow.good.Id, unitId)
                nRow.apply {
                    this.unit = unit
                    price = data.getDoubleExtra("BASE_PRICE", 0.0) * unit._coef
                    requisites = data.getStringExtra("REQUISITES")
                }

                onRowChanged(nRow, false)
            }
            // The scanner restarts only after an applied row result, so scanning can resume
            // straight after editing the scanned good.
            if (startExternalBarcodeAppAfterRowChange) {
                startExternalBarcodeAppAfterRowChange = false
                ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
            }
        }
    }

    /**
     * Only the first call changes anything. It sets Printed, saves, clears the modified flag and
     * refreshes the title. A MessageException during saving is shown as an alert.
     */
    override fun onComplete() {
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

    /**
     * Doc.Table is keyed by good Id, so it holds at most one row per good. The colour is refreshed
     * first from the good's own colour.
     */
    fun onRowChanged(row: GoodRow, delete: Boolean) {
        updateRowColor(row, row.good.color) //перерисовка строу.

        // For a good already in the table, a delete removes it and an edit replaces the stored row
        // with this object.
        if (Doc.Table.containsKey(row.good.Id)) {
            if (delete)
                Doc.Table.remove(row.good.Id)
            else
                Doc.Table.put(row.good.Id, row)
        } else {
            // A new row is added only when it is not a delete.
            if (!delete) {
                // A negative index gets the next one after the largest in the table. For example,
                // indexes 1, 4 and 2 give 5, and an empty table gives 1.
                if (row.index < 0) {
                    var index = 0
                    for (row1 in Doc.Table.values) index = Math.max(index, row1.index)
                    row.index = index + 1
                }
                Doc.Table.put(row.good.Id, row)
            }
        }
        updateInfoFields()
        updateGoods() //присоединяет строу к адаптеру таблицы Goods
        setModified(true)
        updateTitle()
        onUpdateWorkTime()
        // After totals, list, modified flag and title are refreshed, the document is saved with
        // Save(true).
        try {
            Doc.Save(true)
        } catch (e: MessageException) {
            // ошибка промежуточного сохранения не прерывает работу
        }
    }

    // Предложить пересчитать цены при смене типа цен
    fun OnPriceTypeChanged() {
        setModified(true)
        updateTitle()
        // The recalculation prompt appears only when there are rows and a price type is chosen.
        // Answering yes runs RecalcPricesListener, and no does nothing.
        if (Doc.Table.size > 0 && Doc.PriceType != null) {
            val value = TypedValue()
            val recalcListener = RecalcPricesListener(this)
            // Material-диалог, если тема определяет actionBarStyle
            if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
                MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.msgRecalcPrices)
                        .setPositiveButton(R.string.yes, recalcListener)
                        .setNegativeButton(R.string.no, null)
                        .create()
                        .show()
            } else {
                AlertDialog.Builder(this)
                        .setMessage(R.string.msgRecalcPrices)
                        .setPositiveButton(R.string.yes, recalcListener)
                        .setNegativeButton(R.string.no, null)
                        .show()
            }
        }
        // Dialogs do not block, so the list is rebuilt with the new price type before the user
        // answers.
        updateGoods()
    }

    /**
     * Fills the "Doc" scope for the print template. Storage becomes empty text when no storage is
     * set.
     */
    override fun setDocHeaderVariables(e: ExpressionEvaluator) {
        e.setVariable("Doc", "Number", Doc.formatDocNumber(true))
        val date = Doc.Date
        e.setVariable("Doc", "Date", Log.formatDate(this, date))
        e.setVariable("Doc", "DateLong", Log.formatDateLong(this, Doc.Date))
        e.setVariable("Doc", "Storage", Doc.Storage?.Descr ?: "")
        e.setVariable("Doc", "Comment", Doc.Comment)
        e.setVariable("Doc", "NumberBarcode", Doc.getNumberBarcode())
        e.setVariable("Doc", "ExtId", Doc.ExtId)
        // The client's debt text is passed through Html.fromHtml to strip markup. Without a client
        // it is empty text.
        e.setVariable("Client", "Dolg", Doc.docClient?.let { Html.fromHtml(it.internalProps.debt).toString() } ?: "")
        // Реквизиты
        setRequisitesToCalculator(Doc.Requisites, Doc.headerTable.Id, e, "Doc")
    }

    /**
     * Adds no document-footer variables. The totals come from onStartDocument and
     * setDocRowVariables.
     */
    override fun setDocFooterVariables(e: ExpressionEvaluator) {
    }

    override fun setPageHeaderVariables(e: ExpressionEvaluator) {
    }

    override fun setPageFooterVariables(e: ExpressionEvaluator) {
    }

    /**
     * The size of the snapshot taken by onStartDocument, not of Doc.Table, so rows with a count of
     * 0 or less are not counted.
     */
    override fun getRowCount(): Int = printState.list.size

    /**
     * rowNumber indexes printState.list, which is sorted and holds only counted rows.
     */
    override fun setDocRowVariables(rowNumber: Int, e: ExpressionEvaluator) {

        val row = printState.list[rowNumber] as GoodRow
        val good = row.good
        val unit = row.unit
        // The price is rounded to cents first, and the sum uses that rounded price. For example,
        // price 10.456 becomes 10.46, and count 3 gives 31.38.
        val price = Math.round(row.price.toDouble() * 100) / 100.0
        val sum = Math.round(row.count.toDouble() * price * 100) / 100.0

        e.setVariable("Row", "GoodFullName", good.internalProps.fullName)
        e.setVariable("Row", "GoodDescr", good.Descr)
        e.setVariable("Row", "GoodLongDescr", good.internalProps.longDescr)
        e.setVariable("Row", "Count", row.count.toDouble())
        e.setVariable("Row", "UnitDescr", unit.Descr)
        e.setVariable("Row", "PackUnitDescr", "")
        e.setVariable("Row", "PackUnitCoef", "")
        e.setVariable("Row", "PackUnitCount", "")
        val unitWeight = unit._weight
        e.setVariable("Row", "UnitWeight", unitWeight)
        val unitCoef = unit._coef
        // BasePrice is the row price per base unit, with a zero coefficient treated as 1. For
        // example, 600 with coef 12 gives 50.
        e.setVariable("Row", "BasePrice", row.price / (if (unitCoef == 0.0) 1.0 else unitCoef))
        e.setVariable("Row", "UnitPrice", price)
        e.setVariable("Row", "Sum", sum)
        val gtd = good.internalProps.gtd.trim()
        // Blank customs and country values print as "---" after trimming.
        e.setVariable("Row", "GTD", if (gtd.isEmpty()) "---" else gtd)
        val country = good.internalProps.country.trim()
        e.setVariable("Row", "Country", if (country.isEmpty()) "---" else country)

        // Page and document totals are read back and increased by each row, so they depend on
        // onStartPage and onStartDocument having set them to 0. The weight added is count × unit
        // weight; for example, 3 × 0.5 adds 1.5.
        val pageCount = e.getDoubleVariable("Page", "Count")
        e.setVariable("Page", "Count", row.count.toDouble() + pageCount)
        val pageWeight = e.getDoubleVariable("Page", "CountWeight")
        e.setVariable("Page", "CountWeight", row.count.toDouble() * unitWeight + pageWeight)
        val pageSum = e.getDoubleVariable("Page", "Sum")
        e.setVariable("Page", "Sum", pageSum + sum)

        val docCount = e.getDoubleVariable("Doc", "Count")
        e.setVariable("Doc", "Count", row.count.toDouble() + docCount)
        val docWeight = e.getDoubleVariable("Doc", "CountWeight")
        e.setVariable("Doc", "CountWeight", row.count.toDouble() * unitWeight + docWeight)
        val docSum = e.getDoubleVariable("Doc", "Sum")
        e.setVariable("Doc", "Sum", docSum + sum)

        // Реквизиты
        setRequisitesToCalculator(row.requisites, Doc.tableTable.Id, e, "Row")
    }

    /**
     * Only rows with a count above 0 are printed, in RowComparator order. The snapshot goes to
     * printState, so later edits to Doc.Table do not change a running print.
     */
    public override fun onStartDocument(calculator: ExpressionEvaluator, tableName: String?) {
        val listSelected = ArrayList<GoodRow>()
        for (row in Doc.Table.values) {
            if (row.count > 0.0) {
                listSelected.add(row)
            }
        }
        // Сортировка
        val list = Arrays.asList(*listSelected.toTypedArray().also { table ->
            table.sortWith(RowComparator())
        })
        // Arrays.asList wraps the sorted array, giving a fixed-size list view over it.
        printState.list = list

        // Общие переменные документа, страницы и строки
        calculator.setVariable(Doc.headerTable.Id, "Doc", "Type")
        // Document totals start at 0 here, and setDocRowVariables then adds to them.
        calculator.setVariable("Doc", "Count", 0.0)
        calculator.setVariable("Doc", "Bonus", 0.0)
        calculator.setVariable("Doc", "CountWeight", 0.0)
        calculator.setVariable("Doc", "BonusWeight", 0.0)
        calculator.setVariable("Doc", "Count", 0.0)
        calculator.setVariable("Doc", "Sum", 0.0)
        calculator.setVariable("Doc", "VAT", 0.0)

        // "Agent.Descr" is set only when an agent row matches agentCode, with a null code bound as
        // empty text. Query failures are logged and printing goes on.
        try {
            val agentQuery = "SELECT DESCR FROM Agents WHERE ID=?"
            val cursor = Globals.CurrentDatabase.Database!!.rawQuery(agentQuery, arrayOf(Globals.CurrentDatabase.agentCode ?: ""))
            if (cursor.moveToNext()) {
                calculator.setVariable("Agent", "Descr", cursor.getString(0))
            }
            cursor.close()
        } catch (e: Exception) {
            Log.logError(e)
        }

    }

    /**
     * Zeroes the page totals before each page's rows add to them.
     */
    override fun onStartPage(calculator: ExpressionEvaluator) {
        calculator.setVariable("Page", "Count", 0.0)
        calculator.setVariable("Page", "Bonus", 0.0)
        calculator.setVariable("Page", "CountWeight", 0.0)
        calculator.setVariable("Page", "BonusWeight", 0.0)
        calculator.setVariable("Page", "Count", 0.0)
        calculator.setVariable("Page", "Sum", 0.0)
        calculator.setVariable("Page", "VAT", 0.0)
    }

    /**
     * Inflates the inventory menu and wires the search item. configureSearchMenuItem receives the
     * hidden scanner widget and listenerBarcode, and setSearchParams then registers with the
     * suggestion provider.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        menu?.let { m ->
            menuInflater.inflate(R.menu.inventory_54, m)

            // Set up search
            itemSearch = m.findItem(R.id.search_button)
            // If the menu has no search item, searchView stays null and no search parameters are
            // registered.
            itemSearch?.let {
                searchView = it.actionView as SearchView
                helper.configureSearchMenuItem(it, findViewById<HiddenScannerWidget>(R.id.layoutBarcode), listenerBarcode)
                setSearchParams()
            }
            // Set up help
            m.findItem(R.id.menuHelp).apply {
                // The help item shows only when the current database reports help. A null database
                // counts as false. The attached intent opens HelpBrowser, because
                // onOptionsItemSelected passes this item to super.
                isVisible = Globals.CurrentDatabase?.isHelpPresent(this@InventoryActivity) ?: false
                intent = Intent(Globals.context, HelpBrowser::class.java)
            }
        }
        return menu
    }

    /**
     * Registers a listener on GoodsSuggestionProvider54 through a static call, so the provider's
     * suggestions follow this activity's search parameters.
     */
    open fun setSearchParams() {
        GoodsSuggestionProvider54.setParamListener(SearchParamsListener(this))
    }

    /**
     * A search query becomes a text filter after removing characters other than word characters
     * and spaces. For example, "milk, 2.5%" becomes "milk 25". The query is added as the first
     * special item, and initCursor turns it into a LIKE pattern.
     */
    override fun onNewIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)?.replace(Regex("[^\\w\\ ]"), "") ?: ""
            findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
                setSpecialItems(arrayOf(query, getString(R.string.showAll), getString(R.string.showHasCountInventory)))
                set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, query))
            }
            updateGoods()
        }
        else if (Intent.ACTION_VIEW == intent.action) {
            // A VIEW intent carries a good Id as its data. Without data nothing happens, and
            // super.onNewIntent is skipped too.
            val data = intent.dataString ?: return
            onSearchActionView(data)
        }
        super.onNewIntent(intent)
    }

    /**
     * Reapplies the current list mode after rotation or another configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        listViewModeController.setListViewModeSaving(listViewMode)
    }

    /**
     * Closes the old adapter's resources before installing a fresh one. The new adapter's cursor
     * is built on first use.
     */
    open fun resetGoodsAdapter() {
        (GoodsView.adapter as GoodsTableAdapter?)?.close()
        val adapter = InventoryTableAdapter()
        GoodsView.adapter = adapter
    }

    /** The document's rows are shown again in the goods table (the table adapter's row action). */
    fun setRowsDataToTable() = updateGoods()

    /**
     * The first call installs a new adapter. Later calls ask the existing one to update.
     */
    open fun updateGoods() {
        var goodsAdapter = GoodsView.adapter as InventoryTableAdapter?
        if (goodsAdapter == null) {
            // The new adapter builds its query lazily in initCursor, on the first getItem.
            goodsAdapter = InventoryTableAdapter()
            GoodsView.adapter = goodsAdapter
        } else {
            goodsAdapter.update()
        }

            val filterButton = findViewById<View>(R.id.buttonFilter)

        // The filter button uses the theme's colorSecondary while any of the three flags is on and
        // colorPrimary otherwise, so active filters stay visible.
        if(filterChannel || filterPresent || filterColored) {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
            filterButton.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        } else {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            filterButton.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        }
    }

    /**
     * Background send and document improvement show only for an editable document. Send shows only
     * while the document is unsent, and view mode only on the goods tab.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val editable = Doc.Editable()
        menu.findItem(R.id.menuBackgroundSend).isVisible = editable
        menu.findItem(R.id.menuSend).isVisible = !Doc.Sent
        menu.findItem(R.id.menuImproveDocument).isVisible = editable
        menu.findItem(R.id.menuViewMode).isVisible = findViewById<TabHost>(android.R.id.tabhost).currentTab == 1
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (val itemId: Int = item.itemId) {
            R.id.menuPrint -> {
                printDocument()
                true
            }
            R.id.menuBackgroundSend -> {
                onBackgroundSendClick.onClick(null)
                true
            }
            R.id.menuSend -> {
                onSendClick.onClick(null)
                true
            }
            R.id.menuViewMode -> {
                selectViewMode(listViewModeController)
                true
            }
            R.id.menuBarcode -> {
                ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
                true
            }
            R.id.menuReport -> {
                // Reports get the good Ids of every listed row in list order, or an empty array
                // when there is no adapter. Each Id costs one getItem call.
                helper.onReportsClick((GoodsView.adapter as GoodsTableAdapter?)?.let { adapter ->
                    Array(adapter.getItemCount()) { i ->
                        adapter.getItem(i)?.good?.Id
                    }
                } ?: arrayOf())
                true
            }
            R.id.menuImproveDocument -> {
                // The document must be saved before the exchange screen opens. On a save error an
                // alert is shown, the error is logged and false is returned without starting
                // anything.
                try {
                    Doc.Save(false)
                } catch (e: MessageException) {
                    Log.alertError(this, e)
                    Log.logError(e)
                    return false
                }
                // The exchange screen gets the document number and class name, and starts with
                // request code 3.
                Intent().apply {
                    setClass(Globals.context, DataExchangeActivity::class.java)
                    action = "ImproveDocument"
                    putExtra("DocID", Doc.Number)
                    putExtra("DocClass", Doc.javaClass.name)
                }.let { intent ->
                    startActivityForResult(intent, 3)
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun updateAnketa() {
        val anketaTab = findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(2)
        // The survey tab hides when the document names no form, or when the named form has no body
        // or no row in Forms.
        if (Doc.AnketaForm.length == 0) {
            anketaTab.visibility = View.GONE
            return
        }
        // Forms is queried by AnketaForm bound as a parameter. The first row's Body is used, and
        // an empty string if there is no row.
        val cursor = Globals.CurrentDatabase.Database!!.rawQuery("SELECT Body FROM Forms WHERE ID=?", arrayOf(Doc.AnketaForm))
        val body = if (cursor.moveToNext()) cursor.getString(0) else ""
        cursor.close()
        if (body.length == 0) {
            anketaTab.visibility = View.GONE
            return
        }
        anketaTab.visibility = View.VISIBLE
        val widget = findViewById<AnketaWidget>(R.id.anketaMain)
        // The form body is passed to the widget as a UTF-8 byte stream, together with a Client
        // built from dbParams and db.
        val stream = ByteArrayInputStream(body.toByteArray(Charsets.UTF_8))
        try {
            widget.loadForm(stream, Client(dbParams, db))
        } catch (e: MessageException) {
            Log.alertError(this, e)
        }
        // Saved answers are loaded even when loading the form raised an error and showed an alert.
        widget.load(Doc.FormAnswer)
    }

    /**
     * Recomputes the three totals from Doc.Table on every call. The result does not depend on the
     * list filter.
     */
    fun updateInfoFields() {
        var totalWeight = 0.0
        var totalBaseCount = 0.0
        var totalDefCount = 0.0
        var totalSum = 0.0

        // Weight is count × unit weight, and the base count is count × unit coefficient.
        Doc.Table.values.forEach { row ->
            totalWeight += row.count * row.unit._weight

            val baseCount = row.count * row.unit._coef
            totalBaseCount += baseCount

            // The count in default units is the base count divided by the default unit's
            // coefficient, and is skipped when that is 0. For example, 2 boxes of coef 12 with a
            // default coef 6 give 24 base and 4 default.
            val defUnitCoef = row.good.defaultUnit._coef
            if (defUnitCoef != 0.0) totalDefCount += baseCount/defUnitCoef

            // Each row's sum is rounded to cents before adding, the same rule as the printed Sum.
            totalSum += Math.round(row.count.toDouble() * row.price * 100) / 100.0
        }

        findViewById<TextView>(R.id.textTotalWeight).text = Formatter.formatDoubleTrimZeros(totalWeight) + " " + getString(R.string.kilogramShort)

        findViewById<TextView>(R.id.textTotalCount).text = Formatter.formatDoubleTrimZeros(totalBaseCount) + " (" + getString(R.string.baseUnitShort) + "), " + Formatter.formatDoubleTrimZeros(totalDefCount) + "(" + getString(R.string.defUnitShort) + ")"

        // The locale number format with exactly two decimals. For example, 1234.5 shows as
        // "1,234.50" in an English locale.
        val sumFormat = NumberFormat.getInstance() as DecimalFormat
        sumFormat.maximumFractionDigits = 2
        sumFormat.minimumFractionDigits = 2
        findViewById<TextView>(R.id.textTotalSum).text = sumFormat.format(totalSum)
    }

    /**
     * A non-zero colour from the good wins. With 0, only goods marked as sales channel in
     * SalesHelps get 255, and other rows keep the colour they already had.
     */
    fun updateRowColor(row: GoodRow, color: Int) {
        if (color == 0) {
            // контролируемая позиция канала сбыта клиента
            val help = SalesHelps[row.good.Id]
            if (help != null && help.Channel) {
                row.color = 255
            }
        } else {
            row.color = color
        }
    }

    /**
     * Clears SalesHelps first, so a document without a client ends with no hints. In that case the
     * method returns before updateGoods.
     */
    fun updateSalesHelp() {
        SalesHelps.clear()
        val client = Doc.docClient ?: return
        val clientId = client.Id ?: ""
        // The metadata Ids of the Goods and Clients tables go into the query, because Properties
        // rows are matched by TableID.
        val goodsTableId = Integer.toString(Globals.CurrentDatabase.metadata!!.Tables["Goods"]!!.Id)
        val clientsTableId = Integer.toString(Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id)
        // Joins two sets. The first is SalesHelp rows for this client, with Channel 0. The second
        // is goods whose channel property value equals any of the client's values for the same
        // property, with Channel 1. Grouping by good keeps the largest plan and history texts and
        // adds up the Channel flags.
        val query = "SELECT Good, MAX(SalesPlan), MAX(SalesHistory), SUM(Channel) FROM (\r" +
                "  SELECT SalesHelp.Good AS Good, SalesHelp.SalesPlan AS SalesPlan, SalesHelp.SalesHistory AS SalesHistory, 0 AS Channel\r" +
                "  FROM SalesHelp\r" +
                "     INNER JOIN Goods ON Goods.ID=SalesHelp.Good\n" +
                "  WHERE SalesHelp.Client=?\r" +
                "  UNION ALL\r" +
                "  SELECT Properties.ObjectID AS Good, '' AS SalesPlan, '' AS SalesHistory, 1 AS Channel\r" +
                "  FROM Properties\r" +
                "     INNER JOIN Goods ON Goods.ID=Properties.ObjectID\n" +
                "  WHERE Properties.PropertyID='КаналСбыта' AND Properties.TableID=" + goodsTableId +
                " AND Properties.Value IN (\r" +
                "    SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=" + clientsTableId +
                " AND ObjectID=?\r" +
                "  )\r" +
                ") AS BigTable\r" +
                "GROUP BY Good"
        // Both parameters are the client Id: one for SalesHelp.Client and one for the client's
        // channel property.
        val cursor = Globals.CurrentDatabase.Database!!.rawQuery(query, arrayOf(clientId, clientId))
        while (cursor.moveToNext()) {
            val goodId = cursor.getString(0)
            // Column 2 is history and column 1 is plan, in SalesHelp's argument order. A summed
            // Channel above 0 marks the good as a channel good.
            SalesHelps[goodId] = SalesHelp(goodId, cursor.getString(2), cursor.getString(1), cursor.getInt(3) > 0)
        }
        cursor.close()
        updateGoods()
    }

    /**
     * Also refreshes totals, and switches every input widget on or off with Doc.Editable().
     */
    override fun updateTitle() {
        super.updateTitle()
        updateInfoFields() // группа info

        val enabled = Doc.Editable()

        findViewById<DateWidget>(R.id.TextDocDate).isEnabled = enabled
        findViewById<StorageWidget>(R.id.widgetStorage).isEnabled = enabled
        val clientWidget = findViewById<ClientWidget>(R.id.widgetClient)
        // The client can be changed only while editable and when TaskId is the empty string.
        clientWidget.isEnabled = enabled && Doc.TaskId == ""
        findViewById<PriceTypeWidget>(R.id.widgetPriceType).isEnabled = enabled
        findViewById<OutlinedTextWidget>(R.id.widgetComment).apply {
            isEnabled = enabled
            isFocusable = enabled
        }
        findViewById<CategoriesWidget>(R.id.widgetCategories).isEnabled = enabled
        findViewById<RequisitesWidget>(R.id.viewReq).isEnabled = enabled

        findViewById<RecyclerView>(R.id.GoodsView).isEnabled = enabled

        findViewById<AnketaWidget>(R.id.anketaMain).isEnabled = enabled

        // Makes onPrepareOptionsMenu run again, so menu visibility follows the editable and sent
        // state.
        invalidateOptionsMenu()
    }

    /**
     * The superclass checks run first. Then the first empty required requisite is reported by
     * throwing MessageException, which stops the save.
     */
    override fun trySaveDoc(reContent: ArrayList<Warning>) {
        super.trySaveDoc(reContent)
        // checkRequiredFields returns the missing field's name, or null when all required fields
        // are filled.
        findViewById<RequisitesWidget>(R.id.viewReq).checkRequiredFields()?.let { errorMessage ->
            throw MessageException(String.format(this.getString(R.string.msgFieldEmpty), errorMessage))
        }
    }

    /**
     * The item layout comes from listModeViews for the current mode. The row action Runnable calls
     * setRowsDataToTable, which rebuilds the list.
     */
    open inner class InventoryTableAdapter :
        GoodsTableAdapter(
            contextDrariLix, listModeViews[listViewMode] as Int, Doc.headerTable.Id,
            Runnable { setRowsDataToTable() }) {
        // A fast count change in the shared count view is written back with Doc.Change(row, true).
        // Its cell is textCell2.
        init {
            this.setFastCountChangeListener(
                findViewById<View>(R.id.viewFastCount),
                findViewById<TextView>(R.id.textCount)
            ) { p1: GoodRow? ->
                Doc.Change(
                    p1,
                    true
                )
            }
            fastCountChangeCellId = R.id.textCell2
        }

        // The tape's cashbox text chooses the cell kind, and unknown text gives an empty cell. A
        // non-empty result is prefixed with the tape's token and a space, so token "Pr:" with
        // "120" gives "Pr: 120".
        override fun getCellText(reqControlTape: ReqControlTape, goodRow: GoodRow): String {
            var str: String
            val str2 = reqControlTape.cashbox
            val i = when (str2) {
                "<Цена>" -> 0
                "<Сумма>" -> 1
                "<Цена базовая> <Ед>" -> 2
                "<Есть фото>" -> 3
                "<Наличие>" -> 4
                "<История продаж>" -> 5
                "<Кол-во> <Ед>" -> 6
                "<Описание>" -> 7
                "<План> <Ед>" -> 8
                else -> -1
            }
            when (i) {
                0 -> str = ru.drarilix.common.Formatter.formatSumWithoutCents(contextDrariLix, goodRow.price, false)
                1 -> str = ru.drarilix.common.Formatter.formatSumWithoutCents(contextDrariLix, goodRow.getSum(), false)
                // Shows the price per base unit and the base unit's name. Zero coefficients are
                // treated as 1; for example, 600 per box of coef 12 with base coef 1 gives 50.
                2 -> {
                    val loadBase = GoodUnit.loadBase(
                        dbParams,
                        db,
                        goodRow.good.Id
                    )
                    var d = loadBase._coef
                    if (d == 0.0) {
                        d = 1.0
                    }
                    var d2 = goodRow.unit._coef
                    if (d2 == 0.0) {
                        d2 = 1.0
                    }
                    // price converted from the row's unit to the base unit
                    val d3 = goodRow.price * d / d2
                    val sb = StringBuilder()
                    str = sb.append(
                        ru.drarilix.common.Formatter.formatSumWithoutCents(
                            contextDrariLix,
                            d3,
                            false
                        )
                    ).append(" ").append(loadBase.Descr).toString()
                }
                3 -> {
                    // Shows one of two fixed words, chosen by whether the good has a picture path.
                    str = if (goodRow.good.internalProps.picture.length > 0) {
                        "Есть"
                    } else "Нет"
                }
                // Shows the rest that getItem last read from the cursor.
                4 -> str = GoodRow.FormatCount(goodRow, goodRow.rest)
                5 -> {
                    val salesHelp = SalesHelps[goodRow.good.Id] as SalesHelp?
                    if (salesHelp != null) {
                        str = salesHelp.History
                    } else {
                        str = ""
                    }
                }
                6 -> {
                    val unit = goodRow.unit
                    val d = goodRow.count * unit._coef
                    str = ru.drarilix.common.Formatter.formatGoodBaseCount(
                        d, goodRow.good, unit, true, false,
                        Globals.CurrentDatabase.showRestAsUpSht()
                    )
                }
                7 -> str = goodRow.good.internalProps.longDescr
                // A missing hint, an empty plan text, or a plan that mentions the client-rest
                // variable gives an empty cell. Any other plan is evaluated as an expression.
                8 -> {
                    val salesHelp2 = SalesHelps[goodRow.good.Id] as SalesHelp?
                    if (salesHelp2 != null) {
                        val str3 = salesHelp2.Plan
                        if (str3.length == 0 || str3.contains("КонОстаток")) {
                            str = ""
                        } else {
                            // The evaluator is closed in finally, including when evaluation or
                            // parsing throws, and then the cell is empty.
                            val expressionEvaluator = ExpressionEvaluator(this@InventoryActivity)
                            try {
                                val clientRest = goodRow.clientRest
                                expressionEvaluator.setVariable(
                                    "Rest", "КонОстаток",
                                    clientRest?.toDouble() ?: 0.0
                                )
                                // The evaluated text is parsed with '.' as the decimal separator
                                // and no grouping. Negative results are clamped to 0 before
                                // formatting in the row's unit.
                                val atof = expressionEvaluator.evaluate(str3)
                                val decimalFormat = DecimalFormat()
                                decimalFormat.isGroupingUsed = false
                                val decimalFormatSymbols = DecimalFormatSymbols()
                                decimalFormatSymbols.decimalSeparator = '.'
                                decimalFormat.decimalFormatSymbols = decimalFormatSymbols
                                decimalFormat.maximumFractionDigits = 5
                                decimalFormat.minimumFractionDigits = 0
                                str = ru.drarilix.common.Formatter.formatGoodBaseCount(
                                    max(
                                        0.0,
                                        decimalFormat.parse(atof).toDouble()
                                    ), goodRow.good, goodRow.unit, true, false,
                                    Globals.CurrentDatabase.showRestAsUpSht()
                                )
                            } catch (unused: Exception) {
                                str = ""
                            } finally {
                                expressionEvaluator.close()
                            }
                        }
                    } else {
                        str = ""
                    }
                }
                else -> str = ""
            }
            // An empty cell returns plain empty text, so the token is never shown alone.
            val str4 = str
            if (str4.length == 0) {
                return ""
            }
            val token = reqControlTape.token
            return if (token.length > 0) {
                "$token $str4"
            } else str4
        }

        // Rows come straight from the cursor. Column 0 is the good Id, 2–6 the unit Id, name,
        // coef, weight and type, 7 the colour, 8 the price, 9 the unit code, 10 the rest and 11
        // the barcode.
        override fun getItem(i: Int): GoodRow {
            var good: GoodRow
            // The cursor is built on first access, so changes to filter flags take effect only
            // after update or a new adapter.
            if (goodsCursor == null) {
                initCursor()
            }
            goodsCursor!!.moveToPosition(i)
            val loadById = Good.load(dbParams, db, goodsCursor!!.getString(0))
            // A good already in the document returns the stored row object itself. Its rest is
            // overwritten with the cursor value, which changes the row inside Doc.Table.
            if (Doc.Table.containsKey(loadById.Id)) {
                good = Doc.Table[loadById.Id] as GoodRow
                good.rest = Countable(goodsCursor!!.getDouble(10))
            } else {
                // Other goods get a temporary row that is not in Doc.Table. Its price is the
                // listed price times the unit coefficient, and onRowChanged adds it only after an
                // edit.
                good = GoodRow(dbParams, db, -1)
                good.good = loadById
                good.unit = GoodUnit(
                    dbParams, db,
                    loadById.Id,
                    goodsCursor!!.getString(2),
                    goodsCursor!!.getString(3),
                    goodsCursor!!.getDouble(4),
                    goodsCursor!!.getDouble(5),
                    goodsCursor!!.getInt(6), goodsCursor!!.getString(9),
                    goodsCursor!!.getString(11)
                )
                good.price = goodsCursor!!.getDouble(8) * good.unit._coef
                good.rest = Countable(goodsCursor!!.getDouble(10))
            }
            // The colour comes from the cursor's good colour, and channel hints apply when that
            // colour is 0.
            updateRowColor(good, goodsCursor!!.getInt(7))
            return good
        }

        // Fills a query template and replaces its cursor. Only units with type bit 2 are joined,
        // price falls back from the chosen price type to the default one and then to 0, and at
        // most 10000 rows are read.
        override fun initCursor() {
            val activity: InventoryActivity = this@InventoryActivity
            val goodGroup: FilterGoodGroup = activity
                .findViewById<GoodGroupWidget>(R.id.widgetFilter)
                .get()
            val hashMap = HashMap<String, Int>()
            val str2 = Doc.PriceType
            var str3 = ""
            val sQuery = "SELECT Goods.Id, Goods.DESCR, Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type, "
            val sQuery2 = (sQuery
                    + "Goods.Color, COALESCE(PricesSel.Price,PricesDef.Price,0), COALESCE(Units.Code,'')"
                    ) + ", Goods.Rest, Units.BarCode"
            val sQuery3 = (sQuery2 +
                    " FROM Goods " +
                    "  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2) " +
                    "  LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID)" + " AND (PricesSel.PriceType='" + (if (str2 != null) str2.Id else "") + "'" + ")) " +
                    "  LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID)" + " AND (PricesDef.PriceType='" + Globals.CurrentDatabase.defaultPriceType + "'" + ")) " +
                    "<ORDERJOIN> <WHERE> <ORDER> LIMIT 10000")
            var sWhere: String
            // The "in stock" flag adds Goods.Rest>0.
            if (filterPresent) {
                sWhere = "WHERE 1=1 AND Goods.Rest>0 "
            } else {
                sWhere = "WHERE 1=1"
            }
            var sOrder = "ORDER BY Goods.Sort"
            // number of active filters; a good is listed only if every one of them matched it
            var i = 0
            // The channel filter adds one count to each channel good in hashMap.
            if (filterChannel) {
                for (salesHelp in SalesHelps.values as Collection<SalesHelp>) {
                    if (salesHelp.Channel) {
                        val goodId = salesHelp.GoodId
                        val i2 = hashMap[goodId]
                        hashMap[goodId] = if (i2 == null) 1 else i2 + 1
                    }
                }
                i = 1
            }
            if (filterColored) {
                sWhere += " AND Goods.Color<>0 "
            }
            // A text filter and a group filter exclude each other. A null text uses the group, and
            // a null group with a null text adds no condition.
            val filterStr = goodGroup.str
            if (filterStr != null) {
                // "Show all" adds no text condition.
                if (filterStr != activity.getString(R.string.showAll)) {
                    if (filterStr
                        == activity.getString(R.string.showHasCountInventory)
                    ) {
                        // Checks whether a header row exists under the negated document number.
                        // The join then picks that number or the plain one.
                        val rawQuery = activity.db!!.rawQuery(
                            "SELECT COUNT(*) FROM " + activity.Doc.headerTable.Name + " WHERE ID=?",
                            arrayOf((-activity.Doc.Number).toString())
                        )
                        // the table rows are stored under the negated number when such a header exists
                        val negated = rawQuery.moveToFirst() && rawQuery.getInt(0) > 0
                        rawQuery.close()
                        val number = activity.Doc.Number
                        str3 = "  LEFT OUTER JOIN " + activity.Doc.tableTable.Name + " AS OrderTable ON ((OrderTable.Doc=" + (if (negated) -number else number) + ") " + "AND (OrderTable.Good=Goods.ID)) "
                        i++
                        for (goodRow2 in activity.Doc.Table.values as Collection<GoodRow>) {
                            // The "has count" filter counts only rows with a non-zero count or
                            // price, and orders the list by the stored row index.
                            if (goodRow2.count.toDouble() == 0.0 && goodRow2.price.toDouble() == 0.0) {
                                continue
                            }
                            val good = goodRow2.good
                            val count = hashMap[good.Id]
                            hashMap[good.Id] = if (count == null) 1 else count + 1
                        }
                        sOrder = "ORDER BY OrderTable.[Index]"
                    } else {
                        // Spaces become wildcards, the text is lowercased with the default locale,
                        // and quotes are doubled. For example, "red apple" gives LIKE
                        // '%red%apple%'.
                        val sb = StringBuilder()
                        sb.append(sWhere)
                            .append(" AND Goods.Extra LIKE '")
                            .append("%" + filterStr.replace(" ", "%").lowercase(Locale.getDefault()).replace("'", "''") + "%")
                            .append("'")
                        sWhere = sb.toString()
                    }
                }
            } else {
                val goodGroup2 = goodGroup.goodGroup
                if (goodGroup2 != null) {
                    val sb3 = StringBuilder()
                    sb3.append(sWhere)
                        .append(" AND Goods.PARENT='")
                        .append(goodGroup2.Id)
                        .append("'")
                    sWhere = sb3.toString()
                }
            }
            // Keeps only goods counted in every active Id filter. For example, with both filters
            // on, a good that is both a channel good and in the document has count 2 and stays,
            // while a good matched by only one filter is dropped. The leading '' keeps the list
            // valid when nothing matches, which gives an empty result.
            if (i > 0) {
                val sb = StringBuilder(" AND Goods.ID IN (''")
                for (str4 in hashMap.keys) {
                    if (hashMap[str4]!! >= i) {
                        sb.append(",'")
                            .append(str4)
                            .append("'")
                    }
                }
                sb.append(")")
                sWhere += sb.toString()
            }
            // The three placeholders are replaced in one pass. An empty join is used unless the
            // "has count" filter set one.
            val replace3 = sQuery3.replace("<ORDERJOIN>", str3).replace("<WHERE>", sWhere)
                .replace("<ORDER>", sOrder)
            goodsCursor = Globals.CurrentDatabase.Database!!.rawQuery(replace3, null)
        }

        // Records the position and row that onActivityResult updates when request 1 returns.
        override fun onRowClick(i: Int) {
            EditPosition = i
            EditRow = this@InventoryTableAdapter.getItem(i)

            val unit = EditRow!!.unit

            Log.assertTrue("unit is null", unit != null)
            val intent = Intent()
            intent.setClass(Globals.context!!, OrderItemActivityCompose::class.java)
            intent.setAction("EditRow")
            intent.putExtra("GOOD", EditRow!!.good.Id)
            intent.putExtra("COUNT", EditRow!!.count.toDouble())
            if (unit != null) {
                intent.putExtra("UNIT_ID", unit.Id)
            } else {
                intent.putExtra("UNIT_ID", "")
            }
            // Doc.PriceType and Doc.docClient must both be set, because the !! here and for
            // CLIENT_ID throw otherwise.
            intent.putExtra("PRICE_TYPE_ID", Doc.PriceType!!.Id)
            var min: Double
            // The editor gets the price per base unit, dividing by the coefficient rounded to two
            // decimals. For example, 600 with coef 12 gives 50, and a coefficient of 0 leaves the
            // price unchanged.
            min = EditRow!!.price
            if (unit != null) {
                val coef = unit._coef
                if (coef != 0.0) {
                    min /= Math.round(coef * 100.0) / 100.0
                }
            }
            intent.putExtra("BASE_PRICE", min)
            intent.putExtra("USE_CLIENT_REST", false)
            intent.putExtra("USE_CLIENT_FACING", false)
            intent.putExtra("USE_HISTORY_PLAN", false)
            intent.putExtra("USE_REST", false)
            intent.putExtra("USE_BONUS", false)
            intent.putExtra("SHOW_ZERO_COUNT", true)
            intent.putExtra("PRICE_EDITABLE", Doc.Editable())
            intent.putExtra("TYPE_PRICE_EDITABLE", Doc.Editable())
            intent.putExtra("DISCOUNT_EDITABLE", Doc.Editable())
            intent.putExtra("EDITABLE", Doc.Editable())
            intent.putExtra("TABLE_ID", 38)
            intent.putExtra("REQUISITES", EditRow!!.requisites)
            intent.putExtra("CLIENT_ID", Doc.docClient!!.Id)
            // Request code 1 routes the answer to onActivityResult, which multiplies "BASE_PRICE"
            // back by the chosen unit's coefficient.
            startActivityForResult(intent, 1)
        }
    }
}
