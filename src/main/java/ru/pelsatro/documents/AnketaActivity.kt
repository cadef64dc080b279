/*
 * Runs a questionnaire document for one client on three tabs: client details, the main form, and a
 * goods list where each good can hold its own answers. init and prepareControls create or load the
 * AnketaDocument, bind every widget's setter to it, and then build the goods list. The list
 * adapter queries the database using the filter state and the SalesHelps map, which is rebuilt for
 * each client. Tapping a good opens AnketaItemActivity, and onActivityResult merges the returned
 * answers into Doc.Table. For printing, onStartDocument fixes the row order and the answer
 * columns, and the header and row hooks then fill the evaluator.
 */
package ru.pelsatro.documents



import ru.drarilix.multiversion.documents.Warning
import androidx.core.text.HtmlCompat
import com.huawei.hms.push.AgentSettings
import android.app.SearchManager
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.sql.SQLException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.math.max

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.ui.restoreFilter
import ru.drarilix.common.widgets.ComboBoxWidget
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.print.PrintableDocument
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.AnketaWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.dbwidgets.PlusMinusWidget
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.belrorex.documents.BuyActivity

/**
 * Implements PrintableDocument through the hooks below. getRowCount and setDocRowVariables index
 * printState.list, so onStartDocument must run before any row is requested.
 */
open class AnketaActivity : DocumentActivity(), PrintableDocument {

    companion object {
        // Разбирает ответы анкеты ("Вопрос\tОтвет" построчно) и передает их в вычислитель
        @JvmStatic
        fun setAnketaVariables(vars: ExpressionEvaluator, answers: String): HashMap<String, String> {
            // Returns the same name-to-answer pairs it sets, so callers can build table columns
            // from them. A later question whose identifier repeats an earlier one overwrites it in
            // both the map and the evaluator.
            val pairs = HashMap<String, String>()
            val lines = answers.split("\r\n")
            // Trailing empty lines, such as the one after a final CRLF, are dropped only when the
            // split gives more than one element. An empty answers string stays as a single empty
            // line, which yields no identifier and is logged.
            for (line in if (lines.size > 1) lines.dropLastWhile { it.isEmpty() } else lines) {
                val partsAll = line.split("\t")
                // Only the first two tab-separated fields are used and any further fields are
                // ignored. A line without a tab, or with an empty second field, gets an empty
                // answer.
                val parts = if (partsAll.size > 1) partsAll.dropLastWhile { it.isEmpty() } else partsAll
                if (parts.isEmpty()) continue
                val question = parts[0]
                // Each U+001F character in the stored answer becomes a newline before the answer
                // is exposed.
                val answer = (if (parts.size > 1) parts[1] else "").replace("\u001f", "\n")
                // Идентификатор: начинается с буквы, далее буквы и цифры
                val name = StringBuilder()
                var first = true
                for (c in question) {
                    // Characters are skipped until the first letter; after that, letters and
                    // digits are kept and everything else is dropped. So '2) Shelf count?' gives
                    // 'Shelfcount', and 'Q1 total' gives 'Q1total'.
                    if ((!first || Character.isLetter(c)) && Character.isLetterOrDigit(c)) {
                        name.append(c)
                        first = false
                    }
                }
                if (name.isEmpty()) {
                    Log.logError("Неверный идентификатор вопроса анкеты: '$question'")
                } else {
                    // Each answer becomes a variable in the 'Question' group under the cleaned
                    // identifier, so templates refer to questions by that name.
                    vars.setVariable("Question", name.toString(), answer)
                    pairs[name.toString()] = answer
                }
            }
            return pairs
        }
    }

    /**
     * Counts rows of the print snapshot, not Doc.Table, so the count is only meaningful after
     * onStartDocument has filled printState.
     */
    override fun getRowCount() = printState.list.size

    val printState = PrintState()

    /**
     * The footer, page header and page start need no extra variables for this document.
     */
    override fun setDocFooterVariables(vars: ExpressionEvaluator) = Unit
    override fun setPageFooterVariables(vars: ExpressionEvaluator) = Unit
    override fun setPageHeaderVariables(vars: ExpressionEvaluator) = Unit
    override fun onStartPage(vars: ExpressionEvaluator) = Unit

    /**
     * The list adapter for the goods tab. It reads the enclosing activity's filter, SalesHelps and
     * Doc. Its row layout comes from listModeViews, which onCreate fills before init can create an
     * adapter.
     */
    open inner class AnketaTableAdapter :
        GoodsTableAdapter(
            contextDrariLix,
            listModeViews[listViewMode]!!,
            Doc.headerTable.Id,
            Runnable {
                /**
                 * A change callback for the base adapter: it marks the document modified,
                 * refreshes the title and records work time.
                 */
                helper.setModified(true)
                updateTitle()
                onUpdateWorkTime()
            }
        ) {

        override fun initCursor() {
            // Resolves the theme's foreground color as the default row color before the query is
            // built.
            val typedValue = TypedValue()
            this@AnketaActivity.theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true)
            defaultColor = typedValue.data

            val stringArgs = ArrayList<String>()
            var where = ""    // Доп. условие в WHERE
            var join = ""     // Дополнительный JOIN
            var order = ""    // ORDER BY

            // colorsToShow counts the active selection criteria, and colorCounts counts, per good
            // id, how many of those criteria the good meets. Only goods that meet all of them pass
            // the IN list built at the end.
            var colorsToShow = 0

            val widgetFilterGoodGroup: GoodGroupWidget = findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
            val filter = widgetFilterGoodGroup.get()
            val goodsFilter = this@AnketaActivity.filter

            val colorCounts = HashMap<String, Int>()

            val db = db
            // In van selling mode, Goods.Acts is added to Goods.Rest, so both the shown stock and
            // the 'present' filter include it.
            val vanSelling = AgentSettings.isVanSelling(db)

            // Column order matters to getItem: 0 is the good id, 1 its name, 7 the rest alias
            // GoodRest and 8 the color. Units are inner-joined on Type&2=2, so a good with several
            // such units appears once per unit. LIMIT caps the list at 10000 rows, and the
            // angle-bracket placeholders are filled in at the end.
            var sql = ("SELECT Goods.Id,Goods.DESCR,Units.Id,Units.DESCR,Units.Coef, Units.Weight, Units.Type, Goods.Rest" +
                    (if (vanSelling) "+Goods.Acts" else "") +
                    " AS GoodRest, Goods.Color FROM Goods" +
                    "   INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2) " +
                    "<ORDERJOIN> <WHERE> <ORDER> LIMIT 10000")

            // The WHERE clause always starts with 'WHERE 1=1', so every later condition can be
            // appended with AND. With filterPresent, only rows whose GoodRest is above zero
            // remain.
            run {
                where = (if (goodsFilter.filterPresent) "WHERE 1=1 AND GoodRest>0 " else "WHERE 1=1")

                // Sales history criterion: a good counts once if its SalesHelp entry has a
                // non-empty history or plan.
                if (goodsFilter.filterHistory) {
                    ++colorsToShow
                    val iter: MutableIterator<SalesHelp> = SalesHelps.values.iterator()
                    while (iter.hasNext()) {
                        val helps = iter.next()
                        if (helps.History.isEmpty() && helps.Plan.isEmpty()) continue
                        val cnt = colorCounts[helps.GoodId]
                        colorCounts[helps.GoodId] = if (cnt == null) 1 else cnt + 1
                    }
                }

                // Sales channel criterion: a good counts once if its SalesHelp entry is flagged as
                // being in the client's channel.
                if (goodsFilter.filterChannel) {
                    ++colorsToShow
                    val helps = SalesHelps.values.iterator()
                    while (helps.hasNext()) {
                        val thisSalesHelp: SalesHelp = helps.next()
                        if (!thisSalesHelp.Channel) {
                            continue
                        }
                        val cnt = colorCounts[thisSalesHelp.GoodId]
                        colorCounts[thisSalesHelp.GoodId] = if (cnt == null) 1 else cnt + 1
                    }
                }

                // The colored filter is a plain SQL condition on Goods.Color and takes no part in
                // colorCounts.
                if (goodsFilter.filterColored) {
                    where += " AND Goods.Color<>0 "
                }

                order = "ORDER BY Goods.Sort"

                // filter.str holds either one of the special list items or free search text. When
                // it is null, the group selection applies instead.
                val str = filter.str
                if (str != null) {
                    if (str != getString(R.string.showAll)) {
                        // The 'completed' view orders goods by the document's stored table rows
                        // and adds a criterion that keeps only goods whose row in Doc.Table has
                        // non-empty answers.
                        if (str == getString(R.string.showCompleted)) {

                            // If a header row exists whose ID is the negated document number, the
                            // join matches AnketaTable.Doc against that negated number; otherwise
                            // it uses the number itself.
                            val stringSQL = "SELECT COUNT(*) FROM " + Doc.headerTable.Name + " WHERE ID=?"
                            val csr = db!!.rawQuery(stringSQL, arrayOf((-Doc.Number).toString()))

                            var needForms = false
                            if (csr.moveToFirst()) {
                                if (csr.getInt(0) > 0) {
                                    needForms = true
                                }
                            }
                            csr.close()

                            // The join only supplies AnketaTable.[Index] for ordering; which goods
                            // appear is decided by the answered-goods criterion below.
                            join = "  LEFT OUTER JOIN " + Doc.tableTable.Name + " AS AnketaTable ON ((AnketaTable.Doc=" +
                                    (if (needForms) -Doc.Number else Doc.Number).toString() +
                                    ") AND (AnketaTable.Good=Goods.ID)) "
                            ++colorsToShow
                            order = "ORDER BY AnketaTable.[Index]"
                            for (newRow in Doc.Table.values) {
                                if (newRow.formAnswer.isEmpty()) continue
                                val good = newRow.good
                                val cnt = colorCounts[good.Id]
                                colorCounts[good.Id] = if (cnt == null) 1 else cnt + 1
                            }
                        } else {
                            // Free text search: spaces become wildcards and the text is
                            // lowercased, so 'Milk 1L' becomes '%milk%1l%'. The pattern is matched
                            // against Goods.Extra and bound as a parameter.
                            stringArgs.add("%" + str.replace(" ", "%").lowercase(Locale.getDefault()) + "%")
                            where += " AND Goods.Extra LIKE ?"
                        }
                    }
                } else {
                    // Without search text, a selected group limits the list to goods whose PARENT
                    // is that group. No group means no restriction.
                    val goodGroup: GoodGroup? = filter.goodGroup
                    if (goodGroup != null) {
                        where += " AND Goods.PARENT=?"
                        stringArgs.add(goodGroup.Id)
                    }
                }

                // With two active criteria, a good counted by both history and channel has 2 and
                // is kept, while one counted only by history has 1 and is skipped. The leading ''
                // entry keeps the IN list valid when no id qualifies, and single quotes inside ids
                // are doubled.
                if (colorsToShow > 0) {
                    val list = StringBuilder(" AND Goods.ID IN (''")
                    val streams = colorCounts.keys
                    for (key in streams) {
                        val cnt = colorCounts[key]
                        if (cnt!! < colorsToShow) {
                            continue
                        }
                        list.append(",'").append(key.replace("'", "''")).append("'")
                    }
                    list.append(")")
                    where += list
                }
            }

            // Placeholders are replaced as text; only the search pattern and the group id travel
            // as bound arguments.
            sql = sql.replace("<ORDERJOIN>", join)
            sql = sql.replace("<WHERE>", where)
            sql = sql.replace("<ORDER>", order)
            // The new cursor replaces goodsCursor, and getItem reads rows from it by position.
            goodsCursor = db!!.rawQuery(sql, stringArgs.toTypedArray())
        }

        override fun getItem(position: Int): GoodRow? {
            // Builds the cursor lazily on first access.
            if (goodsCursor == null) initCursor()
            goodsCursor!!.moveToPosition(position)
            val good = Good(dbParams, db, goodsCursor!!.getString(0), goodsCursor!!.getString(1))
            val newRow: GoodRow
            // A good already in Doc.Table returns that same row object, so its answers show and
            // edits reach the document; only its rest is refreshed from the cursor. Any other good
            // gets a fresh row that is not stored in the table.
            if (Doc.Table.containsKey(good.Id)) {
                newRow = Doc.Table[good.Id]!!
                newRow.rest = Countable(goodsCursor!!.getDouble(7))
            } else {
                newRow = GoodRow(dbParams, db, -1)
                newRow.good = good
                newRow.rest = Countable(goodsCursor!!.getDouble(7))
            }
            // Passes the color from the Goods.Color column; a value of zero defers to the sales
            // help colors.
            updateRowColor(newRow, goodsCursor!!.getInt(8))
            return newRow
        }

        override fun getCellText(toItem: ReqControlTape, item: GoodRow): String {
            // The column descriptor's cashbox text selects what the cell shows; a descriptor that
            // matches none of the branches gives an empty cell.
            val toCashMachine = toItem.cashbox
            var text: String? = ""
            if (toCashMachine == "<История продаж>") {
                val sales = SalesHelps[item!!.good.Id]
                if (sales != null) {
                    text = sales.History
                }
            } else if (toCashMachine == "<Заполнен>") {
                // Shows '+++' for any good that already has answers.
                if (item!!.formAnswer.isNotEmpty()) {
                    text = "+++"
                }
            } else if (toCashMachine == "<Цена>") {
                text = Formatter.formatSumWithoutCents(contextDrariLix, item!!.price, false)
            } else if (toCashMachine == "<Цена базовая> <Ед>") {
                // Converts the row price to the base unit as price × base coef ÷ unit coef,
                // treating a zero coef as 1. For example, a price of 120 for a unit with coef 12
                // and a base coef of 1 shows 10, followed by the base unit name.
                val base = GoodUnit.loadBase(dbParams, db, item!!.good.Id)
                val kBase = if (base._coef != 0.0) base._coef else 1.0
                val targetCoef = if (item.unit._coef != 0.0) item.unit._coef else 1.0
                val preCoef = item.price * kBase / targetCoef
                text = Formatter.formatSumWithoutCents(contextDrariLix, preCoef, false) + " " + base.Descr
            } else if (toCashMachine == "<План> <Ед>") {
                val sales = SalesHelps[item!!.good.Id]
                // The plan is evaluated only when it is present and does not contain the text
                // КонОстаток. The client's rest, or 0, is set under that name first.
                if (sales != null && sales.Plan.isNotEmpty() && !sales.Plan.contains("КонОстаток")) {
                    val variables = ExpressionEvaluator(this@AnketaActivity)
                    try {
                        variables.setVariable("Rest", "КонОстаток", item.clientRest?.toDouble() ?: 0.0)
                        val result = variables.evaluate(sales.Plan)
                        // The result string is parsed with a dot as the decimal separator and no
                        // grouping, and negative values show as 0. Any failure leaves the cell
                        // empty, and the evaluator is still closed in finally.
                        val nf = DecimalFormat()
                        nf.isGroupingUsed = false
                        val dfs = DecimalFormatSymbols()
                        dfs.decimalSeparator = '.'
                        nf.decimalFormatSymbols = dfs
                        nf.maximumFractionDigits = 5
                        nf.minimumFractionDigits = 0
                        val res = nf.parse(result)
                        text = Formatter.formatGoodBaseCount(
                            max(0.0, res.toDouble()),
                            item.good, item.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht()
                        )
                    } catch (ignore: Exception) {
                    } finally {
                        variables.close()
                    }
                }
            } else if (toCashMachine == "<Описание>") {
                text = item!!.good.internalProps.longDescr
            } else if (toCashMachine == "<Есть фото>") {
                text = if (item!!.good.internalProps.picture.isNotEmpty()) {
                    "Есть"
                } else {
                    "Нет"
                }
            } else if (toCashMachine == "<Остаток в точке> | <Фэйсинг>") {
                // Client facing, when known, is shown as a whole number truncated toward zero.
                val r = item!!.clientFacing
                if (r != null) {
                    text = r.toInt().toString()
                }
            } else if (toCashMachine == "<Наличие>") {
                text = GoodRow.FormatCount(item!!, item.rest)
            } else if (toCashMachine.startsWith("<Req_")) {
                // '<Req_' descriptors must contain a space. The requisite name is the first
                // space-separated part with its five-character prefix removed. The first
                // requisites line that starts with that name and a tab supplies the value after
                // the tab.
                val counterNameValue = toCashMachine.split(" ".toRegex()).toTypedArray()
                if (counterNameValue.size >= 2) {
                    val counterName = counterNameValue[0].substring(5)
                    for (requisite in item!!.requisites.split("\r\n".toRegex()).toTypedArray()) {
                        if (!requisite.startsWith("$counterName\t")) continue
                        val req = requisite.split("\t".toRegex()).toTypedArray()
                        if (req.size > 1) {
                            text = req[1]
                        }
                        break
                    }
                }
            }

            // Empty text stays empty; otherwise the descriptor's token, if it has one, is
            // prepended with a space.
            if (text!!.isEmpty()) return ""
            val prefix = toItem.token
            if (prefix.isNotEmpty()) {
                text = "$prefix $text"
            }
            return text
        }

        override fun onRowClick(position: Int) {
            // EditPosition and EditRow remember the tapped row, so that onActivityResult with
            // request code 1 can write the returned answers back to it.
            EditPosition = position
            EditRow = getItem(position)
            val row = EditRow!!
            val widget = findViewById<View>(R.id.anketaMain) as AnketaWidget
            val intent = Intent()
            intent.setClass(Globals.context, AnketaItemActivity::class.java)
            intent.action = "EditRow"
            intent.putExtra("GoodId", row.good.Id)
            // Passes the per-good form from the main form widget, the current answers, the rest,
            // the sales plan and history when known, the editability flag and the client id. The
            // client id is empty when there is no client.
            intent.putExtra("Form", widget.itemForm)
            intent.putExtra("FormAnswer", row.formAnswer)
            intent.putExtra("Rest", row.rest)
            val help = SalesHelps[row.good.Id]
            if (help != null) {
                intent.putExtra("Plan", help.Plan)
                intent.putExtra("History", help.History)
            }
            intent.putExtra("Editable", Doc.Editable())
            val client = Doc.Client
            if (client == null) {
                intent.putExtra("ClientId", "")
            } else {
                intent.putExtra("ClientId", client.Id)
            }
            startActivityForResult(intent, 1)
        }
    }

    /**
     * The document being edited. It is replaced when a saved document or a backup is loaded, and
     * every widget setter writes into it.
     */
    lateinit var Doc: AnketaDocument

    /**
     * Sales help for the current client, keyed by good id. It is rebuilt by updateSalesHelp and
     * read by the list query, row colors, cell texts and row editing.
     */
    val SalesHelps = HashMap<String, SalesHelp>()

    lateinit var GoodsView: RecyclerView

    var itemSearch: MenuItem? = null
    var searchView: SearchView? = null

    /**
     * The goods list filter flags. They are restored in init and read by initCursor, and by
     * updateGoods for the filter button tint.
     */
    var filter = GoodsFilter(false, null, false, false, false, null, null, FilterGoodGroup(null, null), arrayOf<String>())

    var EditRow: GoodRow? = null
    var EditPosition: Int = -1
    /**
     * When set, a successful row edit restarts the camera barcode scanner and the flag is cleared.
     */
    var startExternalBarcodeAppAfterRowChange = false

    /**
     * Listener objects pick their behaviour from the number passed in: dialog listener 0 restores
     * the backup and 1 discards it.
     */
    val onRecoverFromBackup = AnketaActivityDialogListener(this, 0)

    val onDeleteBackup = AnketaActivityDialogListener(this, 1)

    /**
     * On selection, AnketaActivityCallbacks 1 reloads the form, 2 applies the goods filter, and
     * any other number runs the client change flow. Number 3 serves as the list view mode
     * controller, and number 0 handles answer changes.
     */
    val OnFormChanged = AnketaActivityCallbacks(this, 1)

    val onFilterClick = FilterButtonListener(this)

    var firstChangeGoodGroup = true

    val OnFilterChanged = AnketaActivityCallbacks(this, 2)

    val listViewModeController = AnketaActivityCallbacks(this, 3)

    val OnSelectClient = AnketaActivityCallbacks(this, 4)

    // Штрих-код ищет товар в списке
    val listenerBarcode = object : BarcodeListener {
        // The scanned code is passed to onSearchActionView, which loads the good from it and finds
        // it in the list.
        override fun onBarcodeScanned(barcode: Barcode) {
            onSearchActionView(barcode.barcode)
        }
    }

    /**
     * A nonzero color from the database wins. With color 0, a good with history or plan turns
     * green and a channel good turns blue, with blue taking precedence. A sales help entry with
     * neither leaves the row color unchanged, and a missing entry resets it to 0.
     */
    fun updateRowColor(Row: GoodRow, color: Int) {
        if (color == 0) {
            val help = SalesHelps[Row.good.Id]
            if (help != null) {
                if (help.History.isNotEmpty() || help.Plan.isNotEmpty()) {
                    Row.color = resources.getColor(R.color.unigreen)
                }
                if (help.Channel) {
                    Row.color = resources.getColor(R.color.blue)
                }
            } else {
                Row.color = 0
            }
        } else {
            Row.color = color
        }
    }

    /**
     * Runs after printing. The first time only, it marks the document printed, saves it and clears
     * the modified flag; save errors are shown to the user.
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

    override fun onStartDocument(vars: ExpressionEvaluator, s: String?) {
        // Snapshots Doc.Table sorted by the rows' index field, so printed rows keep a stable order
        // even if the table changes during printing.
        val rows = ArrayList<GoodRow>()
        for (row in Doc.Table.values) {
            rows.add(row)
        }
        val sorted = rows.toTypedArray()
        Arrays.sort(sorted, compareBy<GoodRow> { it.index })
        printState.list = Arrays.asList(*sorted)

        vars.setVariable(Doc.headerTable.Id, "Doc", "Type")
        try {
            // The agent name is optional: a missing row or a query error only skips the variable.
            val sql = "SELECT DESCR FROM Agents WHERE ID=?"
            val cursor = Globals.CurrentDatabase.Database!!.rawQuery(sql, arrayOf(dbParams.agentCode))
            if (cursor.moveToNext()) {
                vars.setVariable("Agent", "Descr", cursor.getString(0))
            }
            cursor.close()
        } catch (e: Exception) {
            Log.logError(e)
        }

        // Колонки для ответов анкеты берем из первой строки
        var pairs: Map<String, String> = HashMap()
        // Only the first row in the map's iteration order defines the answer columns. Its answers
        // are parsed with a separate evaluator just to obtain the keys.
        if (Doc.Table.size > 0) {
            val firstRow = Doc.Table[Doc.Table.keys.iterator().next()]!!
            pairs = setAnketaVariables(ExpressionEvaluator(this), firstRow.formAnswer)
        }
        // Defines the fixed columns of the evaluator's Goods table, then one bracket-quoted TEXT
        // column per answer identifier.
        val fields = StringBuilder("GoodFullName TEXT, GoodDescr TEXT, PackUnitDescr TEXT, PackUnitCoef REAL, GTD TEXT, Country TEXT, CountryCode TEXT")
        for ((key) in pairs) {
            fields.append(", [").append(key).append("] TEXT")
        }
        try {
            vars.createTable(fields.toString())
        } catch (e: SQLException) {
            Log.logError(e)
        }
    }

    // Дополнительные текстовые данные для документа
    override fun setDocHeaderVariables(vars: ExpressionEvaluator) {
        vars.setVariable("Doc", "Descr", Doc.docInfo.Descr)
        vars.setVariable("Doc", "Number", Doc.formatDocNumber(true))
        vars.setVariable("Doc", "Date", Formatter.formatDate(this, Doc.Date))
        vars.setVariable("Doc", "DateLong", Formatter.formatDateLong(this, Doc.Date))
        vars.setVariable("Doc", "Comment", Doc.Comment)
        vars.setVariable("Doc", "NumberBarcode", Doc.getNumberBarcode())
        vars.setVariable("Doc", "ExtId", Doc.ExtId)

        // Client and Firm must both be set here. The client's debt is stored as HTML and reduced
        // to plain text for printing.
        vars.setVariable("Client", "OfficialName", Doc.Client!!.internalProps.officialName)
        vars.setVariable("Client", "Address", Doc.Client!!.internalProps.address)
        vars.setVariable("Client", "OfficialAddress", Doc.Client!!.internalProps.officialAddress)
        vars.setVariable("Client", "PaymentReq", Doc.Client!!.internalProps.paymentReq)
        vars.setVariable("Client", "INN", Doc.Client!!.internalProps.inn)
        vars.setVariable("Client", "KPP", Doc.Client!!.internalProps.kpp)
        vars.setVariable("Client", "OKPO", Doc.Client!!.internalProps.okpo)
        vars.setVariable("Client", "GruzopoluchName", Doc.Client!!.internalProps.gruzopoluch)
        vars.setVariable("Client", "GruzOfficialAddress", Doc.Firm!!.internalProps.gruzOfficialAddress)
        vars.setVariable("Client", "GruzAddress", Doc.Firm!!.internalProps.gruzOfficialAddress)
        vars.setVariable("Client", "GruzPaymentReq", Doc.Firm!!.internalProps.gruzPaymentReq)
        vars.setVariable("Client", "GruzINN", Doc.Firm!!.internalProps.gruzINN)
        vars.setVariable("Client", "GruzKPP", Doc.Firm!!.internalProps.gruzKPP)
        vars.setVariable("Client", "GruzOKPO", Doc.Firm!!.internalProps.gruzOKPO)
        vars.setVariable("Client", "Dolg", Html.fromHtml(Doc.Client!!.internalProps.debt).toString())

        vars.setVariable("Firm", "OfficialName", Doc.Firm!!.internalProps.officialName)
        vars.setVariable("Firm", "OfficialAddress", Doc.Firm!!.internalProps.officialAddress)
        vars.setVariable("Firm", "Address", Doc.Firm!!.internalProps.officialAddress)
        vars.setVariable("Firm", "PaymentReq", Doc.Firm!!.internalProps.paymentReq)
        vars.setVariable("Firm", "INN", Doc.Firm!!.internalProps.inn)
        vars.setVariable("Firm", "KPP", Doc.Firm!!.internalProps.kpp)
        vars.setVariable("Firm", "OKPO", Doc.Firm!!.internalProps.okpo)
        vars.setVariable("Firm", "Rukovod", Doc.Firm!!.internalProps.rukovod)
        vars.setVariable("Firm", "Bookkeeper", Doc.Firm!!.internalProps.bookkeeper)
        vars.setVariable("Firm", "RegistrationCert", Doc.Firm!!.internalProps.registrationCert)

        vars.setVariable("Firm", "GruzOfficialName", Doc.Firm!!.internalProps.gruzOfficialName)
        vars.setVariable("Firm", "GruzOfficialAddress", Doc.Firm!!.internalProps.gruzOfficialAddress)
        vars.setVariable("Firm", "GruzAddress", Doc.Firm!!.internalProps.gruzOfficialAddress)
        vars.setVariable("Firm", "GruzPaymentReq", Doc.Firm!!.internalProps.gruzPaymentReq)
        vars.setVariable("Firm", "GruzINN", Doc.Firm!!.internalProps.gruzINN)
        vars.setVariable("Firm", "GruzKPP", Doc.Firm!!.internalProps.gruzKPP)
        vars.setVariable("Firm", "GruzOKPO", Doc.Firm!!.internalProps.gruzOKPO)

        // Document requisites go into the 'Doc' group before the header answers are parsed.
        setRequisitesToCalculator(Doc.Requisites, Doc.headerTable.Id, vars, "Doc")

        // Ответы из анкеты
        setAnketaVariables(vars, Doc.FormAnswer)
    }

    // Дополнительные данные для строки документа
    override fun setDocRowVariables(row: Int, vars: ExpressionEvaluator) {
        // Rows come from the snapshot sorted in onStartDocument, so row numbers match the printed
        // order.
        val Row = printState.list[row]!!
        val good = Row.good
        val base = good.defaultUnit

        vars.setVariable("Row", "GoodFullName", good.internalProps.fullName)
        vars.setVariable("Row", "GoodDescr", good.Descr)
        vars.setVariable("Row", "GoodLongDescr", good.internalProps.longDescr)
        vars.setVariable("Row", "PackUnitDescr", base.Descr)
        val pBGr = base._coef
        vars.setVariable("Row", "PackUnitCoef", pBGr)

        // Leading and trailing spaces and control characters are trimmed, and blank GTD and
        // Country values print as '---'.
        var GTD = good.internalProps.gtd.trim { it <= ' ' }
        if (GTD.isEmpty()) GTD = "---"
        vars.setVariable("Row", "GTD", GTD)
        var Country = good.internalProps.country.trim { it <= ' ' }
        if (Country.isEmpty()) Country = "---"
        vars.setVariable("Row", "Country", Country)

        val valuesList = arrayOfNulls<String>(7)
        var sql: StringBuilder
        val CountryCode = good.internalProps.countryCode
        vars.setVariable("Row", "CountryCode", CountryCode)

        setRequisitesToCalculator(Row.requisites, Doc.tableTable.Id, vars, "Row")

        // Ответы из анкеты
        val Pairs: HashMap<String, String> = setAnketaVariables(vars, Row.formAnswer)

        // Inserts one row into the evaluator's Goods table: the seven fixed values, then each
        // answer. Both loops iterate the same unchanged HashMap, so the column names and the bound
        // values stay in matching order.
        try {
            val valuesArray = ArrayList<String?>()
            valuesList[0] = good.internalProps.fullName
            valuesList[1] = good.Descr
            valuesList[2] = base.Descr
            valuesList[3] = pBGr.toString()
            valuesList[4] = GTD
            valuesList[5] = Country
            valuesList[6] = CountryCode
            valuesArray.addAll(Arrays.asList(*valuesList))
            sql = StringBuilder()
            sql.append(
                "INSERT INTO " + "Goods(GoodFullName, " +
                        "GoodDescr, " +
                        "PackUnitDescr, " +
                        "PackUnitCoef, " +
                        "GTD, " +
                        "Country, " +
                        "CountryCode",
            )

            // Дополнительные ответы на вопросы анкеты
            for ((key) in Pairs) {
                sql.append(", [").append(key).append("]")
            }
            sql.append(") VALUES(?,?,?,?,?,?,?")
            for ((_, value) in Pairs) {
                sql.append(",?")
                valuesArray.add(value)
            }
            sql.append(")")
            vars.db
                .execSQL(sql.toString(), valuesArray.toTypedArray())
        } catch (e: SQLException) {
            Log.logError(e)
        }
    }

    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.anketa_54, menu)

        itemSearch = menu.findItem(R.id.search_button)
        searchView = itemSearch!!.actionView as SearchView
        // The search item also opens the hidden scanner widget, which reports scans to
        // listenerBarcode.
        helper.configureSearchMenuItem(itemSearch!!, findViewById<View>(R.id.layoutBarcode) as HiddenScannerWidget, listenerBarcode)

        // Clears any previous suggestion parameters before setSearchParams installs this
        // activity's own.
        GoodsSuggestionProvider54.setParamListener(null)
        setSearchParams()

        val menuHelp = menu.findItem(R.id.menuHelp)
        // The help item is shown only when the current database has help; with no current database
        // it stays hidden.
        menuHelp.isVisible = Globals.CurrentDatabase?.isHelpPresent(this) ?: false
        menuHelp.intent = Intent(Globals.context, HelpBrowser::class.java)

        return menu
    }

    override fun onResume() {
        super.onResume()

        // The external barcode listener is attached on every resume and detached only in finish.
        ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)
    }

    override fun finish() {
        super.finish()

        ExternalBarcodeSource.detachBarcodeListener(listenerBarcode)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the current list view mode while keeping the list's scroll state.
        listViewModeController.setListViewModeSaving(listViewMode)
    }

    open fun init(): Boolean {
        val intent = intent

        // A fresh document is created first so that its docInfo can load a saved one. setDoc is
        // called again after an Open replaces it.
        Doc = AnketaDocument(DrariLixContext(this, dbParams, db))
        setDoc(Doc)

        // Without the questionnaire permission, the activity closes and init returns false, which
        // stops onCreate.
        if (!AgentSettings.isAnketaEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Анкета")
            Log.logError("Недостаточно прав для использования документа Анкета")
            finish()
            return false
        }

        // 'New' starts a document, optionally tied to a task from the Task extra. 'Open' loads the
        // saved document by the ID extra. Any other action keeps the fresh document.
        if ("New" == intent.action) {
            Doc.New()
            val Task = intent.getStringExtra("Task")
            if (Task != null) Doc.TaskId = Task
        } else if ("Open" == intent.action) {
            Doc = Doc.docInfo.load(contextDrariLix, intent.getIntExtra("ID", 0)) as AnketaDocument
        }
        setDoc(Doc)

        setContentView(R.layout.anketa_54)

        val tabHost = findViewById<View>(android.R.id.tabhost) as TabHost
        tabHost.setup()
        // Tab order matters: 0 is the client tab, 1 the questionnaire tab and 2 the goods tab.
        // Other methods address the tabs by these indexes.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.client)).setContent(R.id.view1))
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.anketa)).setContent(R.id.view2))
        tabHost.addTab(tabHost.newTabSpec("tabItems").setIndicator(getString(R.string.goods)).setContent(R.id.viewItems))

        // изменяем высоту вкладок
        val dm = resources.displayMetrics
        // Each of the three tab indicators is set to 40 dp, converted to pixels with the display
        // density.
        var lp = tabHost.tabWidget.getChildAt(0).layoutParams
        lp.height = (40f * dm.density).toInt()
        tabHost.tabWidget.getChildAt(0).layoutParams = lp
        lp = tabHost.tabWidget.getChildAt(1).layoutParams
        lp.height = (40f * dm.density).toInt()
        tabHost.tabWidget.getChildAt(1).layoutParams = lp
        lp = tabHost.tabWidget.getChildAt(2).layoutParams
        lp.height = (40f * dm.density).toInt()
        tabHost.tabWidget.getChildAt(2).layoutParams = lp

        tabHost.setOnTabChangedListener {
            // While the helper is still opening, tab changes pass freely. Otherwise, leaving the
            // client tab with a void client shows a hint and switches back to tab 0.
            if (!helper.OpeningNow) {
                if (Doc.Client!!.isVoid) {
                    Toast.makeText(this@AnketaActivity, R.string.msgChooseClientForAnketa, Toast.LENGTH_SHORT).show()
                    tabHost.currentTab = 0
                } else {
                    if (helper.shouldBeSent()) {
                        onUpdateWorkTime()
                    }
                    updateTitle()
                }
            }
        }
        // The filter stored under this class name replaces the default one.
        filter = restoreFilter(javaClass.name, filter)
        return true
    }

    override fun onNewIntent(intent: Intent) {
        // A search intent puts the query first in the filter's special items and filters the list
        // by it as text.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            val widget = findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
            widget.setSpecialItems(arrayOf<String?>(query, getString(R.string.showAll), getString(R.string.showHasCountOrder)))
            widget.set(FilterGoodGroup(null, query))
            updateGoods()
        } else if (Intent.ACTION_VIEW == intent.action) {
            // Случай, когда ищется товар в результатах поиска и нажали на товар
            // открывается DocumentActivity и ожидается что будет найден этот товар
            val dataString = intent.dataString ?: return
            onSearchActionView(dataString)
        }
        super.onNewIntent(intent)
    }

    open fun onSearchActionView(query: String) {
        // Moves the filter to the good's group, then scans the refreshed list linearly for the
        // good. Each probe calls getItem, which builds a Good from the cursor.
        val newG = Good.load(dbParams, db, query)
        val parent = newG.group

        val widget = findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
        // Указываем фильтру выбранную группу товаров
        widget.set(FilterGoodGroup(parent, null))
        updateGoods()

        val adapter = GoodsView.adapter as GoodsTableAdapter?
        var pos: Int
        // Ищем товар в списке товаров
        pos = 0
        while (pos < adapter!!.itemCount) {
            if (adapter.getItem(pos)?.good == newG) break
            pos++
        }
        // If the good is found, the list scrolls to it and selects it. If not, for example when
        // other filters hide it, the filter switches to a text search on the good's description.
        if (pos < adapter.itemCount) {
            GoodsView.scrollToPosition(pos)
            adapter.selectedItemIndex = pos
        } else {
            // Ставим фильтр
            widget.setSpecialItems(arrayOf<String?>(newG.Descr, getString(R.string.showAll), getString(R.string.showHasCountOrder)))
            widget.set(FilterGoodGroup(null, newG.Descr))
            updateGoods()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Row layouts must be registered before init, because the adapter constructor looks up
        // listModeViews for the current mode.
        listModeViews[ListViewMode.List] = R.layout.order_row_54
        listModeViews[ListViewMode.ListIcon] = R.layout.order_row_icon_54
        listModeViews[ListViewMode.Thumbs] = R.layout.order_row_thumb_54
        listModeViews[ListViewMode.Gallery] = R.layout.order_row_gallery_54

        if (!init()) {
            return
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setIcon(Doc.docInfo.drawableId)
            actionBar.title = " " + Doc.docInfo.Descr
            actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        // With a backup pending, setup waits for the dialog: both buttons call prepareControls
        // through the dialog listener, and cancelling closes the activity.
        if (Doc.GetBackupId() != 0) {
            val recoverDocDialogBuilder = AlertDialog.Builder(this)
            recoverDocDialogBuilder.setMessage(R.string.msgRecoverDoc)
            recoverDocDialogBuilder.setPositiveButton(R.string.yes, onRecoverFromBackup)
            recoverDocDialogBuilder.setNegativeButton(R.string.no, onDeleteBackup)
            recoverDocDialogBuilder.setOnCancelListener { finish() }
            recoverDocDialogBuilder.show()
        } else {
            prepareControls(this.intent.action == "New")

            showSentMessage()
        }

        (findViewById<View>(R.id.viewReq) as RequisitesWidget).updateForDefaultValues()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Background send is shown only for editable documents, and send only while the document
        // is unsent. The view mode and barcode items appear only on the goods tab, and barcode
        // also needs a client.
        val Editable = Doc.Editable()
        val ClientExist = !Doc.Client!!.isVoid

        menu.findItem(R.id.menuBackgroundSend).isVisible = Editable
        menu.findItem(R.id.menuSend).isVisible = !Doc.Sent

        val tabHost = findViewById<View>(android.R.id.tabhost) as TabHost

        val listTab = tabHost.currentTab == 2
        menu.findItem(R.id.menuViewMode).isVisible = listTab
        menu.findItem(R.id.menuBarcode).setVisible(ClientExist && listTab)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.menuReport) {
            helper.onReportsClick()
            return false
        } else if (itemId == R.id.menuPrint) {
            printDocument()
            return true
        } else if (itemId == R.id.menuBackgroundSend) {
            onBackgroundSendClick.onClick(null)
            return true
        } else if (itemId == R.id.menuSend) {
            onSendClick.onClick(null)
            return true
        } else if (itemId == R.id.menuViewMode) {
            selectViewMode(listViewModeController)
            return true
        } else if (itemId == R.id.menuBarcode) {
            ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
            return true
        } else if (itemId == R.id.menuLoadHistoryPlan) {
            // Loading history and plan needs a client. The exchange activity closes itself and
            // reports back with request code 7.
            if ((Doc.Client == null) || Doc.Client!!.isVoid) {
                Log.alertError(this, getString(R.string.msgClientEmpty))
                return false
            }
            val intent = Intent()
            intent.setClass(this, DataExchangeActivity::class.java)
            intent.action = "LoadHistPlan"
            intent.putExtra("Clients", arrayOf<String?>(Doc.Client!!.Id))
            intent.putExtra("AutoClose", true)
            startActivityForResult(intent, 7)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. Request codes are 1 for a row edit, 8 for voice
        // search and 7 for the history and plan load.
        if (resultCode != RESULT_OK) return
        if (requestCode == 1) {
            // Возврат из редактирования строки анкеты
            val editRow = EditRow
            if ((data != null) && (editRow != null) && (EditPosition >= 0)) {
                val Form = data.getStringExtra("FormAnswer")

                // The returned answers are written into the remembered row even if the document is
                // read-only; only editable documents update Doc.Table.
                editRow.formAnswer = Form
                // Проверяем на удаление этой строки

                run {
                    val Row = editRow
                    val rowIndex = EditPosition
                    if (Doc.Editable()) {

                        updateRowColor(Row, Row.good.color)

                        // Empty answers mean the good is not part of the document: an existing
                        // entry is removed and a new one is not added.
                        val NewRow = Row.formAnswer.isEmpty()

                        // Ищем строку
                        if (Doc.Table.containsKey(Row.good.Id)) {
                            if (NewRow) {
                                Doc.Table.remove(Row.good.Id)
                            } else {
                                Doc.Table[Row.good.Id] = Row
                            }
                        } else {
                            if (!NewRow) {
                                // A row joining the table gets an index one above the largest
                                // existing index: with indexes 1 and 3 it gets 4, and with an
                                // empty table it gets 1. This index sets the print order.
                                if (Row.index < 0) {
                                    var maxIndex = 0
                                    Doc.Table.values.forEach { R ->
                                        maxIndex = max(maxIndex, R!!.index)
                                    }
                                    Row.index = maxIndex + 1
                                }

                                Doc.Table[Row.good.Id] = Row
                            }
                        }

                        val adapter = GoodsView.adapter as GoodsTableAdapter?
                        adapter?.notifyItemChanged(rowIndex)

                        // Marks the questionnaire modified and saves the document at once with
                        // Save(true). A MessageException from that save is ignored.
                        helper.anketaModified = true
                        setModified(true)
                        updateTitle()
                        onUpdateWorkTime()

                        try {
                            Doc.Save(true)
                        } catch (e: MessageException) {
                        }
                    }
                }

                if (startExternalBarcodeAppAfterRowChange) {
                    startExternalBarcodeAppAfterRowChange = false

                    ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
                }
            }
        } else if (requestCode == 8) {
            // Результат голосового поиска
            if (data != null) {
                val Thesis = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)
                // Only the first recognition result is used, as a text filter with 'show
                // completed' among the special items.
                if (Thesis!!.size > 0) {
                    val query = Thesis[0]
                    val widget = findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
                    widget.setSpecialItems(arrayOf<String?>(query, getString(R.string.showAll), getString(R.string.showCompleted)))
                    widget.set(FilterGoodGroup(null, query))
                    updateGoods()
                }
            }
        } else if (requestCode == 7) {
            // Загружены история и план продаж
            updateSalesHelp()
            // Goods are refreshed after the sales help reload, so colors and the history and
            // channel criteria use the new data.
            updateGoods()
        }
    }

    open fun updateAnketa() {
        val tabHost = findViewById<View>(android.R.id.tabhost) as TabHost

        // With no form selected, both the questionnaire tab and the goods tab are hidden.
        if (Doc.ClientAnketaForm.isEmpty()) {
            tabHost.tabWidget.getChildTabViewAt(1).visibility = View.GONE
            tabHost.tabWidget.getChildTabViewAt(2).visibility = View.GONE
        } else {
            val sql = "SELECT Body FROM Forms WHERE ID=?"
            val db: SQLiteDatabase = db
            val csr: Cursor
            csr = db.rawQuery(sql, arrayOf(Doc.ClientAnketaForm))
            var anketaFormBody = ""
            if (csr.moveToNext()) {
                anketaFormBody = csr.getString(0)
            }
            csr.close()
            // A form ID with no stored body returns early and leaves the tab visibility unchanged.
            if (anketaFormBody.isEmpty()) return
            val widget = findViewById<View>(R.id.anketaMain) as AnketaWidget
            var `is`: ByteArrayInputStream? = null
            try {
                `is` = ByteArrayInputStream(anketaFormBody.toByteArray(Charsets.UTF_8))
            } catch (e: UnsupportedEncodingException) {
                Log.logError(e)
            }
            try {
                // Form load errors are shown to the user, but the saved answers are still loaded
                // into the widget.
                widget.loadForm(`is`, if (Doc.ClientAnketaForm != null) Doc.Client else null)
            } catch (e: MessageException) {
                Log.alertError(this, e)
            }

            widget.load(Doc.FormAnswer)
            // The questionnaire tab shows only if the form produced any widgets. The goods tab
            // shows only if the per-good form text contains 'Cell'.
            if (widget.childCount == 0) {
                // Закрываем вкладку с анкетой
                tabHost.tabWidget.getChildTabViewAt(1).visibility = View.GONE
            } else {
                tabHost.tabWidget.getChildTabViewAt(1).visibility = View.VISIBLE
            }
            if (widget.itemForm.contains("Cell")) {
                tabHost.tabWidget.getChildTabViewAt(2).visibility = View.VISIBLE
            } else {
                tabHost.tabWidget.getChildTabViewAt(2).visibility = View.GONE
            }
        }
    }

    fun updateClientInfo() {
        val textAboutClient = findViewById<View>(R.id.textAboutClient) as TextView
        val anketaMain = findViewById<View>(R.id.anketaMain) as AnketaWidget

        // The debt is treated as HTML and shown as a paragraph above the address. Without a
        // client, the text is cleared and the form widget's object id is set to null.
        if (Doc.Client != null) {
            val sql = "SELECT Debt,Address FROM Clients WHERE ID=?"
            var csr: Cursor? = null
            val db: SQLiteDatabase = db
            csr = db.rawQuery(sql, arrayOf(Doc.Client!!.Id))
            var Address = ""
            var Debt = ""
            if (csr.moveToNext()) {
                Debt = csr.getString(0)
                Address = csr.getString(1)
            }
            csr.close()
            anketaMain.setObjectId(Doc.Client!!.Id)
            textAboutClient.text = HtmlCompat.fromHtml("<p>$Debt</p>$Address", HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            textAboutClient.text = ""
            anketaMain.setObjectId(null)
        }
    }

    // История, план продаж и канал сбыта по товарам текущего клиента
    fun updateSalesHelp() {
        // The map is cleared first, so with no client it stays empty and no good is colored or
        // filtered by sales help.
        SalesHelps.clear()
        if (Doc.Client == null) return

        val goodsTableId = Globals.CurrentDatabase.metadata!!.Tables["Goods"]!!.Id.toString()
        val clientsTableId = Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id.toString()
        // Unites two sources grouped by good. SalesHelp rows supply plan and history with Channel
        // 0. Goods whose КаналСбыта property value matches one of the client's supply Channel 1
        // with empty texts. MAX keeps a non-empty text over the empty ones, and SUM flags a good
        // as in the channel if any channel row matched. Both placeholders take the client id.
        val sql = "SELECT Good, MAX(SalesPlan), MAX(SalesHistory), SUM(Channel) FROM (\r" +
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
        val cursor = db!!.rawQuery(sql, arrayOf(Doc.Client!!.Id, Doc.Client!!.Id))
        while (cursor.moveToNext()) {
            // History is read from column 2 and the plan from column 1.
            val goodId = cursor.getString(0)
            val history = cursor.getString(2)
            val plan = cursor.getString(1)
            val channel = cursor.getInt(3) > 0
            SalesHelps[goodId] = SalesHelp(goodId, history, plan, channel)
        }
        cursor.close()
    }

    open fun resetGoodsAdapter() {
        (GoodsView.adapter as GoodsTableAdapter?)?.close()
        val Anketa = AnketaTableAdapter()
        GoodsView.setAdapter(Anketa)
    }

    open fun updateGoods() {
        // Creates the adapter on the first call and afterwards only asks it to update. The filter
        // button is tinted colorSecondary when any of the four filter flags is on, and
        // colorPrimary otherwise.
        if (GoodsView.adapter == null) {
            val Doc = AnketaTableAdapter()
            GoodsView.setAdapter(Doc)
        } else {
            (GoodsView.getAdapter() as AnketaTableAdapter).update()
        }

        val buttonFilter = findViewById<View>(R.id.buttonFilter)
        val theme = theme
        if (filter.filterChannel || filter.filterColored || filter.filterHistory || filter.filterPresent) {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
            buttonFilter.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        } else {
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            buttonFilter.backgroundTintList = ColorStateList.valueOf(typedValue.data)
        }
    }

    override fun trySaveDoc(queue: ArrayList<Warning>) {
        // The base checks run first. Then every good in the client's sales channel must pass the
        // per-good form's required fields, and finally the document requisites are checked.
        super.trySaveDoc(queue)

        // Проверяем на заполнение анкету
        val anketaMain = findViewById<View>(R.id.anketaMain) as AnketaWidget

        run anketaForm@{
            if (anketaMain.itemForm.isNotEmpty()) {
                // A scratch form widget is built from the per-good form. If that form fails to
                // load, the per-good check is skipped.
                val empty = AnketaWidget(this)
                try {
                    empty.loadForm(anketaMain.itemForm, this.Doc.Client)
                } catch (e: Exception) {
                    return@anketaForm
                }

                if (Doc.Client != null) {

                    val sql = ("SELECT Properties.ObjectID AS GoodId, Goods.DESCR AS GoodDescr\n" +
                            "FROM Properties\n" +
                            "   INNER JOIN Goods ON Goods.ID=Properties.ObjectID\n" +
                            "WHERE Properties.PropertyID='КаналСбыта' AND Properties.TableID=" + Globals.CurrentDatabase.metadata!!.Tables["Goods"]!!.Id +
                            " AND Properties.Value IN (\n" +
                            "    SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=" + Globals.CurrentDatabase.metadata!!.Tables["Clients"]!!.Id +
                            " AND ObjectID=?)\n")

                    // Проверяем заполненность товаров из канала сбыта клиента
                    val db = db
                    val cr = db!!.rawQuery(sql, arrayOf(Doc.Client!!.Id))
                    while (cr.moveToNext()) {
                        val R = Doc.Table[cr.getString(0)]
                        // A channel good with no row in Doc.Table is checked with empty answers,
                        // so any required field fails for it.
                        val Data = if (R == null) "" else R.formAnswer

                        // подставили - зачистили данные, а то проверка будет зависеть от предыдущей
                        var i = 0
                        // Inputs are cleared before each load, so values left over from the
                        // previous good cannot satisfy this good's check. Only the first child of
                        // each row layout, two levels down, is reset.
                        while (i < empty.childCount) {
                            if (empty.getChildAt(i) is LinearLayout) {
                                val LinV = empty.getChildAt(i) as LinearLayout
                                var j = 0
                                while (j < LinV.childCount) {
                                    if (LinV.getChildAt(j) is LinearLayout) {
                                        val LinH = LinV.getChildAt(j) as LinearLayout
                                        if (LinH.childCount >= 1) {
                                            val V = LinH.getChildAt(0)
                                            if (V is EditText) {
                                                V.setText("")
                                            } else if (V is CheckBox) {
                                                V.isChecked = false
                                            } else if (V is ComboBoxWidget) {
                                                V.set(null)
                                            } else if (V is DateWidget) {
                                                V.set(null as Date?)
                                            } else if (V is PlusMinusWidget) {
                                                V.set(null)
                                            } else if (V is DrariLixWidget) {
                                                @Suppress("UNCHECKED_CAST")
                                                (V as DrariLixWidget).set(null)
                                            }
                                        }
                                    }
                                    j++
                                }
                            }
                            i++
                        }

                        empty.load(Data)
                        try {
                            empty.checkRequiredFields()
                        } catch (e: MessageException) {
                            // The error names the good. The cursor is closed before throwing,
                            // because the loop is abandoned.
                            val GoodDescr = cr.getString(1)
                            cr.close()
                            throw MessageException("$GoodDescr:\n${e.message}")
                        }
                    }
                    cr.close()
                }
            }
        }

        // Проверка заполнения обязательных реквизитов
        val viewReq = findViewById<View>(R.id.viewReq) as RequisitesWidget
        // A missing required requisite stops saving, and the message names the field.
        val errField = viewReq.checkRequiredFields()
        if (errField != null) throw MessageException(String.format(getString(R.string.msgFieldEmpty), errField))
    }

    open fun setSearchParams() {
        // Suggestions are requested with an empty price type.
        GoodsSuggestionProvider54.setParamListener(object : GoodsSuggestionProvider54.ProviderParams {
            override fun getPriceType(): String =
                ""
        })
    }

    fun prepareControls(isNew: Boolean) {
        // Each widget gets a setter that writes into Doc before its value is set. Binding errors
        // are logged and setup continues.
        val Date = findViewById<View>(R.id.TextDocDate) as DateWidget
        val onChanged = onSomeReqChanged
        Date.setOnSelectedListener(onChanged)
        try {
            Date.setter = { Doc.Date = it as Date }
            Date.set(Doc.Date)
        } catch (e: Exception) {
            Log.logError(e)
        }

        val textDocNum = findViewById<View>(R.id.textDocNum) as TextView
        textDocNum.text = Doc.docInfo.Descr + " " + getString(R.string.numberSymbol) + Doc.Number.toString()

        val widgetClient = findViewById<View>(R.id.widgetClient) as ClientWidget
        try {
            widgetClient.getter = { Doc.Client }
            widgetClient.setter = { Doc.Client = it as Client }
            widgetClient.set(Doc.Client)
        } catch (e: Exception) {
            Log.logError(e)
        }
        val onSelectClient = OnSelectClient
        widgetClient.setOnSelectedListener(onSelectClient)

        val widgetForm = findViewById<View>(R.id.widgetForm) as OutlinedComboBoxWidget
        val formsAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice)
        formsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val db = db
        // Every form ID in the Forms table fills the form selector.
        val formsCsr = db!!.rawQuery("SELECT ID FROM Forms", null)
        while (formsCsr.moveToNext()) {
            formsAdapter.add(formsCsr.getString(0))
        }
        formsCsr.close()
        widgetForm.itemsAdapter = formsAdapter
        try {
            widgetForm.Bind({ Doc.ClientAnketaForm }, { Doc.ClientAnketaForm = it as String })
        } catch (e: Exception) {
            Log.logError(e)
        }
        widgetForm.setOnSelectedListener(OnFormChanged)

        val widgetComment = findViewById<View>(R.id.widgetComment) as OutlinedTextWidget
        try {
            widgetComment.setter = { Doc.Comment = it as String }
            val comment = Doc.Comment
            if (comment != null) {
                widgetComment.bindingLayout.textEdit.setText(comment.toString())
            } else {
                widgetComment.bindingLayout.textEdit.setText("")
            }
        } catch (e: Exception) {
            Log.logError(e)
        }
        widgetComment.setOnSelectedListener(onChanged)

        val viewReq = findViewById<View>(R.id.viewReq) as RequisitesWidget
        viewReq.linkedObject = Doc
        try {
            // createWidgets must run before set, so the values have widgets to land in. A null
            // value is stored as an empty string.
            viewReq.setter = { Doc.Requisites = it as String? ?: "" }
            viewReq.createWidgets()
            viewReq.set(Doc.Requisites)
        } catch (e: Exception) {
            Log.logError(e)
        }
        viewReq.setOnSelectedListener(onChanged)


        val widgetCategories = findViewById<View>(R.id.widgetCategories) as CategoriesWidget
        widgetCategories.tableId = Doc.headerTable.Id
        // Categories are copied into the document's own collection rather than replacing it.
        widgetCategories.setter = { Doc.Categories.run { clear(); addAll(widgetCategories.get()) } }
        widgetCategories.set(Doc.Categories)

        val viewPhotos = findViewById<View>(R.id.viewPhotos) as CarouselPhotosWidget
        viewPhotos.set(Doc)
        viewPhotos.setOnSelectedListener(onChanged)

        findViewById<View?>(R.id.buttonSend).setOnClickListener(onSendClick)
        findViewById<View?>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)
        findViewById<View?>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)

        // The list must be set up before any of the steps below that call updateGoods.
        GoodsView = findViewById<View>(R.id.GoodsView) as RecyclerView
        GoodsView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        GoodsView.layoutManager = llm
        GoodsView.addItemDecoration(VerticalSpaceItemDecoration(Log.dpToPixels(this, 4f)))

        // Обработчик изменения ответа на вопрос анкеты в общем случае
        val formView = findViewById<View>(R.id.anketaMain) as AnketaWidget
        // Any answer change on the main form marks the questionnaire modified through callback 0.
        formView.setOnSomethingChanged(AnketaActivityCallbacks(this, 0))

        val buttonFilter = findViewById<View>(R.id.buttonFilter)
        buttonFilter.setOnClickListener(onFilterClick)

        val widgetFilterGoodGroup = findViewById<View>(R.id.widgetFilter) as GoodGroupWidget
        widgetFilterGoodGroup.setSpecialItems(arrayOf<String?>(getString(R.string.showAll), getString(R.string.showCompleted)))
        // Reopened documents start on the 'completed' view, while new ones keep the widget's
        // default.
        if (!isNew) widgetFilterGoodGroup.set(FilterGoodGroup(null, getString(R.string.showCompleted)))
        widgetFilterGoodGroup.setOnSelectedListener(OnFilterChanged)

        updateClientInfo()

        val thisIntent = intent
        val bundledClient = thisIntent.getStringExtra("Client")
        // A client passed in the intent is applied, and the client change flow is run directly, as
        // if the user had picked it.
        if (bundledClient != null) {
            widgetClient.set(Client.load(dbParams, db, bundledClient))
            onSelectClient.onSelected(null)
        }

        val bundledForm = thisIntent.getStringExtra("Form")
        if (bundledForm != null) {
            widgetForm.set(bundledForm)
        }

        // Builds the form tabs after any form passed in the intent has been set.
        updateAnketa()

        // Устанавливаем фильтр в интерфейсе также, как он есть в каталоге
        val filter = Globals.CurrentDatabase?.loadGoodGroupFilter("AnketaActivity", contextDrariLix)
        // The catalog's stored filter overrides the initial one only if it names a group or search
        // text.
        if (filter != null && (filter.goodGroup != null || filter.str != null)) {
            widgetFilterGoodGroup.set(filter)
        }

        // Clears the modified flag that setup steps above, such as the bundled client flow, may
        // have set.
        setModified(false)
        updateTitle()

        // Sales help is loaded before updateGoods, which builds the list query and row colors from
        // it.
        updateSalesHelp()
        showSentMessage()
        onUpdateWorkTime()

        updateGoods()
    }

    override fun updateTitle() {
        super.updateTitle()

        // Read-only documents disable the editing widgets. The client and form selectors also stay
        // locked while the document is tied to a task.
        val Editable = Doc.Editable()

        val widgetDate = findViewById<View>(R.id.TextDocDate) as DateWidget
        widgetDate.isEnabled = Editable

        val widgetClient = findViewById<View>(R.id.widgetClient) as ClientWidget
        widgetClient.isEnabled = Editable && (Doc.TaskId == "")

        val viewReq = findViewById<View>(R.id.viewReq) as RequisitesWidget
        viewReq.isEnabled = Editable

        val widgetComment = findViewById<View>(R.id.widgetComment) as OutlinedTextWidget
        widgetComment.isEnabled = Editable
        widgetComment.isFocusable = Editable

        val widgetForm = findViewById<View>(R.id.widgetForm) as OutlinedComboBoxWidget
        widgetForm.isEnabled = Editable && (Doc.TaskId == "")

        val formView = findViewById<View>(R.id.anketaMain) as AnketaWidget
        formView.isEnabled = Editable

        val widgetCategories = findViewById<View>(R.id.widgetCategories) as CategoriesWidget
        widgetCategories.isEnabled = Editable
    }
}
