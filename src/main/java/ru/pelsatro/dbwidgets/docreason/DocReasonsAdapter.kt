/*
 * Lists a client's document reasons for a given firm and contract in a RecyclerView, each with its
 * remaining debt after payments. The constructor loads the reasons, subtracts the payments found
 * for them, rebuilds each DocReason with the reduced debt and, in selectable mode, drops the ones
 * with nothing left to pay. checkMarks runs parallel to items by index and setMarks fills it by
 * Id. A row click passes the position and item to listenerClick. A long press opens a context
 * menu, which is filled only when the adapter is not selectable.
 */
package ru.pelsatro.dbwidgets.docreason


import androidx.core.text.HtmlCompat
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.push.AgentSettings
import com.huawei.location.utils.DocReasonPayments
import java.util.Date
import okhttp3.RequestBody
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.huawei.databinding.DocreasonItem54Binding
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.photo.DocReasonContextMenuListener
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.preferences.UserSettings
import ru.pelsatro.documents.DocInfoFactory
import ru.pelsatro.documents.saleorder.SaleOrderActivity

open class DocReasonsAdapter(
    val contextDrarilix: DrariLixContext,
    mode: Int,
    val date: Date?,
    val client: Client,
    val contract: Contract,
    val firm: Firm,
    val typeReason: Int,
    val isSelectable: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listenerCreateSale: ((DocReason) -> Unit)? = null
    var listenerCreateOrder: ((DocReason) -> Unit)? = null
    var listenerCreateBuy: ((DocReason) -> Unit)? = null
    var listenerCreatePKO: ((DocReason) -> Unit)? = null
    var listenerOpenDoc: ((DocReason) -> Unit)? = null
    /**
     * Called by DocReasonViewHolder.onClick with the adapter position and the item at that index.
     */
    var listenerClick: ((Int, DocReason) -> Unit)? = null

    var items: Array<DocReason>
    /**
     * Sized after the selectable filter in init, so index i always marks items[i].
     */
    val checkMarks: Array<Boolean>
    /**
     * Built on first use, which is the first onBindViewHolder, through the overridable
     * prepareDocInfo.
     */
    val docInfos: Map<Int, DocInfo> by lazy {
        prepareDocInfo()
    }

    init {
        val items0 = DocReason.getAll(contextDrarilix, date, client, contract, firm, typeReason)
        // Each Id maps to the debt as stored, before any payment is taken off, and this map is
        // what the payments query receives.
        val docReasons = items0.associate {
            it.Id to it.internalProps.debt
        }
        val payments = DocReasonPayments.getDocReasonPayments(contextDrarilix, client, mode, docReasons)
        items = items0.map {
            // A reason with no payment entry keeps its debt; one with debt 1500.0 and payment
            // 400.0 gets 1100.0.
            val payment = payments[it.Id] ?: 0.0
            val debt = it.internalProps.debt - payment
            // Inside run the names resolve to internalProps, so date here is the document's own
            // date, not the constructor parameter. Every field is copied except debt, which is
            // replaced.
            it.internalProps.run {
                DocReason(contextDrarilix.dbParams, contextDrarilix.db, it.Id, it.Descr, firmId, clientId, contractId, extra,
                    debt, sum, date, number, tableId, storageId, priceTypeId, comment, discountId, docType,
                    paymentType, bankCard, uniqueId, isRed)
            }
        }.toTypedArray()

        // Runs after the rebuild, so it tests the reduced debt: 1500.0 minus 1500.0 gives 0.0 and
        // the row is dropped.
        if (isSelectable) {
            items = items.filter { it.internalProps.debt != 0.0 }.toTypedArray()
        }
        checkMarks = Array(items.size) { false }
    }

    /**
     * Linear search by Id; returns null when no loaded reason has that Id.
     */
    fun getItem(idDocReason: String): DocReason? {
        return items.firstOrNull { it.Id == idDocReason }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DocreasonItem54Binding.inflate(inflater, parent, false)
        val holder = DocReasonViewHolder(this, contextDrarilix, binding)

        binding.root.setOnClickListener(holder)
        binding.checkMark.setOnClickListener(holder)
        // The icon is shown only from protocol 5.5.67 upward, the same threshold onBindViewHolder
        // uses for its layout.
        binding.imageIcon.visibility = if (AgentSettings.getProtocolVersion(contextDrarilix.db) >= UserSettings.ProtocolVersion(5, 5, 67)) View.VISIBLE else View.GONE

        // Returning true consumes the press. The menu gets entries only if onBindViewHolder
        // attached a context menu listener.
        binding.root.setOnLongClickListener {
            holder.itemView.showContextMenu()
            true
        }
        return holder
    }

    class DocReasonViewHolder(
        val adapter: DocReasonsAdapter,
        val contextDrarilix: DrariLixContext,
        val binding: DocreasonItem54Binding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        override fun onClick(view: View) {
            val position = adapterPosition
            // NO_POSITION comes up while the holder is being removed or the layout is pending, and
            // items must not be indexed with it.
            if (position == RecyclerView.NO_POSITION) return
            adapter.listenerClick?.invoke(position, adapter.items[position])
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DocReasonViewHolder
        val doc = items[position]

        with(holder.binding) {
            val docReason = doc.internalProps

            // A docType with no DocInfo falls back to resource 0.
            imageIcon.setImageResource(holder.adapter.docInfos[docReason.docType]?.drawableId ?: 0)

            // The client is loaded from the database on every bind.
            val clientName = Client.load(docReason.clientId, holder.contextDrarilix).Descr
            text1.text = clientName
            // Newer protocol versions show the document number and date instead of the description
            if (AgentSettings.getProtocolVersion(holder.contextDrarilix.db) >= UserSettings.ProtocolVersion(5, 5, 67)) {
                val date = Log.DateToServerString(docReason.date)
                // Number and server-format date, with the comment on a new line only when it is
                // not empty.
                val html = "№ ${docReason.number} от $date" +
                    if (docReason.comment.isNotEmpty()) "<br>${docReason.comment}" else ""

                text2.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
                // Selectable rows show the outstanding debt as the sum. Other rows show the full
                // sum and add a debt label only when the debt is nonzero.
                if (holder.adapter.isSelectable) {
                    textSum.text = Log.formatSum(holder.contextDrarilix.locale, holder.contextDrarilix.currency, docReason.debt, true, true)
                }
                else {
                    textSum.text = Log.formatSum(holder.contextDrarilix.locale, holder.contextDrarilix.currency, docReason.sum, true, true)
                    textDebt.text = if (docReason.debt != 0.0) "${holder.contextDrarilix.context.getString(R.string.labelDebt)} ${Log.formatSum(holder.contextDrarilix.locale, holder.contextDrarilix.currency, docReason.debt, true, true)}" else ""
                }
            }
            else {
                // Older protocols show the description and comment instead of the number and date.
                text2.text = HtmlCompat.fromHtml(doc.Descr + if (docReason.comment.isNotEmpty()) "<br>${docReason.comment}" else "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                if (holder.adapter.isSelectable) {
                    textSum.text = Log.formatSum(holder.contextDrarilix.locale, holder.contextDrarilix.currency, docReason.debt, true, true)
                }
                else {
                    textSum.text = Log.formatSum(holder.contextDrarilix.locale, holder.contextDrarilix.currency, docReason.sum, true, true)
                }
            }

            // Throws if Globals.CurrentDatabase is null.
            DocInfoFactory().fromClass(Globals.CurrentDatabase!!, SaleOrderActivity::class.java)?.also {
                imageIcon.setBackgroundResource(it.drawableId)
            }

            checkMark.apply {
                // Reads the mark by the holder's current adapter position.
                isChecked = holder.adapter.checkMarks[holder.adapterPosition]
                visibility = View.VISIBLE
                if (!holder.adapter.isSelectable) visibility = View.GONE
            }
            root.tag = doc
            // Both branches set the colour because holders are recycled, and otherwise a red
            // colour would stay on a reused row.
            if (docReason.isRed) {
                textSum.setTextColor(holder.contextDrarilix.context.resources.getColor(R.color.unired))
                textDebt.setTextColor(holder.contextDrarilix.context.resources.getColor(R.color.unired))
            }
            else {
                textSum.setTextColor(text2.currentTextColor)
                textDebt.setTextColor(text2.currentTextColor)
            }
        }
        with(holder) {
            // Selectable lists get no context menu listener.
            if (!this@DocReasonsAdapter.isSelectable) {
                itemView.setOnCreateContextMenuListener { menu, view, contextMenuInfo ->
                    createContextMenu(menu, view, contextMenuInfo, doc)
                }
            }
        }
    }

    override fun getItemCount() = items.size

    /** The row's menu: DocReasonContextMenuListener's entries for this reason. */
    open fun createContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?, docReason: DocReason) =
        DocReasonContextMenuListener(this, docReason).onCreateContextMenu(menu, view, menuInfo)

    /**
     * A LinkedHashMap keeps the factory's order. If two entries share a header table Id, the later
     * one wins.
     */
    open fun prepareDocInfo(): LinkedHashMap<Int, DocInfo> {
        val factory = DocInfoFactory()
        val docs = factory.getAll(contextDrarilix.dbParams)
        val docsMap = linkedMapOf<Int, DocInfo>()
        docs.forEach {
            docsMap[it.HeaderTable.Id] = it
        }
        return docsMap
    }

    fun setMarks(values: Array<String>) {
        // Clearing first makes the call replace the previous selection rather than add to it.
        checkMarks.fill(false)

        values.forEach { id ->
            val inx = items.indexOfFirst { it.Id == id }
            // Ids that are not among the loaded items, such as fully paid reasons filtered out in
            // selectable mode, are ignored.
            if (inx >= 0) {
                checkMarks[inx] = true
            }
        }

        // Rebinds every row so the checkboxes reflect the new marks.
        notifyDataSetChanged()
    }
}
