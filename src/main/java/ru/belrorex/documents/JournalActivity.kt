/*
 * Shows a journal of all stored document types, with filters, totals, printing and a search for a
 * scanned mark, in one activity. updateData builds a UNION ALL query over every header table that
 * the filter fields allow, fills a DocumentsAdapter with one DocItem per row, and runs a second
 * query for the sum and weight totals. The filter fields are shared by both query builders and are
 * replaced only when the filter activity returns with request code 2. A scan result (request code
 * 1) looks up invoice rows whose Series contains the code and offers the matching documents in a
 * dialog. Whatever printer was started last is kept so it can be told when an external app
 * returns.
 */
package ru.belrorex.documents

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.push.AgentSettings

import java.util.Date

import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.huawei.databinding.Journal55Binding
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.print.DocumentPrinter
import ru.pelsatro.documents.DocItem
import ru.pelsatro.documents.DocumentsAdapter
import ru.belrorex.documents.saleorder.SaleDocument

/**
 * Needs Globals.CurrentDatabase to be set before construction, because the property initializers
 * below dereference it with !!.
 */
class JournalActivity : DrariLixMaterialActivity() {
    /**
     * One invoice row whose Series matched a scanned mark: the document's metadata, its ID, and
     * the Good of that row, which openDocWithMark passes on.
     */
    class DocWithMark(val infoDoc: DocInfo, val idDoc: Int, val idGood: String)

    private lateinit var binding: Journal55Binding
    private var printer: DocumentPrinter? = null
    /**
     * Shared database context, used for loading, queries and printing; openDoc and the copy action
     * build separate contexts from the same database.
     */
    private val contextDrariLix = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database)
    /**
     * Metadata of every document type, read once; both query builders iterate it, so new types
     * appear only after the activity is recreated.
     */
    private val allDocsInfo = DocInfoFactory().getAll(contextDrariLix.dbParams)
    /**
     * Compared with DocInfo.Descr; when no type has this description, the journal covers every
     * type.
     */
    private var filterTypeDoc = "Вид документа"
    /**
     * Null or a zero time means no date filter; otherwise only documents whose local calendar day
     * matches are listed and totalled.
     */
    private var filterDateDoc: Date? = null
    /**
     * The three entity filters start empty (isVoid); a non-void filter both adds an equality
     * condition and drops every type whose header lacks that field.
     */
    private var filterFirmDoc = Firm(contextDrariLix.dbParams, contextDrariLix.db, "", "")
    private var filterClientDoc = Client(contextDrariLix.dbParams, contextDrariLix.db)
    private var filterContractDoc = Contract(contextDrariLix.dbParams, contextDrariLix.db, "", "", "", "")
    /**
     * Read by onResume to decide whether to reload the list.
     */
    private var firstStart = true

    /**
     * The help entry opens HelpBrowser and is visible only when the current database reports help
     * as present; the scan entry is removed unless marks are in use.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.journal_55, menu)
        val menuUserGuide = menu.findItem(R.id.menuHelp)
        if (menuUserGuide != null) {
            menuUserGuide.isVisible = Globals.CurrentDatabase?.isHelpPresent(this) ?: false
            menuUserGuide.intent = Intent(Globals.context, HelpBrowser::class.java)
        }
        // Marks are what the scan action searches for, so the menu item is hidden when the
        // database has them turned off.
        if(!AgentSettings.isUseMarks(contextDrariLix.db)){
            menu.findItem(R.id.scanBarcode).setVisible(false)

        }

        return menu
    }

    /**
     * Builds one SELECT per allowed document type, joined with UNION ALL, with ten columns in a
     * fixed order: class name, ID, description, Sent, Date, display text, task description, sum,
     * BackgroundSend, SentMessage. updateData reads them by index, so the order must stay the same
     * in every branch. Filter values go into queryArgs and are referenced by their 1-based
     * position, as ?N.
     */
    private fun createQueryText(queryArgs: ArrayList<String>): String {
        var queryText = ""
        var allDocsInfo = allDocsInfo
        // Narrows the list to the type whose description equals the filter; if several types share
        // it, the last one wins, and if none does, all types stay.
        for (docInfo in allDocsInfo) {
            if (docInfo.Descr == filterTypeDoc) {
                allDocsInfo = arrayOf(docInfo)
            }
        }
        for (docInfo in allDocsInfo) {
            // A set filter on a field excludes a type without that field entirely rather than
            // listing it unfiltered; for example, with a client filter, a movement type whose
            // header has no Client field yields no rows.
            if ((filterFirmDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Firm"))
                && (filterClientDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Client"))
                && (filterContractDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Contract"))) {
                var headerTable = docInfo.HeaderTable.Name
                val docClass = docInfo.DocClass
                // The display text depends on the class: storage or client for inventory, "source
                // -> destination" for movement, one storage for load or unload, and the client for
                // all others. Types without a Sum field return '' in the sum column, which the
                // cursor's getDouble reads as 0. Task reports join Tasks on the task ID and on the
                // day of the document's millisecond Date, formatted as dd.mm.yyyy and compared
                // with the first ten characters of Tasks.Date.
                var docQueryText =
                    """
                SELECT '${docClass.name}',
                $headerTable.ID as DocID,
                "${docInfo.Descr}",
                ${headerTable}.Sent,
                ${headerTable}.Date AS DocDate,
                """ +
                            // DocText
                            (if (docClass == InventoryDocument::class.java)
                                // InventoryDocument
                                "COALESCE(Storages.DESCR,Clients.DESCR,''),\n"
                            else if (docClass == MovementDocument::class.java)
                                // MovementDocument
                                "StoragesSrc.DESCR||' -> '||StoragesDst.DESCR,\n"
                            else if (docClass == LoadDocument::class.java)
                                // LoadDocument
                                "StoragesSrc.DESCR,\n"
                            else if (docClass == UnloadDocument::class.java)
                                // UnloadDocument
                                "StoragesDst.DESCR,\n"
                            else
                                "COALESCE(Clients.DESCR,''),\n") +
                            // TaskDescr
                            (if (docClass == TaskReportDocument::class.java)
                                "Tasks.DESCR,\n" else "'',\n") +
                            // TotalSum
                            (if (docInfo.HeaderTable.Fields.containsKey("Sum"))
                                "$headerTable.Sum,\n" else "'',\n") +
                            headerTable + ".BackgroundSend\n, " +
                            headerTable + ".SentMessage\n" +
                            "FROM " + headerTable + "\n" +
                            // inventory doc
                            (if (docClass == InventoryDocument::class.java)
                                "LEFT OUTER JOIN Storages ON " +
                                        headerTable + ".Storage=Storages.ID\n"
                            // movement, load and unload docs
                            else if (docClass == MovementDocument::class.java || docClass == LoadDocument::class.java || docClass == UnloadDocument::class.java)
                                "LEFT OUTER JOIN Storages AS StoragesSrc ON " +
                                        headerTable + ".StorageSource=StoragesSrc.ID\n" +
                                        "LEFT OUTER JOIN Storages AS StoragesDst ON " +
                                        headerTable + ".StorageDestination=StoragesDst.ID\n" else "") +
                            // client
                            (if (docInfo.HeaderTable.Fields.containsKey("Client"))
                                "LEFT OUTER JOIN Clients ON " +
                                        headerTable + ".Client=Clients.ID\n"
                            else
                                "") +
                            // task report doc
                            (if (docClass == TaskReportDocument::class.java)
                                "LEFT OUTER JOIN Tasks ON " + headerTable +
                                        ".Task=Tasks.ID AND STRFTIME('%d.%m.%Y'," + headerTable + ".Date/1000, 'unixepoch', 'localtime')=SUBSTR(Tasks.Date,1,10)\n" else "") +
                            "WHERE " + headerTable + ".ID>0\n"
                // Each condition appends its value to queryArgs before writing ?N with the new
                // size, so numbering keeps running across the UNION parts. For example, with firm
                // and client filters over two types, the placeholders are ?1, ?2, then ?3, ?4, and
                // queryArgs is [firm, client, firm, client]. The date is written into the SQL as a
                // literal, not as an argument.
                docQueryText += //
                    (if (!filterFirmDoc.isVoid && docInfo.HeaderTable.Fields.containsKey("Firm")) {
                        queryArgs.add(filterFirmDoc.Id)
                        "AND $headerTable.Firm=?${queryArgs.size}\n"
                    } else {
                        ""
                    }) + //
                            (if (!filterClientDoc.isVoid && docInfo.HeaderTable.Fields.containsKey("Client")) {
                                queryArgs.add(filterClientDoc.Id)
                                "AND $headerTable.Client=?${queryArgs.size}\n"
                            } else {
                                ""
                            }) + //
                            (if (!filterContractDoc.isVoid && docInfo.HeaderTable.Fields.containsKey("Contract")) {
                                queryArgs.add(filterContractDoc.Id)
                                "AND $headerTable.Contract=?${queryArgs.size}\n"
                            } else {
                                ""
                            }) + //
                            (if (filterDateDoc != null && filterDateDoc!!.time > 0)
                                "AND STRFTIME('%d.%m.%Y', ${headerTable}.Date/1000, 'unixepoch', 'localtime')='" +
                                        Formatter.DateToServerString(filterDateDoc!!) +
                                        "'\n" else "")

                // The separator goes only between parts, so a single type gives a plain SELECT.
                if (queryText.isNotEmpty()) {
                    queryText += "\nUNION ALL\n"
                }
                queryText += docQueryText
            }
        }
        // In a compound select, ORDER BY sorts the combined rows, putting documents of all types
        // in date order and then ID order.
        queryText += "ORDER BY DocDate, DocID\n"
        return queryText
    }

    /**
     * Builds the totals query with the same type narrowing and filter rules as createQueryText.
     * Each type adds up to two subselects: one summing its header Sum with weight 0, and one
     * summing weight with sum 0. The outer SELECT adds up both columns. It returns an empty string
     * when no type has either a Sum or a weighable table part, and updateData then skips the
     * query.
     */
    private fun createTotalsQueryText(queryArgs: ArrayList<String>): String {
        var resultQueryText = ""
        var allDocsInfo = allDocsInfo
        for (docInfo in allDocsInfo) {
            if (docInfo.Descr == filterTypeDoc) {
                allDocsInfo = arrayOf(docInfo)
            }
        }
        for (docInfo in allDocsInfo) {
            if ((filterFirmDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Firm"))
                && (filterClientDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Client"))
                && (filterContractDoc.isVoid || docInfo.HeaderTable.Fields.containsKey("Contract"))) {
                // Weight is only computed when the table part has Good, Unit and Count, the three
                // columns the Units join and the product need.
                val hasTotalSum = docInfo.HeaderTable.Fields.containsKey("Sum")
                val tableTable = docInfo.TableTable
                // TableTable may be null, so this check also guards the !! in the weight branch
                // below.
                val hasTotalWeight = tableTable != null && "Good" in tableTable.Fields && "Unit" in tableTable.Fields
                        && "Count" in tableTable.Fields
                if (hasTotalSum || hasTotalWeight) {
                    val headerTableId = docInfo.HeaderTable.Name
                    val headerFields = docInfo.HeaderTable.Fields
                    if (hasTotalSum) {
                        if (resultQueryText.isNotEmpty()) {
                            resultQueryText += "\nUNION ALL\n"
                        }
                        // The filter conditions are repeated in each subselect, and each repeat
                        // adds its own copy of the value to queryArgs, so the ?N numbering stays
                        // consistent across subselects.
                        resultQueryText += "\nSELECT SUM($headerTableId.Sum) AS TotalSum, 0 AS TotalWeight\n" +
                                "FROM $headerTableId \n" +
                                " WHERE $headerTableId.ID>0 \n"
                        if (filterDateDoc != null && filterDateDoc!!.time > 0) {
                            resultQueryText += " AND STRFTIME('%d.%m.%Y'," +
                                    " $headerTableId.Date/1000, 'unixepoch', 'localtime')='" +
                                    Formatter.DateToServerString(filterDateDoc!!) + "' \n"
                        }
                        if (!filterFirmDoc.isVoid && headerFields.containsKey("Firm")) {
                            queryArgs.add(filterFirmDoc.Id)
                            resultQueryText += " AND $headerTableId.Firm=?${queryArgs.size} \n"
                        }
                        if (!filterClientDoc.isVoid && headerFields.containsKey("Client")) {
                            queryArgs.add(filterClientDoc.Id)
                            resultQueryText += " AND $headerTableId.Client=?${queryArgs.size} \n"
                        }
                        if (!filterContractDoc.isVoid && headerFields.containsKey("Contract")) {
                            queryArgs.add(filterContractDoc.Id)
                            resultQueryText += " AND $headerTableId.Contract = ?${queryArgs.size} \n"
                        }
                    }
                    if (hasTotalWeight) {
                        val tableTableId = tableTable!!.Name
                        if (resultQueryText.isNotEmpty()) {
                            resultQueryText += "\nUNION ALL\n"
                        }
                        // The weight of each row is Units.Weight times Count for the unit joined
                        // on both Good and Unit; for example, 3 units weighing 0.5 each add 1.5.
                        // Rows without a matching Units entry drop out of the inner join and add
                        // nothing.
                        resultQueryText += "\nSELECT 0 AS TotalSum, SUM(Units.Weight*$tableTableId.Count) AS TotalWeight \n" +
                                "FROM $headerTableId \n" +
                                "    INNER JOIN $tableTableId ON $headerTableId" +
                                ".ID= $tableTableId" +
                                ".Doc \n" +
                                "    INNER JOIN Units ON Units" +
                                ".Good= $tableTableId" +
                                ".Good AND Units" +
                                ".ID= $tableTableId" +
                                ".Unit \n" +
                                " WHERE $headerTableId.ID>0 "
                        if (filterDateDoc != null && filterDateDoc!!.time > 0) {
                            resultQueryText += " AND STRFTIME('%d.%m.%Y'," +
                                    " $headerTableId.Date/1000, 'unixepoch', 'localtime')='" +
                                    Formatter.DateToServerString(filterDateDoc!!) + "' \n"
                        }
                        if (!filterFirmDoc.isVoid && headerFields.containsKey("Firm")) {
                            queryArgs.add(filterFirmDoc.Id)
                            resultQueryText += " AND $headerTableId.Firm= ?" +
                                    "${queryArgs.size} \n"
                        }
                        if (!filterClientDoc.isVoid && headerFields.containsKey("Client")) {
                            queryArgs.add(filterClientDoc.Id)
                            resultQueryText += " AND $headerTableId.Client=?${queryArgs.size} \n"
                        }
                        if (!filterContractDoc.isVoid && headerFields.containsKey("Contract")) {
                            queryArgs.add(filterContractDoc.Id)
                            resultQueryText += " AND $headerTableId.Contract=?${queryArgs.size} " + "\n"
                        }
                    }
                }
            }
        }
        // Wraps the union so that the cursor gets a single row with the total sum at index 0 and
        // the total weight at index 1.
        if (resultQueryText.isNotEmpty()) {
            resultQueryText = "SELECT SUM(TotalSum),SUM(TotalWeight) FROM " +
                    "($resultQueryText)"
        }
        return resultQueryText
    }

    /**
     * Handles the results of the scan (request code 1) and the filter (request code 2). Other
     * codes only pass through to super.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Every returning activity notifies the last printer, whether or not printing started it.
        printer?.onExternalAppFinished()
        val db: SQLiteDatabase = contextDrariLix.db
        // The scanned string arrives in the SCAN_RESULT extra of the camera activity launched from
        // the scan menu item.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {

            val resultMarkString = intent.getStringExtra("SCAN_RESULT")
            if (resultMarkString != null) {
                val docsWithMark: MutableList<DocWithMark> = mutableListOf<DocWithMark>()
                // Searches sale invoice and receipt invoice rows whose Series contains the scanned
                // text anywhere; the leading and trailing % make LIKE match a substring. One
                // document can appear once for each matching row.
                val queryNested =
                    db.rawQuery("""
            SELECT 'SaleDocument', Doc, Good FROM InvoiceTables WHERE Series LIKE $1
            UNION ALL
            SELECT 'BuyDocument', Doc, Good FROM ReceiptInvoiceTables WHERE Series LIKE $1

            """, arrayOf("%" + resultMarkString + "%"))
                val factory = DocInfoFactory()
                while (queryNested.moveToNext()) {
                    val docClassName = queryNested.getString(0)
                    // The first column is a fixed label from the query above, and each label is
                    // mapped to its document class to get that class's DocInfo.
                    val docClass: Class<out DrariLixDocument>? = when (docClassName) {
                        "SaleDocument" -> SaleDocument::class.java
                        "BuyDocument" -> BuyDocument55::class.java
                        else -> {
                            null
                        }
                    }

                    val infoDoc = factory.fromClass(contextDrariLix.dbParams, docClass!!)!!
                    val idDoc = queryNested.getInt(1)
                    val idGood = queryNested.getString(2)
                    docsWithMark.add(DocWithMark(infoDoc, idDoc, idGood))
                }
                queryNested.close()


                // With no matches the user gets a message; otherwise each match becomes a list
                // entry in a dialog.
                if (docsWithMark.isEmpty()) {
                    Log.alertMessage(this, "", "Марка не найдена ни в одном документе")
                }
                else
                {
                    val lambdaToOpen: (DocWithMark, DocInfo) -> Unit = this::openDocWithMark

                    // *** Получение и преобразование документов в отдельные элементы списка ***
                    if(docsWithMark.isNotEmpty())
                    {
                        // Create the list items from docs
                        val items = mutableListOf<DocItem>()
                        // Reloads each matched document's header for the list entry; the inner
                        // join with Clients means a document without a matching client gives no
                        // row and is left out.
                        for(docWithMark in docsWithMark){
                            val item = db.rawQuery("""
                SELECT Clients.DESCR, Docs.Date, Docs.Sent, Docs.BackgroundSend, Docs.SentMessage, Docs.Comment, Docs.Sum
                FROM ${docWithMark.infoDoc.HeaderTable.Name} AS Docs
                    INNER JOIN Clients ON Docs.Client=Clients.ID
                WHERE Docs.ID=?
            """,
                                arrayOf(docWithMark.idDoc.toString())).use {
                                if (!it.moveToNext())
                                    null
                                else {
                                    val clientDescr = it.getString(0)
                                    val docDate = Date(it.getLong(1))
                                    val docSent = it.getInt(2) > 0
                                    val docBackgroundSend = it.getInt(3) > 0
                                    val docSentMessage = it.getString(4)
                                    val docComment = it.getString(5)
                                    val docSum = it.getDouble(6)
                                    DocItem(
                                        docWithMark.infoDoc,
                                        clientDescr,
                                        docWithMark.idDoc,
                                        docDate,
                                        docSent,
                                        docBackgroundSend,
                                        docSentMessage,
                                        docComment,
                                        docSum
                                    )
                                }
                            }
                            if (item != null) {
                                items.add(item)
                            }
                        }

                        // Opens the document of the picked item together with its mark
                        val adapter = DocumentsAdapter(contextDrariLix, items) { docItem: DocItem ->
                            val docWithMark = docsWithMark.first { it.idDoc == docItem.id && it.infoDoc == docItem.docInfo }
                            // Opens the chosen document through openDocWithMark. When one document
                            // matched several rows, first picks the earliest of them, so that
                            // row's Good is the one added.
                            lambdaToOpen(docWithMark, docItem.docInfo)
                        }

                        // The item listener does nothing; choosing an entry is handled by the
                        // adapter's own callback.
                        val clickListener = DialogInterface.OnClickListener { _, _ -> }

                        val tv = TypedValue()

                        var alertDialog: Dialog? = null
                        var builderMaterial:  MaterialAlertDialogBuilder ?= null
                        var builderLocal: AlertDialog.Builder ?= null
                        // Exactly one builder is created: Material when the theme resolves
                        // actionBarStyle, the platform builder otherwise. Every setter below calls
                        // both through ?., so only the live one takes effect.
                        if (theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                            builderMaterial = MaterialAlertDialogBuilder(this)
                        } else {
                            builderLocal = AlertDialog.Builder(this)
                        }

                        builderMaterial?.setAdapter(adapter, clickListener)
                        builderLocal?.setAdapter(adapter, clickListener)

                        if (builderMaterial != null)
                            alertDialog = builderMaterial.create()

                        // The Material path shows the created dialog; when alertDialog stayed
                        // null, the platform builder must exist and is shown directly.
                        alertDialog?.show()
                        if (alertDialog == null)
                            builderLocal!!.show()

                    }
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && intent != null) {
            // Replaces all filters with what the filter activity returned; the journal is reloaded
            // by onResume when this activity comes back to the front.
            filterTypeDoc = (intent.getStringExtra("TypeDoc") as String?).toString()
            val filterDateDocLong = intent.getLongExtra("Date", 0)
            // A missing Date extra reads as 0, which is stored as null, meaning no date filter.
            filterDateDoc = if (filterDateDocLong != 0L) Date(filterDateDocLong) else null
            val filterFirmDocId = intent.getStringExtra("IdFirm") ?: ""
            filterFirmDoc = Firm.load(filterFirmDocId, contextDrariLix)
            val filterClientDocId = intent.getStringExtra("IdClient")
            filterClientDoc = Client.load(filterClientDocId?: "", contextDrariLix)
            // The contract is loaded with the client and firm IDs too, so missing extras become
            // empty strings.
            filterContractDoc = Contract.load(contextDrariLix, filterClientDocId?: "", intent.getStringExtra("IdContract")?: "", filterFirmDocId)
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Acts on the row whose context menu was opened; the adapter records that position in
     * positionContextMenu. Returns false only for items this menu doesn't handle.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val docsList = binding.listJournal
        val adapter = docsList.adapter as DocumentsAdapter
        val docItem = adapter.items[adapter.positionContextMenu] as DocItem
        val docInfo = docItem.docInfo
        var returnValue = true
        when (item.itemId) {
            R.id.open -> openDoc(docInfo, docItem.id)
            R.id.copy -> {
                // Task reports cannot be copied; a toast explains this and nothing is saved.
                if(docInfo.DocClass == TaskReportDocument::class.java){
                    Toast.makeText(this, R.string.msgCopyTaskReport, Toast.LENGTH_LONG).show()
                }else{
                    val doc : DrariLixDocument
                    // A load failure is only logged, and the menu event counts as handled.
                    try {
                        doc = docInfo.load.invoke(DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), docItem.id)
                    }catch (ex:Exception){
                        Log.logError(ex)
                        return true
                    }

                    try {
                        // The copy is a clone of the loaded document, saved with false; the list
                        // is reloaded either way, so a successful copy shows up at once.
                        val docCopy = doc.clone() as DrariLixDocument
                        docCopy.Save(false)
                    }
                    catch (ex:Exception){
                        Log.logError(ex)
                        Log.alertError(this, ex)
                    }

                    // Runs even when cloning or saving failed, after the error alert.
                    updateData()
                }
            }
            // Asks for confirmation first; the document is loaded and deleted only when the user
            // presses yes, and the list is reloaded after a successful delete.
            R.id.delete -> {
                val tv = TypedValue()

                var alertDialog: Dialog? = null
                var builderMaterial:  MaterialAlertDialogBuilder ?= null
                var builderLocal: AlertDialog.Builder ?= null
                if (theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                    builderMaterial = MaterialAlertDialogBuilder(this)
                } else {
                    builderLocal = AlertDialog.Builder(this)
                }

                builderMaterial?.setMessage(R.string.msgDeleteDocument)
                builderLocal?.setMessage(R.string.msgDeleteDocument)
                // The two positive handlers are identical; only the one on the builder that exists
                // is ever attached.
                builderMaterial?.setPositiveButton(R.string.yes
                ) { _: DialogInterface?, _: Int ->
                    val doc = docInfo.load(contextDrariLix, docItem.id)
                    try {
                        doc.Delete()
                        updateData()
                    } catch (e: Exception) {
                        Log.alertError(this, e)
                    }
                }
                builderLocal?.setPositiveButton(R.string.yes
                ) { _: DialogInterface?, _: Int ->
                    val doc = docInfo.load(contextDrariLix, docItem.id)
                    try {
                        doc.Delete()
                        updateData()
                    } catch (e: Exception) {
                        Log.alertError(this, e)
                    }
                }
                builderMaterial?.setNegativeButton(R.string.no, null)
                builderLocal?.setNegativeButton(R.string.no, null)
                // The same show logic as in the scan dialog: the Material dialog when it was
                // created, else the platform builder.
                if (builderMaterial != null)
                    alertDialog = builderMaterial.create()

                alertDialog?.show()
                if (alertDialog == null)
                    builderLocal!!.show()
            }
            else -> returnValue = false
        }
        return returnValue
    }

    /**
     * Inflates the journal layout, registers the list for the context menu handled in
     * onContextItemSelected, and adds 4 dp of spacing between entries. The list itself is filled
     * by updateData from onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        binding = Journal55Binding.inflate(inflater, null, false)
        this.setContentView(binding.root)
        // Without this registration the long-press menu for copy, open and delete would not appear
        // on the list.
        this.registerForContextMenu(binding.listJournal)
        val dividerDecoration = VerticalSpaceItemDecoration(Log.dpToPixels(this, 4f))
        binding.listJournal.addItemDecoration(dividerDecoration)
        this.title = getString(R.string.journal)
    }

    /**
     * Print offers a choice of forms, filter opens JournalFilterActivity with the current values
     * (its result arrives as code 2), and scan opens the camera for a mark (code 1).
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.print -> {
                // Index 0 is always the built-in register of documents; the saved forms follow in
                // query order, and onPrintDialogButtonClick depends on this layout.
                val printForms = ArrayList<String>()
                printForms.add(this.resources.getString(R.string.registerOfDocuments))
                // Forms with ObjectId -1 are the ones offered here; onPrintDialogButtonClick loads
                // the chosen form by the same ID and its description.
                val query = contextDrariLix.db.rawQuery(
                    "SELECT DESCR FROM PrnForms WHERE ObjectId=-1", null
                )
                while (query.moveToNext()) {
                    printForms.add(query.getString(0))
                }
                query.close()
                var alertDialog: Dialog? = null
                val tv = TypedValue()
                var builderMaterial:  MaterialAlertDialogBuilder ?= null
                var builderLocal: AlertDialog.Builder ?= null
                if (theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) {
                    builderMaterial = MaterialAlertDialogBuilder(this)
                } else {
                    builderLocal = AlertDialog.Builder(this)
                }

                // The whole list is passed on with the index so the handler can tell the register
                // from a saved form.
                builderMaterial?.setItems(printForms.toTypedArray<CharSequence>(),
                    {dialog: DialogInterface?, which: Int ->onPrintDialogButtonClick(
                        printForms, dialog!!, which
                    )
                    })
                builderLocal?.setItems(printForms.toTypedArray<CharSequence>(),
                    {dialog: DialogInterface?, which: Int ->onPrintDialogButtonClick(
                        printForms, dialog!!, which
                    )
                    })

                if (builderMaterial != null)
                    alertDialog = builderMaterial.create()

                alertDialog?.show()
                if (alertDialog == null)
                    builderLocal!!.show()
            }
            R.id.filter -> {
                val intent = Intent()
                intent.setClass(Globals.context, JournalFilterActivity::class.java)
                intent.putExtra("TypeDoc", filterTypeDoc)
                // A null filterDateDoc sends a null Date extra, which the filter screen gets back
                // as 0 when it reads a long.
                intent.putExtra("Date", if (filterDateDoc == null) null else filterDateDoc!!.time)
                intent.putExtra("IdFirm", filterFirmDoc.Id)
                intent.putExtra("IdClient", filterClientDoc.Id)
                intent.putExtra("IdContract", filterContractDoc.Id)
                startActivityForResult(intent, 2)
            }
            // The code from CameraActivity comes back in onActivityResult under request code 1.
            R.id.scanBarcode -> {
                val intent = Intent(this, CameraActivity::class.java)
                intent.action = "ru.drarilix.CameraActivity.SCAN_BARCODE"
                intent.putExtra("BarcodeTypes", intArrayOf(5))
                startActivityForResult(intent, 1)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds the list and totals while firstStart is true, so documents changed or added in
     * activities opened from here show up on return, along with new filter results.
     */
    override fun onResume() {
        if (firstStart) {
            updateData()
        } else {
            firstStart = false
        }
        super.onResume()
    }

    /**
     * Loads the document through its type's load function and lets it open its own activity; a
     * MessageException is shown to the user, and other errors are only logged.
     */
    private fun openDoc(docInfo: DocInfo, docId: Int) {
        try {
            val doc = docInfo.load(DrariLixContext(this, contextDrariLix.dbParams, contextDrariLix.db), docId)
            doc.startActivity(this, docId)
        } catch (e: MessageException) {
            Log.alertError(this, e)
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    /**
     * Like openDoc, but invoice documents first get the matched Good passed to findAndAddMark
     * before their screen opens.
     */
    private fun openDocWithMark(docWithMark: DocWithMark, docInfo: DocInfo) {
        try {
            val doc = docInfo.load(contextDrariLix, docWithMark.idDoc)

            // Only InvoiceDocument supports adding a mark; other documents open unchanged.
            if(doc is InvoiceDocument){
                    doc.findAndAddMark(docWithMark.idGood)

            }
            doc.startActivity(this, docWithMark.idDoc)
        } catch (e: MessageException) {
            Log.alertError(this, e)
        } catch (e: Exception) {
            Log.logError(e)
        }

    }


    // *** Загрузка и обновление журнала документов ***
    private fun updateData() {
        // Reloads the journal rows and the totals line, then replaces the list adapter. Any
        // failure is caught as Throwable: the rows read before it are still shown and the totals
        // line shows zeros.
        val db: SQLiteDatabase = contextDrariLix.db
        val items = mutableListOf<DocItem>()
        val resultQuery = StringBuilder()
        try {
            val factory = DocInfoFactory()
            var queryArgs: ArrayList<String> = ArrayList()
            // queryArgs is filled by createQueryText as it writes each ?N, so it must be built in
            // the same call that makes the text.
            val queryText = createQueryText(queryArgs)

            // Columns are read by index in the order createQueryText fixes. Index 2, the
            // description, is not read. Index 6, the task description (empty for other types),
            // fills the comment slot with vertical tabs turned into line breaks.
            db.rawQuery(queryText, queryArgs.toTypedArray()).use {
                while (it.moveToNext()) {
                    // DocClass
                    val docClass: Class<DrariLixDocument?>? = try {
                        // The first column holds the class name as written by Class.name, so
                        // forName gets the class back; the DocInfo then comes from the factory.
                        @Suppress("UNCHECKED_CAST")
                        Class.forName(it.getString(0)) as Class<DrariLixDocument?>
                    } catch (ex: Exception) {
                        Log.logError(ex)
                        null
                    }

                    // DocInfo
                    val docInfo = factory.fromClass(contextDrariLix.dbParams, docClass!!)!!
                    // DocID
                    val docId = it.getInt(1)
                    // DocSent
                    val docSent = it.getInt(3) > 0
                    // DocDate
                    val docDate = Date(it.getLong(4))
                    // DocText
                    val docText = it.getString(5)
                    // DocComments
                    val docComments = (it.getString(6) ?: "").replace('\u000B', '\n')
                    // DocSummOfSale
                    val docSummOfSale= it.getDouble(7)
                    // DocBackgroundSend
                    val docBackgroundSend = it.getInt(8) > 0
                    // DocSentMessage
                    val docSentMessage = it.getString(9) ?: ""
                    // Document
                    items.add(
                        DocItem(
                            docInfo, docText, docId, docDate, docSent, docBackgroundSend,
                            docSentMessage, docComments, docSummOfSale
                        )
                    )
                }
            }

            resultQuery.append("")
            // A fresh argument list is needed because the totals query numbers its placeholders
            // from ?1 again.
            queryArgs = ArrayList()

            // When the totals query is empty, resultQuery stays empty and the totals text is
            // cleared.
            val totalsQueryText = createTotalsQueryText(queryArgs)
            if (totalsQueryText.isNotEmpty()) {
                db.rawQuery(totalsQueryText, queryArgs.toTypedArray()).use {
                    if (it.moveToNext()) {
                        resultQuery.append(
                            (getString(R.string.labelTotalSum) + " " + Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, it.getDouble(0), true, true) +
                                    ", " + getString(R.string.labelTotalWeight) +
                                    " " + Formatter.formatDoubleTrimZeros(it.getDouble(1)) + getString(R.string.kilogramShort))
                        )
                    }
                }
            }
        }
        catch (ex:Throwable){
            // Shows zero totals in the same format as a successful run, so the line never stays
            // stale after a failure.
            Log.logError(ex)
            resultQuery.append(
                (getString(R.string.labelTotalSum) + " " + Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, 0.0, true, true) +
                        ", " + getString(R.string.labelTotalWeight) +
                        " " + Formatter.formatDoubleTrimZeros(0.0) + getString(R.string.kilogramShort))
            )
        }

        // Each refresh makes a new adapter, whose click callback opens the tapped document through
        // openDoc.
        binding.textTotals.text = resultQuery.toString()
        val adapter = DocumentsAdapter(contextDrariLix, items) { docItem: DocItem ->
            openDoc(docItem.docInfo, docItem.id)
        }
        binding.listJournal.adapter = adapter
    }

    // *** Обработчик диалога печати ***
    private fun onPrintDialogButtonClick(printForms: ArrayList<String>, dialog: DialogInterface, which: Int) {
        // Index 0 is the register of documents, printed by RegisterOfDocumentsPrinter with no
        // document type and no parameters; its errors are logged and shown. Any other index is a
        // saved form with ObjectId -1.
        if (which == 0) {
            try {
                val registerPrinter: DocumentPrinter = RegisterOfDocumentsPrinter(contextDrariLix)
                registerPrinter.print(DrariLixDocument.DocType.NONE, null)
                printer = registerPrinter
            } catch (ex: Exception) {
                Log.logError(ex)
                Log.alertError(this@JournalActivity, ex)
            }
        } else {
            // printForms holds the form descriptions, so the chosen entry is both the label shown
            // and the key for loading.
            val pf = PrnForm.load(contextDrariLix, -1, printForms[which])
            assert(pf != null)
            val pfPrinter: DocumentPrinter = PrnFormPrinter(contextDrariLix, pf!!)
            val params: MutableMap<String?, String?> = HashMap()
            // Saved forms get today's period: PeriodStart is today with the time set to zero, and
            // PeriodEnd is today with the time set to its maximum.
            params["PeriodStart"] = Formatter.DateToServerString(DateUtils.setTimeToZero(Date()))
            params["PeriodEnd"] = Formatter.DateToServerString(DateUtils.setTimeToMaximum(Date()))
            pfPrinter.print(params)
            // Kept so onActivityResult can call onExternalAppFinished on it when an app opened for
            // printing returns.
            printer = pfPrinter
        }
        dialog.dismiss()
    }
}
