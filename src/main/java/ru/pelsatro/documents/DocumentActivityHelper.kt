/*
 * Gathers the routine work shared by document screens around one open document (Doc), the current
 * database read from Globals at construction, and the modified and work-time state, which it
 * passes on to the DocumentActivityClient. Saving and sending run the client's trySaveDoc checks
 * first, then Doc.Save, then showWarnings, whose callback carries on by finishing the screen or
 * handing the saved document on. Each dialog here uses MaterialAlertDialogBuilder when the theme
 * resolves actionBarStyle, and the platform AlertDialog otherwise. The static members check
 * clients against agent settings, switch hardware barcode interception and lay out the goods list.
 * Doc is lateinit, so any member that reads it needs a document set first, which hasDoc tells.
 */
package ru.pelsatro.documents

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.location.Location
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AppViewUtilsApi21
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.push.AgentSettings

import java.util.Date

import kotlin.math.max
import kotlin.math.roundToInt

import ru.drarilix.catalog.app.profile.isMockProvider
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.DocumentPrinter.PrintJob
import ru.drarilix.print.FormPrintRenderer
import ru.drarilix.print.PrintForm
import ru.drarilix.print.PrintableDocument
import ru.drarilix.print.form_render.PrintRenderer
import ru.drarilix.print.fr_driver.FRDriver
import ru.drarilix.print.printer_driver.PdfMerged
import ru.pelsatro.app.ItemButtonAdapter
import ru.pelsatro.documents.document.FormsItem
import ru.pelsatro.app.ReportViewer
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.documents.pko.PKODocument54Parcelable
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.pelsatro.documents.DocumentActivityHelper.SortOrder as GoodsSortOrder
import ru.pelsatro.documents.DocumentActivityHelperSelectedPrintForm as SelectedPrintForm

// Класс-помощник, содержащий повторяющийся рутинный код активити документов
open class DocumentActivityHelper(
    @JvmField val activity: DocumentActivity,
    @JvmField val client: DocumentActivityClient
) {
    /** Order of a document's goods list. */
    enum class SortOrder { Default, ByGroups, ByEditOrder }

    /** A screen whose goods list mode and order the view-mode dialog changes. */
    interface ListViewModeController : ListViewModeSettings
    /**
     * The open document. It is lateinit, so reading it before it is set throws
     * UninitializedPropertyAccessException, and most members below read it.
     */
    lateinit var Doc: DrariLixDocument
    /** False while no document is set: a screen that finishes in init() before opening one has none. */
    val hasDoc: Boolean get() = ::Doc.isInitialized
    @JvmField var anketaModified = false
    /**
     * The printer built by the last printJob call, kept so the screen can still reach it after
     * printing has started.
     */
    var docPrinter: DocumentPrinter? = null
    /**
     * Changed through setModified, which passes a value to the client only when it differs from
     * this one.
     */
    @JvmField var isModified = false
    @JvmField val db: SQLiteDatabase
    @JvmField val dbParams: DatabaseParams
    /**
     * Null until the first onUpdateWorkTime call. After that it holds the moment up to which work
     * time has been counted.
     */
    @JvmField var lastWorkTimeUpdate: Date? = null
    /** True while the screen is built (its onCreate), so setting up its tabs is no user's change; DocumentActivity.onPostCreate clears it. */
    @JvmField var OpeningNow = true

    /**
     * Both values are read once, when the helper is built. The !! throws NullPointerException if
     * no database is open at that point, so a helper must be created only after
     * Globals.CurrentDatabase is set.
     */
    init {
        dbParams = Globals.CurrentDatabase!!
        db = dbParams.Database!!
    }

    /**
     * Static helpers, marked JvmStatic so Java screens can call them without a helper instance.
     */
    companion object {
        // По настройкам определяет, можно ли работать с клиентами, помеченными красным цветом
        @Throws(MessageException::class)
        @JvmStatic
        fun checkClientBlocked(contextDrariLix: DrariLixContext, client: Client) {
            val db = contextDrariLix.db
            // An unset right comes back as the empty default and lets any client through. The
            // check throws only when the right is "1" and the client's color is exactly Color.RED.
            val policyClient = AgentSettings.getRight(db, "ЗапретитьВыбиратьКрасныхКлиентов", "")
            if (policyClient != "" && policyClient == "1")
                if (client.internalProps.color == Color.RED)
                    throw MessageException(contextDrariLix.context.getString(R.string.msgClientBlocked))
        }

        // По настройкам определяет, можно ли создавать документы для новых клиентов
        @Throws(MessageException::class)
        @JvmStatic
        fun checkNewClient(contextDrariLix: DrariLixContext, client: Client) {
            // Only clients whose Id starts with NC_ are checked. For any other client the method
            // returns at once.
            if (!client.Id.startsWith("NC_")) return
            val db = contextDrariLix.db
            val allowNewClientDocuments = AgentSettings.getRight(db, 
                "РазрешитьДокументыДляНовыхКлиентов",
                ""
            )
            // Blocks only when the right is set to a value other than "1". An empty (unset) right
            // and "1" both allow the document, while for example "0" throws.
            if (allowNewClientDocuments != "" && allowNewClientDocuments != "1")
                throw MessageException(contextDrariLix.context.getString(R.string.msgNewClientDocumentsDisabled))
        }

        /**
         * Pairs each form item with the count at the same index in gsFilter. Both must be
         * ArrayLists, or the casts throw. If counts is shorter than items, counts[i] throws
         * IndexOutOfBoundsException.
         */
        @JvmStatic
        fun getSelectedPrintForms(adapter: ItemButtonAdapter): Array<SelectedPrintForm> {
            val result = ArrayList<SelectedPrintForm>()
            val items = adapter.items as ArrayList<FormsItem>
            val counts = adapter.gsFilter as ArrayList<Int>
            for (i in items.indices) {
                result.add(
                    SelectedPrintForm(
                        items[i].name,
                        counts[i]
                    )
                )
            }
            return result.toTypedArray()
        }

        // перехват аппаратного ввода (сканера или бусквенно-цифровой клавиатуры)
        @JvmStatic
        fun interceptKeyboardBarcodes(layoutBarcode: HiddenScannerWidget, listener: BarcodeListener?, enable: Boolean) {
            // Focus goes to the hidden scanner widget so that key input lands there, and then the
            // listener is attached. In both branches listener!! throws when no listener was
            // passed.
            if (enable) {
                layoutBarcode.requestFocus()
                ExternalBarcodeSource.attachBarcodeListener(listener!!)
            } else {
                ExternalBarcodeSource.detachBarcodeListener(listener!!)
            }
        }

        // задание режима вывода номенклатуры
        @JvmStatic
        fun setListViewMode(
            activity: DocumentActivity,
            listGoods: RecyclerView,
            listModeViews: HashMap<ListViewMode, Int>,
            mode: ListViewMode
        ) {
            // The mode is stored on the activity first, even when the adapter is not a
            // GoodsTableAdapter.
            activity.listViewMode = mode
            val adapter = listGoods.adapter
            if (adapter is GoodsTableAdapter) {
                // A mode with no entry in the map leaves the adapter's item layout as it is, and
                // no refresh happens.
                listModeViews[mode]?.let {
                    adapter.residView = it
                    adapter.notifyDataSetChanged()
                }
            }
            var columnCount = 1
            if (mode == ListViewMode.Thumbs) {
                val displayMetrics: DisplayMetrics = activity.resources.displayMetrics
                // The screen width in inches (pixels divided by dpi) is divided by 1.8, rounded,
                // and kept at 1 or more. For example, 1080 px at 420 dpi gives 2.57 / 1.8 = 1.43,
                // so 1 column; 1600 px at 240 dpi gives 6.67 / 1.8 = 3.7, so 4 columns.
                columnCount = max(1, (displayMetrics.widthPixels.toFloat() / displayMetrics.densityDpi / 1.8).roundToInt())
            }
            val layoutManager = listGoods.layoutManager
            // A new GridLayoutManager is set only when there is none, it is not a grid, or its
            // span count differs. This avoids replacing it on every call.
            if (layoutManager == null || layoutManager !is GridLayoutManager || layoutManager.spanCount != columnCount) {
                listGoods.layoutManager = GridLayoutManager(activity, columnCount)
            }
        }
    }

    /**
     * Asks DataExchange whether the exchange server can be reached, using the database's account
     * code, password and useSkyServer flag. Each error string it reports becomes a Warning
     * appended to warnings, which must really be an ArrayList or the cast throws. The result is
     * returned unchanged through also.
     */
    open fun canConnect(warnings: Collection<Warning>): Boolean {
        val errors = ArrayList<String>()
        return DataExchange.canConnect(
            this.activity,
            dbParams,
            dbParams.accSystemCode,
            dbParams.accSystemPassword,
            dbParams.useSkyServer,
            5,
            errors
        ).also {
            (warnings as ArrayList<Warning>).addAll(
                errors.map { error ->
                    Warning(
                        error,
                        true,
                        false,
                        false
                    )
                }
            )
        }
    }

    /**
     * Returns quietly whenever the check does not apply: the Normal edition, no open database, the
     * near-client setting off, outside work time, or a client without coordinates. Otherwise it
     * throws when there is no last GPS fix, when the fix comes from a mock provider, or when the
     * agent is more than 300 m from the client.
     */
    @Throws(MessageException::class)
    open fun checkClientLocation(
        contextDrariLix: DrariLixContext,
        client: Client
    ) {
        val sharedPreferences = Globals.context.getSharedPreferences("Global", 0)
        // The "Edition" preference maps 1 to Pro and 2 to Normal; any other value, or any
        // exception while reading it, falls back to Demo, which is still checked.
        val edition = try {
            val editionCode = sharedPreferences.getInt("Edition", 0)
            Log.assertTrue("Invalid DrariLix edition", editionCode >= 0 && editionCode <= 2)
            when (editionCode) {
                1 -> DrariLixEditionEnum.Pro
                2 -> DrariLixEditionEnum.Normal
                else -> DrariLixEditionEnum.Demo
            }
        } catch (e: Exception) {
            DrariLixEditionEnum.Demo
        }
        // Для редакции Normal проверка не выполняется
        if (edition == DrariLixEditionEnum.Normal)
            return
        if (Globals.CurrentDatabase?.Database == null)
            return
        if (!AgentSettings.isAgentMustBeNearClient(contextDrariLix.db))
            return
        if (!AppViewUtilsApi21.isWorkTime(Globals.CurrentDatabase!!.Database!!, Date()))
            return
        val internalProps = client.internalProps
        // A coordinate that is exactly 0.0 counts as a client with no stored location, and the
        // check is skipped.
        if (internalProps.latitude == 0.0 || internalProps.longitude == 0.0)
            return
        val location = GPSService.locationLastUsed
        val context = contextDrariLix.context
        if (location == null)
            throw MessageException(context, R.string.msgNoGpsSignal)
        if (isMockProvider(location))
            throw MessageException(Globals.context.getString(R.string.msgMockGpsSignal)
                    + " " + Globals.context.getString(R.string.msgMockGpsWarn))
        val res = FloatArray(1)
        val locationLatitude = location.latitude
        val locationLongitude = location.longitude
        // Writes the distance in metres into res[0]. For example, 312.6 is over the limit and the
        // message is formatted with 313.
        Location.distanceBetween(
            internalProps.latitude,
            internalProps.longitude,
            locationLatitude,
            locationLongitude,
            res
        )
        // агент должен находиться не дальше 300 м от клиента
        if (res[0] > 300.0f) {
            val errorMessage = String.format(
                context.getString(R.string.msgClientTooFar),
                res[0].roundToInt()
            )
            throw MessageException(errorMessage)
        }
    }

    // Инициализация поиска (меню)
    fun configureSearchMenuItem(menuItemSearch: MenuItem, layoutBarcode: HiddenScannerWidget, listener: BarcodeListener?) {
        val searchManager = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menuItemSearch.actionView as SearchView
        val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
        // Selecting all text on focus lets a new query replace the old one. The field may be
        // missing, hence the safe call.
        searchText?.setSelectAllOnFocus(true)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.componentName))
        // на время поиска перехват сканера отключается, после закрытия поиска восстанавливается
        menuItemSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true from both callbacks lets the search view expand and collapse as
            // usual.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                interceptKeyboardBarcodes(layoutBarcode, listener, false)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                interceptKeyboardBarcodes(layoutBarcode, listener, true)
                return true
            }
        })
    }

    // Возвращает юрлицо в зависимости от типа документа
    open fun getFirmName(document: DrariLixDocument): String? {
        // Only these four document types have a firm. Any other type gives null, and a
        // BuyDocument54 with no firm throws through the !!.
        return when (document) {
            is SaleOrderDocument -> document.firm.Descr
            is BuyDocument54 -> document.firm!!.Descr
            is InventoryDocument -> document.Firm.Descr
            is PKODocument54Parcelable -> document.firm.Descr
            else -> null
        }
    }

    // Сохранение документа и запуск его доработки через обмен
    open fun improveDocument() {
        // The document is saved first, so the exchange works on the stored version. If saving
        // fails, the error is shown and logged and the exchange is not started.
        try {
            Doc.Save(false)
        } catch (e: MessageException) {
            Log.alertError(activity, e)
            Log.logError(e)
            return
        }
        val intent = Intent()
        intent.setClass(Globals.context, DataExchangeActivity::class.java)
        intent.action = "ImproveDocument"
        intent.putExtra("DocID", Doc.Number)
        intent.putExtra("DocClass", Doc.javaClass.name)
        // Request code 3 is what the screen's onActivityResult sees when the exchange returns.
        activity.startActivityForResult(intent, 3)
    }

    /** The exchange screen of this helper's edition, which writes its documents. */
    protected open val exchangeActivity: Class<*> get() = DataExchangeActivity::class.java

    /** Sends the open document through the exchange screen: at once, or with the other queued documents. */
    inner class Sender {
        /**
         * Being an inner class, Sender reads the helper's Doc and exchangeActivity when a send
         * starts, not when the Sender is created. Both actions pass the document number and class
         * name, with request code 4.
         */
        private fun start(action: String) {
            val intent = Intent().setClass(Globals.context, exchangeActivity).setAction(action)
                .putExtra("DocID", Doc.Number).putExtra("DocClass", Doc.javaClass.name)
            activity.startActivityForResult(intent, 4)
        }

        fun startSend() = start("SendDocument")

        fun startBackgroundSend() = start("SendDocs")
    }

    /**
     * Created with the helper. The var is nullable, so a screen can replace it or set it to null.
     */
    @JvmField var sender: Sender? = Sender()

    // Проверка, настроен ли фискальный регистратор
    fun isFRPresent(): Boolean {
        // Reads a class name under "FRDriver" and builds that class through its Context
        // constructor. The result is true only if this succeeded. A missing class, a missing
        // constructor or a wrong type is logged and gives false. The driver built here is dropped
        // after the test.
        val context: Context = activity
        val prefs = context.getSharedPreferences("Global", 0)
        var fr: FRDriver? = null
        try {
            val frClassName = prefs.getString("FRDriver", null)
            if (frClassName != null)
                fr = Class.forName(frClassName).getConstructor(Context::class.java).newInstance(
                    context
                ) as FRDriver
        } catch (e: Exception) {
            Log.logError(e)
        }
        return fr != null
    }

    // Открытие отчётов по клиенту и договору документа
    open fun onReportsClick(ss: Array<out String?>? = null) {
        // Fields that cannot be read are logged and treated as absent. An absent client or
        // contract is replaced by a newly built one on the current database, and its Id is what
        // the report screen receives. The ss array is passed as GoodIds and may be null.
        var clientId: Client? = null
        var contractId: Contract? = null
        try {
            clientId = getDocumentField(Doc, "Client") as Client?
        } catch (e: Exception) {
            Log.logError(e)
        }
        try {
            contractId = getDocumentField(Doc, "Contract") as Contract?
        } catch (e: Exception) {
            Log.logError(e)
        }
        val client = clientId ?: Client(
            dbParams,
            db
        )
        val contract = contractId ?: Contract(
            dbParams,
            db
        )
        val intent = Intent()
        intent.setClass(activity, ReportViewer::class.java)
        intent.putExtra("Client", client.Id)
        intent.putExtra("Contract", contract.Id)
        intent.putExtra("GoodIds", ss)
        activity.startActivity(intent)
    }

    @Suppress("DEPRECATION")
    open fun onSendClick() {
        val client = client
        // A document already sent is refused before any checks run.
        if (Doc.Sent) {
            Log.alertError(activity, activity.getString(R.string.msgDocAlreadySent))
            return
        }
        val warnings = ArrayList<Warning>()
        try {
            // The client's checks fill warnings. A MessageException only shows its message, while
            // any other exception is also logged. In both cases sending stops.
            client.trySaveDoc(warnings)
        } catch (e: MessageException) {
            Log.alertError(activity, e.message)
            return
        } catch (e: Exception) {
            Log.logError(e)
            Log.alertError(activity, e.message)
            return
        }
        // isCantSend ends up true if any warning has cantSend set.
        var isCantSend = false
        for (w in warnings) {
            if (isCantSend || w.cantSend)
                isCantSend = true
        }
        try {
            // The document is marked for background sending unless a warning forbids it. If the
            // save fails, the flag is reset and the document is marked modified again, so the user
            // can retry.
            Doc.sentMessage = ""
            Doc.backgroundSend = !isCantSend
            Doc.Save(false)
            client.setModified(false)
            client.onDocumentChanged(false)
        } catch (e: MessageException) {
            Doc.backgroundSend = false
            client.setModified(true)
            client.onDocumentChanged(false)
            Log.alertError(activity, e.message)
            return
        }
        // There are three outcomes. A forbidding warning shows the warnings plus msgCanNotSent and
        // keeps the screen open. A reachable server shows the warnings, including any connection
        // errors, and then finishes. Otherwise a background-send notice is added and the screen
        // finishes after the warnings.
        if (isCantSend) {
            val warn = activity.getString(R.string.msgCanNotSent)
            warnings.add(Warning(warn, true, true, true))
            showWarnings(warnings) { }
        } else if (canConnect(warnings)) {
            showWarnings(warnings) { activity.finish() }
        } else {
            // trimIndent drops only the first and last blank lines, so the notice starts with a
            // line break and stands after an empty line in the joined message.
            val warn = """
                        
                        ${activity.getString(R.string.msgWarnBackgroungSend)}.
                        """.trimIndent()
            warnings.add(Warning(warn, false, false, false))
            showWarnings(
                warnings,
                { activity.finish() })
        }
    }

    // Saves the document after the screen's checks, shows their warnings, then hands the saved
    // document on (the save prompt on leaving a modified document)
    fun trySaveDoc(onSaved: (DrariLixDocument) -> Unit) {
        // If a check or the save throws, nothing after it runs: the document stays modified and
        // onSaved is never called. When there are no warnings, onSaved runs at once.
        val warnings = ArrayList<Warning>()
        try {
            client.trySaveDoc(warnings)
            Doc.Save(false)
            // The backup copy (ID -Number) goes once the document is saved, as in DocumentActivityHelperLambda5.
            Doc.ClearBackup()
            client.setModified(false)
            client.onDocumentChanged(false)
        } catch (e: MessageException) {
            Log.alertError(activity, e.message)
            return
        }
        showWarnings(warnings) { onSaved(Doc) }
    }

    // Видимость кнопок отправки в зависимости от состояния отправки документа
    fun updateSendButtons() {
        // Send and background send are shown only when the document is neither sent nor queued.
        // Stop is shown only while it is queued and not yet sent. Once sent, all three are hidden,
        // and missing views are skipped.
        activity.findViewById<View>(R.id.buttonSend)?.visibility =
            if (!Doc.Sent && !Doc.backgroundSend) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.buttonBackgroundSend)?.visibility =
            if (!Doc.Sent && !Doc.backgroundSend) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.buttonStopBackgroundSend)?.visibility =
            if (!Doc.Sent && Doc.backgroundSend) View.VISIBLE else View.GONE
    }

    /** Work time is counted only for a document still to be sent. */
    fun shouldBeSent(): Boolean = !Doc.Sent

    // Увеличение времени работы
    fun onUpdateWorkTime() {
        // The first call only records the time. Each later call adds the whole seconds since the
        // previous call. The remainder is dropped, because the mark moves to now: a gap of 2.7 s
        // adds 2, and the 0.7 s is lost.
        val now = Date()
        if (lastWorkTimeUpdate == null) {
            lastWorkTimeUpdate = now
        } else {
            val doc = Doc
            doc.workTimeCounter += ((now.time - lastWorkTimeUpdate!!.time) / 1000).toInt()
            client.onDocumentChanged(false)
            lastWorkTimeUpdate = now
        }
    }

    /**
     * Each list element must be an Array<String> holding the job name at [0] and the form string
     * at [1], and the activity must implement PrintableDocument; otherwise the casts throw. With
     * bShowPrintDialogSave, jobs go to print without a driver and completion sets RESULT_OK and
     * finishes the screen. Without it, the jobs go through a PdfMerged driver and the screen
     * stays. Every job subscribes the printer's onProgress to the shared PrintRenderer.progress.
     */
    fun printJob(list: ArrayList<*>, bShowPrintDialogSave: Boolean) {
        val document = activity as PrintableDocument
        val printer = DocumentPrinter(activity, document)
        docPrinter = printer
        printer.onCompleted = Runnable {
            if (bShowPrintDialogSave) {
                // Закрываем активность с ок
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
        val doc = printer.doc
        if (bShowPrintDialogSave) {
            printer.preparePrintDialog()
            val files = ArrayList<PrintJob>(list.size)
            for (item in list) {
                val item2 = item as Array<String>
                val pj = PrintJob()
                pj.name = item2[0]
                val pf: PrintForm = printer.formFromString(item2[1])
                pj.renderer = FormPrintRenderer(doc, printer.activity, pf)
                PrintRenderer.progress.subscribe(printer.onProgress)
                files.add(pj)
            }
            printer.print(files, null)
        } else {
            val driver = PdfMerged(activity)
            printer.preparePrintDialog()
            val files = ArrayList<PrintJob>(list.size)
            for (item in list) {
                val item2 = item as Array<String>
                val pj = PrintJob()
                pj.name = item2[0]
                val pf: PrintForm = printer.formFromString(item2[1])
                pj.renderer = FormPrintRenderer(doc, printer.activity, pf)
                PrintRenderer.progress.subscribe(printer.onProgress)
                files.add(pj)
            }
            printer.print(files, driver)
        }
    }

    /**
     * The dialog is shown before its views are looked up, so its layout exists by then. The send
     * button calls the callback with 0 and the print button with 1, each time with the dialog and
     * the current selections. The dialog is not dismissed here; that is left to the callback.
     */
    open fun selectPrintForms(function: Function3<Int, Dialog, Array<SelectedPrintForm>, Unit>) {
        val value = TypedValue()
        val useDarkAppTheme = activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)
        val builderMaterial: MaterialAlertDialogBuilder?
        val builder: AlertDialog.Builder?
        if (useDarkAppTheme) {
            builderMaterial = MaterialAlertDialogBuilder(activity)
            builder = null
        } else {
            builderMaterial = null
            builder = AlertDialog.Builder(activity)
        }
        if (builderMaterial != null) {
            builderMaterial.setView(R.layout.print_form_dialog_54)
        } else if (builder != null) {
            builder.setView(R.layout.print_form_dialog_54)
        }
        val dialog: Dialog = builderMaterial?.create()?.apply { show() } ?: builder!!.show()
        val listCustom = dialog.findViewById<View>(R.id.listForms) as ListView
        val buttonPrint = dialog.findViewById<View>(R.id.buttonPrint) as Button
        val buttonSent = dialog.findViewById<View>(R.id.buttonSent) as Button
        val adapter = ItemButtonAdapter(DrariLixContext(activity, dbParams, db), Doc)
        listCustom.adapter = adapter
        dialog.setTitle(R.string.printerForm)

        // Скрываем список, если он пуст
        if (listCustom.adapter.count == 0) {
            listCustom.visibility = View.GONE
        }
        buttonSent.setOnClickListener {
            function(0, dialog, getSelectedPrintForms(adapter))
        }
        buttonPrint.setOnClickListener {
            function(1, dialog, getSelectedPrintForms(adapter))
        }

    }

    // Print button (true): the chosen copies through the print dialog; send button: one PDF copy
    fun onPrintDocumentCallback(print: Boolean, forms: Array<SelectedPrintForm>, warnings: Collection<Warning>, dialog: Dialog) =
        DocumentActivityHelperLambda24(this, print, forms, warnings, dialog, 0).run()

    /**
     * Radios start checked from the controller. Each click sets the controller's mode or order at
     * once, so the OK button only closes the dialog and nothing is rolled back.
     */
    fun selectViewMode(controller: ListViewModeController) {
        val value = TypedValue()
        val useDarkAppTheme = activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)
        val builderMaterial: MaterialAlertDialogBuilder?
        val builderAlert: AlertDialog.Builder?
        if (useDarkAppTheme) {
            builderMaterial = MaterialAlertDialogBuilder(activity)
            builderAlert = null
        } else {
            builderMaterial = null
            builderAlert = AlertDialog.Builder(activity)
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.view_mode_54, null)
        // setView returns the builder, so the elvis branch runs only when there is no material
        // builder.
        builderMaterial?.setView(view) ?: builderAlert?.setView(view)
        val radioList: RadioButton = view.findViewById(R.id.radioViewModeList)
        val radioListIcon: RadioButton = view.findViewById(R.id.radioViewModeListIcon)
        val radioThumb: RadioButton = view.findViewById(R.id.radioViewModeThumb)
        val radioGallery: RadioButton = view.findViewById(R.id.radioViewModeGallery)
        // The when covers all four list modes, so exactly one radio starts checked.
        when (controller.listViewMode) {
            ListViewMode.List -> radioList.isChecked = true
            ListViewMode.ListIcon -> radioListIcon.isChecked = true
            ListViewMode.Thumbs -> radioThumb.isChecked = true
            ListViewMode.Gallery -> radioGallery.isChecked = true
        }
        radioList.setOnClickListener { _ ->
            controller.listViewMode = ListViewMode.List
        }
        radioListIcon.setOnClickListener { _ ->
            controller.listViewMode = ListViewMode.ListIcon
        }
        radioThumb.setOnClickListener { _ ->
            controller.listViewMode = ListViewMode.Thumbs
        }
        radioGallery.setOnClickListener { _ ->
            controller.listViewMode = ListViewMode.Gallery
        }

        val radioDefault: RadioButton = view.findViewById(R.id.radioSortDefault)
        val radioByGroups: RadioButton = view.findViewById(R.id.radioSortByGroups)
        val radioByEditOrder: RadioButton = view.findViewById(R.id.radioSortByEditOrder)
        when (controller.sortOrder) {
            GoodsSortOrder.Default -> radioDefault.isChecked = true
            GoodsSortOrder.ByGroups -> radioByGroups.isChecked = true
            GoodsSortOrder.ByEditOrder -> radioByEditOrder.isChecked = true
        }
        radioDefault.setOnClickListener { _ ->
            controller.sortOrder = GoodsSortOrder.Default
        }
        radioByGroups.setOnClickListener { _ ->
            controller.sortOrder = GoodsSortOrder.ByGroups
        }
        radioByEditOrder.setOnClickListener { _ ->
            controller.sortOrder = GoodsSortOrder.ByEditOrder
        }
        builderMaterial?.setPositiveButton(R.string.ok, null)
            ?: builderAlert?.setPositiveButton(R.string.ok, null)
        builderMaterial?.create()?.apply { show() } ?: builderAlert!!.show()
    }

    /**
     * With no warnings the runnable runs at once and no dialog appears. Otherwise the texts are
     * joined one per line, and the runnable runs on dismiss, however the dialog is closed.
     */
    fun showWarnings(warnings: Collection<Warning>, runnable: Runnable) {
        if (warnings.isEmpty()) {
            runnable.run()
            return
        }
        val msg = StringBuilder()
        for (warning in warnings) {
            if (msg.isNotEmpty()) msg.append("\n")
            msg.append(warning.text)
        }
        val value = TypedValue()
        val useDarkAppTheme = activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)
        val builderMaterial: MaterialAlertDialogBuilder?
        val builderAlert: android.app.AlertDialog.Builder?
        if (useDarkAppTheme) {
            builderMaterial = MaterialAlertDialogBuilder(activity)
            builderAlert = null
        } else {
            builderMaterial = null
            builderAlert = android.app.AlertDialog.Builder(activity)
        }
        builderMaterial?.setTitle(R.string.warning) ?: builderAlert?.setTitle(R.string.warning)
        builderMaterial?.setMessage(msg.toString()) ?: builderAlert?.setMessage(msg.toString())
        builderMaterial?.setPositiveButton(R.string.ok, null)
            ?: builderAlert?.setPositiveButton(R.string.ok, null)
        val dialog: Dialog = builderMaterial?.create() ?: builderAlert!!.create()
        dialog.setOnDismissListener { runnable.run() }
        dialog.show()
    }

    /**
     * type is the index of the message to show, and earlier rows are skipped. Dismissing a dialog
     * calls the method again with type + 1, which runs the query again. The last row's dismiss
     * runs the runnable instead. With three messages, index 0 leads to 1, then to 2, then to the
     * runnable. A null or void client returns without running the runnable.
     */
    fun showClientMessages(client: Client?, type: Int, runnable: Runnable) {
        if (client == null)
            return
        if (client.isVoid)
            return
        var it = 0
        var shown = false
        val cursor = db.rawQuery(
            "SELECT Author, Body FROM Messages WHERE TableID=1 AND ObjectID=?",
            arrayOf("${client.Id}")
        )
        while (cursor.moveToNext()) {
            if (it < type) {
                it++
                continue
            }
            val alert = androidx.appcompat.app.AlertDialog.Builder(activity)
            alert.setTitle(activity.getString(R.string.msgMessageFrom) + " " +
                    cursor.getString(0))
            shown = true
            // Vertical tab characters in the stored text become line breaks.
            alert.setMessage(cursor.getString(1).replace("\u000B", "\n"))
            alert.setPositiveButton(R.string.ok, null)
            if (cursor.isLast) {
                alert.setOnDismissListener { runnable.run() }
            } else {
                alert.setOnDismissListener {
                    showClientMessages(
                        client, type + 1, runnable
                    )
                }
            }
            alert.create().show()
            break
        }
        // The cursor can be closed once a dialog is built, because the dialog already holds the
        // strings it read.
        cursor.close()
        // сообщений нет - сразу выполняем продолжение
        if (!shown) {
            runnable.run()
        }
    }

    /**
     * Same chain without a continuation. It ends when the query at the next index finds no row. A
     * null or void client shows nothing.
     */
    fun showClientMessages(client: Client?, type: Int) {
        if (client == null)
            return
        if (client.isVoid)
            return
        var i = 0
        val cursor = db.rawQuery(
            "SELECT Author, Body FROM Messages WHERE TableID=1 AND ObjectID=?",
            arrayOf("${client.Id}")
        )
        while (cursor.moveToNext()) {
            if (i < type) {
                i++
                continue
            }
            val alert = androidx.appcompat.app.AlertDialog.Builder(activity)
            alert.setTitle(activity.getString(R.string.msgMessageFrom) + " " +
                    cursor.getString(0))
            alert.setMessage(cursor.getString(1).replace("\u000B", "\n"))
            alert.setPositiveButton(
                R.string.ok
            ) { _, _ -> }
            alert.setOnDismissListener {
                showClientMessages(
                    client, type + 1
                )
            }
            alert.show()
            break
        }
        cursor.close()
    }

    /**
     * Only a real change reaches the client, so calling this again with the same value sends no
     * further notice.
     */
    fun setModified(value: Boolean) {
        if (isModified == value)
            return
        isModified = value
        client.setModified(isModified)
    }
}
