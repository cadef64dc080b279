/*
 * Builds the rows of a sales-order goods table: initCursor turns the user's filter settings into
 * one SQLite query over Goods, getItem turns each cursor position into a GoodRow, and getCellText
 * renders one column of that row as text. initCursor stacks QueryFilter stages, each carrying
 * forward the bound parameters of the one before, and then merges them into a single SELECT.
 * getItem reuses the document's own row for a good when it has one. Otherwise it builds a fresh
 * row from the lazily created GoodRowAdapter's per-good cursor and then fills in rests and sales
 * help. close() drops that helper adapter, so the next getItem rebuilds it with the refreshed
 * filter.
 */
package ru.belrorex.documents.saleorder


import com.huawei.hms.push.AgentSettings
import android.database.Cursor

import java.text.DecimalFormat
import java.text.NumberFormat

import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.Log.Companion.applyDiscount
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.GoodUnit.Companion.loadBase
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.multiversion.preferences.UserSettings
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.belrorex.documents.GoodRowAdapter
import ru.pelsatro.documents.saleorder.GoodsFilter

class SaleOrderTableAdapter(
    contextDrariLix: DrariLixContext, tableId: Int,
    val docSupplier: () -> SaleOrderDocument,
    val storageInTable: Boolean, val idDefaultPriceType: String,
    val idPriceTypeMR: String, val showMRPrice: Boolean,
    val filterSupplier: () -> ItemsFilter, rowClickHandler: ((Int) -> Unit)?
) : GoodsTableAdapter(contextDrariLix, tableId, docSupplier().headerTable.Id, rowClickHandler) {

    /**
     * Filter snapshot from filterSupplier: storageId and firmId restrict the rest subquery, and
     * filter carries the user's toggles and group choice.
     */
    data class ItemsFilter(val storageId:String?, val firmId:String, val filter: GoodsFilter)

    /**
     * Created lazily in getItem from the current filter and discarded in close(). getCellText
     * returns "" for every cell while it is null.
     */
    var adapterItem:GoodRowAdapter? = null
    /**
     * Target of onRowClick. It is separate from the rowClickHandler passed to the base class.
     */
    var rowClickListener:((Int)->Unit)? = null
    /**
     * Re-read at the start of every initCursor, so it always matches the query behind the current
     * goodsCursor.
     */
    var filter = filterSupplier.invoke()

    /**
     * Releasing adapterItem here makes the next getItem create a new GoodRowAdapter from the
     * current filter.
     */
    override fun close() {
        super.close()
        adapterItem?.close()
        adapterItem = null
    }

    /**
     * Picks the value by the column key in tapeItem.cashbox and prefixes it with tapeItem.token
     * plus a space. If the value is null or empty, the whole cell is "", prefix included.
     */
    override fun getCellText(tapeItem: ReqControlTape, row: GoodRow): String {
        // Without the helper adapter there is no context, storage or price settings to format
        // with.
        val adapterItem = adapterItem ?: return ""
        val contextDrariLix = adapterItem.contextDrariLix
        val docSupplier = adapterItem.docSupplier
        var text: String? = null
        var ctg: String? = tapeItem.token

        // Keys not listed fall to the else branch. That branch handles only "<Req_..." keys;
        // anything else leaves text null and yields "".
        when (tapeItem.cashbox) {
            "<Цена>" ->
                text = Formatter.formatSumWithoutCents(contextDrariLix, row.price.toDouble(), false)
            "<Процент скидки>" -> {
                val discount = row.discount.discount
                if (discount != 0.0)
                    // Rounds to two decimals, e.g. 7.126 → 712.6 → 713 → "7.13%". A zero discount
                    // leaves the cell empty.
                    text = "${(discount * 100).roundToInt() / 100.0}%"
            }
            "<Сумма скидки>" -> {
                val discountSum = row.discountSum.toDouble()
                if (discountSum != 0.0)
                    // Shown negated, so a discount of 50 reads as -50.
                    text = Formatter.formatSumWithoutCents(contextDrariLix, -discountSum, false)
            }
            "<Цена со скидкой>" ->
                text = Formatter.formatSumWithoutCents(contextDrariLix,
                    applyDiscount(row.price.toDouble(), row.discount.discount), false)
            "<Кол-во>" ->
                text = Formatter.formatGoodBaseCount(row.count.toDouble() * row.unit._coef,
                    row.good, row.unit, false, false, contextDrariLix.dbParams.showRestAsUpSht())
            "<Бонус>" ->
                text = Formatter.formatGoodBaseCount(row.bonus.toDouble() * row.unit._coef,
                    row.good, row.unit, false, false, contextDrariLix.dbParams.showRestAsUpSht())
            "<Кол-во+Бонус>" ->
                if (row.getTotal().toDouble() > 0.0)
                    // Blank when count plus bonus is zero or less.
                    text = GoodRow.FormatCount(row, row.getTotal())
            "<Сумма>" ->
                text = Formatter.formatSumWithoutCents(contextDrariLix, row.getSum().toDouble(), false)
            "<Сумма без скидки>" ->
                text = Formatter.formatSumWithoutCents(contextDrariLix,
                    row.discountSum.toDouble() + row.getSum().toDouble(), false)
            "<Склад>" ->
                text = (if (adapterItem.storageInTable) row.storage else docSupplier().storage).Descr
            "<Наличие>" ->
                text = GoodRow.FormatCount(row, row.rest)
            "<Наличие на основном складе>" ->
                text = GoodRow.FormatCount(row, row.restMainStorage)
            "<НаличиеВсеСкл>" ->
                text = GoodRow.FormatCount(row, row.restTotal)
            "<Цена закупочная>" -> {
                // Purchase price and markup columns are hidden entirely unless showMRPrice is set.
                if (!adapterItem.showMRPrice)
                    return ""
                val coef = row.unit?._coef ?: 1.0
                // mRPrice is per base unit, so it is scaled by the row unit's coefficient to match
                // row.price.
                text = Formatter.formatSumWithoutCents(contextDrariLix, row.mRPrice.toDouble() * coef, false)
            }
            "<% наценки>" -> {
                if (!adapterItem.showMRPrice)
                    return ""
                val coef = row.unit?._coef ?: 1.0
                var extraCharge = 0.0
                val mrPriceRaw = row.mRPrice.toDouble()
                if (mrPriceRaw > 0) {
                    val price = row.price.toDouble()
                    val mrPrice = mrPriceRaw * coef
                    // Markup over the purchase price in the row unit, e.g. price 120, mRPrice 50
                    // and coef 2 give mrPrice 100 and (120-100)*100/100 = 20%. A non-positive
                    // purchase price shows 0%.
                    extraCharge = ((price - mrPrice) * 100 / mrPrice)
                }
                text = GoodRow.FormatSum(extraCharge) + "%"
            }
            "<Цена базовая> <Ед>" -> {
                // Loads the good's base unit on each call to convert the row price into a price
                // per base unit.
                val unitBase = loadBase(contextDrariLix.dbParams, contextDrariLix.db, row.good.Id)
                val baseCoef = unitBase._coef.let { if (it == 0.0) 1.0 else it }
                val unitRowCoef = row.unit._coef.let { if (it == 0.0) 1.0 else it }

                // Example: a box of coef 12 priced 240, with base coef 1, gives 240*1/12 = 20
                // followed by the base unit. Zero coefficients are treated as 1 so the division
                // cannot be by zero.
                text = Formatter.formatSumWithoutCents(contextDrariLix,
                    row.price.toDouble() * baseCoef / unitRowCoef, false) + " " + unitBase
            }
            "<Остаток в точке>" -> {
                // Cell stays blank when the client's stock at the outlet is unknown.
                val clientRest = row.clientRest ?: return ""
                text = Formatter.formatGoodBaseCount(clientRest.toDouble() * row.unit._coef,
                    row.good, row.unit, false, false, contextDrariLix.dbParams.showRestAsUpSht())
            }
            "<Остаток в точке> <Ед>" -> {
                val clientRest = row.clientRest ?: return ""
                text = Formatter.formatGoodBaseCount(clientRest.toDouble() * row.unit._coef,
                    row.good, row.unit, true, false, contextDrariLix.dbParams.showRestAsUpSht())
            }
            "<Фэйсинг>" -> {
                // Facing is truncated to a whole number; a null facing leaves the cell blank.
                text = row.clientFacing?.toInt()?.toString() ?: return ""
            }
            "<Остаток в точке> | <Фэйсинг>" -> {
                text = GoodRow.FormatMerch(row, row.clientRest, row.clientFacing)
                // Clearing ctg keeps an empty merch value from printing a bare prefix.
                if (text == "")
                    ctg = ""
            }
            "<Недостаточно меток>" -> {
                // Blank when labels are not used or the good is not markable.
                if (!adapterItem.isUseLabels || row.good.internalProps.isMarkable == Good.Markable.NotMarkable) {
                    text = ""
                    ctg = ""
                } else {
                    val balance = row.count.toDouble() + row.bonus.toDouble()
                    val labeled = row.series.size
                    // Labels still missing: count plus bonus truncated to an integer, minus series
                    // already attached, e.g. 5 units with 3 series → "2".
                    val count = balance.toInt() - labeled
                    if (count == 0)
                        ctg = ""
                    // A zero difference returns "" rather than "0".
                    text = if (count != 0) count.toString() else return ""
                }
            }
            "<История продаж>" ->
                text = row.salesHelp?.History ?: return ""
            "<Кол-во> <Ед>" ->
                text = Formatter.formatGoodBaseCount(row.count.toDouble() * row.unit._coef,
                    row.good, row.unit, true, false, contextDrariLix.dbParams.showRestAsUpSht())
            "<Бонус> <Ед>" ->
                text = Formatter.formatGoodBaseCount(row.bonus.toDouble() * row.unit._coef,
                    row.good, row.unit, true, false, contextDrariLix.dbParams.showRestAsUpSht())
            "<Кол-во+Бонус> <Ед>" ->
                if (row.getTotal().toDouble() > 0.0)
                    text = GoodRow.FormatCount(row, row.getTotal()) + " " + row.unit.toString()
            "<Есть фото>" ->
                text = if (row.good.internalProps.picture.isNotEmpty()) "Есть" else "Нет"
            "<Описание>" ->
                text = row.good.internalProps.longDescr
            "<Основной склад>" ->
                text = adapterItem.mainStorage.Descr
            "<План> <Ед>" -> {
                val help = row.salesHelp ?: return ""
                val context = contextDrariLix.context
                val showRestUp = contextDrariLix.dbParams.showRestAsUpSht()
                val expression = help.Plan

                // An empty plan, or one the check against "КонОстаток" matches, shows nothing.
                if (expression.isEmpty() || expression in "КонОстаток")
                    return ""

                val evaluator = ExpressionEvaluator(context)
                try {
                    // The plan expression may refer to the client's current stock; an unknown
                    // stock is bound as 0.
                    evaluator.setVariable("Rest", "КонОстаток", row.clientRest?.toDouble() ?: 0.0)
                    val s = evaluator.evaluate(expression)
                    val format = NumberFormat.getInstance() as DecimalFormat
                    format.maximumFractionDigits = 2
                    format.minimumFractionDigits = 2
                    // The evaluator's text result is parsed with the default-locale DecimalFormat
                    // and clamped at zero, so a negative plan shows as 0.
                    val planRaw = format.parse(s)?.toDouble() ?: 0.0
                    val plan = maxOf(0.0, planRaw)
                    text = Formatter.formatGoodBaseCount(plan, row.good, row.unit, true, false, showRestUp)
                } catch (e: Exception) {
                    // Any evaluation or parse failure blanks the cell instead of failing the table
                    // draw.
                    return ""
                } finally {
                    // The evaluator is closed on every path, including the early return in catch.
                    evaluator.close()
                }
            }
            else -> {
                // Requisite columns have keys such as "<Req_X <Ед>". The first space-separated
                // token minus its 5-character "<Req_" prefix is the requisite id, here "X".
                if (tapeItem.cashbox.startsWith("<Req_")) {
                    val reqs = tapeItem.cashbox.split(" ")

                    if (reqs.size >= 2) {
                        val reqId = reqs[0].substring(5)
                        val rowReqs = row.requisites

                        // row.requisites holds CRLF-separated lines of tab-separated id and value.
                        // The first line whose id matches and has at least two fields is resolved
                        // to a display name.
                        for (req in rowReqs.split("\r\n")) {
                            if (req.startsWith("$reqId\t")) {
                                val val1 = req.split("\t")

                                if (val1.size > 1) {
                                    text = (contextDrariLix.dbModel as ru.belrorex.database.DbModel)
                                        .getRequisiteValueDescr(val1[0], val1[1])
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        // A blank token adds no prefix and no trailing space.
        val ctgText = if (ctg.isNullOrBlank()) "" else "$ctg "

        return if (text.isNullOrEmpty()) "" else "$ctgText$text"
    }

    /**
     * Returns null when the cursor cannot be built or i is outside it. The row's data comes from a
     * second, per-good query on adapterItem's cursor.
     */
    override fun getItem(i: Int): GoodRow? {
        // Builds the query on first access when no cursor exists yet.
        val cursor = if (goodsCursor == null) {
            initCursor()
            goodsCursor
        } else
            goodsCursor

        if (cursor == null)
            return null

        if (!cursor.moveToPosition(i))
            return null

        // Columns 0 and 1 of the goods query are Goods.Id and Goods.DESCR.
        val id = cursor.getString(0)
        val good = Good(contextDrariLix.dbParams, contextDrariLix.db, id, cursor.getString(1))
        // Created from the filter initCursor just refreshed, so both queries see the same
        // settings.
        val adapterItem = adapterItem ?: GoodRowAdapter(
                contextDrariLix, docSupplier, storageInTable, idDefaultPriceType, idPriceTypeMR, showMRPrice, filter).also {
            this.adapterItem = it
        }
        var goodRow: GoodRow? = null
        val adapterCursor = adapterItem.cursor
        adapterCursor?.let {
            // Keeps the helper's first five bound arguments and adds this good's id as the last
            // one. The cursor is then re-run and positioned on its first row.
            it.setSelectionArguments(adapterItem.params.take(5).plus(good.Id).toTypedArray())
            it.requery()
            it.moveToFirst()

            val docSupplier = adapterItem.docSupplier
            val docHeader = docSupplier()
            val contextDrariLix = adapterItem.contextDrariLix
            val row: GoodRow

            // Columns 12–14 of the per-good query give sales history, plan and an action flag; a
            // positive value in 14 counts as having an action.
            val history = it.getString(12).orEmpty()
            val plan = it.getString(13).orEmpty()
            val hasAction = it.getInt(14) > 0
            val salesHelp = SalesHelp(good.Id, history, plan, hasAction)

            // A good already in the order reuses the document's row, so entered quantities, series
            // and requisites appear in the list.
            if (docHeader.table.containsKey(good.Id)) {
                row = docHeader.table[good.Id]!!
            } else {
                // Goods not yet in the order get a fresh row with id -1, built from the per-good
                // query.
                row = GoodRow(
                        contextDrariLix.dbParams, contextDrariLix.db, -1)

                row.good = good
                row.unit = GoodUnit(adapterItem.contextDrariLix.dbParams, adapterItem.contextDrariLix.db,
                        good.Id,
                        it.getString(2).orEmpty(),
                        it.getString(3).orEmpty(),
                        it.getDouble(4), it.getDouble(5), it.getInt(6),
                        it.getString(9).orEmpty(),
                        it.getString(15).orEmpty())
                // Column 7 is read as the price per base unit and scaled to the row unit, e.g. 10
                // per base with coef 6 gives 60.
                row.price = it.getDouble(7) * row.unit._coef

                if (!adapterItem.storageInTable) {
                    row.storage = docHeader.storage
                }
            }

            // The firm is passed only when the helper says rests are kept per firm; otherwise
            // rests across firms are requested.
            val rests = contextDrariLix.dbModel.getRests(
                    row.good,
                    if (adapterItem.isUseFirmInRests) docHeader.firm else null,
                    docSupplier().fullId)

            // row.rest is this storage's rest, while restTotal sums every storage in the returned
            // map.
            row.rest = restsStorage(rests, row.storage, adapterItem.storageInTable)
            row.restTotal = GoodRest.sum(rests.values)

            // An auto-selected main storage has no fixed storage to look up, so its rest is zero.
            row.restMainStorage = if (adapterItem.mainStorage.isAutoselect())
                Countable(0.0)
            else
                restsStorage(rests, adapterItem.mainStorage, adapterItem.storageInTable)

            // Sales help is attached only when some part of it is present, which lets cells test
            // it for null.
            if (history.isNotEmpty() || plan.isNotEmpty() || hasAction)
                row.salesHelp = salesHelp
            else
                row.salesHelp = null

            row.priceMinRec = it.getDouble(11)

            // Column 8 (rest type) and whether column 10 is non-null (special price) decide the
            // row colour.
            val typeRest = it.getInt(8)
            val isSpecialPrice = !it.isNull(10)
            row.updateColor(contextDrariLix.context, typeRest, isSpecialPrice)

            goodRow = row
        }

        return goodRow
    }

    /**
     * Rebuilds goodsCursor from the current filter. Each stage below appends exactly one
     * QueryFilter whose parameters extend the previous stage's, so the last one always holds every
     * bound value in order.
     */
    override fun initCursor() {
        // Drops the old cursor and helper adapter before the filter they were built from is
        // replaced.
        close()

        filter = filterSupplier.invoke()

        val listOfFilter = ArrayList<QueryFilter>()
        listOfFilter.add(QueryFilter(parameters = emptyMap<Any, Any>()))

        if (filter.filter.filterPresent) with (listOfFilter.last()) {
            // Placeholders are numbered after the parameters already collected. On this first
            // stage the map is empty, so storage binds ?1 and firm ?2.
            val storageNo = parameters.size + 1
            val firmNo = parameters.size + 2

            // Sums each good's rests across matching GoodRests rows and adds GoodActions counts as
            // type-0 entries, taking the highest type per good.
            val good = """
            INNER JOIN (
                SELECT Good, SUM(Rest) AS Rest, MAX(Type) AS Type
                FROM (
                    SELECT Good, Rest, Type
                    FROM GoodRests
                    WHERE (?$storageNo='' OR Storage=?$storageNo) AND (?$firmNo='' OR Firm=?$firmNo) 
                    
                    UNION all 
                    
                    SELECT Good, Count, 0
                    FROM GoodActions
                    WHERE (?$storageNo='' OR Storage=?$storageNo) AND (?$firmNo='' OR Firm=?$firmNo) 
                )    
                GROUP BY Good
            ) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID
        """
            // Keeps goods with a positive summed rest or a positive type.
            val items = "(GoodRestsStorage.Rest>0 OR GoodRestsStorage.Type>0)"

            // A null storage id is bound as an empty string, which the subquery compares against
            // with ?N=''.
            val storageId = filter.storageId.orEmpty()
            val firmId = filter.firmId
            val parameters = this.parameters + Pair(storageNo, storageId) + Pair(firmNo, firmId)

            listOfFilter.add(QueryFilter(items, good, "", null, parameters))
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))

        if (filter.filter.filterHasPrice == true) with(listOfFilter.last()) {
            val priceType = docSupplier().priceType
            val priceTypeNo = parameters.size + 1

            // Limits the list to goods with a positive price in the document's price type. A
            // missing price type binds an empty id.
            val good = "INNER JOIN Prices ON Prices.PriceType=?$priceTypeNo AND Prices.Good=Goods.ID AND Prices.Price>0 "
            val parameters = this.parameters + Pair(priceTypeNo, priceType?.Id.orEmpty())

            listOfFilter.add(QueryFilter(join = good, parameters = parameters))
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))


        if (filter.filter.filterColored)
            listOfFilter.add(QueryFilter(where = "Goods.Color<>0", parameters = listOfFilter.last().parameters))
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))

        if (filter.filter.filterHistory) with(listOfFilter.last()) {
            val docSaleOrder = docSupplier()
            // With no client on the document, the history filter only carries parameters forward.
            if (docSaleOrder.client.isVoid)
                listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))
            else {
                val clientNo = parameters.size + 1

                val good = """
            INNER JOIN SalesHelp ON SalesHelp.Client=?$clientNo AND Goods.ID=SalesHelp.Good 
        """
                val parameters = this.parameters + Pair(clientNo, docSaleOrder.client.Id)

                listOfFilter.add(QueryFilter(join = good, parameters = parameters))
            }
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))


        if (filter.filter.filterChannel) with(listOfFilter.last()) {
            val docSaleOrder = docSupplier()
            if (docSaleOrder.client.isVoid)
                listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))
            else {
                val clientNo = parameters.size + 1

                // Keeps goods whose 'КаналСбыта' property value equals one of the values the
                // client has for the same property.
                val joinText = """
            INNER JOIN Properties ON
                Properties.PropertyID='КаналСбыта' AND Properties.TableID=4 AND Properties.Value IN (
                    SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=1 AND ObjectID=?$clientNo
                )
                AND Goods.ID=Properties.ObjectID 
        """

                val parameters = this.parameters + Pair(clientNo, docSaleOrder.client.Id)
                listOfFilter.add(QueryFilter(join = joinText, parameters = parameters))
            }
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))

        if (filter.filter.filterSpecial == true) with(listOfFilter.last()) {
            val client = docSupplier().client
            val contract = docSupplier().contract
            val clientNo = parameters.size + 1
            val contractNo = parameters.size + 2

            // Limits the list to goods with a client price for this client and contract; missing
            // ones bind empty ids.
            val joinText = "INNER JOIN ClientPrices ON ClientPrices.Good=Goods.ID AND ClientPrices.Client=?$clientNo AND ClientPrices.Contract=?$contractNo"
            val parameters = this.parameters + listOf(
                    Pair(clientNo, client?.Id.orEmpty()), Pair(contractNo, contract?.Id.orEmpty()))
            listOfFilter.add(QueryFilter(join = joinText, parameters = parameters))
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))

        if (filter.filter.filterLowLabels == true) with(listOfFilter.last()) {
            val docSaleOrder = docSupplier()

            // Ids of markable order rows whose count plus bonus, rounded, differs from the number
            // of attached series. This stage restricts by id set rather than by SQL text.
            val itemsFilter = docSaleOrder.table.values
                .filter { it.good.internalProps.isMarkable != Good.Markable.NotMarkable }
                .filter { (it.bonus.toDouble() + it.count.toDouble()).roundToInt() != it.series.size }
                .map { it.good.Id }.toSet()

            listOfFilter.add(
                    QueryFilter(where = "", items = itemsFilter, parameters = parameters))
        }
        else
            listOfFilter.add(QueryFilter(parameters = listOfFilter.last().parameters))

        with(listOfFilter.last()) {
            val filterGoodGroup = filter.filter.filterGoodGroup
            val goodGroup = filterGoodGroup.goodGroup

            // A chosen good group wins over the group text.
            if (goodGroup != null) {
                val goodGroupNo = parameters.size + 1

                val good = "INNER JOIN GoodGroupAssign ON (GoodGroupAssign.GoodGroup=?$goodGroupNo) AND (GoodGroupAssign.Good=Goods.ID)"
                val parameters = this.parameters + Pair(goodGroupNo, goodGroup.Id)

                listOfFilter.add(QueryFilter(join = good, parameters = parameters))
            }
            else
            if (filterGoodGroup.str != null) {
                val str = filterGoodGroup.str

                // The "show all" choice adds no condition.
                if (str == contextDrariLix.context.getString(R.string.showAll))
                    listOfFilter.add(QueryFilter(parameters = parameters))
                else
                if (str == contextDrariLix.context.getString(R.string.showHasCountOrder)) {
                    val docSaleOrder = docSupplier()
                    // Without a reason document, the goods are taken from this order's own table
                    // rows.
                    if (docSaleOrder.idDocReason.isEmpty()) {
                        val name = docSaleOrder.tableTable!!.Name
                        val sql = "SELECT COUNT(*) FROM ${docSaleOrder.headerTable.Name} WHERE ID=?"
                        val param = arrayOf(docSaleOrder.Number.unaryMinus().toString())
                        var docNumber = 0

                        // A saved copy of the document is stored under the negated number
                        contextDrariLix.db.rawQuery(sql, param)?.let {
                            // Example: order number 15 uses Doc=-15 when a header row with ID -15
                            // exists, otherwise Doc=15.
                            docNumber = if (it.moveToFirst() && it.getInt(0) > 0)
                                -docSaleOrder.Number
                            else
                                docSaleOrder.Number
                            it.close()
                        }

                        // The document number is written into the SQL text, not bound, and the
                        // rows are later ordered by the order table's Index column.
                        val good = "INNER JOIN $name AS OrderTable ON ((OrderTable.Doc=$docNumber) AND (OrderTable.Good=Goods.ID)) "

                        // Keeps the ids of rows that do not have negative bonus and negative count
                        // with no client rest and no facing, and always keeps rows with
                        // requisites.
                        val itemsFilter = docSaleOrder.table.values
                            .filter {
                                !(it.bonus.toDouble() < 0.0 && it.count.toDouble() < 0.0
                                    && it.clientRest == null && it.clientFacing == null) || it.requisites.isNotEmpty() }
                            .map { it.good.Id }.toSet()

                        listOfFilter.add(
                                QueryFilter("", good, "OrderTable.[Index]", itemsFilter, parameters))
                    } else {
                        // From protocol 5.5.67 on, rows of the reason document are read from
                        // DocReasonTables.
                        if (AgentSettings.getProtocolVersion(contextDrariLix.db) >= UserSettings.ProtocolVersion(5, 5, 67)) {
                            val docReasonNo = parameters.size + 1

                            val good = "INNER JOIN DocReasonTables AS OrderTable ON ((OrderTable.Doc=?$docReasonNo) AND (OrderTable.Good=Goods.ID)) "

                            val itemsFilter = docSaleOrder.table.values
                                .filter {
                                    !(it.bonus.toDouble() < 0.0 && it.count.toDouble() < 0.0
                                        && it.clientRest == null && it.clientFacing == null) || it.requisites.isNotEmpty()
                                }
                                .map { it.good.Id }.toSet()

                            val parameters = this.parameters + Pair(docReasonNo, docSaleOrder.idDocReason)

                            listOfFilter.add(QueryFilter(
                                    "", good, "OrderTable.[Index]", itemsFilter, parameters))
                        } else {
                            // Older protocols list the order's goods as numbered placeholders,
                            // e.g. two existing parameters and three rows give ?3,?4,?5.
                            val itemsFilter = docSaleOrder.table.values.withIndex()
                                .map { Pair(parameters.size + it.index + 1, it.value.good.Id) }

                            val items = "Goods.ID IN (" + itemsFilter.joinToString(",") { "?${it.first}" } + ")"

                            // The map keeps insertion order, so bound values stay aligned with
                            // their placeholder numbers.
                            val listOfParams = if (parameters.isEmpty())
                                itemsFilter.toMap() else LinkedHashMap(parameters).also { it.putAll(itemsFilter) }

                            listOfFilter.add(
                                    QueryFilter(where = items, parameters = listOfParams))
                        }
                    }
                }
                else {
                    // Spaces become wildcards, so "milk choc" matches Goods.Extra LIKE
                    // "%milk%choc%".
                    val filterGroupStr = str.replace(" ", "%").lowercase()
                    val filterGroupNo = parameters.size + 1

                    val items = "Goods.Extra LIKE ?$filterGroupNo"
                    val parameters = this.parameters + Pair(filterGroupNo, "%$filterGroupStr%")

                    listOfFilter.add(QueryFilter(where = items, parameters = parameters))
                }
            }
            else
                listOfFilter.add(QueryFilter(parameters = parameters))
        }

        with(listOfFilter.last()) {
            val docSaleOrder = docSupplier()

            // Orders based on a reason document are not limited to goods marked available for
            // sale.
            if (docSaleOrder.idDocReason.isNotEmpty())
                listOfFilter.add(QueryFilter(parameters = parameters))
            else
                listOfFilter.add(QueryFilter(where = "Goods.IsAvailableForSale=1", parameters = parameters))
        }

        with(listOfFilter.last()) {
            // Goods.Sort is always the last ordering key, after any order-table Index.
            listOfFilter.add(QueryFilter(order = "Goods.Sort", parameters = parameters))
        }

        // Merges the stages: where parts are joined by AND, joins by newlines and orders by
        // commas. Id sets are intersected, and the last stage's parameters are kept because they
        // already contain all earlier ones.
        val whereList = listOfFilter.map { it }
            .reduce { acc, filter -> QueryFilter(
                concatQueryParts(acc.where, " AND ", filter.where),
                concatQueryParts(acc.join, "\n", filter.join),
                concatQueryParts(acc.order, ",\n", filter.order),
                acc.items?.let { accItems -> filter.items?.let { accItems.intersect(it) } ?: accItems } ?: filter.items,
                filter.parameters
            ) }

        // One "?" per id in the intersected set. An empty set still produces the IN clause, while
        // a null set adds none.
        val items = whereList.items?.fold("") { acc, _ -> concatQueryParts(acc, ", ", "?") }
        // Numbered parameters come first in map order and the set ids follow. SQLite gives each
        // plain "?" the next number after the highest used, so the ids bind to the trailing
        // placeholders.
        val parameters = whereList.parameters.values + whereList.items.orEmpty()
        val where = whereList.where.let {
            if (it.isEmpty())
                ""
            else
                "AND $it"
        }

        val idsSQL = items?.let { " AND Goods.ID IN ($it)" }.orEmpty()

        val sql = """
            SELECT Goods.Id,Goods.DESCR FROM Goods
                ${whereList.join}
            WHERE 1=1
                $where
                $idsSQL
            ORDER BY ${whereList.order}
            LIMIT 10000
            """

        var cursor: Cursor? = null
        try {
            // On a query failure the error and the SQL are logged and goodsCursor becomes null, so
            // getItem then returns null for every position.
            cursor = contextDrariLix.db.rawQuery(sql, parameters.map { it.toString() }.toTypedArray())
        } catch (e: Exception) {
            Log.logError(e)
            Log.logError(sql)
        }
        goodsCursor = cursor
    }

    /**
     * Forwards row clicks only to rowClickListener; nothing happens while it is null.
     */
    override fun onRowClick(row: Int) {
        rowClickListener?.invoke(row)
    }

}
