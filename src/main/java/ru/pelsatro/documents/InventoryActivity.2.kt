package ru.pelsatro.documents


import com.huawei.hms.push.r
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
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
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

open class InventoryActivity : DocumentActivity(), PrintableDocument {

    lateinit var Doc: InventoryDocument

    var itemSearch: MenuItem? = null
    var searchView: SearchView? = null

    val SalesHelps = HashMap<String, SalesHelp>()

    var EditRow: GoodRow? = null
    var EditPosition = -1

    var filterPresent = false // Фильтр - Остаток
    var filterColored = false // Фильтр - Цвет
    var filterChannel = false // Фильтр - Контролируемая позиция

    val printState = PrintableDocument.State()
    lateinit var GoodsView: RecyclerView

    var startExternalBarcodeAppAfterRowChange = false

    @JvmField
    val listenerBarcode: DrariLixContext.IBarcodeListener = InventoryActivityBarcodeListener(this)

    @JvmField
    val onRecoverFromBackup: DialogInterface.OnClickListener = InventoryActivityBackupListener(this, 0)

    @JvmField
    val onDeleteBackup: DialogInterface.OnClickListener = InventoryActivityBackupListener(this, 1)

    val onStorageChanged = InventoryActivityListener(this, 0)
    val onClientChanged = InventoryActivityCallbacks(this)
    val onFilterClick: View.OnClickListener = MovementFilterCallbacks(this)

    val listViewModeController = InventoryActivityCallbacks(this)

    var firstChangeGoodGroup = true
    val OnFilterChanged = InventoryActivityListener(this, 2)

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)

        // The layouts for each view mode are registered before init(), which may finish the
        // activity.
        val views: MutableMap<GoodsTableAdapter.ListViewMode, Int> = listModeViews
        views[GoodsTableAdapter.ListViewMode.List] = R.layout.order_row_54
        views[GoodsTableAdapter.ListViewMode.ListIcon] = R.layout.order_row_icon_54
        views[GoodsTableAdapter.ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        views[GoodsTableAdapter.ListViewMode.Gallery] = R.layout.order_row_gallery_54

        // init() returns false when the user may not use inventory documents; the activity is then
        // already finishing.
        if (!init()) return

        supportActionBar?.let { actionBar ->
            actionBar.setIcon(Doc.docInfo.drawableId)
            actionBar.title = " " + Doc.docInfo.Descr
            actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        val isNew = intent.action == "New"

        findViewById<DateWidget>(R.id.TextDocDate).apply {
            setOnSelectedListener(onSomeReqChanged)
            try {
                // The setter is attached before the date is set, so the displayed date is written
                // back through it.
                setter = InventoryActivitySetter(this@InventoryActivity, 5)
                set(Doc.date)
            } catch (e: Exception) {
                Log.logError(e)
            }
        }

        findViewById<TextView>(R.id.textDocNum).text = Doc.docInfo.Descr + " " + getString(R.string.numberSymbol) + Integer.toString(Doc.number)

        findViewById<StorageWidget>(R.id.widgetStorage).apply {
            try {
                Bind(
                        InventoryActivityGetter(this@InventoryActivity, 0),
                        InventoryActivitySetter(this@InventoryActivity, 1)
                )
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(onStorageChanged)
        }

        findViewById<ClientWidget>(R.id.widgetClient).apply {
            try {
                val getter = InventoryActivityGetter(this@InventoryActivity, 1)
                val setter = InventoryActivitySetter(this@InventoryActivity, 2)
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
                        InventoryActivityGetter(this@InventoryActivity, 2),
                        InventoryActivitySetter(this@InventoryActivity, 3)
                )
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(InventoryActivityListener(this@InventoryActivity, 1))
        }

        findViewById<OutlinedTextWidget>(R.id.widgetComment).apply {
            try {
                setter = InventoryActivitySetter(this@InventoryActivity, 0)
                val comment = Doc.comment
                // A null comment shows as an empty field.
                if (comment != null)
                    bindingLayout.textEdit.setText(comment.toString())
                else
                    bindingLayout.textEdit.setText("")
            } catch (e: Exception) {
                Log.logError(e)
            }
            setOnSelectedListener(onSomeReqChanged)
        }

        findViewById<CategoriesWidget>(R.id.widgetCategories).apply {
            setTableId(Doc.HeaderTable.Id)
            setter = CategoriesSetter(this@InventoryActivity, this)
            set(Doc.categories)
        }

        findViewById<RequisitesWidget>(R.id.viewReq).apply {
            linkedObject = Doc
            try {
                setter = InventoryActivitySetter(this@InventoryActivity, 4)
                createWidgets()
                set(Doc.requisites)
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
            // For an opened document, the default filter shows only goods that have a count.
            if (!isNew)
                set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showHasCountInventory)))
            setOnSelectedListener(OnFilterChanged)
        }

        GoodsView = findViewById(R.id.GoodsView)
        GoodsView.setHasFixedSize(true)
        GoodsView.layoutManager = LinearLayoutManager(GoodsView.context)
        GoodsView.addItemDecoration(
                VerticalSpaceItemDecoration(Log.dpToPixels(this@InventoryActivity, 4f))
        )

        findViewById<AnketaWidget>(R.id.anketaMain)
                .setOnSomethingChanged(InventoryActivityListener(this@InventoryActivity, 3))
        updateAnketa()

        findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
            // A filter saved for this screen replaces the default set above, but only when it
            // holds a group or a text.
            val filterExpressions = Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
            if (filterExpressions.goodGroup != null || filterExpressions.str != null)
                set(filterExpressions)
        }

        updateInfoFields()

        val preferences = Globals.context.getSharedPreferences(this@InventoryActivity.javaClass.name, Context.MODE_PRIVATE)
        // Stock, channel and colour filter flags are restored only when the "remember" preference
        // is set; otherwise all three start off.
        if (preferences.getBoolean("remember", false)) {
            filterPresent = preferences.getBoolean("filterPresent", false)
            filterChannel = preferences.getBoolean("filterChannel", false)
            filterColored = preferences.getBoolean("filterColored", false)
        } else {
            filterPresent = false
            filterChannel = false
            filterColored = false
        }
        // Goods are loaded only after the filter flags are restored, because updateGoods also
        // tints the filter button from those flags.
        updateGoods()

        // The setters called while the widgets were filled can mark the document as modified. The
        // flag is reset so that opening a document does not count as an edit.
        isModified = false
        updateTitle()

        updateSalesHelp()

        if (isNew) {
            intent.getStringExtra("Storage")?.let { storage ->
                findViewById<StorageWidget>(R.id.widgetStorage).set(
                    DbObject.load(dbParams, db, storage)
                )
            }
            intent.getStringExtra("Client")?.let { client ->
                findViewById<ClientWidget>(R.id.widgetClient).apply {
                    set(Client.load(dbParams, db, client))
                }
                // The listener is called by hand because set() on the widget is not a user
                // selection.
                onClientChanged.onSelected(null)
            }
        }

        // When a backup exists, the filter reset and the flag reset below are skipped here; the
        // yes, no and cancel listeners of the dialog handle what follows.
        if (Doc.GetBackupId() != 0) {
            //найден бэкап документа
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.msgRecoverDoc)
            builder.setPositiveButton(R.string.yes, onRecoverFromBackup)
            builder.setNegativeButton(R.string.no, onDeleteBackup)
            builder.setOnCancelListener(BackupCancelListener(this))
            builder.show()
        } else {
            if (isNew) {
                // The Client extra is put on Doc.docClient before the saved filter is read. Both
                // branches read the same "InventoryActivity" filter key.
                val filterExpressions = intent.getStringExtra("Client")?.let { id ->
                    Doc.docClient = Client.load(dbParams, db, id)
                    Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
                }?: Globals.CurrentDatabase.loadGoodGroupFilter("InventoryActivity", contextDrariLix)
                findViewById<GoodGroupWidget>(R.id.widgetFilter).set(
                        filterExpressions.takeIf {
                            // A saved filter with neither text nor group falls back to showing all
                            // goods.
                            it.str != null || it.goodGroup != null
                        } ?: ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showAll))
                )
            } else {
                // An opened document starts by showing only goods that already have a counted
                // quantity.
                findViewById<GoodGroupWidget>(R.id.widgetFilter)
                    .set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, getString(R.string.showHasCountInventory)))
            }
            isModified = false
            updateAnketa()
            showSentMessage()
            updateTitle()
        }
        showSentMessage()
    }

    override fun onDestroy() {
        (GoodsView.adapter as GoodsTableAdapter?)?.close()
        super.onDestroy()
    }

    open fun onSearchActionView(pid: String) {
        val good = Good.load(dbParams, db, pid)
        val group: GoodGroup? = good.getGroup()
        val widget = findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
            set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(group, null))
        }
        updateGoods()

        // The good is looked for only among the rows that the group filter and the stock, colour
        // and channel flags leave in the adapter.
        val adapter = GoodsView.adapter as GoodsTableAdapter? ?: return
        var index = -1
        for (i in 0 until adapter.getItemCount()) {
            val row: GoodRow? = adapter.getItem(i)
            if (row?.good == good) {
                index = i
                break
            }
        }
        if (index >= 0) {
            GoodsView.scrollToPosition(index)
            adapter.selectedItemIndex = index
        } else {
            // If the good is not in its group's list, the filter switches to a text filter on the
            // good's description. That description is added as the first special item so the
            // widget can show it.
            widget.setSpecialItems(arrayOf(good.Descr, getString(R.string.showAll), getString(R.string.showHasCountInventory)))
            widget.set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, good.Descr))
            updateGoods()
        }
    }

    open fun init(): Boolean {
        val intent = this.intent
        // Without the inventory right, the activity finishes before any document is created.
        if (!r.isInventoryEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Инвентаризация")
            Log.logError("Недостаточно прав для использования документа Инвентаризация")
            finish()
            return false
        }

        // Only the "New" and "Open" actions assign Doc. An opened document is loaded by the "ID"
        // extra, and a missing ID gives 0.
        if (intent.action == "New") {
            Doc = InventoryDocument.New(contextDrariLix)
            val taskId = intent.getStringExtra("Task")
            if (taskId != null)
                Doc.taskId = taskId
        } else if (intent.action == "Open") {
            Doc = InventoryDocument.Load(contextDrariLix, intent.getIntExtra("ID", 0))
        }

        setDoc(Doc)

        // Создаём интерфейс
        setContentView(R.layout.inventory_54)

        // Вкладки
        val host = findViewById<TabHost>(android.R.id.tabhost)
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
        spec.setIndicator(getString(R.string.anketa))
        spec.setContent(R.id.view3)
        host.addTab(spec)

        //размер
        val dip = resources.displayMetrics.density
        val height = (40 * dip).toInt()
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

        host.setOnTabChangedListener(CurrentTabChangedListener(this))
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        val nRow = EditRow
        // Request code 1 is the row editor. The result is applied only while EditRow and
        // EditPosition still point at the row that was opened; otherwise it is dropped.
        if (requestCode == 1 && nRow != null && EditPosition >= 0) {//результаты изменения позиции
            if (data == null) return
            if (data.getBooleanExtra("REMOVE", false))
                onRowChanged(nRow, true)
            else {
                // A missing HAS_COUNT extra counts as having a count, and a missing COUNT then
                // gives 0.0. An explicit false stores a null count instead of zero.
                if (data.getBooleanExtra("HAS_COUNT", true)) {
                    nRow.setCount(data.getDoubleExtra("COUNT", 0.0))
                } else {
                    nRow.setCount(null)
                }
                val unitId = data.getStringExtra("UNIT_ID")
                val unit = GoodUnit.load(dbParams, db, nRow.good.Id, unitId)
                nRow.apply {
                    this.unit = unit
                    // The editor returns a price per base unit, so it is scaled by the chosen
                    // unit's coefficient. A base price of 10.0 with a coefficient of 12 stores
                    // 120.0 on the row.
                    price = data.getDoubleExtra("BASE_PRICE", 0.0) * unit._coef
                    requisites = data.getStringExtra("REQUISITES")
                }

                onRowChanged(nRow, false)
            }
            // One-shot flag. The camera scanner is reopened only after an accepted row edit, and
            // the flag is cleared first so a later edit does not reopen it again.
            if (startExternalBarcodeAppAfterRowChange) {
                startExternalBarcodeAppAfterRowChange = false
                ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
            }
        }
    }

    override fun onComplete() {
        try {
            // The printed mark is saved only on the first print; a save error is shown and the
            // document stays marked as modified.
            if (!Doc.printed) {
                Doc.printed = true
                Doc.doSave(false)
                isModified = false
                updateTitle()
            }
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
        }
    }

    fun onRowChanged(row: GoodRow, delete: Boolean) {
        // The row colour is refreshed before the table is touched, so a deleted row is recoloured
        // too.
        updateRowColor(row, row.good.getColor()) //перерисовка строу.

        // Doc.Table is keyed by good Id, so each good has at most one row. Deleting a good that is
        // not in the table changes nothing.
        if (Doc.Table.containsKey(row.good.Id)) {
            if (delete)
                Doc.Table.remove(row.good.Id)
            else
                Doc.Table.put(row.good.Id, row)
        } else {
            if (!delete) {
                // New rows go after every row already in the table: the next index is the current
                // maximum plus one, so an empty table starts at 1. A row that already has an index
                // keeps it.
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
        isModified = true
        updateTitle()
        onUpdateWorkTime()
        // Intermediate save after every row change. A MessageException here is ignored so that
        // editing continues; only the final save reports errors.
        try {
            Doc.Save(true)
        } catch (e: MessageException) {
            // ошибка промежуточного сохранения не прерывает работу
        }
    }

    // Предложить пересчитать цены при смене типа цен
    fun OnPriceTypeChanged() {
        isModified = true
        updateTitle()
        // The recalculation offer appears only when rows exist and a price type is chosen.
        // Recalculation happens only through the yes button.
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
        updateGoods()
    }

    override fun setDocHeaderVariables(e: ExpressionEvaluator) {
        e.setVariable("Doc", "Number", Doc.formatDocNumber(true))
        val date = Doc.date
        e.setVariable("Doc", "Date", Log.formatDate(this, date))
        e.setVariable("Doc", "DateLong", Log.formatDateLong(this, Doc.date))
        e.setVariable("Doc", "Storage", Doc.Storage?.Descr ?: "")
        e.setVariable("Doc", "Comment", Doc.comment)
        e.setVariable("Doc", "NumberBarcode", Doc.numberBarcode)
        e.setVariable("Doc", "ExtId", Doc.extId)
        e.setVariable("Client", "Dolg", Doc.docClient?.let { Html.fromHtml(it.getInternalProps().debt).toString() } ?: "")
        // Реквизиты
        setRequisitesToCalculator(Doc.requisites, Doc.HeaderTable.Id, e, "Doc")
    }

    override fun setDocFooterVariables(e: ExpressionEvaluator) {
    }

    override fun setPageHeaderVariables(e: ExpressionEvaluator) {
    }

    override fun setPageFooterVariables(e: ExpressionEvaluator) {
    }

    override fun getRowCount(): Int = printState.list.size

    override fun setDocRowVariables(rowNumber: Int, e: ExpressionEvaluator) {

        val row = printState.list[rowNumber] as GoodRow
        val good = row.good
        val unit = row.unit
        // Price is rounded to two decimals before the sum is taken, so the printed Sum matches the
        // printed UnitPrice. A price of 3.456 prints as 3.46, and a count of 3 gives a sum of
        // 10.38.
        val price = Math.round(row.getPrice().toDouble() * 100) / 100.0
        val sum = Math.round(row.getCount().toDouble() * price * 100) / 100.0

        e.setVariable("Row", "GoodFullName", good.getInternalProps().fullName)
        e.setVariable("Row", "GoodDescr", good.Descr)
        e.setVariable("Row", "GoodLongDescr", good.getInternalProps().longDescr)
        e.setVariable("Row", "Count", row.getCount().toDouble())
        e.setVariable("Row", "UnitDescr", unit.Descr)
        e.setVariable("Row", "PackUnitDescr", "")
        e.setVariable("Row", "PackUnitCoef", "")
        e.setVariable("Row", "PackUnitCount", "")
        val unitWeight = unit._weight
        e.setVariable("Row", "UnitWeight", unitWeight)
        val unitCoef = unit._coef
        // A zero unit coefficient is treated as 1, so BasePrice never divides by zero.
        e.setVariable("Row", "BasePrice", row.getPrice() / (if (unitCoef == 0.0) 1.0 else unitCoef))
        e.setVariable("Row", "UnitPrice", price)
        e.setVariable("Row", "Sum", sum)
        val gtd = good.getInternalProps().gtd.trim()
        // A blank GTD or country prints as "---" instead of an empty field.
        e.setVariable("Row", "GTD", if (gtd.isEmpty()) "---" else gtd)
        val country = good.getInternalProps().country.trim()
        e.setVariable("Row", "Country", if (country.isEmpty()) "---" else country)

        // Page and Doc totals grow by one row per call. They start from the zeros set in
        // onStartPage and onStartDocument, so those calls must come before the rows.
        val pageCount = e.getDoubleVariable("Page", "Count")
        e.setVariable("Page", "Count", row.getCount().toDouble() + pageCount)
        val pageWeight = e.getDoubleVariable("Page", "CountWeight")
        e.setVariable("Page", "CountWeight", row.getCount().toDouble() * unitWeight + pageWeight)
        val pageSum = e.getDoubleVariable("Page", "Sum")
        e.setVariable("Page", "Sum", pageSum + sum)

        val docCount = e.getDoubleVariable("Doc", "Count")
        e.setVariable("Doc", "Count", row.getCount().toDouble() + docCount)
        val docWeight = e.getDoubleVariable("Doc", "CountWeight")
        e.setVariable("Doc", "CountWeight", row.getCount().toDouble() * unitWeight + docWeight)
        val docSum = e.getDoubleVariable("Doc", "Sum")
        e.setVariable("Doc", "Sum", docSum + sum)

        // Реквизиты
        setRequisitesToCalculator(row.requisites, Doc.TableTable.Id, e, "Row")
    }

    public override fun onStartDocument(calculator: ExpressionEvaluator, tableName: String) {
        val listSelected = ArrayList<GoodRow>()
        // Only rows with a count above zero are printed; rows with a zero count are left out.
        for (row in Doc.Table.values) {
            if (row.getCount() > 0.0) {
                listSelected.add(row)
            }
        }
        // Сортировка
        val list = Arrays.asList(*listSelected.toTypedArray().also { table ->
            table.sortWith(RowComparator())
        })
        // getRowCount and setDocRowVariables read this list, so they are valid only after
        // onStartDocument has run.
        printState.list = list

        // Общие переменные документа, страницы и строки
        calculator.setVariable(Doc.HeaderTable.Id, "Doc", "Type")
        calculator.setVariable("Doc", "Count", 0.0)
        calculator.setVariable("Doc", "Bonus", 0.0)
        calculator.setVariable("Doc", "CountWeight", 0.0)
        calculator.setVariable("Doc", "BonusWeight", 0.0)
        calculator.setVariable("Doc", "Count", 0.0)
        calculator.setVariable("Doc", "Sum", 0.0)
        calculator.setVariable("Doc", "VAT", 0.0)

        try {
            val agentQuery = "SELECT DESCR FROM Agents WHERE ID=?"
            // A missing agent code is bound as an empty string. If no agent row is found,
            // Agent.Descr is left unset, and a query error is only logged.
            val cursor = Globals.CurrentDatabase.Database.rawQuery(agentQuery, arrayOf(Globals.CurrentDatabase.getAgentCode() ?: ""))
            if (cursor.moveToNext()) {
                calculator.setVariable("Agent", "Descr", cursor.getString(0))
            }
            cursor.close()
        } catch (e: Exception) {
            Log.logError(e)
        }

    }

    override fun onStartPage(calculator: ExpressionEvaluator) {
        calculator.setVariable("Page", "Count", 0.0)
        calculator.setVariable("Page", "Bonus", 0.0)
        calculator.setVariable("Page", "CountWeight", 0.0)
        calculator.setVariable("Page", "BonusWeight", 0.0)
        calculator.setVariable("Page", "Count", 0.0)
        calculator.setVariable("Page", "Sum", 0.0)
        calculator.setVariable("Page", "VAT", 0.0)
    }

    override fun createOptionsMenu(menu: Menu?): Menu? {
        menu?.let { m ->
            menuInflater.inflate(R.menu.inventory_54, m)

            // Set up search
            itemSearch = m.findItem(R.id.search_button)
            itemSearch?.let {
                searchView = it.actionView as SearchView
                helper.configureSearchMenuItem(it, findViewById<HiddenScannerWidget>(R.id.layoutBarcode), listenerBarcode)
                setSearchParams()
            }
            // Set up help
            m.findItem(R.id.menuHelp).apply {
                isVisible = Globals.CurrentDatabase?.isHelpPresent(this@InventoryActivity) ?: false
                intent = Intent(Globals.context, HelpBrowser::class.java)
            }
        }
        return menu
    }

    open fun setSearchParams() {
        GoodsSuggestionProvider54.setParamListener(SearchParamsListener(this))
    }

    override fun onNewIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            // Every character that is neither a word character nor a space is removed, so
            // "milk-2%" becomes "milk2". The cleaned query is added as the first special item,
            // ahead of the two fixed choices.
            val query = intent.getStringExtra(SearchManager.QUERY)?.replace(Regex("[^\\w\\ ]"), "") ?: ""
            findViewById<GoodGroupWidget>(R.id.widgetFilter).apply {
                setSpecialItems(arrayOf(query, getString(R.string.showAll), getString(R.string.showHasCountInventory)))
                set(ru.drarilix.multiversion.dbobjects.FilterGoodGroup(null, query))
            }
            updateGoods()
        }
        else if (Intent.ACTION_VIEW == intent.action) {
            // For a suggestion that was picked, the data string carries the good's id. An intent
            // without data is ignored.
            val data = intent.dataString ?: return
            onSearchActionView(data)
        }
        super.onNewIntent(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the current list view mode after a configuration change.
        listViewModeController.setListViewModeSaving(listViewMode)
    }

    open fun resetGoodsAdapter() {
        val adapter = InventoryTableAdapter(this)
        GoodsView.adapter = adapter
    }

    open fun updateGoods() {
        var goodsAdapter = GoodsView.adapter as InventoryTableAdapter?
        if (goodsAdapter == null) {
            goodsAdapter = InventoryTableAdapter(this)
            GoodsView.adapter = goodsAdapter
        } else {
            goodsAdapter.update()
        }

            val filterButton = findViewById<View>(R.id.buttonFilter)

        // The filter button uses colorSecondary while any of the stock, colour or channel flags is
        // on, and colorPrimary when all are off.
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

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val editable = Doc.Editable()
        menu.findItem(R.id.menuBackgroundSend).isVisible = editable
        menu.findItem(R.id.menuSend).isVisible = !Doc.sent
        menu.findItem(R.id.menuImproveDocument).isVisible = editable
        // The view-mode item is shown only while the goods tab, index 1, is open.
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
                // Passes the ids of the goods in the current list, or an empty array when there is
                // no adapter yet.
                helper.onReportsClick((GoodsView.adapter as GoodsTableAdapter?)?.let { adapter ->
                    Array(adapter.getItemCount()) { i ->
                        adapter.getItem(i)?.good?.Id
                    }
                } ?: arrayOf())
                true
            }
            R.id.menuImproveDocument -> {
                try {
                    // The document is saved before the exchange starts. If the save fails, the
                    // item returns false and nothing is started.
                    Doc.Save(false)
                } catch (e: MessageException) {
                    Log.alertError(this, e)
                    Log.logError(e)
                    return false
                }
                Intent().apply {
                    setClass(Globals.context, DataExchangeActivity::class.java)
                    action = "ImproveDocument"
                    putExtra("DocID", Doc.number)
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
        // Child 2 is the questionnaire tab, the third tab added in init().
        val anketaTab = findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(2)
        // The tab is hidden when the document has no form id, or when the form body is missing or
        // empty.
        if (Doc.AnketaForm.length == 0) {
            anketaTab.visibility = View.GONE
            return
        }
        val cursor = Globals.CurrentDatabase.Database.rawQuery("SELECT Body FROM Forms WHERE ID=?", arrayOf(Doc.AnketaForm))
        val body = if (cursor.moveToNext()) cursor.getString(0) else ""
        cursor.close()
        if (body.length == 0) {
            anketaTab.visibility = View.GONE
            return
        }
        anketaTab.visibility = View.VISIBLE
        val widget = findViewById<AnketaWidget>(R.id.anketaMain)
        val stream = ByteArrayInputStream(body.toByteArray(Charsets.UTF_8))
        try {
            // A form that fails to load is reported, but the saved answers are still applied to
            // the widget.
            widget.loadForm(stream, Client(dbParams, db))
        } catch (e: MessageException) {
            Log.alertError(this, e)
        }
        widget.load(Doc.FormAnswer)
    }

    fun updateInfoFields() {
        var totalWeight = 0.0
        var totalBaseCount = 0.0
        var totalDefCount = 0.0
        var totalSum = 0.0

        // Totals cover every row in Doc.Table, whatever the list filter shows.
        Doc.Table.values.forEach { row ->
            totalWeight += row.getCount() * row.unit._weight

            // Count in base units. For 2 boxes with a coefficient of 12, baseCount is 24; with a
            // default-unit coefficient of 6, that adds 4 default units.
            val baseCount = row.getCount() * row.unit._coef
            totalBaseCount += baseCount

            val defUnitCoef = row.good.getDefaultUnit()._coef
            // Goods whose default unit has a zero coefficient are left out of the default-unit
            // total.
            if (defUnitCoef != 0.0) totalDefCount += baseCount/defUnitCoef

            // Each row sum is rounded to two decimals before it is added, the same way as in the
            // printed rows.
            totalSum += Math.round(row.getCount().toDouble() * row.getPrice() * 100) / 100.0
        }

        findViewById<TextView>(R.id.textTotalWeight).text = Formatter.formatDoubleTrimZeros(totalWeight) + " " + getString(R.string.kilogramShort)

        findViewById<TextView>(R.id.textTotalCount).text = Formatter.formatDoubleTrimZeros(totalBaseCount) + " (" + getString(R.string.baseUnitShort) + "), " + Formatter.formatDoubleTrimZeros(totalDefCount) + "(" + getString(R.string.defUnitShort) + ")"

        // The locale's number format with exactly two fraction digits, so 5 shows as 5.00 with the
        // locale's separator.
        val sumFormat = NumberFormat.getInstance() as DecimalFormat
        sumFormat.maximumFractionDigits = 2
        sumFormat.minimumFractionDigits = 2
        findViewById<TextView>(R.id.textTotalSum).text = sumFormat.format(totalSum)
    }

    fun updateRowColor(row: GoodRow, color: Int) {
        // Colour 0 means the good has no colour of its own. In that case a good that is a
        // controlled item of the client's sales channel is given color 255; otherwise the row
        // keeps its current colour.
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

    fun updateSalesHelp() {
        // Cleared first, so a document without a client has no sales help and no channel
        // colouring.
        SalesHelps.clear()
        // A client with no Id is bound as an empty string.
        val client = Doc.docClient ?: return
        val clientId = client.Id ?: ""
        // The !! throws if the metadata has no Goods or Clients table.
        val goodsTableId = Integer.toString(Globals.CurrentDatabase.metadata.Tables["Goods"]!!.Id)
        val clientsTableId = Integer.toString(Globals.CurrentDatabase.metadata.Tables["Clients"]!!.Id)
        // Goods from SalesHelp for the client are combined with goods whose sales channel matches
        // one of the client's channels. The UNION ALL branch gives Channel 1 and empty plan and
        // history, so after grouping SUM(Channel) > 0 marks a channel good.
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
        // The client id is bound twice: once for SalesHelp.Client and once for the client's own
        // channel property.
        val cursor = Globals.CurrentDatabase.Database.rawQuery(query, arrayOf(clientId, clientId))
        while (cursor.moveToNext()) {
            val goodId = cursor.getString(0)
            SalesHelps[goodId] = SalesHelp(goodId, cursor.getString(2), cursor.getString(1), cursor.getInt(3) > 0)
        }
        cursor.close()
        // Refreshes the list so that channel colours from the new SalesHelps are shown.
        updateGoods()
    }

    override fun updateTitle() {
        super.updateTitle()
        updateInfoFields() // группа info

        val enabled = Doc.Editable()

        findViewById<DateWidget>(R.id.TextDocDate).isEnabled = enabled
        findViewById<StorageWidget>(R.id.widgetStorage).isEnabled = enabled
        val clientWidget = findViewById<ClientWidget>(R.id.widgetClient)
        // A document created from a task keeps its client: the client widget is editable only when
        // taskId is empty.
        clientWidget.isEnabled = enabled && Doc.taskId == ""
        findViewById<PriceTypeWidget>(R.id.widgetPriceType).isEnabled = enabled
        findViewById<OutlinedTextWidget>(R.id.widgetComment).apply {
            isEnabled = enabled
            isFocusable = enabled
        }
        findViewById<CategoriesWidget>(R.id.widgetCategories).isEnabled = enabled
        findViewById<RequisitesWidget>(R.id.viewReq).isEnabled = enabled

        findViewById<RecyclerView>(R.id.GoodsView).isEnabled = enabled

        findViewById<AnketaWidget>(R.id.anketaMain).isEnabled = enabled

        invalidateOptionsMenu()
    }

    override fun trySaveDoc(reContent: ArrayList<*>?) {
        super.trySaveDoc(reContent)
        // Runs after the base checks. The first empty required requisite stops the save, and its
        // name is put into the msgFieldEmpty text.
        findViewById<RequisitesWidget>(R.id.viewReq).checkRequiredFields()?.let { errorMessage ->
            throw MessageException(String.format(this.getString(R.string.msgFieldEmpty), errorMessage))
        }
    }


}
