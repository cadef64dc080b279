/*
 * Builds the sale or order editing state from an Intent and derives new immutable states when the
 * price type, discount or prices change, using the DrariLixContext held in outer for database,
 * settings and strings. createDoc first copies URI query parameters into the intent, then picks
 * the document kind and action; getFailState supplies an empty sale state when that fails. A
 * price-type or discount change applies directly when the table is empty, otherwise it only raises
 * a confirmation dialog. applyDiscount and recalcPrices then do the row work and mark every row
 * changed and the state modified.
 */
package ru.belrorex.documents.saleorder

import android.content.Intent
import android.database.sqlite.SQLiteStatement
import android.os.Parcelable
import com.huawei.hms.push.AgentSettings
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.pelsatro.documents.saleorder.DialogsVisible
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.belrorex.documents.SaleOrderController
import ru.belrorex.documents.JournalActivityUpdateDataAdapter

class SaleOrderController55(classId: Int, outer: Any) : SaleOrderController(classId, outer) {

    //region INIT ACTIVITY
    override fun createDoc(mcnt: DrariLixContext, intent: Intent): Result<SaleOrderState55Parcelable> {
        // URI query parameters take priority: docType and action are required and stored as the
        // DocType extra and the intent action, clientId is optional, so the branching below reads
        // only extras and action.
        intent.data?.let { uri->
            try {
                uri.getQueryParameter("docType")?.let { intent.putExtra("DocType",it) } ?: return Result.failure(MessageException("Параметр docType не указан"))
                uri.getQueryParameter("action")?.let { intent.action =it } ?: return Result.failure(MessageException("Параметр action не указан"))
                uri.getQueryParameter("clientId")?.let { intent.putExtra("Client",it) }
            } catch (e: Exception){
                // Any exception while reading the URI becomes a failure carrying the exception
                // text instead of propagating.
                return Result.failure(MessageException(e.toString()))
            }
        }

        // Документ, пришедший через "Import", передается в состояние с признаком
        var isImport = false
        // DocType selects the document: DocReason builds from a reason record, Order and Sale
        // first check the agent permission and then dispatch on Open, New or Import; any other
        // value fails.
        val doc: ru.belrorex.documents.saleorder.SaleOrderDocument = when(intent.getStringExtra("DocType")) {
            "DocReason" ->{
                // DocReasonId must be present; this lookup is outside the try above, so a missing
                // extra throws rather than returning a failure.
                val reasonId = intent.getStringExtra("DocReasonId")!!
                val reason = DocReason.load(reasonId, mcnt)
                // A reason whose internal docType equals 12 produces a SaleDocument, any other
                // value an OrderDocument; both are then filled by loadSaleOrder.
                if (reason.internalProps.docType == 12){
                    val doc = SaleDocument.New(mcnt)
                    doc.loadSaleOrder(mcnt, reason)
                    doc
                } else{
                    val doc = OrderDocument.New(mcnt)
                    doc.loadSaleOrder(mcnt, reason)
                    doc
                }
            }
            "Order" ->if (AgentSettings.isOrderEnabled(mcnt.db)) {
                when (intent.action) {
                    "Open" -> {
                        // A missing ID extra yields 0.
                        val docId = intent.getIntExtra("ID", 0)
                        OrderDocument.Load(mcnt, docId)
                    }
                    "New" -> OrderDocument.New(mcnt).apply {
                        // The optional Task extra becomes the new document's TaskId.
                        intent.getStringExtra("Task")?.let { TaskId = it }
                    }
                    "Import" -> {
                        // Only imported documents start as modified (isModified), as they are
                        // not saved yet.
                        isImport = true
                        // Import requires a Parcelable Doc extra; a missing extra or one that is
                        // not an OrderDocument throws.
                        intent.getParcelableExtra<Parcelable>("Doc")!! as OrderDocument
                    }
                    else -> return Result.failure(MessageException("Неизвестный action"))
                }
            } else return Result.failure(MessageException("Недостаточно прав для использования документа " + AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database,R.string.order)))
            "Sale" ->if (AgentSettings.isSaleEnabled(mcnt.db)) {
                when (intent.action) {
                    "Open" -> {
                        val docId = intent.getIntExtra("ID", 0)
                        // Unlike Order, a sale is opened by creating a new document and loading it
                        // in place.
                        SaleDocument.New(mcnt).apply { Load(docId) }
                    }
                    "New" -> SaleDocument.New(mcnt).apply {
                        intent.getStringExtra("Task")?.let { TaskId = it }
                    }
                    "Import" -> {
                        isImport = true
                        intent.getParcelableExtra<Parcelable>("Doc")!! as SaleDocument
                    }
                    else -> return Result.failure(MessageException("Неизвестный action"))
                }
            } else return Result.failure(MessageException("Недостаточно прав для использования документа " + AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database,R.string.sale)))
            else -> return Result.failure(MessageException("Неизвестный вид документа"))
        }

        val context = mcnt.context
        // Initial state: every dialog hidden, the whole table marked changed so all rows are
        // drawn, every filter flag off with the show-all group, and two filter choices (show all,
        // show with order count).
        val state = SaleOrderState55Parcelable(
            doc = doc,
            dialogsVisible = DialogsVisible(false, false, false, null, false, null),
            goodsChanged = SaleOrderState54.GoodsChangeTypeAll(),
            filter = GoodsFilter(
                false, false, false, false, false, false, false,
                FilterGoodGroup(null, context.getString(R.string.showAll)),
                arrayOf(context.getString(R.string.showAll), context.getString(R.string.showHasCountOrder))
            ),
            isModified = isImport
        )
        return Result.success(state)
    }

    /**
     * Fallback when createDoc fails: a new empty SaleDocument with the same defaults and not
     * modified; outer must be a DrariLixContext.
     */
    override fun getFailState(): SaleOrderState55Parcelable {
        val mcnt = outer as DrariLixContext
        val doc = SaleDocument.New(mcnt)
        val context = mcnt.context
        val state = SaleOrderState55Parcelable(
            doc = doc,
            dialogsVisible = DialogsVisible(false, false, false, null, false, null),
            goodsChanged = SaleOrderState54.GoodsChangeTypeAll(),
            filter = GoodsFilter(
                false, false, false, false, false, false, false,
                FilterGoodGroup(null, context.getString(R.string.showAll)),
                arrayOf(context.getString(R.string.showAll), context.getString(R.string.showHasCountOrder))
            ),
            isModified = false
        )
        return state
    }
    // endregion

    // region PRICE TYPE
    override fun updatePricesToContract(stateFrom: SaleOrderState54): SaleOrderState54 {
        // The copy marks all goods changed. The price type is taken from the contract, then the
        // client, then the database default; for example a void contract type and client type P
        // gives P.
        var newState = (stateFrom as SaleOrderState55Parcelable).copy(goodsChanged = SaleOrderState54.GoodsChangeTypeAll()) as SaleOrderState55Parcelable
        val doc = newState.doc
        val mcnt = outer as DrariLixContext

        //Настроим типа цен при изменении договора
        var newPriceType : PriceType? = doc.contract.priceType
        if (newPriceType == null ||newPriceType.isVoid) {
            newPriceType = doc.contract.priceType
        }
        if (newPriceType == null ||newPriceType.isVoid) {
            newPriceType = doc.client.priceType
        }
        if (newPriceType!!.isVoid) {
            newPriceType = PriceType.getDefault(mcnt.dbParams, mcnt.db)
        }
        // Replaced only when different; with rows present setPriceType only opens the
        // recalculation dialog and leaves the document unchanged.
        if (newPriceType != doc.priceType) {
            newState = setPriceType(newState, newPriceType)
        }

        //Настроим скидку при изменении договора
        val doc2 = newState.doc
        var newDiscount : Discount? = doc2.contract.discount
        if (newDiscount ==null || newDiscount.isVoid) {
            newDiscount = doc2.contract.discount
        }
        if (newDiscount ==null || newDiscount.isVoid) {
            newDiscount = doc2.client.discount
        }
        if (newDiscount!!.isVoid) {
            // The fallback when neither contract nor client supplies a discount.
            newDiscount = Discount(mcnt.dbParams, mcnt.db, "", "Без скидки")
        }
        if (newDiscount != doc2.discount) {
            newState = setDiscount(newState,newDiscount)
        }

        return newState
    }

    /**
     * An empty table takes the new price type immediately in a copied document; otherwise the
     * document stays unchanged and the recalc-prices dialog is shown holding the pending type in
     * priceTypeNew.
     */
    fun setPriceType(stateFrom: SaleOrderState55Parcelable, newPriceType: PriceType): SaleOrderState55Parcelable {
        val doc = stateFrom.doc
        if (doc.table.isEmpty()) {
            return stateFrom.copy(
                doc = doc.copy {
                    it.priceType = newPriceType
                },
                goodsChanged = SaleOrderState54.GoodsChangeTypeAll()
            ) as SaleOrderState55Parcelable
        } else {
            return stateFrom.copy(
                dialogsVisible = stateFrom.dialogsVisible.copy(
                    isVisibleRecalcPrices = true,
                    priceTypeNew = newPriceType
                )
            ) as SaleOrderState55Parcelable
        }
    }

    /**
     * Accepts only SaleOrderState55Parcelable; any other state type throws ClassCastException
     * here.
     */
    override fun setPriceType(state: SaleOrderState54, newPriceType: PriceType): SaleOrderState54{
        state as SaleOrderState55Parcelable
        return setPriceType(state, newPriceType)
    }
    // endregion

    //region DISCOUNT
    /** Выставляет новую скидку.
     * Если таблица пуста или скидка клиента не редактируется, скидка сразу применяется ко всем строкам.
     * Иначе в состоянии включается диалог выбора применения скидки*/
    fun setDiscount(
        stateFrom: SaleOrderState55Parcelable,
        newDiscount: Discount
    ): SaleOrderState55Parcelable {
        val state = stateFrom.copy() as SaleOrderState55Parcelable
        val doc = state.doc
        when {
            // With no rows, or with a client whose discount is locked, the discount goes straight
            // to every row without asking.
            doc.table.isEmpty() ->
                return applyDiscount(state,newDiscount){true}
            doc.client.internalProps.discountNotEditable ->
                return applyDiscount(state,newDiscount){true}//Скидка для клиента не редактируется
            else -> {
                // Otherwise the document is left as is and the dialog carries the pending discount
                // for the user's choice.
                return state.copy(
                    dialogsVisible = state.dialogsVisible.copy(
                        isVisibleRecalcDiscount = true,
                        discountNew = newDiscount
                    )
                ) as SaleOrderState55Parcelable
            }
        }
    }

    override fun setDiscount(state: SaleOrderState54, newDiscount: Discount): SaleOrderState54{
        state as SaleOrderState55Parcelable
        return setDiscount(state, newDiscount)
    }

    fun applyDiscount(state: SaleOrderState55Parcelable, newDiscount: Discount, predicate: (GoodRow) -> Boolean) : SaleOrderState55Parcelable{
        val doc = state.doc
        // toMutableMap copies only the map, so the GoodRow values are the same objects as in the
        // source table.
        val newTable = doc.table.toMutableMap()
        newTable.values
            .filter(predicate)
            .forEach{
                it.applyDiscount(newDiscount)
            }
        return state.copy(
            doc = doc.copy {
                it.table = newTable
                // The document discount is recomputed from all rows, so a partial apply can leave
                // a mixed value.
                it.discount = getDiscountOfGoods(newTable.values, newDiscount)
            },
            goodsChanged = SaleOrderState54.GoodsChangeTypeAll(), isModified = true
        ) as SaleOrderState55Parcelable
    }

    fun getDiscountOfGoods(goods: Collection<GoodRow>, discountDefault: Discount): Discount
    // Получает скидку для товаров. Если у всех товаров одна скидка, возвращает её.
    // Если товаров нет, возвращается скидка по умолчанию.
    // Если скидок несколько, возвращается скидка с пустым Id и названием R.string.differentValues
    {
        val discounts = goods.map {
            it.discount
        }

        // Distinctness follows Discount equality.
        val distinctDiscounts = discounts.toSet().toList()

        if (distinctDiscounts.isNotEmpty()){
            val mcnt = outer as DrariLixContext
            // Rows with discounts A, A give A; A, A, B give a new Discount with an empty Id named
            // by R.string.differentValues.
            return if (distinctDiscounts.size == 1) distinctDiscounts[0]
            else Discount(
                mcnt.dbParams,
                mcnt.db,
                "",
                mcnt.context.getString(R.string.differentValues)
            )
        }
        else return discountDefault
    }

    //endregion

    //region STORAGE
    fun isStorageInTable(state: SaleOrderState55Parcelable): Boolean{
        // Storage appears in the row table only when the setting for the document's kind is on;
        // any other document kind gives false.
        val db = (outer as DrariLixContext).db
        val doc = state.doc
        return when {
            doc is OrderDocument -> AgentSettings.hasStorageInOrderTable(db)
            doc is SaleDocument -> AgentSettings.hasStorageInSaleTable(db)
            else -> false
        }
    }

    /**
     * Falls back to the default storage setting when the table is empty (or a placeholder named
     * R.string.contractAuto if none is set), otherwise to the storage of the row that is greatest
     * by GoodRow's own ordering.
     */
    fun getStorageLastEdit(state: SaleOrderState55Parcelable): Storage{
        val res = state.storageLastEdit
        if (res == null) {
            //Если еще ничего не изменяли
            val doc = state.doc
            val table = doc.table
            return if (table.isEmpty()) {
                //Если таблица пуста
                val mcnt = outer as DrariLixContext
                val dbParams = mcnt.dbParams
                val db = mcnt.db
                val default = AgentSettings.getDefaultStorage(dbParams, db)
                if (default != null) {
                    Storage.load(dbParams, db, default)
                } else {
                    return Storage(
                        dbParams,
                        db,
                        "",
                        Globals.context.getString(R.string.contractAuto)
                    )
                }
            } else {
                //Если таблица не пуста
                table.values.maxOrNull()!!.storage
            }
        } else {
            return res
        }
    }

    /**
     * Пересчитывает цены в документе, принимая условие того, что нужно пересчитать(predicate)
     * @param stateFrom Исходное состояние
     * @param predicate Условие того, что нужно пересчитать
     * **/
    fun recalcPrices(
        stateFrom: SaleOrderState55Parcelable,
        predicate : (GoodRow)-> Boolean
    ): SaleOrderState55Parcelable
    {
        val doc = stateFrom.doc
        val priceTypeId = doc.priceType.Id
        val mcnt = outer as DrariLixContext
        // One statement is compiled per call and reused for every row: parameters 1 to 4 are bound
        // once, only the good id changes per row.
        val defaultPriceTypeId = mcnt.dbParams.defaultPriceType

        fun GetPriceStatement(): SQLiteStatement {
            // COALESCE order sets precedence: client price for this client and contract, then the
            // document's price type, then the default price type, else 0; for example no client
            // price, no selected-type price and a default price of 150 gives 150.
            val query = """
            SELECT COALESCE(PricesClient.Price,PricesSel.Price,PricesDef.Price,0)
            FROM Goods
              LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType=?1))
              LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType=?2))
              LEFT OUTER JOIN ClientPrices AS PricesClient ON ((PricesClient.Good=Goods.ID) AND (PricesClient.Client=?3) AND (PricesClient.Contract=?4))
            WHERE Goods.ID=?5"""

            val statement= mcnt.db.compileStatement(query)

            statement.bindString(1, priceTypeId)
            statement.bindString(2, defaultPriceTypeId)
            statement.bindString(3, doc.client.Id)
            statement.bindString(4, doc.contract.Id)
            return statement
        }

        val statement = GetPriceStatement()
        val newDoc = doc.copy { }
        try {
        //Изменяет сами ячейки в таблице
        newDoc.table.values.forEach {
            if (predicate(it)) {
                // Rebinding parameter 5 replaces the previous row's good id before each query.
                statement.bindString(5, it.good.Id.toString())
                // The row takes the document's price type even if the price below fails to parse.
                it.priceType=doc.priceType
                try {
                    // simpleQueryForString throws SQLiteDoneException when no Goods row matches;
                    // only NumberFormatException is caught here, so that error leaves the method
                    // after the statement is closed.
                    val price = statement.simpleQueryForString().toDouble()
                    val unitCoef = it.unit._coef
                    // Price is scaled to the row's unit: price 10.1234 with coefficient 3 gives
                    // 30.3702, then 3037.02 rounds to 3037, giving 30.37.
                    var price2 = unitCoef * price
                    // roundToInt throws on NaN and clamps infinities, so such values are stored
                    // unrounded.
                    if (!price2.isInfinite() && !price2.isNaN()) {
                        price2 = (price2 * 100).roundToInt() / 100.0 // Округлим до 2ух знаков
                    }
                    it.price = price2
                    // The row's existing discount is reapplied so it matches the new price.
                    it.applyDiscount(it.discount)
                }catch (e: NumberFormatException){
                    // Если цена не число, она не изменится
                }
            }
        }

        } finally {
            // Closed in finally so the statement is released even when a query throws.
            statement.close()
        }
        return stateFrom.copy(
            doc = newDoc, // Возвращаем копию документа
            goodsChanged = SaleOrderState54.GoodsChangeTypeAll(), isModified = true
        ) as SaleOrderState55Parcelable
    }

    override fun recalcPrices(state: SaleOrderState54, predicate: (GoodRow) -> Boolean): SaleOrderState54{
        state as SaleOrderState55Parcelable
        return recalcPrices(state, predicate)
    }
    //endregion

    // region REQV
    fun setDefaultReqValues(state: SaleOrderState54, newDocPosition: GoodRow){
        // Mutates newDocPosition.requisites in place and returns nothing; outer must be a
        // DrariLixContext.
        state as SaleOrderState55Parcelable
        val widget = RequisitesWidget((outer as DrariLixContext).context, null)
        // ID таблицы реквизитов строк документа
        widget.tableID = if (state.doc is SaleDocument) 13 else 15
        // An exception is logged and swallowed; if it happens before the last step the row's
        // requisites stay as they were.
        try {
            widget.setter = JournalActivityUpdateDataAdapter(3,newDocPosition)
            widget.createWidgets()
            widget.set(newDocPosition.requisites)
            widget.updateForDefaultValues()
            newDocPosition.requisites = widget.get()
        } catch (e: Exception) {
            Log.logError(e)
        }

    }
    // endregion

    // region OTHER
    override fun getDefaultRow(good: Good, currentSalesHelp: SalesHelp, currentDoc: SaleOrderDocument, table : MutableMap<String, GoodRow>): GoodRow {

        //Получаем максимальный индекс
        val maxIdx = table.values.maxOfOrNull { it.index!! } ?: -1
        // The new row index is one past the current maximum: indexes 0, 1, 4 give 5, an empty
        // table gives 0; every existing index must be non-null.
        val idx: Int = maxIdx + 1

        val mcnt = outer as DrariLixContext

        val n = GoodRow(mcnt.dbParams, mcnt.db, idx)
        //Вычисляет цену(если есть, берет цену клиента, иначе получает цену на товар по выбранному типу цены)
        val price = good.getClientPrice(currentDoc.client.Id, currentDoc.contract.Id)
            ?: good.getBasePrice(currentDoc.priceType.Id)

        n.let { newRow->
            newRow.good = good
            // The new row starts in the good's base unit and inherits storage, price type and
            // discount from the document.
            newRow.unit = GoodUnit.loadBase(mcnt.dbParams, mcnt.db, good.Id)
            newRow.price = price
            newRow.salesHelp = currentSalesHelp
            newRow.storage = currentDoc.storage
            newRow.priceType = currentDoc.priceType
            newRow.discount = currentDoc.discount

            // When no MR price type code is configured, an empty code is passed to getBasePrice.
            val codePrice = AgentSettings.getMRPriceType(mcnt.db)
            val minPrice = good.getBasePrice(codePrice?:"")
            newRow.priceMinRec = minPrice
        }
        return n
    }

    /**
     * The row's color marks whether a client-specific price exists for the document's client and
     * contract.
     */
    fun updateRowColor(r: GoodRow, docClient : Client, docContract : Contract){
        val context = (outer as DrariLixContext).context
        val clientPrice = r.good.getClientPrice(docClient.Id, docContract.Id)
        val isPariceChanged = clientPrice != null
        r.updateColor(context, r.good.color, isPariceChanged)
    }
    // endregion

}
