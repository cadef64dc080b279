/*
 * Shows one list of stored documents of every known type, filtered by document type and day.
 * createQueryText builds a UNION ALL query over each type's header table. updateData runs that
 * query, turns the rows into DocItems for a DocumentsAdapter, and runs a second query for the
 * total sum and weight shown under the list. The filter widgets, each resume after the first, copy
 * and delete all call updateData. The context menu opens, copies or deletes the marked row, and
 * the print menu passes the same query to a DocumentPrinter through the nested Printable.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.ArrayList
import java.util.Date
import java.util.Hashtable
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.PrintableDocument
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.documents.pko.PKODocument54Parcelable
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument

class JournalActivity : DrariLixMaterialActivity() {
    /**
     * Cleared by the first onResume. onCreate has already loaded the list by then, so that first
     * resume skips a second load.
     */
    var firstStart = true
    /**
     * One listener is shared by the type and date widgets, so a change in either reloads the list.
     */
    val onFilterChanged = FilterSelectedListener(this)

    /**
     * This is built when the activity object is constructed, before onCreate, so
     * Globals.CurrentDatabase must already be set or construction throws.
     */
    val contextDrariLix = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database)
    /**
     * Holds every document type of the current database. It supplies the type filter's choices and
     * the types queried when the filter is on "all".
     */
    val allDocsInfo = DocInfoFactory().getAll(Globals.CurrentDatabase!!)

    /**
     * Kept so onActivityResult can notify the printer when an outside app returns. It is replaced
     * each time a print form is chosen.
     */
    var printer: DocumentPrinter? = null

    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.journal_54, menu)

        val helpItem = menu.findItem(R.id.menuHelp)
        // The help item is hidden when there is no current database or the database reports no
        // help.
        helpItem.isVisible = Globals.CurrentDatabase?.isHelpPresent(this) ?: false
        helpItem.intent = Intent(Globals.context, HelpBrowser::class.java)

        return menu
    }

    /**
     * Returns one SELECT per document type, joined by UNION ALL and ordered by DocDate. Every
     * branch must yield the same ten columns in the same order: class name, ID, type description,
     * Sent, date, client or storage name, task name, sum, BackgroundSend and SentMessage.
     * updateData and Printable read the columns by these indices.
     */
    fun createQueryText(): String  {
        val query = StringBuilder()
        val filterDocType = findViewById<OutlinedComboBoxWidget>(R.id.SpinnerDocType)
        val filterDocDate = findViewById<DateWidget>(R.id.widgetDate)
        val selectedDocType = filterDocType.get()
        val selectedDocDate = filterDocDate.get()

        // A DocInfo chosen in the combo box narrows the query to that type. The "all" string, or
        // any other value, keeps every type.
        val docsInfo = when (selectedDocType) {
            is DocInfo -> arrayOf(selectedDocType)
            else -> allDocsInfo
        }

        for (docInfo in docsInfo) {
            // UNION ALL goes only between branches. For example, two types give "SELECT … UNION
            // ALL SELECT … ORDER BY DocDate".
            if (query.isNotEmpty()) {
                query.append("\nUNION ALL\n")
            }
            query.append("\n")

            // Column 0 is the document class name, which is read back with Class.forName to find
            // the row's DocInfo.
            query.append("SELECT '").append(docInfo.DocClass.name).append("',")
            val headerTable = docInfo.HeaderTable
            query.append(headerTable.Name).append(".ID,")                           //1
            query.append("'").append(docInfo.Descr).append("',")                    //2
            query.append(headerTable.Name).append(".Sent,")                         //3
            query.append(headerTable.Name).append(".Date AS DocDate,")              //4
            val docClass = docInfo.DocClass
            // Inventory documents show the storage name and fall back to the client. Other types
            // show the client, or an empty string when there is none.
            query.append(if (docClass == InventoryDocument::class.java) "COALESCE(Storages.DESCR,Clients.DESCR,''), " else "COALESCE(Clients.DESCR,''),")        //5
            // Only task reports fill the task column. Other types put an empty string there so
            // every branch keeps ten columns.
            if (docClass == TaskReportDocument::class.java) {                       //6
                query.append("Tasks.DESCR, ")
            } else {
                query.append("'', ")
            }
            // Types whose header table has no Sum field put an empty string in column 7, which
            // keeps the branches aligned.
            if (headerTable.Fields.containsKey("Sum")) {                            //7
                query.append(headerTable.Name).append(".Sum, ")
            } else {
                query.append("'', ")
            }
            query.append(headerTable.Name).append(".BackgroundSend, ")              //8
            query.append(headerTable.Name).append(".SentMessage ")                  //9

            query.append("FROM ").append(headerTable.Name).append(" ")
            if (docClass == InventoryDocument::class.java) {
                query.append("LEFT OUTER JOIN Storages ON ")
                    .append(headerTable.Name)
                    .append(".Storage=Storages.ID ")
            }
            // Every type is joined to Clients, so each header table needs a Client column for the
            // query to run.
            query.append("LEFT OUTER JOIN Clients ON ").append(headerTable.Name).append(".Client=Clients.ID ")

            if (docClass == TaskReportDocument::class.java) {
                // Dates are stored in milliseconds, so dividing by 1000 gives Unix seconds. The
                // day is formatted as dd.mm.yyyy and compared with the first ten characters of the
                // task's Date text, so a report joins only a task of the same day.
                query.append(" LEFT OUTER JOIN Tasks ON ").append(headerTable.Name).append(".Task=Tasks.ID AND STRFTIME('%d.%m.%Y',DATE(").append(headerTable.Name).append(".Date/1000,'unixepoch'))=SUBSTR(Tasks.Date,1,10) ")
            }

            // Only rows with positive IDs are listed. The date condition, if any, is appended
            // after this one.
            query.append(" WHERE ").append(headerTable.Name).append(".ID>0 ")
            // A null date, or one at time 0, means no day filter. Otherwise the header's UTC day,
            // as DATE with 'unixepoch' yields it, must equal the string DateToServerString makes
            // from the picked day.
            if (selectedDocDate != null && selectedDocDate.time > 0) {
                query.append("AND STRFTIME('%d.%m.%Y',DATE(").append(headerTable.Name).append(".Date/1000,'unixepoch'))='").append(Formatter.DateToServerString(selectedDocDate)).append("' ")
            }
        }

        // Sorts the whole union by the aliased date column, oldest first.
        query.append("ORDER BY DocDate")

        return query.toString()
    }

    /**
     * Supplies journal rows to DocumentPrinter. The cursor runs the query with the filters in
     * place at construction and stays open until onComplete closes it. Rows are read by position,
     * and the per-type sums gathered row by row feed the footer.
     */
    class Printable(val activity: JournalActivity) : PrintableDocument {
        val c = Globals.CurrentDatabase!!.Database!!.rawQuery(activity.createQueryText(), null)
        /**
         * Holds the running sum per document type description, filled as setDocRowVariables visits
         * rows.
         */
        val totals = Hashtable<String, Double>()

        override fun getRowCount(): Int {
            return c.count
        }

        override fun onComplete() {
            c.close()
        }

        /**
         * Sets Agent.Descr for the form from the agent row matching the database's agent code.
         * When no row matches, the variable is left unset, and any error is only logged.
         */
        override fun onStartDocument(vars: ExpressionEvaluator, caption: String?) {
            try {
                val query = "SELECT DESCR FROM Agents WHERE ID='" + Globals.CurrentDatabase!!.agentCode + "'"
                val c = Globals.CurrentDatabase!!.Database!!.rawQuery(query, null)
                if (c.moveToNext()) {
                    vars.setVariable("Agent", "Descr", c.getString(0))
                }
                c.close()
            } catch (e: Exception) {
                Log.logError(e)
            }
        }

        override fun onStartPage(vars: ExpressionEvaluator) {
        }

        override fun setDocHeaderVariables(vars: ExpressionEvaluator) {
        }

        /**
         * Moves the cursor to row pos and sets that row's variables. NumPos is 1-based, so pos 0
         * prints as 1.
         */
        override fun setDocRowVariables(pos: Int, vars: ExpressionEvaluator) {
            c.moveToPosition(pos)

            var docType = ""
            // If the class name cannot be loaded, the type stays an empty string and the row's sum
            // is counted under that key.
            try {
                val docInfo = DocInfoFactory().fromClass(Globals.CurrentDatabase!!, Class.forName(c.getString(0)))
                docType = docInfo!!.Descr
            } catch (e: ClassNotFoundException) {
                Log.logError(e)
            }

            if (!totals.containsKey(docType)) {
                totals[docType] = 0.0
            }
            // Column 7 is the sum. For example, two sale rows of 100 and 50 leave 150 under the
            // sale type's description.
            totals[docType] = totals[docType]!! + c.getDouble(7)

            vars.setVariable((pos + 1), "Form", "NumPos")
            vars.setVariable("Doc", "Type", docType)
            vars.setVariable("Doc", "Date", Formatter.formatDate(activity, Date(c.getLong(4))))
            // The Sent mark is "V" only when column 3 is exactly 1.
            vars.setVariable("Doc", "Sent", if (c.getInt(3) == 1) "V" else "")
            vars.setVariable("Doc", "ClientDescr", c.getString(5))
            vars.setVariable("Doc", "Sum", Log.formatSum(activity.contextDrariLix.locale, activity.contextDrariLix.currency, c.getDouble(7), false, false))
        }

        /**
         * Looks up the totals by each type's description, and a type with no printed rows gets
         * 0.0. All four types need a DocInfo in the current database, because the fromClass
         * results are forced non-null.
         */
        override fun setDocFooterVariables(vars: ExpressionEvaluator) {
            val docInfoFactory = DocInfoFactory()
            vars.setVariable("Form", "TotalSale", totals[docInfoFactory.fromClass(Globals.CurrentDatabase!!, SaleDocument::class.java)!!.Descr] ?: 0.0)
            vars.setVariable("Form", "TotalOrder", totals[docInfoFactory.fromClass(Globals.CurrentDatabase!!, OrderDocument::class.java)!!.Descr] ?: 0.0)
            vars.setVariable("Form", "TotalBuy", totals[docInfoFactory.fromClass(Globals.CurrentDatabase!!, BuyDocument54::class.java)!!.Descr] ?: 0.0)
            vars.setVariable("Form", "TotalPKO", totals[docInfoFactory.fromClass(Globals.CurrentDatabase!!, PKODocument54Parcelable::class.java)!!.Descr] ?: 0.0)
        }

        override fun setPageHeaderVariables(vars: ExpressionEvaluator) {
        }

        override fun setPageFooterVariables(vars: ExpressionEvaluator) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Called for any request code, so whatever printer was last created hears that the outside
        // app has finished.
        printer?.onExternalAppFinished()

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        // Acts on the row whose context menu is open, as recorded in the adapter's
        // positionContextMenu.
        val journalAdapter = findViewById<RecyclerView>(R.id.listJournal).adapter as DocumentsAdapter
        val docItem = journalAdapter.items[journalAdapter.positionContextMenu] as DocItem
        when (menuItem.itemId) {
            R.id.open -> openDoc(docItem.docInfo, docItem.id)
            R.id.copy -> {
                // Task reports are not copied; the user gets a toast instead.
                if (docItem.docInfo.DocClass == TaskReportDocument::class.java) {
                    Toast.makeText(this, R.string.msgCopyTaskReport, Toast.LENGTH_LONG).show()
                } else {
                    // A copy is made by loading the document, cloning it and saving the clone.
                    // Failures are logged and shown, and the list reloads either way.
                    try {
                        (docItem.docInfo.load(DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), docItem.id).clone() as DrariLixDocument).Save(false)
                    } catch (e: Exception) {
                        Log.logError(e)
                        Log.alertError(this, e)
                    }
                    updateData()
                }
            }
            R.id.delete -> {
                var alertDialog: Dialog? = null
                val typedValue = TypedValue()
                var materialBuilder: MaterialAlertDialogBuilder? = null
                var plainBuilder: AlertDialog.Builder? = null
                // Uses a Material dialog when the theme resolves actionBarStyle and a platform
                // AlertDialog otherwise. Only one builder is non-null, so each safe call below
                // acts on that one alone.
                if (theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
                    materialBuilder = MaterialAlertDialogBuilder(this)
                } else {
                    plainBuilder = AlertDialog.Builder(this)
                }
                materialBuilder?.setMessage(R.string.msgDeleteDocument)
                plainBuilder?.setMessage(R.string.msgDeleteDocument)
                // The yes button deletes the document and reloads the list through
                // DeleteDocumentListener; no just closes the dialog.
                val onDeleteConfirmed = DeleteDocumentListener(docItem.docInfo, this, docItem.id)
                materialBuilder?.setPositiveButton(R.string.yes, onDeleteConfirmed)
                plainBuilder?.setPositiveButton(R.string.yes, onDeleteConfirmed)
                materialBuilder?.setNegativeButton(R.string.no, null)
                plainBuilder?.setNegativeButton(R.string.no, null)
                alertDialog = materialBuilder?.create()
                alertDialog?.show()
                plainBuilder?.show()
            }
            else -> return false
        }
        return true
    }

    /**
     * Wires up the list and the filters, then loads the list once. The first onResume skips its
     * reload for that reason.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.journal_54)

        val listJournal = findViewById<RecyclerView>(R.id.listJournal)

        listJournal.addItemDecoration(VerticalSpaceItemDecoration(Log.dpToPixels(this, 4f)))

        registerForContextMenu(listJournal)

        val comboBox = findViewById<OutlinedComboBoxWidget>(R.id.SpinnerDocType)
        val adapter = ArrayAdapter<Any>(this, android.R.layout.select_dialog_singlechoice)
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice)
        // Entry 0 is a plain string rather than a DocInfo, which createQueryText treats as no type
        // filter. The combo box starts on it.
        adapter.add(getString(R.string.all))
        for (docInfo in allDocsInfo) {
            adapter.add(docInfo)
        }
        comboBox.itemsAdapter = adapter
        comboBox.setOnSelectedListener(onFilterChanged)
        comboBox.set(adapter.getItem(0))

        findViewById<DateWidget>(R.id.widgetDate).setOnSelectedListener(onFilterChanged)

        updateData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.print -> {
                // The choices are the register title, then the DESCR of each PrnForms row with
                // ObjectId -1, in cursor order. The chosen index maps back to an entry of this
                // list.
                val dialogItems = mutableListOf<String>()
                dialogItems.add(resources.getString(R.string.registerOfDocuments))
                val c = Globals.CurrentDatabase!!.Database!!.rawQuery("SELECT DESCR FROM PrnForms WHERE ObjectId=-1", null)
                while (c.moveToNext()) {
                    dialogItems.add(c.getString(0))
                }
                c.close()

                var alertDialog: Dialog? = null
                val typedValue = TypedValue()
                var materialBuilder: MaterialAlertDialogBuilder? = null
                var plainBuilder: AlertDialog.Builder? = null
                if (theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
                    materialBuilder = MaterialAlertDialogBuilder(this)
                } else {
                    plainBuilder = AlertDialog.Builder(this)
                }
                val dialogItemsArray = dialogItems.toTypedArray<CharSequence>()
                val onFormSelected = DialogInterface.OnClickListener { _, which ->
                    try {
                        // A new Printable is made for each choice, so its cursor uses the filters
                        // in place at that moment.
                        printer = DocumentPrinter(this, Printable(this))
                        // Entry 0 prints the register form shipped with the app
                        val body = if (which == 0) resources.openRawResource(R.raw.journal).bufferedReader().use { it.readText() }
                        else Globals.CurrentDatabase!!.Database!!.rawQuery("SELECT Body FROM PrnForms WHERE ObjectId=-1 AND DESCR=? LIMIT 1",
                            arrayOf(dialogItems[which])).use { if (it.moveToNext()) it.getString(0) else null }
                        // When no form row matches the chosen name, the body is null and nothing
                        // is printed.
                        if (body != null) printer?.print(getString(R.string.journal), body)
                    } catch (e: Exception) {
                        Log.alertError(this, e)
                    }
                }
                materialBuilder?.setItems(dialogItemsArray, onFormSelected)
                plainBuilder?.setItems(dialogItemsArray, onFormSelected)
                alertDialog = materialBuilder?.create()
                alertDialog?.show()
                plainBuilder?.show()
            }
        }

        // The print item also falls through to the superclass, as every other item does.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        if (!firstStart) {
            updateData()
        } else {
            firstStart = false
        }
        super.onResume()
    }

    /**
     * Loads the document by id and lets it start its own activity. Load or start failures are
     * shown in an alert.
     */
    fun openDoc(docInfo: DocInfo, id: Int) {
        try {
            (docInfo.load(DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), id)).startActivity(this, id)
        } catch (e: Exception) {
            Log.alertError(this, e)
        }
    }

    /**
     * Rebuilds the whole list from createQueryText and sets a new DocumentsAdapter whose item
     * click opens the document. It then totals the header sums and item weights for the same
     * filters and shows them in textTotals.
     */
    fun updateData() {
        val query = createQueryText()

        val data = ArrayList<DocItem>()
        val c = Globals.CurrentDatabase!!.Database!!.rawQuery(query, null)
        val docInfoFactory = DocInfoFactory()
        while (c.moveToNext()) {
            // Every row must name a loadable class known to the factory, because both the class
            // and its DocInfo are forced non-null below.
            val docClass: Class<*>? = try {
                Class.forName(c.getString(0))
            } catch (e: Exception) {
                Log.logError(e)
                null
            }
            val docInfo = docInfoFactory.fromClass(contextDrariLix.dbParams, docClass!!)!!
            // Columns are read by index: 5 client, 1 ID, 4 date in milliseconds, 3 Sent, 8
            // BackgroundSend, 9 SentMessage, 6 task with character code 11 turned into line
            // breaks, and 7 sum.
            data.add(DocItem(docInfo, c.getString(5), c.getInt(1), Date(c.getLong(4)), c.getInt(3) > 0,
                    c.getInt(8) > 0, c.getString(9) ?: "", (c.getString(6) ?: "").replace(11.toChar(), '\n'), c.getDouble(7)))
        }
        c.close()

        val journalAdapter = DocumentsAdapter(contextDrariLix, data) { item -> openDoc(item.docInfo, item.id) }
        findViewById<RecyclerView>(R.id.listJournal).adapter = journalAdapter

        // Builds a second UNION ALL. It has one branch per type summing header Sum and one per
        // type summing unit weight times item count, and the outer SELECT adds both columns across
        // all branches.
        var totalsQuery = StringBuilder()
        val docs = findViewById<OutlinedComboBoxWidget>(R.id.SpinnerDocType).get()
        // The day picked, in the form the list compares; null when no day is picked.
        val dayPicked = findViewById<DateWidget>(R.id.widgetDate).get()?.takeIf { it.time > 0 }?.let { Formatter.DateToServerString(it) }
        val docsInfo = when (docs) {
            is DocInfo -> arrayOf(docs)
            else -> allDocsInfo
        }
        for (docInfo in docsInfo) {
            val hasSum = docInfo.HeaderTable.Fields.containsKey("Sum")
            val docItemsTable = docInfo.TableTable
            // Weight needs an item table with Good, Unit and Count fields. A type with neither
            // this nor a Sum field adds no branch.
            val hasItems = docItemsTable != null && docItemsTable.Fields.containsKey("Good") && docItemsTable.Fields.containsKey("Unit") && docItemsTable.Fields.containsKey("Count")
            if (hasSum || hasItems) {
                val headerTableName = docInfo.HeaderTable.Name
                // The same rows as the list: real documents (ID>0) of the day picked, if any.
                val totalsWhere = StringBuilder(" WHERE ").append(headerTableName).append(".ID>0 ")
                if (dayPicked != null) {
                    // Every branch refers to the same ?1, so the day string is bound once for the
                    // whole query.
                    totalsWhere.append("AND STRFTIME('%d.%m.%Y',DATE(").append(headerTableName).append(".Date/1000,'unixepoch'))=?1 ")
                }

                if (hasSum) {
                    if (totalsQuery.isNotEmpty()) {
                        totalsQuery.append("\nUNION ALL\n")
                    }
                    totalsQuery.append("\n")
                    // Each branch yields TotalSum and TotalWeight, with 0 in the column it does
                    // not compute, so the union lines up.
                    totalsQuery.append("SELECT SUM(").append(headerTableName).append(".Sum) AS TotalSum, 0 AS TotalWeight\n")
                            .append("FROM ").append(headerTableName).append(" ").append(totalsWhere)
                }
                if (hasItems) {
                    val docItemsTableName = docItemsTable!!.Name
                    if (totalsQuery.isNotEmpty()) {
                        totalsQuery.append("\nUNION ALL\n")
                    }
                    totalsQuery.append("\n")
                    // Inner joins drop item rows with no matching unit, so their weight is not
                    // counted. For example, 2 items of weight 0.5 plus 3 of weight 1.0 give 4.0.
                    totalsQuery.append("SELECT 0 AS TotalSum, SUM(Units.Weight*").append(docItemsTableName).append(".Count) AS TotalWeight\n")
                            .append("FROM ").append(headerTableName).append("\n")
                            .append("    INNER JOIN ").append(docItemsTableName).append(" ON ").append(headerTableName).append(".ID=").append(docItemsTableName).append(".Doc\n")
                            .append("    INNER JOIN Units ON Units.Good=").append(docItemsTableName).append(".Good AND Units.ID=").append(docItemsTableName).append(".Unit\n").append(totalsWhere)
                }
            }
        }
        if (totalsQuery.isNotEmpty()) {
            // Wraps the union so both columns add up across all types into a single row.
            totalsQuery = StringBuilder("SELECT SUM(TotalSum),SUM(TotalWeight) FROM (").append(totalsQuery).append(")")
        }
        var totalsText = ""
        if (totalsQuery.isNotEmpty()) {
            // Arguments are passed only when a day is picked, matching the ?1 that appears only
            // then.
            val totalsCursor = Globals.CurrentDatabase!!.Database!!.rawQuery(totalsQuery.toString(), dayPicked?.let { arrayOf(it) })
            if (totalsCursor.moveToNext()) {
                // The sum is formatted with the context's locale and currency. The weight has
                // trailing zeros trimmed and the kilogram suffix added.
                totalsText = "${getString(R.string.labelTotalSum)} ${Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, totalsCursor.getDouble(0), true, true)}, ${getString(R.string.labelTotalWeight)} ${Formatter.formatDoubleTrimZeros(totalsCursor.getDouble(1))}${getString(R.string.kilogramShort)}"
            }
            totalsCursor.close()
        }
        // Stays empty when no queried type has a Sum field or item weight data.
        findViewById<TextView>(R.id.textTotals).text = totalsText
    }
}
