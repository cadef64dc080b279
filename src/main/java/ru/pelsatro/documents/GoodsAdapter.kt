/*
 * Lists goods for one price type and group as rows of a goods table backed by a SQLite cursor.
 * initCursor builds the query from the filter flags and group, getItem turns one cursor row into a
 * GoodRow, and getCellText renders each display cell of that row. A row click loads the GoodRow
 * and hands it to listenerRowClick. getItem returns null until initCursor has set goodsCursor.
 */
package ru.pelsatro.documents

import android.util.TypedValue
import android.view.MenuItem

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape

open class GoodsAdapter(
    context: DrariLixContext, flags: Int, val group: FilterGoodGroup, val priceType: PriceType,
    protected val filterPresent: Boolean, protected val filterColored: Boolean, private val filterHasPrice: Boolean,

    private val listenerRowClick: (row: GoodRow) -> Unit, listenerContextMenu: MenuItem.OnMenuItemClickListener
) :
    GoodsTableAdapter(context, flags, 4, listenerContextMenu) {

    init {
        // Default cells are filled in only when every cell is null, so a layout with any
        // configured cell is kept as it is.
        if (cellInfos.find { it -> it != null } == null) {
            val tv = TypedValue()
            contextDrariLix.context.theme.resolveAttribute(android.R.attr.colorForeground, tv, true)
            defaultColor = tv.data
            // Cell 1 gets a fixed constant as its second argument, while cell 2 gets the theme's
            // resolved colorForeground value.
            cellInfos[1] = ReqControlTape("", 0xFF6D00, "<Цена>")
            cellInfos[2] = ReqControlTape("", tv.data, "<Наличие>")
        }
        shortForm=1
    }

    override fun getCellText(tape: ReqControlTape, row: GoodRow): String {
        var ret: String? = null
        when (tape.cashbox) {
            "<Есть фото>" -> {
                ret = if (row.good.internalProps.picture.isNotEmpty()) "Есть" else "Нет"
            }

            "<Наличие>" -> {
                ret = GoodRow.FormatCount(row, row.rest)

            }

            "<Наличие на основном складе>" -> {
                ret = GoodRow.FormatCount(row, row.restMainStorage)

            }

            "<НаличиеВсеСкл>" -> {
                ret = GoodRow.FormatCount(row, row.restTotal)

            }

            "<Цена>" -> {
                ret = Formatter.formatSumWithoutCents(contextDrariLix, row.price.toDouble(), false)
            }

            "<Цена со скидкой>" -> {
                ret =
                    Formatter.formatSumWithoutCents(
                        contextDrariLix,
                        Log.applyDiscount(row.price.toDouble(), row.discount.discount),
                        false
                    )

            }

            "<Описание>" -> {
                ret = row.good.internalProps.longDescr
            }

            "<Цена базовая> <Ед>" -> {
                // Prices by the good's base unit, with any zero coefficient counted as 1 so
                // nothing divides by zero: price 120 for a row unit with _coef 12 and a base _coef
                // of 1 gives 120 * 1 / 12 = 10, followed by the base unit's text.
                val goodObj = contextDrariLix.let { GoodUnit.loadBase(it.dbParams, it.db, row.good.Id) }

                var coefGood = goodObj._coef
                if (coefGood == 0.0) {
                    coefGood = 1.0
                }
                var coefUnit = row.unit._coef
                if (coefUnit == 0.0) {
                    coefUnit = 1.0
                }
                val price = Formatter.formatSumWithoutCents(
                    contextDrariLix,
                    (row.price.toDouble() * coefGood) / coefUnit, false
                )

                ret = "$price $goodObj"
            }

            else -> {
                if (ret == null) {
                    val cashbox = tape.cashbox
                    // A cell such as "<Req_Weight kg>" has its first word stripped of the
                    // five-character prefix, giving "Weight". The requisites are CRLF-separated
                    // "name\tvalue" lines, so the line "Weight\t2.5" makes the cell "2.5". A
                    // cashbox with no space is skipped and the cell stays empty.
                    if (cashbox.startsWith("<Req_")) {
                        var split = cashbox.split(" ")
                        if (split.size >= 2) {
                            val reqName = split[0].substring(5)
                            var reqInfo = row.requisites
                            split = reqInfo.split("\r\n")
                            for (reqLine in split) {
                                if (reqLine.startsWith("$reqName\t")) {
                                    val tmp = reqLine.split("\t")
                                    if (tmp.size > 1) {
                                        ret = tmp[1]
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (ret == null) ret = ""
        var tok: String = tape.token
        // A non-blank token becomes a label, so token "Qty" and value "5" give "Qty 5". An empty
        // value also drops the label, which leaves the cell blank.
        tok = if (!tok.isBlank()) "$tok " else ""
        return if (ret.isNotEmpty()) tok + ret else ""
    }


    public override fun getItem(i: Int): GoodRow? {
        val goodsCursor0 = goodsCursor ?: return null

        // Move to the correct record based on the i
        val row = GoodRow(contextDrariLix.dbParams, contextDrariLix.db, -1)
        // Columns are read by index, so they must stay in the order initCursor selects: 0 ID, 1
        // Rest+Acts, 2 the chosen price.
        goodsCursor0.moveToPosition(i)
        row.good =
            Good.load(contextDrariLix.dbParams, contextDrariLix.db, goodsCursor0.getString(0))
        row.rest = Countable(goodsCursor0.getDouble(1))
        var coef = row.good.defaultUnit._coef
        if (coef == 0.0) {
            coef = 1.0
        }
        // The cursor price is multiplied by the default unit's coefficient: price 10 with _coef 6
        // gives 60, and a _coef of 0 counts as 1.
        row.price=(goodsCursor0.getDouble(2) * coef)
        val color= row.good.color
        row.updateColor(contextDrariLix.context,color,false)
        return row
    }


    override fun initCursor() {
        val prices = priceType.Id
        // COALESCE takes the selected type's price, then the default price type's, and 0 when the
        // good has neither.
        var sql =
            "SELECT ID,Rest+Acts, COALESCE(PricesSel.Price,PricesDef.Price,0) FROM Goods " +
                    "  LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType='$prices'))   LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType='${contextDrariLix.dbParams.defaultPriceType}')) <WHERE> ORDER BY Sort"

        // "1=1" keeps the clause valid on its own, so every later condition can start with AND.
        var cndition = if (filterPresent) {
            "WHERE 1=1 AND Goods.Rest+Goods.Acts>0 "
        } else {
            "WHERE 1=1"
        }
        if (filterColored) {
            cndition += " AND Goods.Color<>0 "
        }
        if (filterHasPrice) {
            // Both joined prices must be positive, so a good priced in only one of the two types
            // is left out.
            cndition += " AND PricesSel.Price>0 AND PricesDef.Price>0"
        }

        // Values of the WHERE part are passed as query arguments
        val args = ArrayList<String>()
        if (this.group.str != null) {
            if (group.str != contextDrariLix.context.getString(R.string.showAll)) {
                // Spaces become wildcards, so a group text "red apple" matches Extra as
                // "%red%apple%", lowercased in the device locale.
                var sfilter = ("%" + group.toString().replace(" ", "%") + "%")
                sfilter = sfilter.lowercase(contextDrariLix.context.resources.configuration.locale)
                cndition += " AND Goods.Extra LIKE ?"
                args.add(sfilter)
            }
        } else if (this.group.goodGroup != null) {
            cndition += " AND PARENT=?"
            args.add(this.group.goodGroup!!.Id)
        }

        sql = sql.replace("<WHERE>", cndition)
        goodsCursor = (contextDrariLix.db.rawQuery(sql, args.toTypedArray()))
    }

    override fun onRowClick(row: Int) {
        val item = getItem(row) ?: return
        listenerRowClick(item)
    }

}
