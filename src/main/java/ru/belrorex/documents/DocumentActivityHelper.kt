/*
 * Extends the shared document screen helper with this edition's behaviour for sending, improving,
 * reporting, location checks and print form selection. Sending and improving both save the current
 * document first, then open DataExchangeActivity for a result carrying the document number and
 * class name. Validation problems travel as Warning lists that later calls either show or use to
 * stop. The location check compares the phone's last GPS fix with the client's stored coordinates
 * when the per-type document right requires it. Print form selection builds a dialog whose send
 * button depends on the counts in its adapter.
 */
package ru.belrorex.documents

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ListView

import androidx.lifecycle.lifecycleScope
import androidx.transition.AppViewUtilsApi21
import android.database.sqlite.SQLiteDatabase
import com.huawei.hms.push.AgentSettings
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Date

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.drarilix.catalog.app.profile.isMockProvider
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.multiversion.gps.GPSService
import ru.pelsatro.documents.DocumentActivity
import ru.pelsatro.documents.DocumentActivityClient
import ru.pelsatro.documents.DocumentActivityHelperSelectedPrintForm as SelectedPrintForm
import ru.belrorex.app.ReportViewer
import ru.belrorex.communication.DataExchangeActivity
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.SaleDocument

/** A document right by name (AgentSettings.getRight), read as db[name, default]. */
private operator fun SQLiteDatabase.get(name: String, default: String) = AgentSettings.getRight(this, name, default)

class DocumentActivityHelper(
    activity: DocumentActivity, client: DocumentActivityClient
) : ru.pelsatro.documents.DocumentActivityHelper(activity, client) {
    // Movement documents show "source -> destination" from their two firms; the !! throws if
    // either firm is null. Other documents use the base text.
    override fun getFirmName(doc: DrariLixDocument): String? = when (doc) {
        is MovementDocument -> "${doc.FirmSource!!.Descr} -> ${doc.FirmDestination!!.Descr}"
        else -> super.getFirmName(doc)
    }

    override val exchangeActivity: Class<*> get() = DataExchangeActivity::class.java

    override fun canConnect(warnings: Collection<Warning>): Boolean {
        val errors = arrayListOf<String>()
        // Connection errors from DataExchange are appended to the caller's list as warnings with
        // flags (true, false, false), so the caller can show them next to its own.
        val result = DataExchange.canConnect(
            activity, dbParams,
            dbParams.accSystemCode,
            dbParams.accSystemPassword,
            dbParams.useSkyServer,
            2,
            errors
        )
        (warnings as MutableCollection<Warning>) += errors.map { Warning(it, true, false, false) }
        return result
    }

    override fun improveDocument() {
        val activity = activity
        // The document is saved before the exchange screen opens; if saving fails the error is
        // shown and logged and nothing is started.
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
        // The result returns through the activity's onActivityResult under request code 3.
        activity.startActivityForResult(intent, 3)
    }

    override fun onReportsClick(goodIds: Array<out String?>?) {
        // A missing field or a failed cast gives null, and a new empty Client is used instead, so
        // the report viewer always gets an Id.
        val client = try {
            getDocumentField(Doc, "Client") as Client
        } catch (e: Exception) {
            null
        } ?: Client(dbParams, db)
        val contract = try {
            getDocumentField(Doc, "Contract") as Contract
        } catch (e: Exception) {
            null
        } ?: Contract(dbParams, db)
        val intent = Intent()
        val activity = activity
        intent.setClass(activity, ReportViewer::class.java)
        intent.putExtra("Client", client.Id)
        intent.putExtra("Contract", contract.Id)
        intent.putExtra("GoodIds", goodIds)
        activity.startActivity(intent)
    }

    override fun onSendClick() {
        // Runs on the main thread so dialogs can be shown and the coroutine can suspend while
        // waiting for the user's answer.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val activity = activity
            if (Doc.Sent) {
                Log.alertError(activity, activity.getString(R.string.msgDocAlreadySent))
                return@launch
            }
            val warnings = ArrayList<Warning>()
            // Clearing the old sent message after an edit means an earlier send result no longer
            // applies to the changed document.
            if (isModified) {
                Doc.sentMessage = ""
            }
            try {
                // trySaveDoc fills the warnings list; a MessageException is only shown, while any
                // other exception is also logged.
                client.trySaveDoc(warnings)
            } catch (e: MessageException) {
                Log.alertError(activity, e.message)
                return@launch
            } catch (e: Exception) {
                Log.logError(e)
                Log.alertError(activity, e.message)
                return@launch
            }
            try {
                // On a failed save the document stays marked modified, so the user can still save
                // it later.
                Doc.Save(false)
                client.setModified(false)
            } catch (e: MessageException) {
                client.setModified(true)
                Log.alertError(activity, e.message)
                return@launch
            }
            // Any warning flagged cantSend stops sending; the list is shown with one more message
            // added at the end.
            if (warnings.any { it.cantSend }) {
                warnings.add(Warning(activity.getString(R.string.msgCanNotSent), true, true, true))
                showWarnings(warnings) {}
                return@launch
            }
            if (warnings.isNotEmpty()) {
                // Ask the user whether to send the document despite the warnings
                val answer = suspendCoroutine<Boolean> { continuation ->
                    val message = warnings.joinToString("\n") { it.text }
                    val dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
                    dialog.setMessage(message)
                    dialog.setCancelable(false)
                    dialog.setPositiveButton(R.string.continueWork) { _, _ -> continuation.resume(true) }
                    dialog.setNegativeButton(R.string.cancel) { _, _ -> continuation.resume(false) }
                    dialog.show()
                }
                if (!answer) return@launch
            }
            warnings.clear()
            try {
                Doc.backgroundSend = !warnings.any { it.cantSend }
                Doc.Save(false)
                client.setModified(false)
            } catch (e: MessageException) {
                Doc.backgroundSend = false
                client.setModified(true)
                Log.alertError(activity, e.message)
                return@launch
            }
            // canConnect adds any connection errors to warnings; if it returns false, the warning
            // list gets a background-send message and closing the dialog finishes the activity.
            if (canConnect(warnings)) {
                val intent = Intent()
                intent.setClass(Globals.context, DataExchangeActivity::class.java)
                intent.action = "SendDocument"
                intent.putExtra("DocID", Doc.Number)
                intent.putExtra("DocClass", Doc.javaClass.name)
                // Same exchange screen as improveDocument, but with action SendDocument and
                // request code 4.
                activity.startActivityForResult(intent, 4)
            } else {
                warnings.add(Warning(activity.getString(R.string.msgWarnBackgroungSend) + ".", true, true, true))
                showWarnings(warnings) { activity.finish() }
            }
        }
    }

    override fun checkClientLocation(contextDrariLix: DrariLixContext, client: Client) {
        val sharedPreferences = Globals.context.getSharedPreferences("Global", 0)
        // Stored edition index 1 maps to Pro, 2 to Normal, and anything else, or any failure
        // reading it, to Demo. The Normal edition skips the whole check.
        val edition = try {
            val editionIndex = sharedPreferences.getInt("Edition", 0)
            Log.assertTrue("Invalid DrariLix edition", editionIndex in 0..2)
            when (editionIndex) {
                1 -> DrariLixEditionEnum.Pro
                2 -> DrariLixEditionEnum.Normal
                else -> DrariLixEditionEnum.Demo
            }
        } catch (e: Exception) {
            DrariLixEditionEnum.Demo
        }
        if (edition == DrariLixEditionEnum.Normal) return

        // With no current database, or outside work time, no location check is made.
        val database = Globals.CurrentDatabase?.Database ?: return
        if (!AppViewUtilsApi21.isWorkTime(database, Date())) return
        val db = db
        // Each known document type reads its own right and checks only when the value is "1". Any
        // other type returns without checking.
        val isNeedSetGps = when (Doc) {
            is SaleDocument -> db["КонтролироватьСозданиеДокументаПродажа", ""] == "1"
            is OrderDocument -> db["КонтролироватьСозданиеДокументаЗаказ", ""] == "1"
            is BuyDocument55 -> db["КонтролироватьСозданиеДокументаПокупка", ""] == "1"
            is PKODocument55Parcelable -> db["КонтролироватьСозданиеДокументаПКО", ""] == "1"
            is AnketaDocument -> db["КонтролироватьСозданиеДокументаАнкета", ""] == "1"
            is InventoryDocument -> db["КонтролироватьСозданиеДокументаИнвентаризация", ""] == "1"
            is TaskReportDocument -> db["КонтролироватьМестоВыполненияЗаданий", ""] == "1"
            else -> return
        }
        if (!isNeedSetGps) return
        val clientLatitude = client.internalProps.latitude
        val clientLongitude = client.internalProps.longitude
        // A zero latitude or longitude for the client skips the check, so the distance is never
        // measured against the point (0, 0).
        if (clientLatitude == 0.0 || clientLongitude == 0.0) return
        // Having no last fix is an error, not a skip: the document cannot pass a check that is
        // required.
        val locationNow = GPSService.locationLastUsed
            ?: throw MessageException(activity, ru.drarilix.catalog.huawei.R.string.msgNoGpsSignal)
        // A fix from a mock provider is rejected, with two messages joined by a space.
        if (isMockProvider(locationNow)) {
            val msg = Globals.context.getString(ru.drarilix.catalog.huawei.R.string.msgMockGpsSignal) + ' ' +
                Globals.context.getString(ru.drarilix.catalog.huawei.R.string.msgMockGpsWarn)
            throw MessageException(msg)
        }
        val distanceResults = FloatArray(1)
        Location.distanceBetween(
            clientLatitude, clientLongitude,
            locationNow.latitude, locationNow.longitude, distanceResults
        )
        // distanceBetween returns metres in distanceResults[0]. For example, 412.6 m is over 300
        // and goes into the message as 413, while 300.0 m passes.
        if (distanceResults[0] > 300f) {
            val msg = activity.getString(ru.drarilix.catalog.huawei.R.string.msgClientTooFar)
                .format(distanceResults[0].roundToInt())
            throw MessageException(msg)
        }
    }

    override fun selectPrintForms(onSelected: (print: Int, dialog: Dialog, printForms: Array<SelectedPrintForm>) -> Unit) {
        val activity = activity
        var dialog: MaterialAlertDialogBuilder? = null
        var alertDialog: AlertDialog.Builder? = null

        val tv = android.util.TypedValue()
        // If the theme resolves actionBarStyle, the Material builder is used, otherwise the
        // platform AlertDialog builder. Only one of the two is non-null after this.
        if (activity.theme.resolveAttribute(ru.drarilix.catalog.huawei.R.attr.actionBarStyle, tv, true)) {
            // ActionBar
            dialog = MaterialAlertDialogBuilder(activity)
        } else {
            alertDialog = AlertDialog.Builder(activity)
        }
        dialog?.setView(ru.drarilix.catalog.huawei.R.layout.print_form_dialog_54)
        alertDialog?.setView(ru.drarilix.catalog.huawei.R.layout.print_form_dialog_54)

        // The views are looked up in the shown dialog, so show() must come before the findViewById
        // calls.
        val d: Dialog = dialog?.show() ?: alertDialog!!.show()
        val listForms = d.findViewById<View>(ru.drarilix.catalog.huawei.R.id.listForms) as ListView
        val btnPrint = d.findViewById<View>(ru.drarilix.catalog.huawei.R.id.buttonPrint) as Button
        val btnSent = d.findViewById<View>(ru.drarilix.catalog.huawei.R.id.buttonSent) as Button

        val buyerChecksFilter = activity.getString(ru.drarilix.catalog.huawei.R.string.buyerCheck)
        // The ObjectRef lets the callback passed into the adapter constructor reach the adapter
        // that is being built; it is set right after construction.
        val adapterFormsRef = Ref.ObjectRef<PrintFormsAdapter55>()
        val adapterForms = PrintFormsAdapter55(
            DrariLixContext(activity, dbParams, db), Doc,
            isFRPresent(),
            {
                // Send is enabled when some form whose name does not start with the buyer-check
                // prefix has a count above zero. For example, a plain form with count 1 enables
                // it, while only buyer checks with count 2 leave it disabled.
                btnSent.isEnabled = adapterFormsRef.element.items.zip(adapterFormsRef.element.counts.asIterable())
                    .any { (item, count) -> !item.name.startsWith(buyerChecksFilter) && count > 0 }
            }
        )
        adapterFormsRef.element = adapterForms

        // The same rule sets the starting state, before the callback has ever run.
        val hasPrinters = adapterForms.items.zip(adapterForms.counts.asIterable()).any { (item, count) ->
            !item.name.startsWith(buyerChecksFilter) && count > 0
        }
        btnSent.isEnabled = hasPrinters

        listForms.adapter = adapterForms
        (dialog?.setTitle(ru.drarilix.catalog.huawei.R.string.printerForm)
            ?: alertDialog?.setTitle(ru.drarilix.catalog.huawei.R.string.printerForm))

        // An empty form list is hidden, but the buttons stay.
        if (listForms.adapter.count == 0) listForms.visibility = View.GONE

        // onSelected gets 0 from the send button and 1 from the print button, together with the
        // dialog and the current selection.
        btnSent.setOnClickListener {
            onSelected(0, d, adapterFormsRef.element.getSelectedPrintForms())
        }
        btnPrint.setOnClickListener {
            onSelected(1, d, adapterFormsRef.element.getSelectedPrintForms())
        }
    }

    companion object {
        /**
         * Pairs each item with the count at the same index, zero counts included, so counts must
         * be at least as long as items.
         */
        private fun PrintFormsAdapter55.getSelectedPrintForms(): Array<SelectedPrintForm> {
            val selectedPrintForms = mutableListOf<SelectedPrintForm>()
            for (n in 0 until items.size) {
                selectedPrintForms += SelectedPrintForm(items[n].name, counts[n])
            }
            return selectedPrintForms.toTypedArray()
        }
    }
}
