package ru.belrorex.documents

import android.content.Intent
import android.os.Parcelable
import java.util.Date
import com.huawei.hms.push.AgentSettings
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.SalesHelp
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.saleorder.DialogsVisible
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeType
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeTypeAll
import ru.pelsatro.documents.saleorder.SaleOrderState54Parcelable

/**
 * Controller of the 5.4 sale/order screen; the 5.5
 * one extends it (SaleOrderController55). Each change gives a new state from the old one: the
 * document kind and its client, firm, contract, price type, discount, goods lines, requisites,
 * the goods filter and list mode. [outer] is the screen's DrariLixContext.
 */
open class SaleOrderController(val classId: Int, val outer: Any) {
    constructor(context: DrariLixContext) : this(0, context)

    val context get() = outer as DrariLixContext

    /** The state of the document the intent names (extras DocType "Order"/"Sale", actions New, Open with ID, Import with Doc). */
    open fun createDoc(mcnt: DrariLixContext, intent: Intent): Result<SaleOrderState54> {
        val docType = intent.getStringExtra("DocType")
        val isOrder = when (docType) {
            "Order" -> if (AgentSettings.isOrderEnabled(mcnt.db)) true else return Result.failure(noRight(R.string.order))
            "Sale" -> if (AgentSettings.isSaleEnabled(mcnt.db)) false else return Result.failure(noRight(R.string.sale))
            else -> return Result.failure(MessageException("Неизвестный вид документа"))
        }
        val doc: SaleOrderDocument = when (intent.action) {
            "Open" -> (if (isOrder) OrderDocument.New(mcnt) else SaleDocument.New(mcnt)).apply { Load(intent.getIntExtra("ID", 0)) }
            "New" -> (if (isOrder) OrderDocument.New(mcnt) else SaleDocument.New(mcnt)).apply {
                intent.getStringExtra("Task")?.let { TaskId = it }
            }
            "Import" -> intent.getParcelableExtra<Parcelable>("Doc") as SaleOrderDocument
            else -> return Result.failure(MessageException("Неизвестный action"))
        }
        return Result.success(newState(mcnt, doc))
    }

    private fun noRight(title: Int) =
        MessageException("Недостаточно прав для использования документа " + AgentSettings.getDocumentTitle(context.db, title))

    private fun newState(mcnt: DrariLixContext, doc: SaleOrderDocument): SaleOrderState54 {
        val c = mcnt.context
        return SaleOrderState54Parcelable(
            doc, DialogsVisible(false, false, false, null, false, null),
            GoodsFilter(false, false, false, false, false, false, false,
                FilterGoodGroup(null, c.getString(R.string.showAll)),
                arrayOf(c.getString(R.string.showAll), c.getString(R.string.showHasCountOrder))),
            GoodsChangeTypeAll()
        )
    }

    /** The state shown when the document cannot be made: a new empty order. */
    open fun getFailState(): SaleOrderState54 = newState(context, OrderDocument.New(context))

    /** The same state read as a property (the 5.4 sale order screen reads controller.failState). */
    val failState: SaleOrderState54 @JvmName("failStateValue") get() = getFailState()

    open fun setModified(state: SaleOrderState54, modified: Boolean) = state.copy(isModified = modified)

    open fun setGoodsChanged(state: SaleOrderState54, change: GoodsChangeType) = state.copy(goodsChanged = change)

    open fun setPositionEdit(state: SaleOrderState54, position: Int) = state.copy(positionEdit = position)

    open fun setPositionEdit(state: SaleOrderState54, row: GoodRow) = state.copy(positionEdit = row.index)

    open fun setListViewMode(state: SaleOrderState54, mode: ListViewMode) =
        state.copy(listViewMode = mode, goodsChanged = GoodsChangeTypeAll())

    open fun setFilter(state: SaleOrderState54, filter: GoodsFilter) =
        state.copy(filter = filter, goodsChanged = GoodsChangeTypeAll())

    /** The goods group filter; with [save] it is kept as the screen's last filter. */
    open fun setFilterGoodGroup(state: SaleOrderState54, filter: FilterGoodGroup, save: Boolean): SaleOrderState54 {
        if (save) context.dbParams.saveGoodGroupFilter("SaleOrderActivity", filter)
        return state.copy(filter = state.filter.copy(filterGoodGroup = filter), goodsChanged = GoodsChangeTypeAll(),
            firstChangeGoodGroup = false)
    }

    /** The screen's last saved goods group filter. */
    open fun restoreFilter(prefix: String, state: SaleOrderState54): SaleOrderState54 =
        state.copy(filter = state.filter.copy(filterGoodGroup = context.dbParams.loadGoodGroupFilter("SaleOrderActivity", context)))

    /** Shows the client's messages (a task of the document's client) once the client is chosen. */
    open fun showClientMessages(state: SaleOrderState54): SaleOrderState54 =
        state.copy(dialogsVisible = state.dialogsVisible.copy(isVisibleClientMessages = !state.doc.client.isVoid))

    /** A new client: its contract, price type and discount follow; the questionnaire answer is kept. */
    open fun setClient(state: SaleOrderState54, client: Client, anketa: String?, helper: DocumentActivityHelper?): SaleOrderState54 {
        val contract = Contract.load(context, client.Id, "", state.doc.firm.Id)
        val doc = state.doc.copy {
            it.client = client
            it.contract = contract
            it.formAnswer = anketa
        }
        return updatePricesToContract(showClientMessages(state.copy(doc = doc, isModified = true)))
    }

    open fun setFirm(state: SaleOrderState54, firm: Firm): SaleOrderState54 {
        val contract = Contract.load(context, state.doc.client.Id, "", firm.Id)
        return updatePricesToContract(state.copy(doc = state.doc.copy { it.firm = firm; it.contract = contract }, isModified = true))
    }

    open fun setContract(state: SaleOrderState54, contract: Contract?): SaleOrderState54 {
        if (contract == null) return state
        return updatePricesToContract(state.copy(doc = state.doc.copy { it.contract = contract }, isModified = true))
    }

    /** Price type and discount of the contract, else of the client, else the database's. */
    open fun updatePricesToContract(stateFrom: SaleOrderState54): SaleOrderState54 {
        var state = stateFrom
        val doc = state.doc
        var priceType: PriceType? = doc.contract.priceType
        if (priceType == null || priceType.isVoid) priceType = doc.client.priceType
        if (priceType == null || priceType.isVoid) priceType = PriceType.getDefault(context.dbParams, context.db)
        if (priceType != doc.priceType) state = setPriceType(state, priceType!!)
        var discount: Discount? = state.doc.contract.discount
        if (discount == null || discount.isVoid) discount = state.doc.client.discount
        if (discount == null || discount.isVoid) discount = Discount(context.dbParams, context.db, "", "Без скидки")
        if (discount != state.doc.discount) state = setDiscount(state, discount)
        return state
    }

    /** A new price type: applied at once to an empty document, else asked about (recalc dialog). */
    open fun setPriceType(state: SaleOrderState54, newPriceType: PriceType): SaleOrderState54 =
        if (state.doc.table.isEmpty())
            state.copy(doc = state.doc.copy { it.priceType = newPriceType }, goodsChanged = GoodsChangeTypeAll())
        else
            state.copy(dialogsVisible = state.dialogsVisible.copy(isVisibleRecalcPrices = true, priceTypeNew = newPriceType))

    /** A new discount: applied at once to the document and all its lines (the 5.4 screen asks nothing; 5.5 overrides this). */
    open fun setDiscount(state: SaleOrderState54, newDiscount: Discount): SaleOrderState54 =
        state.copy(doc = state.doc.copy { d ->
            d.discount = newDiscount
            d.table.values.forEach { it.discount = newDiscount }
        }, goodsChanged = GoodsChangeTypeAll(), isModified = true)

    /**
     * Takes the pending price type of the recalc dialog and prices again the lines [predicate]
     * picks: the price type's, else the default one, times the unit's coefficient (a 5.4 database
     * has no client prices; 5.5 overrides this).
     */
    open fun recalcPrices(state: SaleOrderState54, predicate: (GoodRow) -> Boolean): SaleOrderState54 {
        val priceType = state.dialogsVisible.priceTypeNew ?: state.doc.priceType
        val doc = state.doc.copy { d ->
            d.priceType = priceType
            d.table.values.filter(predicate).forEach { row ->
                row.priceType = priceType
                val price = row.good.getBasePrice(priceType.Id)
                row.setPrice(Math.round(price * row.unit._coef * 100) / 100.0)
            }
        }
        return state.copy(doc = doc, dialogsVisible = state.dialogsVisible.copy(isVisibleRecalcPrices = false, priceTypeNew = null),
            goodsChanged = GoodsChangeTypeAll(), isModified = true)
    }

    open fun setRequisites(requisites: String, state: SaleOrderState54): SaleOrderState54 =
        state.copy(doc = state.doc.copy { it.Requisites = requisites })

    /**
     * A header field of the "other" tab changed: the comment, delivery date, self-delivery,
     * requisites or categories go into the document of the screen's state; other widgets change
     * nothing (null).
     */
    open fun onWidgetSelected(owner: Any, widgetId: Int, value: Any?): SaleOrderState54? {
        Log.logUserAction("SaleOrder widget $widgetId: $value")
        val activity = context.context as ru.pelsatro.documents.saleorder.SaleOrderActivity
        val state = activity.mState!!
        val newState = when (widgetId) {
            R.id.widgetComment -> state.copy(doc = state.doc.copy { it.Comment = value as String? ?: "" })
            R.id.WidgetDeliver -> state.copy(doc = state.doc.copy { it.delivery = value as Date? ?: Date(0L) })
            R.id.WidgetSelfDeliver -> state.copy(doc = state.doc.copy { it.selfDeliver = value as Boolean? ?: false })
            R.id.viewReq -> setRequisites(value as String, state)
            R.id.widgetCategories -> state.copy(doc = state.doc.copy { d ->
                d.Categories.clear()
                (value as Collection<*>).forEach { d.Categories.add(it as String) }
            })
            else -> return null
        }
        activity.setState(newState)
        return newState
    }

    /** Sales plan and history of the document's client by good. */
    open fun getSalesHelps(mcnt: DrariLixContext, state: SaleOrderState54): LinkedHashMap<String, SalesHelp> {
        val result = LinkedHashMap<String, SalesHelp>()
        mcnt.db.rawQuery("SELECT Good,SalesPlan,SalesHistory FROM SalesHelp WHERE Client=?", arrayOf(state.doc.client.Id)).use { c ->
            while (c.moveToNext())
                result[c.getString(0)] = SalesHelp(c.getString(0), c.getString(2) ?: "", c.getString(1) ?: "", false)
        }
        return result
    }

    /** A new line for [good]: next index, the price type's price (a 5.4 database has no client prices), the base unit. */
    open fun getDefaultRow(good: Good, currentSalesHelp: SalesHelp, currentDoc: SaleOrderDocument, table: MutableMap<String, GoodRow>): GoodRow {
        val row = GoodRow(context.dbParams, context.db, (table.values.maxOfOrNull { it.index } ?: -1) + 1)
        row.good = good
        row.unit = GoodUnit.loadBase(context.dbParams, context.db, good.Id)
        row.setPrice(good.getBasePrice(currentDoc.priceType.Id))
        row.salesHelp = currentSalesHelp
        row.storage = currentDoc.storage
        row.priceType = currentDoc.priceType
        row.discount = currentDoc.discount
        return row
    }

    /** A line edited in the line editor: kept, or dropped with [remove] or no count left. */
    open fun onRowChanged(state: SaleOrderState54, row: GoodRow, highlight: Boolean, remove: Boolean): SaleOrderState54 {
        val doc = state.doc.copy { d ->
            if (remove || row.count + row.bonus == 0.0) d.table.remove(row.good.Id)
            else {
                // A row new to the document (index -1 from the list or a scan) goes after the others, as getDefaultRow numbers it.
                if (row.index < 0) row.index = (d.table.values.maxOfOrNull { it.index } ?: -1) + 1
                d.table[row.good.Id] = row
            }
        }
        return state.copy(doc = doc, goodsChanged = SaleOrderState54.GoodsChangeTypeSingle(row.good.Id),
            idGoodToHighlight = if (highlight) row.good.Id else null, isModified = true)
    }

    /** A count typed in the goods list's fast counter. */
    open fun updateRowFromCounter(help: SalesHelp?, row: GoodRow, count: Double, table: MutableMap<String, GoodRow>, docId: Any?): SaleOrderState54 {
        row.setCount(count)
        if (help != null) row.salesHelp = help
        table[row.good.Id] = row
        // The screen whose context this controller works in holds the current state.
        val state = (context.context as ru.pelsatro.documents.saleorder.SaleOrderActivity).mState!!
        return onRowChanged(state, row, false, false)
    }
}
