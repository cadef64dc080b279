/*
 * Edits one document held in an immutable state object: widget listeners build a new state, either
 * by copying it directly or through the controller, and pass it to setState, which stores it,
 * points helper.Doc at its doc and calls render to push the fields back into the widgets. init
 * inflates the layout, builds the binding, creates the controller and loads or creates the state
 * from the intent action, so it must run before any listener or render touches bindingLayout.
 * onCreate then wires the listeners and either restores the parceled state and photo list or
 * applies the freshly loaded state. The print callbacks fill an ExpressionEvaluator with document,
 * client, firm and agent values. onComplete and onCheckNumber record printing results on the doc
 * and save it.
 */
package ru.pelsatro.documents.pko

import ru.belrorex.documents.PKOController
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.documents.updateWidget
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.tracing.AppTrace
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.huawei.hms.core.aidl.CodecLookup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.retrieveUris
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.multiversion.photo.ImageAdapter
import ru.drarilix.print.PrintableDocumentCheck
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.docreason.DocReasonWidget
import ru.pelsatro.documents.DocumentActivity

/**
 * Screen for a single PKOState54 document; open so that subclasses can supply another controller
 * and state through createController and createState.
 */
open class PKOActivity : DocumentActivity(), PrintableDocumentCheck {

    @JvmField var state: PKOState54? = null
    /**
     * Assigned in init before any listener is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bindingLayout: PkoLayoutBinding54
    /**
     * Set in init; listeners that pass controller?.let { ... } to setState call setState(null)
     * while this is null.
     */
    var controller: PKOController? = null

    /**
     * Reports zero rows, so the empty setDocRowVariables below has nothing to fill.
     */
    override fun getRowCount(): Int {
        return 0
    }

    /**
     * Fills the "Doc", "Contract", "Client" and "Firm" groups from the current doc; with no state
     * nothing is set.
     */
    override fun setDocHeaderVariables(evaluator: ExpressionEvaluator) {
        val state = state ?: return
        val doc = state.doc

        // Newlines become ", " before the HTML conversion, which would otherwise fold them into
        // spaces; for example "A\nB" prints as "A, B". A missing reason gives an empty string.
        val docReason = if (doc.docReasons != null) {
            HtmlCompat.fromHtml(doc.docReasons!!.Descr.replace("\n", ", "), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        } else ""

        // The debt is stored as HTML; the conversion keeps only its text, so "<b>100</b>" becomes
        // "100".
        val debt = HtmlCompat.fromHtml(doc.client.internalProps.debt, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

        evaluator.setVariable("Doc", "Descr", doc.docInfo.Descr)
        evaluator.setVariable("Doc", "Number", doc.formatDocNumber(true))
        evaluator.setVariable("Doc", "Date", Log.formatDate(this, doc.Date))
        evaluator.setVariable("Doc", "DateLong", Log.formatDateLong(this, doc.Date))
        // Rounds to two decimals: 12.346 * 100 = 1234.6, which roundToInt makes 1235, giving
        // 12.35. NaN is passed through unchanged because roundToInt throws on it.
        evaluator.setVariable(
            "Doc", "Sum", doc.sum.let {
                //NaN и бесконечность не округляем
                if (it.isInfinite() || it.isNaN()) doc.sum
                else ((it * 100).roundToInt()) / 100.0
            }
        )
        // Integer part only; toInt truncates toward zero, so 12.35 gives 12.
        evaluator.setVariable(doc.sum.toInt(), "Doc", "SumBig")
        // Hundredths as two digits: 12.35 * 100 = 1235.0, 1235 % 100 = 35, giving "35"; 12.05
        // gives 5, padded to "05".
        evaluator.setVariable("Doc", "SumLow", String.format("%02d", ((doc.sum * 100) % 100).roundToInt()))
        evaluator.setVariable("Doc", "DocReason", docReason)
        evaluator.setVariable("Doc", "Comment", doc.Comment)
        evaluator.setVariable("Doc", "NumberBarcode", doc.getNumberBarcode())
        evaluator.setVariable("Doc", "ExtId", doc.ExtId)

        // A void contract prints as an empty name instead of its description.
        evaluator.setVariable(
            "Contract", "Name",
            if (!doc.contract.isVoid) doc.contract.Descr else ""
        )

        evaluator.setVariable("Client", "GruzopoluchName", doc.client.internalProps.gruzopoluch)
        evaluator.setVariable("Client", "OfficialName", doc.client.internalProps.officialName)
        evaluator.setVariable("Client", "Address", doc.client.internalProps.address)
        evaluator.setVariable("Client", "OfficialAddress", doc.client.internalProps.officialAddress)
        evaluator.setVariable("Client", "PaymentReq", doc.client.internalProps.paymentReq)
        evaluator.setVariable("Client", "INN", doc.client.internalProps.inn)
        evaluator.setVariable("Client", "KPP", doc.client.internalProps.kpp)
        evaluator.setVariable("Client", "OKPO", doc.client.internalProps.okpo)
        evaluator.setVariable("Client", "Dolg", debt)

        evaluator.setVariable("Firm", "OfficialName", doc.firm.internalProps.officialName)
        evaluator.setVariable("Firm", "OfficialAddress", doc.firm.internalProps.officialAddress)
        evaluator.setVariable("Firm", "Address", doc.firm.internalProps.officialAddress)
        evaluator.setVariable("Firm", "PaymentReq", doc.firm.internalProps.paymentReq)
        evaluator.setVariable("Firm", "INN", doc.firm.internalProps.inn)
        evaluator.setVariable("Firm", "KPP", doc.firm.internalProps.kpp)
        evaluator.setVariable("Firm", "OKPO", doc.firm.internalProps.okpo)
        evaluator.setVariable("Firm", "Rukovod", doc.firm.internalProps.rukovod)
        evaluator.setVariable("Firm", "Bookkeeper", doc.firm.internalProps.bookkeeper)
        evaluator.setVariable("Firm", "RegistrationCert", doc.firm.internalProps.registrationCert)
        // The VAT flag is handed to the evaluator as the number 1 or 0, not as a Boolean.
        evaluator.setVariable(if (doc.firm.internalProps.useVAT) 1 else 0, "Firm", "UseVAT")

        // Adds the document's requisites to the same "Doc" group through the base-class helper,
        // keyed by the header table Id.
        setRequisitesToCalculator(doc.Requisites, doc.headerTable.Id, evaluator, "Doc")
    }

    /**
     * This screen sets no footer, page-header or page-footer values; its print data comes only
     * from setDocHeaderVariables and onStartDocument.
     */
    override fun setDocFooterVariables(evaluator: ExpressionEvaluator) {
    }

    override fun setPageHeaderVariables(evaluator: ExpressionEvaluator) {
    }

    override fun setPageFooterVariables(evaluator: ExpressionEvaluator) {
    }

    override fun onStartPage(evaluator: ExpressionEvaluator) {
    }

    /**
     * Sets Doc.Type to the header table Id, then looks up the agent's description by the current
     * agent code. If no row matches, Agent.Descr is left unset. A missing database or a failing
     * query is logged, and printing goes on without the description.
     */
    override fun onStartDocument(evaluator: ExpressionEvaluator, docType: String?) {
        val state = state ?: return
        evaluator.setVariable(state.doc.headerTable.Id, "Doc", "Type")

        try {
            val params = Globals.CurrentDatabase!!
            // The code is bound through the ? placeholder as a string, and use closes the cursor
            // even when reading throws.
            params.Database!!.rawQuery("SELECT DESCR FROM Agents WHERE ID=?", arrayOf(params.agentCode.toString())).use {
                if (it.moveToNext()) {
                    evaluator.setVariable("Agent", "Descr", it.getString(0))
                }
            }
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    override fun setDocRowVariables(i: Int, evaluator: ExpressionEvaluator) {
    }

    /**
     * The help item shows only when the current database reports help as present, and is hidden
     * when there is no database. Its intent opens HelpBrowser when the click is not consumed.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.pko_54, menu)
        val helpItem = menu.findItem(R.id.menuHelp)
        helpItem.isVisible = Globals.CurrentDatabase?.isHelpPresent(this) ?: false
        helpItem.intent = Intent(Globals.context, HelpBrowser::class.java)
        return menu
    }

    /**
     * Report returns false after starting the reports, so that item counts as not consumed. Print
     * and both send items return true; any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuReport -> {
                helper.onReportsClick(null)
                return false
            }

            R.id.menuPrint -> {
                printDocument()
                return true
            }

            R.id.menuBackgroundSend -> {
                onBackgroundSendClick.onClick(null)
                return true
            }

            R.id.menuSend -> {
                onSendClick.onClick(null)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu from render, so the visibility of the items
     * follows every state change.
     */
    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = state ?: return super.onPrepareOptionsMenu(menu)

        val isEditable = state.doc.Editable()
        // Background sending is offered only while the doc is editable, and Send only while the
        // doc is not marked sent.
        menu.findItem(R.id.menuBackgroundSend).isVisible = isEditable
        menu.findItem(R.id.menuSend).isVisible = state.doc.Sent == false

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Called when printing completes. The first completion sets Printed on the current doc in
     * place, saves it, clears the modified flag and refreshes the title; later completions change
     * nothing. A MessageException from the save is shown as an alert.
     */
    override fun onComplete() {
        val state = state ?: return

        fun onJob() {
            val doc = state.doc
            if (!doc.Printed) {
                doc.Printed = true
                doc.doSave(false)

                setModified(false)

                updateTitle()
            }
        }

        try {
            onJob()
        } catch (me: MessageException) {
            Log.alertError(this, me.message)
        }
    }

    /**
     * init must succeed before the listeners are attached, because they reach the widgets through
     * bindingLayout, which init assigns.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On failure the error is logged and the activity finishes and returns before touching the
        // action bar or the listeners.
        val loadedState = init().getOrElse {
            Log.logError(it)
            finish()
            return
        }

        supportActionBar!!.setIcon(loadedState.doc.docInfo.drawableId)
        setActionBarTitle(loadedState.doc.docInfo.Descr)

        // A picked date yields a doc copy marked modified; a null date from the widget keeps the
        // old state, which is still re-rendered.
        bindingLayout.widgetDocDate.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener
            setState(
                controller?.let {
                    bindingLayout.widgetDocDate.get()?.let { newDate ->
                        state.copy(
                            doc = state.doc.copy { it.Date = newDate },
                            isModified = true
                        )
                    } ?: state
                }
            )
        }

        bindingLayout.widgetPassable.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener

            setState(
                controller?.let {
                    // The !! assumes the checkbox widget always reports a value once it has been
                    // selected.
                    val newPassable = bindingLayout.widgetPassable.get()!!
                    state.copy(
                        doc = state.doc.copy { it.passable = newPassable },
                        isModified = true
                    )
                }
            )
        }

        // Firm, client and contract changes run in lifecycleScope on Main, so they stop with the
        // activity and call setState on the UI thread. The controller and state are read inside
        // the coroutine, and checkDocReasons receives both the old and the new state.
        bindingLayout.widgetFirm.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                val controller = controller ?: return@launch
                val state = state ?: return@launch

                val newFirm = bindingLayout.widgetFirm.get()!!
                val newState = controller.changeFirm(state, newFirm)

                setState(this@PKOActivity.controller?.checkDocReasons(state, newState))
            }
        }

        bindingLayout.widgetClient.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                val controller = controller ?: return@launch
                val state = state ?: return@launch

                // A cleared client widget is replaced by an empty Client with fresh InternalProps,
                // so later reads such as doc.client.internalProps in printing find an object.
                var newClient = bindingLayout.widgetClient.get()
                if (newClient == null) {
                    newClient = Client(contextDrariLix.dbParams, contextDrariLix.db)
                    newClient._internalProps = Client.InternalProps()
                }

                // The cast throws ClassCastException if the controller returns any state that is
                // not a PKOState54.
                val newState = controller.changeClient(state, newClient) as PKOState54

                setState(this@PKOActivity.controller?.checkDocReasons(state, newState))
            }
        }

        bindingLayout.widgetContract.setOnSelectedListener {
            lifecycleScope.launch(Dispatchers.Main) {
                val controller = controller ?: return@launch
                val state = state ?: return@launch

                val newContract = bindingLayout.widgetContract.get()
                val newState = controller.changeContract(state, newContract)

                setState(this@PKOActivity.controller?.checkDocReasons(state, newState))
            }
        }

        // Unlike the three listeners above, this one captures the state at selection time, before
        // the coroutine starts.
        bindingLayout.widgetDocReason.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener

            lifecycleScope.launch(Dispatchers.Main) {
                val controller = controller ?: return@launch

                val newDocReasons = bindingLayout.widgetDocReason.get()
                val newState = controller.changeDocReason(state, newDocReasons)

                setState(this@PKOActivity.controller?.checkDocReasons(state, newState))
            }
        }

        // An empty or unparsable sum is sent to the controller as 0.0; any errorSum it sets is
        // shown by render.
        bindingLayout.widgetSum.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener
            setState(controller?.changeSum(state, bindingLayout.widgetSum.getDouble()?.getOrNull() ?: 0.0))
        }

        bindingLayout.widgetComment.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener

            setState(
                controller?.let {
                    val newComment = bindingLayout.widgetComment.get().toString()
                    state.copy(
                        doc = state.doc.copy { it.Comment = newComment },
                        isModified = true
                    )
                }
            )
        }

        bindingLayout.widgetCategories.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener
            lifecycleScope.launch(Dispatchers.Main) {
                val controller = controller ?: return@launch

                val categories = bindingLayout.widgetCategories.get()
                setState(controller.changeCategories(state, categories))
            }
        }

        // Categories are tied to the metadata table "PKOs"; if the metadata or the table is
        // missing, the Id falls back to 0.
        bindingLayout.widgetCategories.tableId = (
            dbParams.metadata?.Tables?.get("PKOs")?.Id ?: 0
        )

        bindingLayout.widgetReq.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener
            setState(
                controller?.changeReq(state, bindingLayout.widgetReq.get())
            )
        }

        // A photo change only marks the doc modified; render reloads the photos from the doc
        // through widgetPhotos.set.
        bindingLayout.widgetPhotos.setOnSelectedListener {
            val state = state ?: return@setOnSelectedListener
            setState(
                controller?.let { state.copy(isModified = true) }
            )
        }


        // The buttons share their click handlers with the Send and background-send menu items.
        bindingLayout.buttonSend.setOnClickListener(onSendClick)
        bindingLayout.buttonBackgroundSend.setOnClickListener(onBackgroundSendClick)
        bindingLayout.buttonStopBackgroundSend.setOnClickListener(onStopBackgroundSendClick)

        // On recreation the parceled state replaces the freshly loaded one, and showSentMessage
        // and onUpdateWorkTime run only on a fresh start. The photo list is rebuilt from the
        // parallel "Paths" and "States" lists written by onSaveInstanceState; if either list is
        // missing or their sizes differ, it stays empty.
        if (savedInstanceState != null) {
            setState(restoreState(savedInstanceState))

            //Восстанавливаем список фото и явно обновляем адаптер
            val widgetPhotos = bindingLayout.widgetPhotos
            (widgetPhotos.photos as ArrayList).apply {
                // The cast requires the widget's list to be a mutable ArrayList; clearing it first
                // keeps restored entries from adding to ones already present.
                clear()

                val paths = savedInstanceState.getStringArrayList("Paths")
                val states = savedInstanceState.getIntegerArrayList("States")
                if (paths != null && states != null && paths.size == states.size) {
                    for (i in paths.indices) {
                        val path = paths[i]
                        val uri = AppTrace.appendPath(widgetPhotos.uriPhotoRoot, path)
                        // The stored Int is a PhotoState ordinal; an index outside the enum
                        // throws, and reordering the enum changes what a saved index means.
                        val state = PhotoOwner.PhotoState.entries.toTypedArray()[states[i]]

                        add(PhotoOwner.PhotoInfo(path, uri, state))
                    }
                    ((widgetPhotos.binding.carouselRecyclerView as RecyclerView).adapter as ImageAdapter?)?.apply {
                        visiblePhotos = retrieveUris(photos).toTypedArray()
                    }
                }
            }

        } else {
            setState(loadedState)
            showSentMessage()
            onUpdateWorkTime()
        }
    }

    /**
     * Only request code 5 is handled, and only while the doc is editable; categories from
     * helper.Doc then go through changeCategories, just like a widget edit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Категории могли измениться в документе помощника
        if (requestCode == 5) {
            val state = state
            if (state != null && state.doc.Editable()) {
                setState(controller?.changeCategories(state, helper.Doc.Categories))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
    }

    /**
     * Adopts helper.Doc as the state's doc, and does nothing without a state or controller; the
     * cast throws if the helper holds another document type. adapterDataChanged is not used.
     */
    override fun onDocumentChanged(adapterDataChanged: Boolean) {
        val state = state ?: return
        val controller = controller ?: return
        setState(state.copy(doc = helper.Doc as PKODocument54))
    }

    /**
     * The state must be non-null and Parcelable, as the PKOState54Parcelable built by createState
     * is. Photos are stored as two lists aligned by index, so path i belongs with state ordinal i.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("State", state as Parcelable)

        val paths = ArrayList<String>()
        val states = ArrayList<Int>()
        for (info in bindingLayout.widgetPhotos.photos) {
            paths.add(info.path)
            states.add(info.state.ordinal)
        }
        outState.putStringArrayList("Paths", paths)
        outState.putIntegerArrayList("States", states)
    }

    /**
     * Returns when the flag already matches; otherwise it copies the state with the new flag and
     * re-renders through setState.
     */
    override fun setModified(modified: Boolean) {
        var state = state ?: return
        val controller = controller ?: return

        if (state.isModified == modified) return
        if (state.isModified != modified) state = state.copy(isModified = modified)

        setState(state)
    }

    /**
     * The base checks run first. Then the first empty required requisite reported by the widget is
     * formatted into msgFieldEmpty and thrown, which blocks the save.
     */
    @Throws(MessageException::class)
    override fun trySaveDoc(photos: ArrayList<Warning>) {
        super.trySaveDoc(photos)

        bindingLayout.widgetReq.checkRequiredFields()?.also {
            throw MessageException(getString(R.string.msgFieldEmpty).format(it))
        }
    }

    /**
     * Single entry point for state changes: it stores the state, points helper.Doc at the new doc
     * when the object differs, and renders. A null state is stored, and render then does nothing.
     */
    fun setState(state: PKOState54?) {
        this.state = state
        if (state != null && helper.Doc !== state.doc) {
            helper.Doc = state.doc
        }
        render()
    }

    /**
     * Pushes the state into the widgets. Most writes are guarded by a comparison, so only changed
     * fields are set again. It then applies editability and refreshes the menu.
     */
    private fun render() {
        val state = state ?: return
        val doc = state.doc

        helper.Doc = doc

        helper.setModified(state.isModified)
        // The heading is "<Descr> <numberSymbol><Number>" and is written only when its text
        // changes.
        val docText = "${state.doc.docInfo.Descr} ${getString(R.string.numberSymbol)}${state.doc.Number}"
        if (docText != bindingLayout.textDocNum.text.toString()) {
            bindingLayout.textDocNum.text = docText
        }

        bindingLayout.widgetDocDate.updateWidget(doc.Date)

        if (doc.passable != bindingLayout.widgetPassable.get()) {
            bindingLayout.widgetPassable.set(doc.passable)
        }

        bindingLayout.widgetFirm.updateWidget(doc.firm)
        bindingLayout.widgetClient.updateWidget(doc.client)
        bindingLayout.widgetContract.updateWidget(doc.contract)

        val docReason = bindingLayout.widgetDocReason.get()
        // True exactly when the two values differ: widget null with a doc reason gives true, both
        // null gives false, and both set gives true only when they are unequal.
        if (!(docReason == null && doc.docReasons == null) &&
            if (docReason != null && doc.docReasons != null) docReason != doc.docReasons
            else docReason == null && doc.docReasons != null || docReason != null && doc.docReasons == null
        ) {
            bindingLayout.widgetDocReason.set(doc.docReasons)
        }

        // The reason widget is kept in step with the doc's current client, contract and firm Ids
        // and its Number.
        if (bindingLayout.widgetDocReason.clientId != state.doc.client.Id) bindingLayout.widgetDocReason.clientId =
            state.doc.client.Id
        if (bindingLayout.widgetDocReason.contractId != state.doc.contract.Id) bindingLayout.widgetDocReason.contractId =
            state.doc.contract.Id
        if (bindingLayout.widgetDocReason.firmId != state.doc.firm.Id) bindingLayout.widgetDocReason.firmId =
            state.doc.firm.Id
        if (bindingLayout.widgetDocReason.pkoId != state.doc.Number) bindingLayout.widgetDocReason.pkoId = state.doc.Number

        // An unparsable entry yields null, which never equals doc.sum, so the widget is reset to
        // the stored sum.
        bindingLayout.widgetSum.getDouble().let {
            if (it?.getOrNull() != doc.sum) bindingLayout.widgetSum.setDouble(doc.sum)
        }
        // With no sum error the empty string clears any error shown earlier.
        bindingLayout.widgetSum.setError(state.errorSum?.message.orEmpty())
        bindingLayout.widgetComment.let {
            if (it.get() != doc.Comment) it.set(doc.Comment)
        }

        bindingLayout.widgetCategories.updateWidget(doc.Categories)
        // Each doc copy is a new object, so the requisites widget is relinked and reloaded after
        // every state change; the equality check below also catches the values changing while the
        // object stays the same.
        if (bindingLayout.widgetReq.linkedObject !== state.doc) {
            bindingLayout.widgetReq.linkedObject = state.doc
            bindingLayout.widgetReq.set(doc.Requisites)
        }
        if (doc.Requisites != bindingLayout.widgetReq.get()) {
            bindingLayout.widgetReq.set(doc.Requisites)
        }
        bindingLayout.widgetPhotos.set(state.doc)

        bindingLayout.textAboutClient.text = HtmlCompat.fromHtml(state.aboutClient, HtmlCompat.FROM_HTML_MODE_LEGACY)

        updateTitle()

        val isEditable = state.doc.Editable()
        bindingLayout.widgetDocDate.isEnabled = isEditable
        bindingLayout.widgetPassable.isEnabled = isEditable
        bindingLayout.widgetFirm.isEnabled = isEditable
        // The client stays locked for docs carrying a TaskId; createState sets one when a "New"
        // intent has a Task extra.
        bindingLayout.widgetClient.isEnabled = isEditable && state.doc.TaskId == ""
        bindingLayout.widgetContract.isEnabled = isEditable
        bindingLayout.widgetDocReason.isEnabled = isEditable
        bindingLayout.widgetSum.isEnabled = isEditable
        bindingLayout.widgetComment.isEnabled = isEditable
        bindingLayout.widgetCategories.isEnabled = isEditable
        bindingLayout.widgetReq.isEnabled = isEditable

        // Makes onPrepareOptionsMenu run again, so the send items match the new state.
        invalidateOptionsMenu()
    }

    /**
     * Returns an empty string when there is no state or no check number.
     */
    override fun getCheckNumber(): String {
        return state?.doc?.PrintedCheck ?: ""
    }

    override fun onRecipient(recipient: BuyerCheckRecipient) {
    }

    /**
     * The check number is stored only if none is set yet. The copy keeps the current state's doc
     * untouched until setState. A save failure is shown to the user, and the state is marked
     * modified, so the unsaved check number is offered for saving again.
     */
    override fun onCheckNumber(checkNumber: String) {
        val state = state ?: return
        val doc = state.doc.copy {}
        var saveFailed = false

        try {
            if (doc.PrintedCheck.isEmpty()) {
                doc.PrintedCheck = checkNumber
                doc.doSave(false)
            }
        } catch (e: MessageException) {
            Log.alertError(this, e.message)
            saveFailed = true
        }

        setState(state.copy(doc = doc, isModified = saveFailed))
    }

    /** The controller and documents of the screen's edition (5.5 has its own). */
    open fun createController(): PKOController = PKOController(this)

    /** The state of the document the intent names: "Open" (extra ID) or "New" (extra Task); else null. */
    open fun createState(): PKOState54? =
            with(contextDrariLix) {
                // "Open" loads by the ID extra, which is 0 when the extra is missing; any other
                // action gives null, and init turns that into a failure.
                when (intent.action) {
                    "Open" -> PKODocument54.Load(this, intent.getIntExtra("ID", 0))
                    "New" -> PKODocument54.New(this).also {
                        intent.getStringExtra("Task")?.let { taskId -> it.TaskId = taskId }
                    }

                    else -> null
                }
            }?.let {
                // Wraps the doc in the parcelable state type, so onSaveInstanceState can later
                // store it in the bundle.
                PKOState54Parcelable(it, "", null, false)
            }

    /**
     * The order matters: inflate and bind the views, set the content view, create the controller,
     * build the state, register the doc with setDoc, then apply the client extra, the default
     * requisites and the client info. An unknown action returns a failure; a missing view throws
     * instead.
     */
    fun init(): Result<PKOState54> {
        val view = layoutInflater.inflate(R.layout.pko_54, null, false)

        // Throws NullPointerException naming the missing view's resource; this escapes init
        // instead of becoming a failed Result.
        fun <T : View> findRequired(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val buttonBackgroundSend = findRequired<MaterialButton>(R.id.buttonBackgroundSend)
        val buttonSend = findRequired<MaterialButton>(R.id.buttonSend)
        val buttonStopBackgroundSend = findRequired<MaterialButton>(R.id.buttonStopBackgroundSend)
        // flow1 and view1 are looked up only to confirm that they exist in the layout.
        findRequired<Flow>(R.id.flow1)
        val textAboutClient = findRequired<TextView>(R.id.textAboutClient)
        val textDocNum = findRequired<TextView>(R.id.textDocNum)
        findRequired<ScrollView>(R.id.view1)
        val widgetCategories = findRequired<CategoriesWidget>(R.id.widgetCategories)
        val widgetClient = findRequired<ClientWidget>(R.id.widgetClient)
        val widgetComment = findRequired<OutlinedTextWidget>(R.id.widgetComment)
        val widgetContract = findRequired<ContractWidget>(R.id.widgetContract)
        val widgetDocDate = findRequired<DateWidget>(R.id.widgetDocDate)
        val widgetDocReason = findRequired<DocReasonWidget>(R.id.widgetDocReason)
        val widgetFirm = findRequired<FirmWidget>(R.id.widgetFirm)
        val widgetPassable = findRequired<CheckBoxWidget>(R.id.widgetPassable)
        val widgetPhotos = findRequired<CarouselPhotosWidget>(R.id.widgetPhotos)
        val widgetReq = findRequired<RequisitesWidget>(R.id.widgetReq)
        val widgetSum = findRequired<OutlinedTextWidget>(R.id.widgetSum)

        bindingLayout = PkoLayoutBinding54().also {
            it.root = view as FrameLayout
            it.textDocNum = textDocNum
            it.widgetDocDate = widgetDocDate
            it.widgetPassable = widgetPassable
            it.widgetFirm = widgetFirm
            it.widgetClient = widgetClient
            it.textAboutClient = textAboutClient
            it.widgetContract = widgetContract
            it.widgetDocReason = widgetDocReason
            it.widgetSum = widgetSum
            it.widgetComment = widgetComment
            it.widgetReq = widgetReq
            it.widgetCategories = widgetCategories
            it.widgetPhotos = widgetPhotos
            it.buttonSend = buttonSend
            it.buttonBackgroundSend = buttonBackgroundSend
            it.buttonStopBackgroundSend = buttonStopBackgroundSend
        }
        setContentView(bindingLayout.root)

        val controller = createController()
        this.controller = controller

        var state: PKOState54 = createState() ?: return Result.failure(MessageException("Неизвестный action"))

        // The original modified flag is captured here and put back after the client and requisite
        // defaults, so applying those defaults alone does not mark the doc modified.
        val isModified = state.isModified
        setDoc(state.doc)

        // The Client extra is honoured only for "New" and is loaded by its code from the current
        // database.
        val clientCode = intent.getStringExtra("Client")
        if (clientCode != null && intent.action == "New") {
            state = controller.changeClient(
                state,
                Client.load(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, clientCode)
            )
        }

        // changeReq receives the requisites returned by CodecLookup.updateDefaultValues for this
        // doc; updateClientInfo then runs on its result, whose flag was restored.
        return Result.success(
            controller.updateClientInfo(
                controller.changeReq(
                    state,
                    CodecLookup.updateDefaultValues(
                        contextDrariLix.dbParams,
                        contextDrariLix.db,
                        state.doc.Requisites,
                        state.doc,
                        state.doc.headerTable.Id
                    )
                ).copy(isModified = isModified)
            )
        )
    }

    /**
     * Throws if the bundle has no "State" entry or holds some other type.
     */
    fun restoreState(savedInstanceState: Bundle): PKOState54 {
        return savedInstanceState.getParcelable<Parcelable>("State")!! as PKOState54
    }

}
