/*
 * Shows the goods of a buy document in the shared goods table: each cursor row becomes a GoodRow,
 * and each cell is rendered from a column token. initCursor builds one SQL query from the
 * activity's filter flags, group widget, sales helps and document rows. getItem reads that cursor
 * and runs initCursor on first use; it returns the document's own row for a good, or a new row
 * priced from the cursor. A row click stores the row on the activity and opens OrderItemActivity
 * with its count, rest, bonus, per-base-unit price and edit flags. The fast-count listener is
 * bound to its views in init and again on each replacement.
 */
package ru.pelsatro.documents


import com.huawei.hms.push.AgentSettings
import android.content.Intent
import android.view.View
import android.widget.TextView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.orderitem.OrderItemUtils

/**
 * Built from the view of the activity's current list mode and the document header id; the
 * row-click lambda passed to the base adapter calls the activity's onRowClick.
 */
open class BuyTableAdapter(open val activity: BuyActivity) :
        GoodsTableAdapter(activity.contextDrariLix, activity.listModeViews[activity.listViewMode]!!, activity.Doc!!.headerTable.Id, { position: Int -> activity.onRowClick(position) }) {

        // The fast counter: a drag on a row of an editable document changes its count by the
        // drag's steps, never below zero; the row joins the document as the drag ends. A listener
        // set later (the 5.5 table's) is registered in its place.
        open var fastCountChangedListener: GoodsTableAdapter.FastCountChangedListener = ru.belrorex.documents.ConnectionPool(28, this)
            set(value) {
                // The new listener is stored before re-registering so the views get the
                // replacement; without the call below the old listener stays attached to the
                // views.
                field = value
                setFastCountChangeListener(activity.findViewById<View>(R.id.viewFastCount), activity.findViewById<TextView>(R.id.textCount), value)
            }

        init {
            // A property initializer does not run the custom setter, so the default listener has
            // to be registered here by hand.
            setFastCountChangeListener(activity.findViewById<View>(R.id.viewFastCount), activity.findViewById<TextView>(R.id.textCount), fastCountChangedListener)
            // Fast-count changes are tied to the textCell2 cell of a row.
            fastCountChangeCellId = R.id.textCell2
        }

        // Picks the value by the cell's cashbox token; an unknown token gives an empty value. An
        // empty value blanks the whole cell, label included; otherwise the cell's token is put
        // before it with a space, e.g. token "Qty" and value "5" give "Qty 5".
        override fun getCellText(cell: ReqControlTape, row: GoodRow): String {
            val value = when (cell.cashbox) {
                "<Бонус>" ->
                    Formatter.formatGoodBaseCount(row.bonus * row.unit._coef, row.good, row.unit, false, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Цена>" -> Formatter.formatSumWithoutCents(activity.contextDrariLix, row.price, false)
                "<Сумма>" -> Formatter.formatSumWithoutCents(activity.contextDrariLix, row.getSum(), false)
                "<Кол-во+Бонус> <Ед>" ->
                    row.getTotal().run { if (this > 0.0) GoodRow.FormatCount(row, this) + " " + row.unit.Descr else "" }
                "<Цена базовая> <Ед>" -> {
                    // The base unit is loaded from the database every time this cell is drawn.
                    val baseUnit = GoodUnit.loadBase(activity.dbParams, activity.db, row.good.Id)
                    // Converts the row-unit price to a base-unit price, with a zero coefficient
                    // treated as 1: price 120 for a unit of coef 12 with base coef 1 gives
                    // 120*1/12 = 10.
                    Formatter.formatSumWithoutCents(activity.contextDrariLix,
                            row.price * (baseUnit._coef.takeIf { it != 0.0 } ?: 1.0) / (row.unit._coef.takeIf { it != 0.0 } ?: 1.0), false) + " " + baseUnit.Descr
                }
                "<Кол-во>" ->
                    Formatter.formatGoodBaseCount(row.count * row.unit._coef, row.good, row.unit, false, false, Globals.CurrentDatabase.showRestAsUpSht()) // без ед это кол-во в базовых единицах
                "<Есть фото>" ->
                    if (row.good.internalProps.picture.length > 0) "Есть" else "Нет"
                "<Наличие>" -> GoodRow.FormatCount(row, row.rest)
                "<История продаж>" ->
                    activity.SalesHelps[row.good.Id]?.History ?: ""
                "<Бонус> <Ед>" ->
                    Formatter.formatGoodBaseCount(row.bonus * row.unit._coef, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Кол-во> <Ед>" ->
                    Formatter.formatGoodBaseCount(row.count * row.unit._coef, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                "<Кол-во+Бонус>" ->
                    row.getTotal()
                        .run { if (this > 0.0) GoodRow.FormatCount(row, this) else "" }
                "<Описание>" ->
                    row.good.internalProps.longDescr
                "<План> <Ед>" ->
                    activity.SalesHelps[row.good.Id]?.Plan
                        ?.let {
                            if (it.isEmpty() || it.contains("КонОстаток"))
                                ""
                            else {
                                // The plan text is evaluated as an expression with the client rest
                                // as a variable, 0.0 when the row has none; the evaluator is
                                // closed in finally on every path.
                                val eval = ExpressionEvaluator(activity)
                                try {
                                    eval.setVariable("Rest", "КонОстаток", row.clientRest?.toDouble() ?: 0.0)
                                    val text = eval.evaluate(it)
                                    // Parses the result with '.' as the decimal separator and no
                                    // grouping, so "12.5" reads as 12.5 whatever the device
                                    // locale.
                                    val formatter = DecimalFormat().apply {
                                        isGroupingUsed = false
                                        decimalFormatSymbols = DecimalFormatSymbols().apply { decimalSeparator = '.' }
                                        maximumFractionDigits = 5
                                        minimumFractionDigits = 0
                                    }
                                    // Negative results are clamped, e.g. "-3" becomes 0.0; any
                                    // exception from evaluating or parsing leaves the cell empty.
                                    val value = maxOf(0.0, formatter.parse(text).toDouble())
                                    Formatter.formatGoodBaseCount(value, row.good, row.unit, true, false, Globals.CurrentDatabase.showRestAsUpSht())
                                } catch (e: Exception) {
                                    ""
                                } finally {
                                    eval.close()
                                }
                            }
                        } ?: ""
                else -> ""
            }
            if (value.isEmpty()) {
                return ""
            }
            val cellText = cell.token
            return if (cellText.isNotEmpty()) {
                "$cellText $value"
            } else {
                value
            }
        }

        // Cursor columns follow initCursor's SELECT: 0 good id, 2 to 6 and 10 to 11 unit fields, 7
        // rest, 8 base price, 9 color.
        override fun getItem(position: Int): GoodRow {
            if (goodsCursor == null) {
                initCursor()
            }
            goodsCursor!!.moveToPosition(position)
            val good = Good.load(activity.dbParams, activity.db, goodsCursor!!.getString(0))
            val row: GoodRow
            // A good already in the document keeps its own row with count, bonus and price; only
            // its rest is refreshed from the cursor.
            if (activity.Doc!!.table.containsKey(good.Id)) {
                row = activity.Doc!!.table[good.Id]!!
                row.rest = Countable(goodsCursor!!.getDouble(7))
            } else {
                goodsCursor!!.moveToPosition(position)
                // New rows get id -1 and take their unit from the cursor row.
                row = GoodRow(activity.dbParams, activity.db, -1)
                row.good = good
                val goodId = good.Id
                row.unit = GoodUnit(activity.dbParams, activity.db, goodId,
                        goodsCursor!!.getString(2),
                        goodsCursor!!.getString(3),
                        goodsCursor!!.getDouble(4),
                        goodsCursor!!.getDouble(5),
                        goodsCursor!!.getInt(6),
                        goodsCursor!!.getString(10),
                        goodsCursor!!.getString(11))
                row.rest = Countable(goodsCursor!!.getDouble(7))
                val basePrice = goodsCursor!!.getDouble(8)
                // The cursor price is per base unit, so it is scaled to the row's unit: base price
                // 10 with coef 12 gives 120.
                row.price = basePrice * row.unit._coef
            }
            // Both branches color the row from the cursor's color column.
            activity.updateRowColor(row, goodsCursor!!.getInt(9))
            return row
        }

        // The query is a template; its <ORDERJOIN>, <WHERE> and <ORDER> markers are replaced at
        // the end, after all filters are gathered.
        override fun initCursor() {
            val filterWidget = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter).get()
            val helpFlag = mutableMapOf<String, Int>()
            var filterCount = 0
            val priceTypeId = if (activity.Doc!!.priceType != null) activity.Doc!!.priceType.Id else ""
            var orderJoin = ""

            // With van selling, GoodRest adds Goods.Acts and subtracts this document's
            // (count+bonus)*coef, or 0 when it has no row: rest 5, acts 3, count 1, bonus 1, coef
            // 1 give 6.
            val vanSelling = AgentSettings.isVanSelling(activity.db)
            // Only units with bit 2 of Type set are joined, one result row per such unit; the
            // price is the document's price type first, then the default type, else 0.
            var query =
                    "SELECT Goods.Id, Goods.DESCR, Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type, Goods.Rest${if (vanSelling) "+Goods.Acts-COALESCE((CurActs.Count+CurActs.Bonus)*CurActs.Coef,0)" else ""} AS GoodRest, COALESCE(PricesSel.Price,PricesDef.Price,0), Goods.Color,COALESCE(Units.Code,''), Units.BarCode " +
                            "FROM Goods " +
                            "  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2) " +
                            "  LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType='${priceTypeId}')) " +
                            "  LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType='${activity.dbParams.defaultPriceType}')) " +
                            (if (vanSelling) "  LEFT OUTER JOIN ${activity.Doc!!.tableTable!!.Name} AS CurActs ON ((CurActs.Doc=${Integer.toString(activity.Doc!!.Number)}) AND (CurActs.Good=Goods.ID)) " else "") +
                                    "<ORDERJOIN> " +
                                    "<WHERE> " +
                                    "<ORDER> " +
                                    "LIMIT 10000"
            // With filterPresent, only goods whose computed GoodRest is above zero remain.
            var where = if (activity.filter.filterPresent) "WHERE 1=1 AND GoodRest>0 " else "WHERE 1=1"
            if (activity.filter.filterHasPrice == true) {
                where += " AND PricesSel.Price>0 AND PricesDef.Price>0 "
            }
            // helpFlag counts, per good id, how many enabled filters the good passes, while
            // filterCount counts the enabled filters.
            if (activity.filter.filterHistory) {
                filterCount++
                for (help in activity.SalesHelps.values) {
                    if ((help.History.isNotEmpty() || help.Plan.isNotEmpty())) {
                        val goodId = help.GoodId
                        val updatedValue = (helpFlag[goodId] ?: 0) + 1

                        helpFlag[goodId] = updatedValue
                    }
                }
            }
            // The channel filter adds one pass for each sales help whose Channel flag is set.
            if (activity.filter.filterChannel) {
                filterCount++
                for (help in activity.SalesHelps.values) {
                    if (help.Channel) {
                        val goodId = help.GoodId
                        val updatedValue = (helpFlag[goodId] ?: 0) + 1
                        helpFlag[goodId] = updatedValue
                    }
                }
            }
            if (activity.filter.filterColored) {
                where += " AND Goods.Color<>0 "
            }
            var orderBy = "ORDER BY Goods.Sort"
            val groupName = filterWidget.str
            if (groupName != null) {
                // "Show all" adds no condition.
                if (groupName == activity.getString(R.string.showAll)) {

                } else if (groupName == activity.getString(R.string.showHasCountBuy)) {
                    // Checks for a header under the negated document number; when one exists the
                    // rows are joined by that number.
                    val _queryCheckZakazs = "SELECT COUNT(*) FROM ${activity.Doc!!.headerTable.Name} WHERE ID=?"
                    val cursorCheckZakazs = activity.db!!.rawQuery(_queryCheckZakazs, arrayOf(Integer.toString(-activity.Doc!!.Number)))
                    var isDocCompleted = false
                    if (cursorCheckZakazs.moveToFirst()) {
                        isDocCompleted = cursorCheckZakazs.getInt(0) > 0
                    }
                    cursorCheckZakazs.close()

                    val number = activity.Doc!!.Number

                    // если есть заголовок с отрицательным номером, строки берутся по нему
                    orderJoin = "  LEFT OUTER JOIN ${activity.Doc!!.tableTable!!.Name} AS BuyTable ON ((BuyTable.Doc=${if (isDocCompleted) -number else number}) AND (BuyTable.Good=Goods.ID)) "

                    // This choice counts as one more filter, passed only by goods whose document
                    // row has a nonzero count or bonus.
                    filterCount++
                    for (row in activity.Doc!!.table.values.toList()) {
                        if (row.bonus.toDouble() == 0.0 && row.count.toDouble() == 0.0)
                            continue
                        val good = row.good
                        val updatedValue = (helpFlag[good.Id] ?: 0) + 1
                        helpFlag[good.Id] = updatedValue
                    }
                    // Goods are then ordered by the joined row's Index column.
                    orderBy = "ORDER BY BuyTable.[Index]"
                } else {
                    where = String.format("%s AND Goods.Extra LIKE '%s'", where, "%" + groupName.replace(" ", "%").lowercase(Locale.getDefault()).replace("'", "''") + "%")
                }
            } else {
                // With no group name, a chosen goods group limits the list to its direct children.
                if (filterWidget.goodGroup != null) {
                    val groupId = filterWidget.goodGroup.Id
                    where = "$where AND Goods.PARENT='$groupId'"
                }
            }
            // остаются только товары, прошедшие все включённые фильтры
            if (filterCount > 0) {
                val filter = java.lang.StringBuilder()
                // The list opens with an empty entry so the IN clause stays well-formed when no
                // good qualifies.
                filter.append(" AND Goods.ID IN (''")
                for (key in helpFlag.keys) {
                    // A good is kept only if it passed every enabled filter: with history and
                    // channel both on, filterCount is 2 and a good counted once is left out.
                    if (helpFlag[key]!! < filterCount) continue
                    filter.append(",'")
                    filter.append(key)
                    filter.append("'")
                }
                filter.append(")")
                where += filter.toString()
            }
            query = query.replace("<ORDERJOIN>", orderJoin)
            query = query.replace("<WHERE>", where)
            query = query.replace("<ORDER>", orderBy)
            // The query runs on Globals.CurrentDatabase, while the header check above uses
            // activity.db.
            goodsCursor = Globals.CurrentDatabase.Database!!.rawQuery(query, null)
        }

        // Stores the clicked position and row on the activity before opening the item editor.
        override fun onRowClick(position: Int) {
            activity.EditPosition = position
            activity.EditRow = getItem(position)
            val editRow = activity.EditRow
            val editUnit = editRow!!.unit
            Log.assertTrue("unit is null", editUnit != null)
            val intent = Intent()
            intent.setClass(Globals.context, OrderItemActivity::class.java)
            intent.setAction("EditRow")
            intent.putExtra("GoodId", editRow!!.good.Id)
            intent.putExtra("Count", editRow.count)
            // The rest is sent as OrderItemUtils.restAmount of the row's rest, or 0.0 when that
            // gives null.
            intent.putExtra("Rest", OrderItemUtils.restAmount(editRow.rest) ?: 0.0)
            intent.putExtra("Bonus", editRow.bonus.toDouble())
            var baseUnitPrice = editRow.price
            if (editUnit != null) {
                // The coefficient is rounded to two decimals before dividing: coef 12 and price
                // 120 give 10, and coef 0.333333 becomes 0.33; a rounded coef of 0 leaves the
                // price unchanged.
                val coef = Math.round(editUnit._coef * 100.0) / 100.0
                if (coef != 0.0) {
                    baseUnitPrice /= coef
                }
            }
            intent.putExtra("BasePrice", baseUnitPrice)
            if (editUnit != null) {
                intent.putExtra("UnitId", editUnit.Id)
            } else {
                intent.putExtra("UnitId", "")
            }
            intent.putExtra("PriceTypeId", activity.Doc!!.priceType?.Id ?: "")
            intent.putExtra("TableId", 17)
            intent.putExtra("Requisites", editRow!!.requisites)
            // Plan and History are sent only when the good has a sales help entry.
            val rowHelp = activity.SalesHelps[editRow!!.good.Id]
            if (rowHelp != null) {
                intent.putExtra("Plan", rowHelp.Plan)
                intent.putExtra("History", rowHelp.History)
            }
            // Every editable flag follows the document's Editable() result.
            intent.putExtra("Editable", activity.Doc!!.Editable())
            intent.putExtra("PriceEditable", activity.Doc!!.Editable())
            intent.putExtra("TypePriceEditable", activity.Doc!!.Editable())
            intent.putExtra("DiscountEditable", activity.Doc!!.Editable())
            intent.putExtra("UseClientRestFacing", false)
            intent.putExtra("UseBonus", false)
            intent.putExtra("ClientId", activity.Doc!!.client!!.Id)
            // The editor is started for a result under request code 1.
            activity.startActivityForResult(intent, 1)
        }
    }
