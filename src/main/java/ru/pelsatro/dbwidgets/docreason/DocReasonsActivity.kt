package ru.pelsatro.dbwidgets.docreason

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.BuyActivity
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.saleorder.SaleOrderActivity

/**
 * Archive of document reasons (the documents the accounting system sent as grounds for new ones):
 * a list of them; a tap on one makes the document its work type calls for (cash receipt for a
 * debt, buy, sale or order) for the reason's client. The 5.5 edition's DocReasonsActivity55 makes
 * its own documents. Extra "INTENTINPUT_IS_SELECTED" shows check marks for choosing reasons.
 */
open class DocReasonsActivity : DrariLixMaterialActivity() {
    lateinit var contextDrarilix: DrariLixContext
    lateinit var state: DocReasonActivityState
    lateinit var list: RecyclerView
    private var restoredChecked: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = Globals.CurrentDatabase
        val db = params?.Database
        if (db == null) {
            finish()
            return
        }
        title = getString(R.string.archive)
        contextDrarilix = DrariLixContext(this, params, db)
        // The reason field (DocReasonWidget) opens this screen as its picker: its document's client, contract,
        // firm, table, cash receipt and chosen reasons come as extras
        val clientId = intent.getStringExtra("Client") ?: ""
        state = savedInstanceState?.getParcelable("State") ?: DocReasonActivityState(
            intent.getIntExtra("TableId", 0), intent.getIntExtra("PkoId", 0), null, Client.load(params, db, clientId),
            Contract.load(contextDrarilix, clientId, intent.getStringExtra("Contract") ?: "", intent.getStringExtra("Firm")),
            Firm.load(intent.getStringExtra("Firm") ?: "", contextDrarilix), 0, intent.getStringArrayExtra("Selected") ?: arrayOf()
        )
        restoredChecked = savedInstanceState?.getStringArray("Checked")
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
    }

    override fun onResume() {
        super.onResume()
        if (::list.isInitialized) {
            // The marks the user set survive the rebuild of the list
            val checked = (list.adapter as DocReasonsAdapter?)?.let { checkedIds(it) } ?: restoredChecked?.toList()
            val adapter = createAdapter(state, intent.getBooleanExtra("INTENTINPUT_IS_SELECTED", false) || intent.hasExtra("Messenger"))
            if (checked != null) adapter.items.forEachIndexed { i, item -> adapter.checkMarks[i] = item.Id in checked }
            list.adapter = adapter
        }
    }

    private fun checkedIds(a: DocReasonsAdapter) = a.items.filterIndexed { i, _ -> a.checkMarks[i] }.map { it.Id }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::state.isInitialized) outState.putParcelable("State", state)
        (if (::list.isInitialized) list.adapter as DocReasonsAdapter? else null)?.let { outState.putStringArray("Checked", checkedIds(it).toTypedArray()) }
    }

    /** The list of the reasons the state's filters give, each action wired to this screen. */
    open fun createAdapter(stateNew: DocReasonActivityState, isVisited: Boolean): DocReasonsAdapter {
        val adapter = DocReasonsAdapter(
            contextDrarilix, stateNew.idPko, stateNew.date, stateNew.client, stateNew.contract,
            stateNew.firm, stateNew.typeReason, isVisited
        )
        stateNew.selected.forEach { id -> adapter.items.indexOfFirst { it.Id == id }.takeIf { it >= 0 }?.let { adapter.checkMarks[it] = true } }
        adapter.listenerClick = { position, docReason ->
            val props = docReason.internalProps
            when {
                // As a picker a tap checks or unchecks the reason
                isVisited -> { adapter.checkMarks[position] = !adapter.checkMarks[position]; adapter.notifyItemChanged(position) }
                props.debt > 0 && props.workType == 3 -> onEnterPKO(docReason)
                props.workType == 4 -> onEnterBuy(docReason)
                props.workType == 5 -> onEnterSale(docReason)
                props.workType == 6 -> onEnterOrder(docReason)
            }
        }
        adapter.listenerCreatePKO = { onEnterPKO(it) }
        adapter.listenerCreateBuy = { onEnterBuy(it) }
        adapter.listenerCreateSale = { onEnterSale(it) }
        adapter.listenerCreateOrder = { onEnterOrder(it) }
        adapter.listenerOpenDoc = { onOpenDocReason(it) }
        return adapter
    }

    /** As a picker, the checked reasons go back to the reason field that opened it. */
    override fun finish() {
        val adapter = if (::list.isInitialized) list.adapter as DocReasonsAdapter? else null
        if (adapter != null && adapter.isSelectable) intent.getParcelableExtra<ResultReceiver>("Messenger")?.send(0, Bundle().apply {
            putStringArray("Selected", adapter.items.filterIndexed { i, _ -> adapter.checkMarks[i] }.map { it.Id }.toTypedArray()) })
        super.finish()
    }

    private fun newDocument(cls: Class<*>, docReason: DocReason, docType: String?) {
        val intent = Intent(this, cls)
        intent.action = "New"
        docType?.let { intent.putExtra("DocType", it) }
        intent.putExtra("Client", docReason.internalProps.clientId)
        intent.putExtra("DocReasonId", docReason.Id)
        startActivity(intent)
    }

    /** Opens the document the reason stands for; the 5.4 edition has no such document. */
    open fun onOpenDocReason(docReason: DocReason) {}

    open fun onEnterPKO(docReason: DocReason) = newDocument(PKOActivity::class.java, docReason, null)

    open fun onEnterSale(docReason: DocReason) = newDocument(SaleOrderActivity::class.java, docReason, "Sale")

    open fun onEnterBuy(docReason: DocReason) = newDocument(BuyActivity::class.java, docReason, null)

    open fun onEnterOrder(docReason: DocReason) = newDocument(SaleOrderActivity::class.java, docReason, "Order")
}
