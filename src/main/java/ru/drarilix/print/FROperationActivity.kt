package ru.drarilix.print

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException

/**
 * Operations on the fiscal register opened from the main menu (extras AgentName, Locale, Currency):
 * X report, Z report, cash in and cash out. Reports go through BuyerCheckPrinter (form types 5 and
 * 6); cash in/out run the driver on their own thread, and the document number is shown.
 */
class FROperationActivity : CommonMaterialActivity() {
    val agentName: String get() = intent.getStringExtra("AgentName") ?: ""
    var printer: BuyerCheckPrinter? = null
    var cashThread: Thread? = null
    lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            listOf(R.string.xReport, R.string.zReport, R.string.frCashIn, R.string.frCashOut).map { getString(it) })
        list.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                0, 1 -> report(position + 5)
                else -> askSum(position == 2)
            }
        }
        setContentView(list)
        setTitle(R.string.frOperations)
    }

    private fun report(formType: Int) {
        try {
            printer = BuyerCheckPrinter(this, agentName, null, null).also { it.print(formType) }
        } catch (e: MessageException) {
            Log.alertError(this, e)
        }
    }

    private fun askSum(cashIn: Boolean) {
        val edit = EditText(this)
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        AlertDialog.Builder(this)
            .setTitle(if (cashIn) R.string.frCashIn else R.string.frCashOut)
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                // An empty or unreadable sum does nothing.
                edit.text.toString().replace(',', '.').toDoubleOrNull()?.let { cash(cashIn, it) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Cash in or out on the configured register; errors and the document number are shown. */
    fun cash(cashIn: Boolean, sum: Double) {
        cashThread = Thread {
            val prefs = PrintAppPreferences(0, this, false)
            val drv = prefs.getFRDriver(this)
            val interf = prefs.getFRInterface(this)
            try {
                if (drv == null || interf == null) throw MessageException(this, R.string.msgNoPrinterSetup)
                drv.init(this, interf, prefs)
                val number = if (cashIn) drv.cashIn(interf, sum, agentName) else drv.cashOut(interf, sum, agentName)
                runOnUiThread {
                    AlertDialog.Builder(this).setMessage(getString(R.string.frDocumentNumber, number))
                        .setPositiveButton(android.R.string.ok, null).show()
                }
            } catch (e: Exception) {
                Log.logError(e)
                runOnUiThread { Log.alertError(this, e) }
            } finally {
                interf?.close(this)
                drv?.stop()
            }
        }.also { it.start() }
    }
}
