/*
 * Lets the user edit journal filter criteria (document type, date, firm, client and contract),
 * starting from values passed in the launching intent's extras and returning the edited values in
 * a result intent. Document type descriptions come from the current database when the activity is
 * constructed. Firm and client are loaded by id, and the contract is loaded for that pair. Picking
 * a firm or client, or pressing clear, reloads the contract for the current pair. finish writes
 * each selection back under the same extra keys that onCreate reads.
 */
package ru.belrorex.documents

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import java.util.Date

import ru.drarilix.catalog.huawei.databinding.JournalFilter55Binding
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.DocInfoFactory
import ru.drarilix.multiversion.dbobjects.Firm.Companion.load as loadFirm
import ru.drarilix.multiversion.dbobjects.Client.Companion.load as loadClient
import ru.drarilix.multiversion.dbobjects.Contract.Companion.load as loadContract

class JournalFilterActivity : DrariLixMaterialActivity() {
    /**
     * Descriptions fill the type adapter in this array's order, so an array index is also an
     * adapter position.
     */
    private val allDocsInfo: Array<DocInfo>

    lateinit var bindingLayout: JournalFilter55Binding

    /**
     * The values go out under the keys onCreate reads. An empty date is sent as 0L, which onCreate
     * turns back into null. A missing firm or client is sent as a null id.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("TypeDoc", bindingLayout!!.widgetDocType.get() as String?)
        val date: Date? = bindingLayout!!.widgetDate.get()
        intent.putExtra("Date", if (date == null) 0L else date.time)
        val firm = bindingLayout!!.widgetFirm.get()
        intent.putExtra("IdFirm", if (firm == null) null else firm!!.Id)
        val client = bindingLayout!!.widgetClient.get()
        intent.putExtra("IdClient", if (client == null) null else client!!.Id)
        intent.putExtra("IdContract", bindingLayout!!.widgetContract.get()!!.Id)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    val contextDrarilix: DrariLixContext

    /**
     * This runs at construction, before onCreate, so Globals.CurrentDatabase must already be set
     * by then.
     */
    init {
        contextDrarilix = DrariLixContext(
            this,
            Globals.CurrentDatabase!!,
            Globals.CurrentDatabase!!.Database
        )
        allDocsInfo = DocInfoFactory().getAll(Globals.CurrentDatabase!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = JournalFilter55Binding.inflate(this.layoutInflater)
        setContentView(bindingLayout!!.getRoot())
        val adapterTypeDoc = ArrayAdapter<String?>(
            this, android.R.layout.select_dialog_singlechoice
        )
        for (docInfo in allDocsInfo) {
            adapterTypeDoc.add(docInfo.Descr)
        }
        bindingLayout!!.widgetDocType.itemsAdapter = adapterTypeDoc
        // Adapter items follow the order of allDocsInfo, so the array index is the adapter position
        val typeDoc: String? = getIntent().getStringExtra("TypeDoc")
        // Types are matched by description. If several share it, the last match is the one
        // selected. If none match, the widget stays unset.
        for ((index, docInfo) in allDocsInfo.withIndex()) {
            if (docInfo.Descr == typeDoc) {
                val item = adapterTypeDoc.getItem(index)
                if (item != null) bindingLayout!!.widgetDocType.set(item)
            }
        }
        // Both an absent extra and an explicit 0 become null, so there is no selected date.
        val long1 = getIntent().getLongExtra("Date", 0)
        val selectedDate: Date? = if ((long1 == 0L)) null else Date(long1)

        val idFirm: String? = getIntent().getStringExtra("IdFirm")
        // A missing id is passed to the loader as an empty string.
        val firm = loadFirm(idFirm ?: "", contextDrarilix)

        val idClient: String? = getIntent().getStringExtra("IdClient")
        val client = loadClient(idClient ?: "", contextDrarilix)

        val idContract: String? = getIntent().getStringExtra("IdContract")
        // The arguments go in the order context, client id, contract id, firm id. This differs
        // from the id-first order of the firm and client loads.
        val contract = loadContract(
            contextDrarilix, client.Id,
            idContract ?: "", firm.Id
        )

        bindingLayout!!.widgetDate.set(selectedDate)
        bindingLayout!!.widgetFirm.set(firm)
        bindingLayout!!.widgetFirm.setOnSelectedListener({
            resetContract()
        })
        bindingLayout!!.widgetClient.set(client)
        bindingLayout!!.widgetClient.setOnSelectedListener({
            resetContract()
        })

        // The contract widget gets the firm and client ids before its contract is set. A null
        // selection becomes "".
        val firmWidget = bindingLayout!!.widgetFirm.get()
        bindingLayout!!.widgetContract.FirmId = firmWidget?.Id ?: ""
        val clientWidget = bindingLayout!!.widgetClient.get()
        bindingLayout!!.widgetContract.ClientId = clientWidget?.Id ?: ""
        bindingLayout!!.widgetContract.set(contract)

        // Clearing resets firm and client first, so the contract is reloaded for the emptied pair.
        bindingLayout!!.buttonClear.setOnClickListener({ v: View? ->
            adapterTypeDoc.let { bindingLayout!!.widgetDocType.setItemCurrent(it) }
            bindingLayout!!.widgetDate.reset()
            bindingLayout!!.widgetFirm.reset()
            bindingLayout!!.widgetClient.reset()
            resetContract()
        })
    }

    // Reloads the contract for the currently selected client and firm
    private fun resetContract() {
        // The contract id is always passed as "", so only the current client and firm ids select
        // what is loaded.
        val clientWidget: DbObject? = bindingLayout!!.widgetClient.get()
        val firmWidget: DbObject? = bindingLayout!!.widgetFirm.get()
        bindingLayout!!.widgetContract.set(
            loadContract(
                contextDrarilix,
                clientWidget?.Id ?: "",
                "",
                firmWidget?.Id ?: ""
            )
        )
    }
}
