/*
 * Lists goods for sale with their price and stock. initCursor builds one SQLite query into
 * goodsCursor, and getItem turns a row of that cursor into a GoodRow. initCursor has to run before
 * getItem, because getItem returns null while goodsCursor is null. The query's bound values come
 * from priceType, the database's default price type, the default storage, the chosen group and its
 * search text. Rows are ordered by Sort.
 */
package ru.belrorex.dbwidgets


import com.huawei.hms.push.AgentSettings
import android.view.MenuItem

import java.util.Locale

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext

class GoodsAdapter(
    context: DrariLixContext,
    flags: Int,
    group: FilterGoodGroup,
    priceType: PriceType,
    blockPriceChange: Boolean,
    selectionAllowed: Boolean,
    filterColored: Boolean,
    onSetPrice: (GoodRow) -> Unit,
    listener: MenuItem.OnMenuItemClickListener,
) : ru.pelsatro.documents.GoodsAdapter(
    context,
    flags,
    group,
    priceType,
    blockPriceChange,
    selectionAllowed,
    filterColored,
    onSetPrice,
    listener,
) {
    /**
     * Builds the row for one list position from two cursor columns: column 0 is the good's id and
     * column 2 is the unit price. The good and its stock are loaded again from the database; the
     * query's rest columns are not read here.
     */
    override fun getItem(position: Int): GoodRow? {
        if (goodsCursor == null) {
            return null
        }
        val row = GoodRow(contextDrariLix.dbParams, contextDrariLix.db, -1)
        goodsCursor!!.moveToPosition(position)
        row.good = Good.load(contextDrariLix.dbParams, contextDrariLix.db, goodsCursor!!.getString(0))
        // The rest is the sum of all values that getRests returns for this good.
        row.rest = GoodRest.sum(contextDrariLix.dbModel.getRests(row.good, null, "").values)
        // Нулевой коэффициент единицы считается равным 1
        val coef = row.good.defaultUnit._coef
        // Column 2 holds the selected price type's price, else the default type's price, else 0,
        // scaled to the default unit. For example, price 10 with coef 12 gives 120, and with coef
        // 0 gives 10.
        row.price = goodsCursor!!.getDouble(2) * (if (coef == 0.0) 1.0 else coef)
        row.updateColor(contextDrariLix.context, row.good.color, false)
        return row
    }

    /**
     * Replaces goodsCursor with a new query. The SQL keeps <WHERE> and <HAVING> markers that are
     * filled in at the end, because the search filter adds its parameter only after the joins are
     * written.
     */
    override fun initCursor() {
        val defaultStorage = AgentSettings.getDefaultStorage(contextDrariLix.dbParams, contextDrariLix.db)
        val sql = StringBuilder(
            "SELECT Goods.Id,\n" +
                    "    SUM(COALESCE(GoodRestsStorage.Rest, 0)) AS GoodRest,\n" +
                    "    COALESCE(PricesSel.Price, PricesDef.Price, 0),\n" +
                    "    SUM(COALESCE(GoodRestsTotal.Rest, 0)) AS GoodRestTotal,\n" +
                    "    MAX(GoodRestsTotal.TypeRest) AS TypeRest\n" +
                    "FROM Goods\n"
        )
        // Номер параметра в запросе равен позиции значения в списке
        val args = mutableListOf<String>()
        args.add(priceType.Id)
        // Each index is read right after its add, so ?1 is the selected price type, ?2 the default
        // price type and ?3 the storage.
        val priceSelIndex = args.size
        args.add(Globals.CurrentDatabase!!.defaultPriceType)
        val priceDefIndex = args.size
        // With no default storage an empty string is bound. That makes the ?3="" branches true, so
        // rests and actions from every storage are counted.
        args.add(defaultStorage ?: "")
        val storageIndex = args.size
        val goodGroup = group.goodGroup
        // When a group is chosen, its id becomes ?4 and the inner join keeps only goods assigned
        // to that group. Otherwise the search text, if any, takes ?4.
        if (goodGroup != null) {
            args.add(goodGroup.Id)
            sql.append("  INNER JOIN GoodGroupAssign ON GoodGroupAssign.Good=Goods.ID AND GoodGroupAssign.GoodGroup=?${args.size}\n")
        }
        // With filterPresent, the inner join drops goods that have no GoodRests row in the
        // storage; otherwise such goods stay, with a rest of 0. The storage subquery adds
        // GoodActions counts to GoodRests. GoodRestsTotal does the same across all storages and
        // also takes the highest rest Type.
        sql.append(if (filterPresent) "  INNER JOIN (\n" else "  LEFT OUTER JOIN (\n")
            .append("    SELECT GoodRests.Good, SUM(COALESCE(GoodRests.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0)) AS Rest\n")
            .append(
                "    FROM GoodRests LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions WHERE ?$storageIndex=\"\" OR Storage=?$storageIndex" +
                        " GROUP BY Good) AS GoodActionsTmp ON GoodRests.Good=GoodActionsTmp.Good\n"
            )
            .append("    WHERE ?$storageIndex=\"\" OR GoodRests.Storage=?$storageIndex\n")
            .append(
                "    GROUP BY GoodRests.Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID\n" +
                        "  LEFT OUTER JOIN (\n" +
                        "    SELECT GoodRestsTmp.Good, COALESCE(GoodRestsTmp.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0) AS Rest, TypeRest\n" +
                        "    FROM (SELECT Good, SUM(Rest) AS Rest, MAX(Type) AS TypeRest FROM GoodRests GROUP BY Good) AS GoodRestsTmp\n" +
                        "      LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions GROUP BY Good) AS GoodActionsTmp ON (GoodRestsTmp.Good=GoodActionsTmp.Good)\n" +
                        "    ) AS GoodRestsTotal ON GoodRestsTotal.Good=Goods.ID\n"
            )
            .append("  LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=Goods.ID AND PricesSel.PriceType=?$priceSelIndex\n")
            .append("  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?$priceDefIndex\n")
            .append("<WHERE>GROUP BY Goods.ID,COALESCE(PricesSel.Price, PricesDef.Price, 0)\n<HAVING>\nORDER BY Sort")
        // With filterPresent, a good is kept only if its total rest is positive or its TypeRest is
        // above 0.
        val having = if (filterPresent) "HAVING 1=1\n AND (GoodRestTotal>0 OR TypeRest>0)" else "HAVING 1=1\n"
        var where = if (filterColored) "WHERE 1=1\n AND Goods.Color<>0 " else "WHERE 1=1\n"
        val str = group.str
        // The text filter is skipped when str is null or equals the show-all label.
        if (str != null && str != contextDrariLix.context.getString(R.string.showAll)) {
            // The pattern is built from group.toString(), not from str. Spaces become % and the
            // text is lowercased, so "Red Apple" becomes "%red%apple%" and matches those words in
            // that order within Goods.Extra.
            val filter = group.toString().replace(" ", "%").lowercase(Locale.getDefault())
            args.add("%$filter%")
            where += " AND Goods.Extra LIKE ?${args.size}"
        }
        where += " AND Goods.IsAvailableForSale=1\n"
        goodsCursor = Globals.CurrentDatabase!!.Database!!.rawQuery(
            sql.toString().replace("<WHERE>", where).replace("<HAVING>", having),
            args.toTypedArray()
        )
    }
}
