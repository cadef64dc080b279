/*
 * Gathers the parameters a report needs through a chain of dialogs and pickers, sends them to
 * DataExchangeActivity and then shows the resulting HTML file in a WebView. show() is the hub.
 * Each call checks the first missing parameter (report, client, goods, storage, period) and opens
 * its picker. The pickers here call show() again once they have a value, so repeated calls walk
 * the chain until the request is sent. The chosen storage and its flag survive recreation through
 * the saved-instance bundle, and the report file name is built the same way in show() and
 * onReportLoaded().
 */
package ru.belrorex.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.ArrayList
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Storage
import ru.belrorex.communication.DataExchangeActivity
import ru.belrorex.dbwidgets.GoodsActivity
import ru.drarilix.multiversion.WebViewClientOverrideUrlLoading
import android.os.Bundle
import android.os.ResultReceiver

open class ReportViewer : ru.pelsatro.app.ReportViewer() {
    /**
     * Chosen storage. The "all" entry of the storage dialog is a Storage with an empty Id, and it
     * still counts as chosen.
     */
    var storage: Storage? = null
    /**
     * Copied from the UseStorage column of the chosen report. When it is true, show() requires a
     * storage before sending.
     */
    var useStorage = false

    /** Склад отчёта восстанавливается до того, как унаследованный onCreate продолжит show(). */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let { state ->
            useStorage = state.getBoolean("UseStorage")
            val params = Globals.CurrentDatabase
            val db = params?.Database
            val id = state.getString("StorageId")
            // Restored only when a current database exists and an Id was saved. Otherwise storage
            // stays null, and show() asks again if useStorage is set.
            if (db != null && id != null) storage = Storage(params, db, id, state.getString("StorageDescr") ?: "")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("UseStorage", useStorage)
        // Only Id and Descr are saved, and onCreate rebuilds the Storage from them against the
        // current database.
        storage?.let {
            outState.putString("StorageId", it.Id)
            outState.putString("StorageDescr", it.Descr)
        }
    }

    final override fun onReportLoaded() {
        val contractId = if (contract != null) contract!!.Id else ""
        val storageId = if (storage != null) storage!!.Id else ""
        val clientId = if (client != null) client!!.Id else ""
        // The name is the report id, an underscore and the hash of the joined ids. For example,
        // report "R1" with client "C", no contract and storage "S" hashes "CS" to 67*31+83 = 2160,
        // giving "R1_2160.htm".
        val name = reportId + "_" + "${clientId ?: ""}${contractId ?: ""}${storageId ?: ""}".hashCode() + ".htm"
        filepath = Globals.CurrentDatabase.reportsDir + "/" + name
        // A WebView must be touched on the UI thread. runOnUiThread runs the block at once when
        // already on it and posts it otherwise.
        runOnUiThread {
            val webViewer = findViewById<View>(R.id.webReport) as WebView
            webViewer.webViewClient = WebViewClientOverrideUrlLoading()
            webViewer.loadUrl("file://$filepath")
            webViewer.settings.builtInZoomControls = true
            webViewer.settings.allowFileAccess = true
        }
    }

    final override fun selectGood() {
        val intent = Intent()
        intent.setClass(this, GoodsActivity::class.java)
        intent.action = "Multiselect"
        // The picker is started with startActivity, so its answer arrives only through this
        // receiver, which is passed as the ResultReceiver extra.
        val rr: ResultReceiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, data: Bundle) {
                // Any result other than RESULT_OK closes the whole viewer, not just the picker.
                if (resultCode != RESULT_OK) {
                    finish()
                    return
                }
                goodIds = data.getStringArray("GoodIds")
                // A null GoodIds array leaves the viewer waiting, without calling show() again.
                if (goodIds != null) show()
            }
        }
        intent.putExtra("ResultReceiver", rr)
        startActivity(intent)
    }

    final override fun selectReport() {
        // These parallel lists are filled once per row of Reports, so one dialog index picks the
        // matching entry from every list.
        val ids: MutableList<String?> = ArrayList()
        val reportDescr = ArrayList<CharSequence>()
        val reportPeriods: MutableList<Boolean?> = ArrayList()
        val reportClients: MutableList<Boolean?> = ArrayList()
        val reportContracts: MutableList<Boolean?> = ArrayList()
        val reportGoods: MutableList<Boolean?> = ArrayList()
        val reportStorages: MutableList<Boolean?> = ArrayList()
        val items = ArrayList<CharSequence>()
        val db = Globals.CurrentDatabase.Database!!
        val c = db.rawQuery(
            "SELECT ID,DESCR,PERIODR,UseClient,UseContract,UseGood,UseStorage FROM Reports", null
        )
        while (c.moveToNext()) {
            items.add(c.getString(1))
            ids.add(c.getString(0))
            reportDescr.add(c.getString(1))
            // Flag columns are read as integers, and any positive value counts as true: 0 gives
            // false, 2 gives true.
            reportPeriods.add(c.getInt(2) > 0)
            reportClients.add(c.getInt(3) > 0)
            reportContracts.add(c.getInt(4) > 0)
            reportGoods.add(c.getInt(5) > 0)
            reportStorages.add(c.getInt(6) > 0)
        }
        c.close()
        val tv = TypedValue()
        var alert: MaterialAlertDialogBuilder? = null
        var builder: AlertDialog.Builder? = null
        // When the theme resolves actionBarStyle, a Material builder is used; otherwise the
        // platform builder is used. Exactly one of alert and builder is non-null, and both are
        // configured the same way below.
        if (theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) alert = MaterialAlertDialogBuilder(
            this
        ) else builder = AlertDialog.Builder(this)
        if (alert != null) alert.setItems(
            items.toTypedArray(),
            DialogInterface.OnClickListener { arg0: DialogInterface?, arg1: Int ->
                reportId = ids[arg1]
                descr = reportDescr[arg1].toString()
                // Copies the chosen report's flags into the fields that show() checks, then
                // resumes the chain.
                usePeriod = reportPeriods[arg1]!!
                useClient = reportClients[arg1]!!
                useContract = reportContracts[arg1]!!
                useGood = reportGoods[arg1]!!
                useStorage = reportStorages[arg1]!!
                show()
            }
        ) else if (builder != null) builder.setItems(
            items.toTypedArray(),
            DialogInterface.OnClickListener { arg0: DialogInterface?, arg1: Int ->
                reportId = ids[arg1]
                descr = reportDescr[arg1].toString()
                usePeriod = reportPeriods[arg1]!!
                useClient = reportClients[arg1]!!
                useContract = reportContracts[arg1]!!
                useGood = reportGoods[arg1]!!
                useStorage = reportStorages[arg1]!!
                show()
            }
        )
        // Dismissing the report list without a choice finishes the activity, because nothing else
        // can be shown.
        if (alert != null) alert.setOnCancelListener(
            DialogInterface.OnCancelListener { arg0: DialogInterface? -> finish() }) else if (builder != null) builder.setOnCancelListener(
            DialogInterface.OnCancelListener { arg0: DialogInterface? -> finish() }
        )
        val dlg = if (alert != null) alert.create() else if (builder != null) builder.create() else null
        dlg?.show()
    }

    final override fun show() {
        // The branch order fixes the order of the dialogs. The request is built only when every
        // enabled requirement is met.
        if (reportId == null) {
            selectReport()
        } else if (useClient && (client == null || client!!.isVoid)) {
            selectClient()
        } else if (useGood && (goodIds == null || goodIds!!.isEmpty())) {
            selectGood()
        } else if (useStorage && storage == null) {
            val tv = TypedValue()
            var alert: MaterialAlertDialogBuilder? = null
            var builder: AlertDialog.Builder? = null
            if (theme.resolveAttribute(R.attr.actionBarStyle, tv, true)) alert = MaterialAlertDialogBuilder(
                this
            ) else builder = AlertDialog.Builder(this)
            // The first entry is "all" with an empty Id. Choosing it sets storage, so the request
            // goes out with an empty StorageId.
            val storages = ArrayList(
                mutableListOf(Storage(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", getString(R.string.all)))
            )
            val params = Globals.CurrentDatabase
            val db = params.Database!!
            val c = db.rawQuery("SELECT ID,DESCR FROM Storages", null)
            while (c.moveToNext())
                storages.add(Storage(params, db, c.getString(0), c.getString(1)))
            c.close()
            val ad = ArrayAdapter<Storage>(
                this,
                android.R.layout.select_dialog_singlechoice, storages
            )
            if (alert != null) alert.setTitle(R.string.storage) else if (builder != null) builder.setTitle(
                R.string.storage
            )
            // Tapping a row only records the storage; the dialog stays open until OK is pressed.
            val lis1 =
                DialogInterface.OnClickListener { arg0: DialogInterface?, arg1: Int -> storage = ad.getItem(arg1) }
            if (alert != null) alert.setSingleChoiceItems(
                ad,
                -1,
                lis1
            ) else if (builder != null) builder.setSingleChoiceItems(
                ad,
                -1,
                lis1
            )
            // OK re-enters show(). If no row was tapped, storage is still null and the same dialog
            // opens again.
            val lis2 = DialogInterface.OnClickListener { arg0: DialogInterface?, arg1: Int -> show() }
            if (alert != null) alert.setPositiveButton(R.string.ok, lis2) else if (builder != null) builder.setPositiveButton(
                R.string.ok,
                lis2
            )
            val dlg = if (alert != null) alert.create() else if (builder != null) builder.create() else null
            dlg?.show()
        } else if (usePeriod && (start == null || end == null)) {
            getPeriod()
        } else {
            val clientId = if (client != null) client!!.Id else ""
            val contractId = if (contract != null) contract!!.Id else ""
            // Without useGood an empty array is sent, so goods picked for an earlier report are
            // not passed on.
            val goodIds = if (useGood) this.goodIds else arrayOfNulls<String>(0)
            val storageId = if (storage != null) storage!!.Id else ""
            val intent = Intent()
            intent.setClass(Globals.context, DataExchangeActivity::class.java)
            intent.action = "Report"
            intent.putExtra("Id", reportId)
            intent.putExtra("ClientId", clientId)
            intent.putExtra("ContractId", contractId)
            intent.putExtra("GoodIds", goodIds)
            intent.putExtra("StorageId", storageId)
            // Start and End are added only when set, so a report without a period sends neither.
            if (start != null) intent.putExtra("Start", start!!.time)
            if (end != null) intent.putExtra("End", end!!.time)
            intent.putExtra("AutoClose", true)
            intent.putExtra("ResultReceiver", reportLoaded)
            // Must match the name built in onReportLoaded, which opens reportsDir plus this name.
            val name = reportId + "_" + "${clientId ?: ""}${contractId ?: ""}${storageId ?: ""}".hashCode() + ".htm"
            intent.putExtra("Filename", name)
            startActivityForResult(intent, 0)
        }
    }
}
