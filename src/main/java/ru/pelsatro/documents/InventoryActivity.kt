package ru.pelsatro.documents


import ru.drarilix.multiversion.dbobjects.Good
import android.content.Intent
import android.view.View
import android.widget.TextView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.max

import okhttp3.RequestBody

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.SalesHelp
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

class InventoryActivity {
    inner class InventoryTableAdapter :
        GoodsTableAdapter(
            contextDrariLix, listModeViews[listViewMode] as Int, Doc.HeaderTable.Id,
            Runnable { setRowsDataToTable() }) {
        init {
            this.setFastCountChangeListener(
                findViewById<View>(R.id.viewFastCount),
                findViewById<TextView>(R.id.textCount)
            ) { p1: GoodRow? ->
                Doc.Change(
                    p1,
                    true
                )
            }
            fastCountChangeCellId = R.id.textCell2
        }

        override fun getCellText(reqControlTape: ReqControlTape, goodRow: GoodRow): String {
            var str: String
            val str2 = reqControlTape.cashbox
            // The column template in cashbox selects the cell kind; an unrecognised template falls
            // through to an empty cell.
            val i = when (str2) {
                "<Цена>" -> 0
                "<Сумма>" -> 1
                "<Цена базовая> <Ед>" -> 2
                "<Есть фото>" -> 3
                "<Наличие>" -> 4
                "<История продаж>" -> 5
                "<Кол-во> <Ед>" -> 6
                "<Описание>" -> 7
                "<План> <Ед>" -> 8
                else -> -1
            }
            when (i) {
                0 -> str = RequestBody.formatSumWithoutCents(contextDrariLix, goodRow.getPrice(), false)
                1 -> str = RequestBody.formatSumWithoutCents(contextDrariLix, goodRow.getSum(), false)
                2 -> {
                    val loadBase = GoodUnit.loadBase(
                        dbParams,
                        db,
                        goodRow.good.Id
                    )
                    var d = loadBase._coef
                    // A zero coefficient counts as 1, so the result is never zeroed by a zero base
                    // coefficient nor divided by zero.
                    if (d == 0.0) {
                        d = 1.0
                    }
                    var d2 = goodRow.unit._coef
                    if (d2 == 0.0) {
                        d2 = 1.0
                    }
                    // price converted from the row's unit to the base unit
                    val d3 = goodRow.getPrice() * d / d2
                    val sb = StringBuilder()
                    str = sb.append(
                        RequestBody.formatSumWithoutCents(
                            contextDrariLix,
                            d3,
                            false
                        )
                    ).append(" ").append(loadBase.Descr).toString()
                }
                3 -> {
                    str = if (goodRow.good.internalProps.picture.length > 0) {
                        "Есть"
                    } else "Нет"
                }
                4 -> str = GoodRow.FormatCount(goodRow, goodRow.getRest())
                5 -> {
                    val salesHelp = SalesHelps[goodRow.good.Id] as SalesHelp?
                    if (salesHelp != null) {
                        str = salesHelp.History
                    } else {
                        str = ""
                    }
                }
                6 -> {
                    val unit = goodRow.unit
                    val d = goodRow.getCount() * unit._coef
                    str = RequestBody.formatGoodBaseCount(
                        d, goodRow.good, unit, true, false,
                        Globals.CurrentDatabase.showRestAsUpSht()
                    )
                }
                7 -> str = goodRow.good.internalProps.longDescr
                8 -> {
                    val salesHelp2 = SalesHelps[goodRow.good.Id] as SalesHelp?
                    if (salesHelp2 != null) {
                        val str3 = salesHelp2.Plan
                        // Empty plans and plans that mention КонОстаток show nothing. Any other
                        // plan is evaluated with Rest set to the client rest, or 0 when there is
                        // none.
                        if (str3.length == 0 || str3.contains("КонОстаток")) {
                            str = ""
                        } else {
                            val expressionEvaluator = ExpressionEvaluator(this@InventoryActivity)
                            try {
                                val clientRest = goodRow.clientRest
                                expressionEvaluator.setVariable(
                                    "Rest", "КонОстаток",
                                    clientRest?.toDouble() ?: 0.0
                                )
                                val atof = expressionEvaluator.evaluate(str3)
                                // The result is parsed with '.' as the decimal separator and no
                                // grouping, so parsing does not depend on the device locale.
                                val decimalFormat = DecimalFormat()
                                decimalFormat.isGroupingUsed = false
                                val decimalFormatSymbols = DecimalFormatSymbols()
                                decimalFormatSymbols.decimalSeparator = '.'
                                decimalFormat.decimalFormatSymbols = decimalFormatSymbols
                                decimalFormat.maximumFractionDigits = 5
                                decimalFormat.minimumFractionDigits = 0
                                // Negative plan results are clamped to 0.
                                str = RequestBody.formatGoodBaseCount(
                                    max(
                                        0.0,
                                        decimalFormat.parse(atof).toDouble()
                                    ), goodRow.good, goodRow.unit, true, false,
                                    Globals.CurrentDatabase.showRestAsUpSht()
                                )
                            } catch (unused: Exception) {
                                str = ""
                            } finally {
                                // The evaluator is closed on every path, including failures.
                                expressionEvaluator.close()
                            }
                        }
                    } else {
                        str = ""
                    }
                }
                else -> str = ""
            }
            val str4 = str
            // An empty value returns an empty cell, so the token label is never shown on its own.
            if (str4.length == 0) {
                return ""
            }
            val token = reqControlTape.token
            // A non-empty token is prefixed with one space, e.g. token "Цена:" and value "120"
            // give "Цена: 120".
            return if (token.length > 0) {
                "$token $str4"
            } else str4
        }

        override fun getItem(i: Int): GoodRow {
            var good: GoodRow
            // The cursor is opened lazily on first access.
            if (goodsCursor == null) {
                initCursor()
            }
            goodsCursor.moveToPosition(i)
            val loadById = Good.load(dbParams, db, goodsCursor.getString(0))
            // Rows already in the document keep their entered values, and only the rest is
            // refreshed from the cursor.
            if (Doc.Table.containsKey(loadById.Id)) {
                good = Doc.Table[loadById.Id] as GoodRow
                good.rest = Countable(goodsCursor.getDouble(10))
            } else {
                good = GoodRow(dbParams, db, -1)
                good.good = loadById
                good.unit = GoodUnit(
                    dbParams, db,
                    loadById.Id,
                    goodsCursor.getString(2),
                    goodsCursor.getString(3),
                    goodsCursor.getDouble(4),
                    goodsCursor.getDouble(5),
                    goodsCursor.getInt(6), goodsCursor.getString(9),
                    goodsCursor.getString(11)
                )
                // Column 8 is the price per base unit, scaled to the row's unit. Example: base
                // price 10 with coef 12 gives 120.
                good.price = goodsCursor.getDouble(8) * good.unit._coef
                good.rest = Countable(goodsCursor.getDouble(10))
            }
            // Column 7 is Goods.Color.
            updateRowColor(good, goodsCursor.getInt(7))
            return good
        }

        override fun initCursor() {
            val activity: InventoryActivity = this@InventoryActivity
            val goodGroup: FilterGoodGroup = activity
                .findViewById<GoodGroupWidget>(R.id.widgetFilter)
                .get()
            val hashMap = HashMap<String, Int>()
            val str2 = Doc.PriceType
            var str3 = ""
            val sQuery = "SELECT Goods.Id, Goods.DESCR, Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type, "
            val sQuery2 = (sQuery
                    + "Goods.Color, COALESCE(PricesSel.Price,PricesDef.Price,0), COALESCE(Units.Code,'')"
                    ) + ", Goods.Rest, Units.BarCode"
            val sQuery3 = (sQuery2 +
                    " FROM Goods " +
                    "  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2) " +
                    "  LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID)" + " AND (PricesSel.PriceType='" + (if (str2 != null) str2.Id else "") + "'" + ")) " +
                    "  LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID)" + " AND (PricesDef.PriceType='" + Globals.CurrentDatabase.defaultPriceType + "'" + ")) " +
                    "<ORDERJOIN> <WHERE> <ORDER> LIMIT 10000")
            var sWhere: String
            if (filterPresent) {
                // With filterPresent, only goods with a positive rest are listed.
                sWhere = "WHERE 1=1 AND Goods.Rest>0 "
            } else {
                sWhere = "WHERE 1=1"
            }
            var sOrder = "ORDER BY Goods.Sort"
            // number of active filters; a good is listed only if every one of them matched it
            var i = 0
            if (filterChannel) {
                for (salesHelp in SalesHelps.values as Collection<SalesHelp>) {
                    if (salesHelp.Channel) {
                        val goodId = salesHelp.GoodId
                        val i2 = hashMap[goodId]
                        hashMap[goodId] = if (i2 == null) 1 else i2 + 1
                    }
                }
                // The channel filter counts as one active filter. A good qualifies for it only if
                // a SalesHelp with Channel set names it.
                i = 1
            }
            if (filterColored) {
                sWhere += " AND Goods.Color<>0 "
            }
            val filterStr = goodGroup.str
            if (filterStr != null) {
                // showAll adds no condition.
                if (filterStr != activity.getString(R.string.showAll)) {
                    if (filterStr
                        == activity.getString(R.string.showHasCountInventory)
                    ) {
                        val rawQuery = activity.db.rawQuery(
                            "SELECT COUNT(*) FROM " + activity.Doc.HeaderTable.Name + " WHERE ID=?",
                            arrayOf((-activity.Doc.number).toString())
                        )
                        // the table rows are stored under the negated number when such a header exists
                        val negated = rawQuery.moveToFirst() && rawQuery.getInt(0) > 0
                        rawQuery.close()
                        val number = activity.Doc.number
                        // Joining the document table lets the list be ordered by the rows' Index.
                        str3 = "  LEFT OUTER JOIN " + activity.Doc.TableTable.Name + " AS OrderTable ON ((OrderTable.Doc=" + (if (negated) -number else number) + ") " + "AND (OrderTable.Good=Goods.ID)) "
                        i++
                        for (goodRow2 in activity.Doc.Table.values as Collection<GoodRow>) {
                            // Rows whose count and price are both zero are not counted as present
                            // in the document.
                            if (goodRow2.getCount().toDouble() == 0.0 && goodRow2.getPrice().toDouble() == 0.0) {
                                continue
                            }
                            val good = goodRow2.good
                            val count = hashMap[good.Id]
                            hashMap[good.Id] = if (count == null) 1 else count + 1
                        }
                        sOrder = "ORDER BY OrderTable.[Index]"
                    } else {
                        val sb = StringBuilder()
                        sb.append(sWhere)
                            .append(" AND Goods.Extra LIKE '")
                            .append("%" + filterStr.replace(" ", "%").lowercase(Locale.getDefault()).replace("'", "''") + "%")
                            .append("'")
                        sWhere = sb.toString()
                    }
                }
            } else {
                // The group filter applies only when there is no text filter.
                val goodGroup2 = goodGroup.goodGroup
                if (goodGroup2 != null) {
                    val sb3 = StringBuilder()
                    sb3.append(sWhere)
                        .append(" AND Goods.PARENT='")
                        .append(goodGroup2.Id)
                        .append("'")
                    sWhere = sb3.toString()
                }
            }
            if (i > 0) {
                // The leading '' keeps the IN list valid SQL when no good reaches the threshold.
                val sb = StringBuilder(" AND Goods.ID IN (''")
                for (str4 in hashMap.keys) {
                    // A good is kept only when it was counted once for every active filter.
                    if (hashMap[str4]!! >= i) {
                        sb.append(",'")
                            .append(str4)
                            .append("'")
                    }
                }
                sb.append(")")
                sWhere += sb.toString()
            }
            val replace3 = sQuery3.replace("<ORDERJOIN>", str3).replace("<WHERE>", sWhere)
                .replace("<ORDER>", sOrder)
            goodsCursor = Globals.CurrentDatabase.Database.rawQuery(replace3, null)
        }

        override fun onRowClick(i: Int) {
            // The position and row are kept so that the result of request 1 can be applied to
            // them.
            EditPosition = i
            EditRow = this@InventoryTableAdapter.getItem(i)

            val unit = EditRow!!.unit

            // EditRow.unit was already read above, so the null branches below are only reached if
            // the assertion does not stop execution.
            Log.assertTrue("unit is null", unit != null)
            val intent = Intent()
            intent.setClass(Globals.context!!, OrderItemActivityCompose::class.java)
            intent.setAction("EditRow")
            intent.putExtra("GOOD", EditRow!!.good.Id)
            intent.putExtra("COUNT", EditRow!!.getCount().toDouble())
            if (unit != null) {
                intent.putExtra("UNIT_ID", unit.Id)
            } else {
                intent.putExtra("UNIT_ID", "")
            }
            intent.putExtra("PRICE_TYPE_ID", Doc.PriceType!!.Id)
            var min: Double
            min = EditRow!!.getPrice()
            if (unit != null) {
                val coef = unit._coef
                if (coef != 0.0) {
                    // The coefficient is rounded to two decimals before dividing. Example: price
                    // 3.3 with coef 0.333 becomes 3.3 / 0.33 = 10.
                    min /= Math.round(coef * 100.0) / 100.0
                }
            }
            intent.putExtra("BASE_PRICE", min)
            intent.putExtra("USE_CLIENT_REST", false)
            intent.putExtra("USE_CLIENT_FACING", false)
            intent.putExtra("USE_HISTORY_PLAN", false)
            intent.putExtra("USE_REST", false)
            intent.putExtra("USE_BONUS", false)
            intent.putExtra("SHOW_ZERO_COUNT", true)
            intent.putExtra("PRICE_EDITABLE", Doc.Editable())
            intent.putExtra("TYPE_PRICE_EDITABLE", Doc.Editable())
            intent.putExtra("DISCOUNT_EDITABLE", Doc.Editable())
            intent.putExtra("EDITABLE", Doc.Editable())
            intent.putExtra("TABLE_ID", 38)
            intent.putExtra("REQUISITES", EditRow!!.requisites)
            intent.putExtra("CLIENT_ID", Doc.docClient!!.Id)
            startActivityForResult(intent, 1)
        }
    }
}
