package ru.pelsatro.app

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.appcompat.app.AlertDialog
import java.util.Calendar
import java.util.Date
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.ClientsActivity
import ru.pelsatro.documents.GoodsActivity

/**
 * Report viewer: the agent picks a report of the Reports table, then the parameters it uses
 * (client, goods, period); the report is asked from the server through the exchange screen
 * ("Report" action), which writes it as HTML into the reports folder, and is shown by ReportActivity.
 * Extras "Client", "Contract" and "GoodIds" give parameters in advance.
 */
open class ReportViewer : DrariLixMaterialActivity() {
    var client: Client? = null
    var contract: Contract? = null
    var reportId: String? = null
    var descr: String? = null
    var usePeriod = false
    var useClient = false
    var useContract = false
    var useGood = false
    var goodIds: Array<String?>? = null
    var start: Date? = null
    var end: Date? = null
    var filepath: String? = null

    /** The exchange screen reports here when the report file is written. */
    val reportLoaded: ResultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (resultCode == RESULT_OK) onReportLoaded()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.report_54)
        val params = Globals.CurrentDatabase
        val db = params?.Database
        if (db == null) {
            finish()
            return
        }
        intent.getStringExtra("Client")?.let { client = Client.load(params, db, it) }
        intent.getStringExtra("Contract")?.let { id ->
            client?.let { contract = Contract.load(ru.drarilix.multiversion.documents.DrariLixContext(this, params, db), it.Id, id, null) }
        }
        goodIds = intent.getStringArrayExtra("GoodIds")
        if (savedInstanceState != null) {
            reportId = savedInstanceState.getString("ReportId")
            descr = savedInstanceState.getString("Descr")
            savedInstanceState.getBooleanArray("Flags")?.let {
                usePeriod = it[0]
                useClient = it[1]
                useContract = it[2]
                useGood = it[3]
            }
            savedInstanceState.getString("ClientId")?.let { client = Client.load(params, db, it) }
            savedInstanceState.getStringArray("SelectedGoodIds")?.let { goodIds = it }
            if (savedInstanceState.containsKey("Start")) start = Date(savedInstanceState.getLong("Start"))
            if (savedInstanceState.containsKey("End")) end = Date(savedInstanceState.getLong("End"))
        }
        show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ReportId", reportId)
        outState.putString("Descr", descr)
        outState.putBooleanArray("Flags", booleanArrayOf(usePeriod, useClient, useContract, useGood))
        outState.putString("ClientId", client?.Id)
        outState.putStringArray("SelectedGoodIds", goodIds)
        start?.let { outState.putLong("Start", it.time) }
        end?.let { outState.putLong("End", it.time) }
    }

    /** Asks for the first parameter still missing; with all of them, requests the report. */
    open fun show() {
        if (reportId == null) {
            selectReport()
        } else if (useClient && (client == null || client!!.isVoid)) {
            selectClient()
        } else if (useGood && goodIds.isNullOrEmpty()) {
            selectGood()
        } else if (usePeriod && (start == null || end == null)) {
            getPeriod()
        } else {
            val clientId = client?.Id ?: ""
            val contractId = contract?.Id ?: ""
            val intent = Intent()
            intent.setClass(Globals.context, DataExchangeActivity::class.java)
            intent.action = "Report"
            intent.putExtra("Id", reportId)
            intent.putExtra("ClientId", clientId)
            intent.putExtra("ContractId", contractId)
            intent.putExtra("StorageId", "")
            intent.putExtra("GoodIds", if (useGood) goodIds else arrayOfNulls<String>(0))
            start?.let { intent.putExtra("Start", it.time) }
            end?.let { intent.putExtra("End", it.time) }
            intent.putExtra("AutoClose", true)
            intent.putExtra("ResultReceiver", reportLoaded)
            intent.putExtra("Filename", fileName(clientId, contractId))
            startActivityForResult(intent, 0)
        }
    }

    private fun fileName(clientId: String, contractId: String) =
        reportId + "_" + "$clientId$contractId".hashCode() + ".htm"

    /** Lists the reports of the Reports table; cancelling closes the viewer. */
    open fun selectReport() {
        val ids = ArrayList<String>()
        val names = ArrayList<String>()
        val flags = ArrayList<BooleanArray>()
        Globals.CurrentDatabase.Database!!.rawQuery(
            "SELECT ID,DESCR,PERIODR,UseClient,UseContract,UseGood FROM Reports", null
        ).use { c ->
            while (c.moveToNext()) {
                ids.add(c.getString(0))
                names.add(c.getString(1))
                flags.add(booleanArrayOf(c.getInt(2) > 0, c.getInt(3) > 0, c.getInt(4) > 0, c.getInt(5) > 0))
            }
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.reports)
            .setItems(names.toTypedArray()) { _, which ->
                reportId = ids[which]
                descr = names[which]
                usePeriod = flags[which][0]
                useClient = flags[which][1]
                useContract = flags[which][2]
                useGood = flags[which][3]
                show()
            }
            .setOnCancelListener { finish() }
            .show()
    }

    /** The clients list in selection mode; its answer resumes show(). */
    open fun selectClient() {
        val intent = Intent(this, ClientsActivity::class.java)
        intent.action = "Select"
        intent.putExtra("ResultReceiver", object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                val id = resultData?.getString("ClientId")
                if (resultCode != RESULT_OK || id == null) {
                    finish()
                    return
                }
                client = Client.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, id)
                show()
            }
        })
        startActivity(intent)
    }

    /** The goods list in multi-selection mode; its answer resumes show(). */
    open fun selectGood() {
        val intent = Intent(this, GoodsActivity::class.java)
        intent.action = "Multiselect"
        intent.putExtra("ResultReceiver", object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                if (resultCode != RESULT_OK) {
                    finish()
                    return
                }
                goodIds = resultData?.getStringArray("GoodIds")
                show()
            }
        })
        startActivity(intent)
    }

    /** Asks for the first and then the last day of the period. */
    open fun getPeriod() {
        val today = Calendar.getInstance()
        val askEnd = {
            DatePickerDialog(this, { _, y, m, d ->
                end = Calendar.getInstance().apply { set(y, m, d, 23, 59, 59) }.time
                show()
            }, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]).show()
        }
        DatePickerDialog(this, { _, y, m, d ->
            start = Calendar.getInstance().apply { set(y, m, d, 0, 0, 0) }.time
            askEnd()
        }, today[Calendar.YEAR], today[Calendar.MONTH], 1).show()
    }

    /** Hands the report file the exchange screen wrote to the report screen (its menu copies and sends it). */
    open fun onReportLoaded() {
        filepath = Globals.CurrentDatabase.reportsDir + "/" + fileName(client?.Id ?: "", contract?.Id ?: "")
        startActivity(Intent(this, ReportActivity::class.java).putExtra("FilePath", filepath).putExtra("ReportDescr", descr))
        finish()
    }
}
