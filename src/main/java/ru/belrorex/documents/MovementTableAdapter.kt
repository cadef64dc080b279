/*
 * Shows the goods of a movement document as a list whose rows combine catalog data, prices, stock
 * rests and the document's own rows. initCursor builds one SQL query from the activity's filters,
 * storages and price types, and stores the result in goodsCursor. getItem reads the cursor at a
 * position and returns the document's existing GoodRow for that good, or a new one, after
 * refreshing its rests, price and colour. getCellText turns a row into the text of one cell, and
 * onRowClick opens the item editor for a row. getItem opens the cursor itself when it is still
 * null, so initCursor runs before any row is read.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.content.Intent

import java.util.Locale

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import kotlin.text.restsStorage
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

/**
 * The base adapter receives the view for the current list mode and the document header id. It also
 * receives a click callback that routes to the activity, and both `!!` calls throw during
 * construction if that view or the header is missing.
 */
open class MovementTableAdapter(private val activity: MovementActivity) : GoodsTableAdapter(
    activity.contextDrariLix,
    activity.listModeViews[activity.listViewMode]!!,
    activity.Doc.headerTable!!.Id,
    { i: Int -> activity.onRowClick(i) }) {

    // The storage used for the main-storage columns, replaced in init by the default storage when
    // one is configured.
    lateinit var storageMain: Storage
    // Null when there is no default storage; initCursor then binds '' for it, and the main-storage
    // subqueries then count every storage.
    val idStorageDefault: String?

    init {
        // The empty storage is assigned first so the lateinit field is set even when no default
        // storage exists.
        storageMain = Storage.getEmpty(activity.dbParams, activity.db)
        idStorageDefault = AgentSettings.getDefaultStorage(activity.dbParams, activity.db)
        idStorageDefault?.let {
            storageMain = Storage.load(activity.dbParams, activity.db, it)
        }

        // Any fast count change refreshes the activity's info fields; the index passed in is
        // ignored.
        val changeListener = FastCountChangeListener { i: Int -> activity.updateInfoFields() }
        setFastCountChangeListener(activity.findViewById(R.id.viewFastCount), activity.findViewById(R.id.textCount), changeListener)

        fastCountChangeCellId = R.id.textCell2
    }

    // Picks the text by the cell's cashbox placeholder and prefixes a non-empty result with the
    // cell's token. For example, the token "Ц" and a price of "150" give "Ц 150"; unknown
    // placeholders give "".
    public override fun getCellText(cell: ReqControlTape, row: GoodRow): String {
        var str: String
        when (cell.cashbox) {
            "<Цена>" -> str = Formatter.formatSumWithoutCents(activity.contextDrariLix, row.price, false)
            "<Сумма>" -> str = GoodRow.FormatSum(row.getSum())
            "<Цена закупочная>" -> if (activity.showPurchase!!) {
                // With no purchase price stored, the row's sale price is shown instead.
                val mrPrice: Double? = row.mRPrice
                str = GoodRow.FormatSum(mrPrice ?: row.price)
            } else str = ""
            "<Цена базовая> <Ед>" -> {
                // Converts the price of the row's unit to a price per base unit, and a zero
                // coefficient counts as 1. For example, a base coefficient of 1, a row unit
                // coefficient of 12 and a price of 120 give 1 * 120 / 12 = 10 per base unit.
                val baseUnit = GoodUnit.loadBase(activity.dbParams, activity.db, row.good.Id)
                var coef: Double = baseUnit._coef
                if (coef == 0.0) coef = 1.0
                var coef2: Double = row.unit._coef
                if (coef2 == 0.0) coef2 = 1.0
                str = GoodRow.FormatSum(coef * row.price / coef2) + " " + baseUnit.Descr
            }
            "<НаличиеВсеСкл>" -> str = GoodRow.FormatCount(row, row.restTotal)
            "<Наличие>" -> str = GoodRow.FormatCount(row, row.rest)
            "<Наличие на основном складе>" -> str = GoodRow.FormatCount(row, row.restMainStorage)
            "<Основной склад>" -> str = storageMain.Descr
            "<Есть фото>" -> str = if (row.good.internalProps.picture.isNotEmpty()) "Есть" else "Нет"
            "<% наценки>" -> str = if (activity.showPurchase!!) {
                val mrPrice: Double? = row.mRPrice
                // Markup is taken over the sale price, so a price of 200 and a purchase price of
                // 150 give (200 - 150) * 100 / 200 = 25%. A null or non-positive purchase price,
                // or a zero price, gives 0 and avoids a division by zero.
                GoodRow.FormatSum(if (mrPrice != null && mrPrice > 0.0 && row.price != 0.0) (row.price - mrPrice) * 100.0 / row.price else 0.0) + "%"
            } else ""
            "<Кол-во> <Ед>" -> str = Formatter.formatGoodBaseCount(row.count * row.unit._coef, row.good, row.unit, true, false, activity.dbParams.showRestAsUpSht())
            "<Описание>" -> str = row.good.internalProps.longDescr
            else -> str = ""
        }

        // Empty values, such as hidden purchase columns, return without the token so the cell
        // stays blank.
        if (str.isEmpty()) {
            return str
        }

        val code = cell.token
        if (code.isNotEmpty()) {
            str = "$code $str"
        }

        return str
    }

    public override fun getItem(position: Int): GoodRow {
        // The cursor is built lazily on the first row request.
        if (goodsCursor == null) {
            initCursor()
        }

        var row: GoodRow
        goodsCursor!!.moveToPosition(position)
        // Column 0 is Goods.Id.
        val good = Good.load(activity.dbParams, activity.db, goodsCursor!!.getString(0))
        // A good already in the document reuses that row, so its entered count and unit are shown.
        // Otherwise a new row with index -1 takes its unit from cursor columns 2–6, 9 and 14.
        if (activity.Doc.Table.containsKey(good.Id)) {
            row = activity.Doc.Table[good.Id] as GoodRow
        } else {
            row = GoodRow(activity.dbParams, activity.db, -1)
            row.good = good
            val unitId = goodsCursor!!.getString(2)
            val unitName = goodsCursor!!.getString(3)
            val unitCoef = goodsCursor!!.getDouble(4)
            val unitWeight = goodsCursor!!.getDouble(5)
            val unitType = goodsCursor!!.getInt(6)
            val unitCode = goodsCursor!!.getString(9)
            val unitBarCode = goodsCursor!!.getString(14)
            row.unit = GoodUnit(activity.dbParams, activity.db, good.Id, unitId, unitName, unitCoef, unitWeight, unitType, unitCode, unitBarCode)
        }

        // Rests are filtered by the document's source firm only when the setting for firms in
        // rests is on.
        val rests = activity.contextDrariLix.dbModel.getRests(row.good, if (AgentSettings.isUseFirmInRests(activity.contextDrariLix.db)) activity.Doc.FirmSource else null, activity.Doc.fullId)
        row.rest = restsStorage(rests, row.storage, false)
        // restTotal is the sum over every rest entry returned, whatever its storage.
        row.restTotal = GoodRest.sum(rests.values)

        // An autoselect main storage gets a main-storage rest of 0 instead of a lookup.
        if (storageMain.isAutoselect()) row.restMainStorage = Countable(0.0) else row.restMainStorage = restsStorage(rests, storageMain, false)
        // Column 8 is the selected price, falling back to the default price type and then to 0.
        // Multiplying by the unit coefficient gives the price per row unit, so 5 with a
        // coefficient of 10 becomes 50.
        row.price = goodsCursor!!.getDouble(8) * row.unit._coef

        // Column 7 is Goods.Color.
        activity.updateRowColor(row, goodsCursor!!.getInt(7))

        // Column 12 is PurchasePrice, scaled to the row unit the same way as the price.
        row.priceMinRec = goodsCursor!!.getDouble(12) * row.unit._coef

        return row
    }

    override fun initCursor() {
        val widgetFilter = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter)
        val group = widgetFilter.get()
        val mapGoodsInDoc = HashMap<String, Int>()
        val idDoc = activity.Doc.headerTable!!.Name + "_" + activity.Doc.Number.toString()
        // The clause starts with 1=1 so each later filter can append " AND ...".
        var filterWithAllGoods = "WHERE 1=1\n"
        if (activity.filterColored) {
            filterWithAllGoods += " AND Goods.Color<>0 "
        }

        val adParams = ArrayList<String>()
        val idPriceType = if (activity.Doc.PriceType != null) activity.Doc.PriceType!!.Id else ""
        adParams.add(idPriceType)
        // The query uses SQLite numbered parameters, and each number is the list size right after
        // its add. The price type is ?1, the default price type ?2, the storage ?3 and the
        // document ?4; the good group is ?5 if present, followed by the purchase price type and
        // the main storage.
        val idParamPriceType = Integer.toString(adParams.size)

        adParams.add(Globals.CurrentDatabase.defaultPriceType)
        val idParamDefaultPT = Integer.toString(adParams.size)

        val db = activity.db
        // A void source storage binds '', and each "?N='' OR Storage=?N" condition then matches
        // all storages.
        if (!activity.Doc.StorageSource!!.isVoid)
            adParams.add(activity.Doc.StorageSource!!.Id)
        else
            adParams.add("")

        val idParamStorage = Integer.toString(adParams.size)
        adParams.add(idDoc)
        val idParamDoc = Integer.toString(adParams.size)
        var idParamGoodGroup = ""
        val goodGroup = group.goodGroup
        if (goodGroup != null) {
            adParams.add(goodGroup.Id)
            idParamGoodGroup = Integer.toString(adParams.size)
        }

        // Without a configured purchase price type, the document's price type is used, and that
        // `!!` throws if it is null.
        val idMRPriceType: String? = AgentSettings.getMRPriceType(db)
        adParams.add(idMRPriceType ?: activity.Doc.PriceType!!.Id)
        val idParamMRPriceType = Integer.toString(adParams.size)

        if (idStorageDefault != null)
            adParams.add(idStorageDefault)
        else
            adParams.add("")

        val idParamStorageMain = Integer.toString(adParams.size)

        // Storage rests are GoodRests plus GoodActions, minus this document's own actions, so
        // stock is shown without the current document's effect. Units.Type&2=2 keeps only units
        // with bit 2 set. filterPresent turns the storage join into an INNER JOIN, which drops
        // goods with no rest rows there. The <WHERE>, <HAVING> and <ORDER> markers are replaced
        // below, and results stop at 10000 rows.
        val SQL = "SELECT Goods.Id, Goods.DESCR,\n" +
                "    Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type,\n" +
                "    Goods.Color,\n" +
                "    COALESCE(PricesSel.Price, PricesDef.Price, 0),\n" +
                "    COALESCE(Units.Code, ''),\n" +
                "    SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRest,\n" +
                "    SUM(COALESCE(GoodRestsTotal.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRestTotal,\n" +
                "    PricesPurchase.Price AS PurchasePrice,\n" +
                "    SUM(COALESCE(GoodRestsMainStorage.Rest, 0)-COALESCE(CurDocActionsMainStorage.Count, 0)) AS GoodRestMainStorage,\n" +
                "    Units.BarCode,\n" +
                "    GoodRestsTotal.TypeRest\n" +
                "FROM Goods\n" +
                (if (idParamGoodGroup.isNotEmpty()) (
                        "  INNER JOIN GoodGroupAssign ON GoodGroupAssign.Good=Goods.ID AND GoodGroupAssign.GoodGroup=?" + idParamGoodGroup + "\n"
                        ) else "") +
                "  INNER JOIN Units ON Units.Good=Goods.ID AND Units.Type&2=2\n" +
                (if (activity.filterPresent) "  INNER JOIN (\n" else "  LEFT OUTER JOIN (\n") +
                "    SELECT GoodRestsActions.Good, SUM(COALESCE(GoodRestsActions.Rest, 0)+COALESCE(GoodRestsActions.Actions, 0)) AS Rest\n" +
                "    FROM (\n" +
                "        SELECT Good, Rest AS Rest, NULL AS Actions\n" +
                "        FROM GoodRests\n" +
                "        WHERE ?" + idParamStorage + "='' OR Storage=?" + idParamStorage + "\n" +
                "        UNION ALL\n" +
                "        SELECT Good, NULL, Count\n" +
                "        FROM GoodActions\n" +
                "        WHERE ?" + idParamStorage + "='' OR Storage=?" + idParamStorage + "\n" +
                "    ) AS GoodRestsActions\n" +
                "    GROUP BY Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID" + "\n" +
                "  LEFT OUTER JOIN (\n" +
                "    SELECT GoodRestsActions.Good, SUM(COALESCE(GoodRestsActions.Rest, 0)+COALESCE(GoodRestsActions.Actions, 0)) AS Rest\n" +
                "    FROM (\n" +
                "        SELECT Good, Rest AS Rest, NULL AS Actions\n" +
                "        FROM GoodRests\n" +
                "        WHERE ?" + idParamStorageMain + "='' OR Storage=?" + idParamStorageMain + "\n" +
                "        UNION ALL\n" +
                "        SELECT Good, NULL, Count\n" +
                "        FROM GoodActions\n" +
                "        WHERE ?" + idParamStorageMain + "='' OR Storage=?" + idParamStorageMain + "\n" +
                "    ) AS GoodRestsActions\n" +
                "    GROUP BY Good) AS GoodRestsMainStorage ON GoodRestsMainStorage.Good=Goods.ID\n" +
                "  LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=Goods.ID AND PricesSel.PriceType=?$idParamPriceType\n" +
                "  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?$idParamDefaultPT\n" +
                "  LEFT OUTER JOIN (\n" +
                "    SELECT GoodRestsTmp.Good, COALESCE(GoodRestsTmp.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0) AS Rest, TypeRest\n" +
                "    FROM (SELECT Good, SUM(Rest) AS Rest, MAX(Type) AS TypeRest FROM GoodRests GROUP BY Good) AS GoodRestsTmp\n" +
                "      LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions GROUP BY Good) AS GoodActionsTmp ON GoodRestsTmp.Good=GoodActionsTmp.Good\n" +
                "    ) AS GoodRestsTotal ON GoodRestsTotal.Good=Goods.ID\n" +
                "  LEFT OUTER JOIN (\n" +
                "    SELECT Good, SUM(Count) AS Count\n" +
                "    FROM GoodActions\n" +
                "    WHERE Doc=?$idParamDoc AND (?$idParamStorage='' OR Storage=?$idParamStorage)\n" +
                "    GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID" + "\n" +
                "  LEFT OUTER JOIN (\n" +
                "    SELECT Good, SUM(Count) AS Count\n" +
                "    FROM GoodActions\n" +
                "    WHERE Doc=?$idParamDoc AND (?$idParamStorageMain='' OR Storage=?$idParamStorageMain)\n" +
                "    GROUP BY Good) AS CurDocActionsMainStorage ON CurDocActionsMainStorage.Good=Goods.ID" + "\n" +
                "  LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=Goods.ID AND PricesPurchase.PriceType=?$idParamMRPriceType" + "\n" +
                "<WHERE>" + "\n" +
                "GROUP BY Goods.Id,Goods.DESCR,Units.Id,Units.DESCR,Units.Coef, Units.Weight, Units.Type, Goods.Color,COALESCE(PricesSel.Price,PricesDef.Price,0),COALESCE(Units.Code,'')" +
                "\n" + "<HAVING>"+
                " " + "<ORDER>" +
                " LIMIT 10000"

        // Without a document-order request, goods are listed by their Sort column.
        var sort = "ORDER BY Sort\n"
        var hasCountInventory = 0
        val selGroupName = group.str

        var having = "HAVING 1=1\n"
        if (activity.filterPresent){
            // With filterPresent, a good also needs a positive storage rest or a positive
            // TypeRest.
            having += " AND (GoodRest>0 OR TypeRest>0)"
        }

        // The group widget's text means one of three things: showAll adds no filter,
        // showHasCountInventory lists only the document's goods in row order, and any other text
        // is a search.
        if (selGroupName != null && selGroupName != activity.getString(R.string.showAll)) {
            if (selGroupName == activity.getString(R.string.showHasCountInventory)) { // если по документу
                if (activity.Doc.Table.isNotEmpty()) {
                    var hasCountInventoryCaseWhen = "CASE Sort"
                    for (row in activity.Doc.Table.values) {
                        val good = row!!.good
                        val cnt = mapGoodsInDoc[good.Id]
                        // Counts how many document rows each good has.
                        mapGoodsInDoc[good.Id] = if (cnt == null) 1 else cnt + 1
                        hasCountInventoryCaseWhen += " WHEN " + good.internalProps.sort + " THEN " + row!!.index
                    }
                    // The CASE maps each good's sort value to its row index, so rows follow the
                    // document order; any other Sort value maps to 0.
                    sort = "ORDER BY $hasCountInventoryCaseWhen ELSE 0 END"
                }
                hasCountInventory = 1
            } else { // если поиск
                // Spaces become wildcards and the text is lowercased, so "Red box" becomes
                // "%red%box%". Its parameter number is the list size after the add.
                adParams.add("%" + selGroupName.replace(" ", "%").lowercase(Locale.getDefault()) + "%")
                filterWithAllGoods += " AND Goods.Extra LIKE ?" + Integer.toString(adParams.size) + "\n"
            }
        }

        val hasCountInventoryObj = hasCountInventory
        // hasCountInventory is 1, so every good with at least one document row is kept. The list
        // starts with '' so that an empty document still gives valid SQL matching nothing, and
        // quotes in ids are doubled.
        if (hasCountInventoryObj > 0) {
            var goodsIdFilter = " AND Goods.ID IN (''"
            val keys = mapGoodsInDoc.keys
            for (key in keys) {
                val goodsInDoc = mapGoodsInDoc[key]
                if (goodsInDoc!! >= hasCountInventoryObj) {
                    goodsIdFilter += ",'" + key.replace("'", "''") + "'"
                }
            }
            goodsIdFilter += ")"
            filterWithAllGoods += goodsIdFilter
        }

        // Only goods available for sale are ever listed.
        filterWithAllGoods+= " AND Goods.IsAvailableForSale=1\n"

        val resultSQL = SQL
            .replace("<WHERE>", filterWithAllGoods)
            .replace("<HAVING>", having)
            .replace("<ORDER>", sort)

        // Очищаем строку поиска.
        if (activity.searchView != null) {
            // The search view is cleared only after its text was read through the group widget
            // above.
            activity.searchView!!.setQuery("", false)
            activity.searchView!!.clearFocus() // прячем клавиатуру
            activity.searchView!!.isIconified = true
        }

        // The query runs on Globals.CurrentDatabase, and the new cursor replaces goodsCursor for
        // later getItem calls.
        goodsCursor = Globals.CurrentDatabase.Database!!.rawQuery(resultSQL, adParams.toTypedArray())
    }

    // Stores the clicked position and row on the activity, then starts the item editor with the
    // "EditRow" action and request code 1.
    override fun onRowClick(positionTable: Int) {
        activity.EditPosition = positionTable
        activity.EditRow = getItem(positionTable)
        val eRow = activity.EditRow ?: return

        val unit = eRow.unit
        // Logs an assertion when the row has no unit; the code below still handles a null unit.
        Log.assertTrue("unit is null", unit != null)

        val showZeroCount = false
        val usePriceEditable = false
        val priceType = activity.Doc.PriceType

        val i = Intent()

        i.setClass(Globals.context, OrderItemActivityCompose::class.java)
        i.action = "EditRow"

        i.putExtra("GOOD", eRow.good.Id)

        val count = eRow.count
        i.putExtra("COUNT", count)

        if (unit != null)
            i.putExtra("UNIT_ID", unit.Id)
        else
            i.putExtra("UNIT_ID", "")

        i.putExtra("PRICE_TYPE_ID", priceType!!.Id)

        // The editor receives the price per base unit, so 50 with a coefficient of 10 becomes 5;
        // with no unit or a zero coefficient the row price is passed unchanged.
        val basePrice = if (unit == null || unit._coef == 0.0) {
            eRow.price
        } else {
            eRow.price / unit._coef
        }
        i.putExtra("BASE_PRICE", basePrice)

        i.putExtra("USE_CLIENT_REST", false)
        i.putExtra("USE_CLIENT_FACING", false)
        i.putExtra("USE_HISTORY_PLAN", false)
        i.putExtra("USE_REST", true)
        i.putExtra("USE_BONUS", false)
        i.putExtra("SHOW_ZERO_COUNT", showZeroCount)
        i.putExtra("PRICE_EDITABLE", usePriceEditable)
        // Price type, discount and general editing all follow the document's Editable() result.
        i.putExtra("TYPE_PRICE_EDITABLE", activity.Doc.Editable())
        i.putExtra("DISCOUNT_EDITABLE", activity.Doc.Editable())
        i.putExtra("EDITABLE", activity.Doc.Editable())

        // Built the same way as idDoc in initCursor, which is matched against GoodActions.Doc.
        i.putExtra("ID_DOC", activity.Doc.headerTable!!.Name + "_" + activity.Doc.Number.toString())
        i.putExtra("TABLE_ID", activity.Doc.tableTable!!.Id)
        i.putExtra("REQUISITES", eRow.requisites)

        i.putExtra("STORAGE_ID", activity.Doc.StorageSource!!.Id)
        // The storage is fixed to the document's source storage and cannot be changed in the
        // editor.
        i.putExtra("STORAGE_EDITABLE", false)
        i.putExtra("STORAGE_IN_TABLE", false)

        activity.startActivityForResult(i, 1)
    }
}
