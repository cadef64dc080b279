/*
 * Backs the goods list of a purchase document screen. initCursor builds one SQL query over goods,
 * units, rests, prices and the current document's own movements, and stores the result in
 * goodsCursor. getItem turns each cursor row into a GoodRow, reusing the document's row when the
 * good is already in its table, then fills rests for the row's storage, for all storages and for
 * the main storage set up in init. getCellText renders extra cell tokens for storage, rests,
 * missing labels and markup. onRowClick packs the chosen row into an Intent and shows the embedded
 * order item widget instead of the tabs.
 */
package ru.belrorex.documents

import ru.drarilix.multiversion.database.GoodRest
import android.content.Intent
import android.view.View
import ru.drarilix.multiversion.dbobjects.Storage.Companion.getEmpty
import ru.drarilix.multiversion.dbobjects.Storage.Companion.load
import com.huawei.hms.push.AgentSettings
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.text.restsStorage
import okhttp3.RequestBody
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.belrorex.documents.orderitem.OrderItemActivity2

/**
 * Adds storage-aware rests and purchase-only cells to the base adapter; wherever the header
 * storage is needed, the document is cast to BuyDocument55.
 */
class BuyTableAdapter(activity: BuyActivity) : ru.pelsatro.documents.BuyTableAdapter(activity) {
    // Read through the base's field: the base constructor reaches the activity before this class's own fields are set.
    override val activity: BuyActivity get() = super.activity as BuyActivity

    /**
     * Read once when the adapter is built and used only by the "<Недостаточно меток>" cell;
     * onRowClick reads the marks setting again for USE_SERIES.
     */
    val isUseLabels = AgentSettings.isUseMarks(activity.db)
    // Основной склад
    var storageMain: Storage = getEmpty(activity.dbParams, activity.db)

    /**
     * Runs after the property initializers above, so storageMain already holds the empty storage
     * when it may be replaced here.
     */
    init {
        val defStorage = AgentSettings.getDefaultStorage(activity.dbParams, activity.db)

        // Replaces the base adapter's quick count listener with one bound to this adapter.
        fastCountChangedListener = BuyFastCountChangedListener(this)

        // With no default storage configured, storageMain stays the empty storage.
        defStorage?.let{
            storageMain = load(activity.dbParams, activity.db, defStorage)
        }
    }

    /**
     * Column indexes follow the SELECT in initCursor: 0-1 good id and name, 2-6 unit fields, 8
     * price, 9 color, 10 unit code, 11 purchase price, 12 barcode; goodsCursor is assigned in
     * initCursor and dereferenced here with !!.
     */
    override fun getItem(position: Int): GoodRow {
        goodsCursor!!.moveToPosition(position)

        val good = Good(activity.dbParams, activity.db, goodsCursor!!.getString(0), goodsCursor!!.getString(1))

        // The document table is keyed by good id, so each good has at most one row; an existing
        // row keeps the unit, price and storage the user already set.
        val existsInTable = activity.Doc!!.table.containsKey(good.Id)

        val hasMainStorage = activity.storageInTable

        val row = if (  existsInTable           ) {
            activity.Doc!!.table[good.Id] as GoodRow
        } else GoodRow(activity.dbParams, activity.db, -1).apply {
            this.good = good

            unit = GoodUnit(
                activity.dbParams, activity.db, good.Id,
                goodsCursor!!.getString(2), goodsCursor!!.getString(3),
                goodsCursor!!.getDouble(4), goodsCursor!!.getDouble(5), goodsCursor!!.getInt(6),
                goodsCursor!!.getString(10), goodsCursor!!.getString(12)
            )

            // The query price is per base unit and is scaled to the chosen unit, e.g. 10.0 per
            // base unit with coef 12 gives 120.0.
            price = goodsCursor!!.getDouble(8) * unit._coef

            // With per-row storages the new row keeps GoodRow's own storage; otherwise it takes
            // the header storage of the document.
            if (!hasMainStorage) {
                storage = (activity.Doc as BuyDocument55).storage
            }
        }

        // Rests are fetched per good, limited to the document's firm only when the firm-in-rests
        // setting is on.
        val rests = activity.contextDrariLix.dbModel.getRests(
            row.good,
            if(AgentSettings.isUseFirmInRests(activity.contextDrariLix.db))
                activity.Doc!!.firm
            else null,
            activity.Doc!!.fullId
        )

        // row.rest covers the row's storage, restTotal sums every entry returned, and
        // restMainStorage covers storageMain.
        row.rest = restsStorage(rests, row.storage, hasMainStorage)
        row.restTotal = GoodRest.sum(rests.values)

        // An autoselect main storage shows a zero rest instead of looking one up.
        row.restMainStorage = with(storageMain){
            if(isAutoselect())
                Countable(0.0)
            else
            restsStorage(rests, this, hasMainStorage)
        }

        // Column 9 is Goods.Color.
        activity.updateRowColor(row, goodsCursor!!.getInt(9))

        // Column 11 is the purchase price, scaled to the row's unit the same way as the sale
        // price.
        row.priceMinRec = goodsCursor!!.getDouble(11) * row.unit._coef

        return row
    }

    /**
     * Placeholders are numbered: right after each add, parameters.size is the 1-based ?N index of
     * that value, so ?1 price type, ?2 default price type, ?3 client, ?4 contract, ?5 storage, ?6
     * firm, ?7 document, then the optional group, the purchase price type and the optional search
     * text.
     */
    override fun initCursor() {
        // Получение фильтра из виджета в шапке
        val filter = (activity.findViewById<View>(R.id.widgetFilter) as GoodGroupWidget).get()

        // Переменные привязки
        val parameters: MutableList<String> = ArrayList()

        // Counts, per good id, how many of the enabled list filters (history or plan, channel,
        // rows of this document) the good passes.
        val params = HashMap<String, Int>()

        // An empty id makes the PricesSel join match nothing, so prices fall back to the default
        // price type.
        val priceTypeId =
            if (activity.Doc!!.priceType != null) activity.Doc!!.priceType.Id else ""

        // Номер документа
        val docId = activity.Doc!!.headerTable.Name + "_" + activity.Doc!!.Number

        // Client and contract are dereferenced with !!, so the document must have both before the
        // cursor is built.
        val defaultStorage = AgentSettings.getDefaultStorage(activity.dbParams, activity.db)

        parameters.add(priceTypeId)
        val priceTypeIdParam = parameters.size.toString()

        val defaultPriceTypeId = activity.dbParams.defaultPriceType
        parameters.add(defaultPriceTypeId)
        val defaultPriceTypeParam = parameters.size.toString()

        parameters.add(activity.Doc!!.client!!.Id)
        val clientParam = parameters.size.toString()

        parameters.add(activity.Doc!!.contract!!.Id)
        val contractParam = parameters.size.toString()

        // Склад
        if (activity.storageInTable) {
            if (defaultStorage != null)
                parameters.add(defaultStorage)
            else
                parameters.add("")
        }
        else {
            val storageId =
                if (!(activity.Doc as BuyDocument55).storage.isVoid) (activity.Doc as BuyDocument55).storage.Id else ""
            parameters.add(storageId)
        }

        val storageParam = parameters.size.toString()

        // Фирма
        if(AgentSettings.isUseFirmInRests(activity.db))
            // As with storage, an empty firm id turns off every firm condition in the query.
            parameters.add(activity.Doc!!.firm!!.Id)
        else
            parameters.add("")
        val firmParam = parameters.size.toString()


        // Same "<header table>_<number>" form as ID_DOC in onRowClick; it is matched against
        // GoodActions.Doc to find this document's own movements.
        parameters.add(docId)
        val docIdParam = parameters.size.toString()


        // Отбор
        var filterPart = ""
        if (filter.goodGroup != null) {
            parameters.add(filter.goodGroup.Id)
            // The group id is added just before its placeholder, so its number equals
            // parameters.size at this point.
            filterPart = "  INNER JOIN GoodGroupAssign ON (GoodGroupAssign.GoodGroup=?" + parameters.size + ") AND (GoodGroupAssign.Good=Goods.ID)\n"
        }

        // справочная цена закупки
        val priceTypeMinRecId = AgentSettings.getMRPriceType(activity.db)
        // Without a configured reference purchase price type, the document's price type is used
        // for PurchasePrice.
        parameters.add(
            if (priceTypeMinRecId != null) priceTypeMinRecId else priceTypeId
        )
        val priceTypeMinRecParam = parameters.size.toString()

            // The order of the selected columns must stay in step with the column indexes read in
            // getItem.
            var sql = ("SELECT Goods.Id, Goods.DESCR,\n"
                + "    Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type,\n"
                + "    SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRest,\n"
                + "    COALESCE(PricesClient.Price, PricesSel.Price, PricesDef.Price, 0),\n"
                + "    Goods.Color,\n"
                + "    COALESCE(Units.Code,''),\n"
                + "    PricesPurchase.Price AS PurchasePrice,\n"
                + "    Units.BarCode\n"
                + "FROM Goods\n"
                + filterPart
                + "  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2)\n")

            // With a filter on, the inner join drops goods that have no rest or movement rows, and
            // the HAVING built below keeps only positive rests or Type>0.
            sql +=  if (activity.filter.filterPresent)
            "  INNER JOIN (\n"
        else
            "  LEFT OUTER JOIN (\n"

        // Rests and movements are combined with UNION ALL and summed per good, so rest = stored
        // rest + all movements.
        sql += ("    SELECT GoodRestsActions.Good, SUM(COALESCE(GoodRestsActions.Rest, 0)+COALESCE(GoodRestsActions.Actions, 0)) AS Rest, MAX(GoodRestsActions.Type) AS Type   "
                + " FROM (\n        SELECT Good, Rest AS Rest, NULL AS Actions, Type AS Type\n"
                + "        FROM GoodRests\n")

        // Both halves of the union apply the same storage and firm conditions.
        sql += "        WHERE (?" + storageParam + "='' OR Storage=?" + storageParam + ")\n"
        sql += "           AND (?" + firmParam + "='' OR Firm=?" + firmParam + ")\n"
        sql += ("        UNION ALL\n        SELECT Good, NULL, Count, 0 AS Type\n"
                + "        FROM GoodActions\n")

        sql += "        WHERE (?" + storageParam + "='' OR Storage=?" + storageParam + ")\n"
        sql += "           AND (?" + firmParam + "='' OR Firm=?" + firmParam + ")\n"

        sql += ("    ) AS GoodRestsActions\n"
                + "    GROUP BY Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID\n")

            // Keeps only goods with a positive price in the document's price type.
            if(activity.filter.filterHasPrice == true)
            sql += ("  INNER JOIN Prices ON Prices.Good=Goods.ID"
                    + " AND Prices.PriceType=?" + priceTypeIdParam + " AND Prices.Price>0\n")
            // Price priority is client price, then the document's price type, then the default
            // price type, then 0; CurDocActions is subtracted from the rest in the SELECT.
            sql += ("  LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=Goods.ID AND PricesSel.PriceType=?" + priceTypeIdParam + "\n"
                    + "  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?" + defaultPriceTypeParam + "\n"
                    + "  LEFT OUTER JOIN ClientPrices AS PricesClient ON PricesClient.Good=Goods.ID AND\n"
                    + "      PricesClient.Client=?" + clientParam + " AND PricesClient.Contract=?" + contractParam + "\n"

                    // Настройки по клиенту
                    + "  LEFT OUTER JOIN ClientGoods AS ClientGoods ON ClientGoods.Client=?" + clientParam + " AND ClientGoods.Good=Goods.ID\n"

                    // Движение в текущем документе, если открыли уже начатый
                    + "  LEFT OUTER JOIN (\n"
                    + "    SELECT Good, SUM(Count) AS Count\n"
                    + "    FROM GoodActions\n"
                    + "    WHERE Doc=?" + docIdParam + " AND (?" + storageParam + "='' OR Storage=?" + storageParam + ")\n"
                    + "           AND (?" + firmParam + "='' OR Firm=?" + firmParam + ")\n"
                    + "    GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID\n"

                    //справочная цена закупки
                    + "  LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=Goods.ID AND PricesPurchase.PriceType=?" + priceTypeMinRecParam + "\n"

                    // Специальное поле для соединений
                    + "<ORDERJOIN>\n"

                    // Дополнительные данные для отбора записей
                    + "<WHERE>\n"

                    // Группировка
                    + "GROUP BY Goods.Id, Goods.DESCR, Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type,"
                    + " COALESCE(PricesSel.Price, PricesDef.Price, 0), Goods.Color, COALESCE(Units.Code, '') "
                    // Условие на остаток
                    + "<HAVING>\n"
                    + "<ORDER>\n"
                    + "LIMIT 10000")

        // Условия на остаток
        val having = if (activity.filter.filterPresent)
            "HAVING 1=1\n" +
            " AND (GoodRest>0 OR GoodRestsStorage.Type>0)"
        else "HAVING 1=1\n"

        // Информация по истории и плану
        val salesHelps = activity.SalesHelps


        // A good passes the list filters only if its count in params reaches historyParam, e.g.
        // with history and channel both on historyParam is 2 and a good with history but no
        // channel flag (count 1) is left out.
        var historyParam = 0
        // Если включен отбор по наличию истории
        if(activity.filter.filterHistory) {
            historyParam = 1
            for (help in salesHelps.values)
                if (help.History.isNotEmpty()||help.Plan.isNotEmpty() )
                    // A good counts once here whether it has history, plan or both.
                    params[help.GoodId] = (if (params.containsKey(help.GoodId)) params[help.GoodId]!! else 0) + 1
        }

        // Если включен отбор по наличию на канале
        if(activity.filter.filterChannel) {
            historyParam += 1
            for (help in salesHelps.values)
                if (help.Channel)
                    params[help.GoodId] = (if (params.containsKey(help.GoodId)) params[help.GoodId]!! else 0) + 1
        }

        // Если включен отбор по разукрашиванию
        var where = if (activity.filter.filterColored)
            "WHERE 1=1\n AND Goods.Color<>0 "
        else "WHERE 1=1\n"

        // Selects markable goods whose rounded count plus bonus differs from the number of scanned
        // labels, e.g. count 3, bonus 0 and 2 labels; if no row qualifies, no condition is added.
        if (activity.filter.filterLowLabels == true){
            val idLowLabelGoods = StringBuilder()
            for (row in activity.Doc!!.table.values){

                if((row.good.internalProps.isMarkable != Good.Markable.NotMarkable)&&
                    (Math.round(row.bonus + row.count)!=row.series.size.toLong())){
                    if (idLowLabelGoods.isNotEmpty()) idLowLabelGoods.append(",")
                    idLowLabelGoods.append("'").append(row.good.Id).append("'")
                }
            }

            if (idLowLabelGoods.isNotEmpty())
                where += " AND Goods.ID IN ($idLowLabelGoods) "
        }

        // Сортировка
        var order = "ORDER BY Goods.Sort\n"

        // Дополнительное соединение с табличной частью документа
        var filterComment = ""
        // showAll leaves the list unfiltered, showHasCountBuy restricts it to this document's
        // rows, and any other text searches Goods.Extra.
        val filterGroup = filter.str
        if (filterGroup != null && filterGroup != activity.getString(R.string.showAll)) {
            if (filterGroup == activity.getString(R.string.showHasCountBuy)) {
                var docIsPosted = false
                // Looks up a header row whose ID is the negated document number; if one exists,
                // table rows are joined by the negated number instead of the plain one.
                val cursor = activity.db!!.rawQuery("SELECT COUNT(*) FROM " + activity.Doc!!.headerTable.Name + " WHERE ID=?", arrayOf((-activity.Doc!!.Number).toString()))
                if (cursor.moveToFirst())
                    docIsPosted = cursor.getInt(0) > 0
                cursor.close()

                filterComment =
                    "  LEFT OUTER JOIN " + activity.Doc!!.tableTable!!.Name + " AS BuyTable ON ((BuyTable.Doc="+(if(docIsPosted) -activity.Doc!!.Number else activity.Doc!!.Number)+") AND (BuyTable.Good=Goods.ID)) "

                // Counts as one more list filter, passed by goods whose rows have a count, bonus
                // or requisites.
                historyParam+=1
                for (row in activity.Doc!!.table.values) {
                    if (row.bonus != 0.0 || row.count != 0.0 || row.requisites.isNotEmpty())
                        params[row.good.Id] = (if (params.containsKey(row.good.Id)) params[row.good.Id]!! else 0) + 1
                }
                // Sorting by the row index of the joined table keeps the goods in document order.
                order = "ORDER BY BuyTable.[Index]"
            } else {
                // Spaces become wildcards and the text is lowercased, e.g. "Red Tea" becomes
                // "%red%tea%".
                parameters.add("%" + filterGroup.replace(" ", "%").lowercase(Locale.getDefault()) + "%")
                where += " AND Goods.Extra LIKE ?" + parameters.size + "\n"
            }
        }

        // История и/или плана - добавляется в WHERE
        if (historyParam>0) {
            // The leading '' keeps the IN list valid when no good qualifies; the query then
            // returns no rows.
            val condition = StringBuilder(" AND Goods.ID IN (''")
            for (goodHistory in params.keys) {
                if (params[goodHistory]!! >= historyParam) {
                    condition.append(",'").append(goodHistory).append("'")
                }
            }
            condition.append(")")
            where += condition
        }

        // Without a document reason, only goods marked available for sale are listed.
        if (!activity.hasDocReason()){
            where += " AND Goods.IsAvailableForSale=1\n"
        }

        // Привязка условия
        sql = sql.replace("<ORDERJOIN>", filterComment)
            .replace("<WHERE>", where)
            .replace("<ORDER>", order)
            .replace("<HAVING>", having)

        // Сброс строки поиска
        if (activity.searchView != null) {
            // Clears the query without submitting it, then collapses the search view.
            activity.searchView!!.setQuery("", false)
            activity.searchView!!.clearFocus()
            activity.searchView!!.isIconified = true
        }

        // Загрузка курсора
        goodsCursor =    activity.db!!.rawQuery(sql, parameters.toTypedArray())
    }

    /**
     * mode.cashbox names the token and mode.token is the prefix put before a non-empty value;
     * tokens not handled here go to the base adapter.
     */
    override fun getCellText(mode: ReqControlTape, row: GoodRow): String {
        val text: String
        val strToken: String
        val linesSplitter = mode.token

        when (mode.cashbox) {
            "<Склад>" -> {
                // Per-row storage mode shows the row's storage, otherwise the header storage.
                text = if (activity.storageInTable) row.storage.Descr else (activity.Doc as BuyDocument55).storage.Descr
                strToken = linesSplitter
            }

            "<НаличиеВсеСкл>" -> {
                text = GoodRow.FormatCount(row, row.restTotal)
                strToken = linesSplitter
            }
            "<Основной склад>" -> {
                text = storageMain.Descr
                strToken = linesSplitter
            }
            "<Наличие на основном складе>" -> {
                text = GoodRow.FormatCount(row, row.restMainStorage)
                strToken = linesSplitter
            }
            "<Недостаточно меток>" -> {
                if (isUseLabels && row.good.internalProps.isMarkable != Good.Markable.NotMarkable) {
                    // Разница между количеством (с бонусом) и числом считанных меток
                    val lack = (row.bonus + row.count).toInt() - row.series.size
                    strToken = if (lack == 0) "" else linesSplitter
                    text = if (lack != 0) lack.toString() else ""
                } else {
                    text = ""
                    strToken = ""
                }
            }
            "<Цена закупочная>" -> {
                // Both purchase cells stay empty unless the activity shows purchase prices.
                if(!activity.showPurchase) {
                    text = ""
                    strToken = ""
                }
                else {
                    strToken = linesSplitter
                    // Falls back to the sale price when the row has no purchase price.
                    text = ru.drarilix.common.Formatter.formatSumWithoutCents(activity.contextDrariLix, row.mRPrice ?: row.price, false)
                }
            }
            "<% наценки>" -> {
                if(!activity.showPurchase) {
                    text = ""
                    strToken = ""
                }else{
                    val mrPrice = row.mRPrice
                    // Markup is taken as a share of the sale price, e.g. price 120 and purchase 90
                    // give (120-90)*100/120 = 25.0 before formatting; a missing or zero purchase
                    // price, or a zero sale price, gives 0.
                    text = GoodRow.FormatSum(if(mrPrice!=null && mrPrice > 0.0 && row.price != 0.0)
                        (row.price - mrPrice) * 100.0 / row.price else 0.0)+"%"
                    strToken = linesSplitter
                }
            }
            else -> return super.getCellText(mode, row)
        }

        // An empty value drops the prefix too, so the cell shows nothing.
        if (text.isEmpty()) {
            return ""
        }

        return if (strToken.isNotEmpty()) strToken + " " + text else text
    }

    /**
     * Stores the edited position and row on the activity before the order item widget is filled
     * from them.
     */
    override fun onRowClick(position: Int) {
        activity.EditPosition = position

        activity.EditRow = getItem(activity.EditPosition)

        // A new row in per-row storage mode starts on the last storage the user edited;
        // storageLastEdit must be set then, or !! throws.
        if (activity.EditRow!!.isEmpty() && activity.storageInTable) {
            activity.EditRow!!.storage = activity.storageLastEdit!!
        }

        val currentUnit = activity.EditRow!!.unit

        Log.assertTrue("unit is null", currentUnit != null)

        // Формируем сообщение
        val intent = Intent()
        intent.setClass(Globals.context, OrderItemActivity2::class.java)
        intent.action = "EditRow"
        // Основные данные
        intent.putExtra("GOOD", activity.EditRow!!.good.Id)
        intent.putExtra("FIRM", activity.Doc!!.firm!!.Id)

        // Прочие данные
        intent.putExtra("SERIES", activity.EditRow!!.series)
        val editRow = activity.EditRow
        // Passes the labels already scanned for every other good in the document, leaving out the
        // edited good's own rows.
        intent.putExtra("OTHER_LABELS", (activity.Doc as BuyDocument55).Table.values.filter { it.good != editRow!!.good }.flatMap { it.series.asList() }.toTypedArray())
        intent.putExtra("USE_SERIES", activity.EditRow!!.good.internalProps.isMarkable != Good.Markable.NotMarkable && AgentSettings.isUseMarks(activity.db))
        intent.putExtra("COUNT", activity.EditRow!!.count)
        intent.putExtra("BONUS", activity.EditRow!!.bonus.toDouble())

        // Reverses the unit scaling from getItem, e.g. 120.0 with coef 12 gives 10.0; a zero coef
        // leaves the price as is.
        var basePrice = activity.EditRow!!.price
        if (currentUnit != null && currentUnit._coef != 0.0) {
            basePrice /= currentUnit._coef
        }
        intent.putExtra("BASE_PRICE", basePrice)

        if (currentUnit != null)
            intent.putExtra("UNIT_ID", currentUnit.Id)
        else
            intent.putExtra("UNIT_ID", "")

        intent.putExtra("PRICE_TYPE_ID", activity.Doc!!.priceType!!.Id)

        // Склад
        intent.putExtra("USE_STORAGE", true)
        // The storage can be changed in the widget only when storages are kept per row.
        if (activity.storageInTable) {
            intent.putExtra("STORAGE_ID", activity.EditRow!!.storage.Id)
            intent.putExtra("STORAGE_EDITABLE", true)
        }
        else {
            intent.putExtra("STORAGE_ID", (activity.Doc as BuyDocument55).storage.Id)
            intent.putExtra("STORAGE_EDITABLE", false)
        }
        intent.putExtra("STORAGE_IN_TABLE", activity.storageInTable)

        intent.putExtra("TABLE_ID", 17)

        // Реквизиты
        intent.putExtra("REQUISITES", activity.EditRow!!.requisites)

        // Подсказки
        val help = activity.SalesHelps[activity.EditRow!!.good.Id]
        // Plan and history are sent only when sales help exists for this good.
        if (help != null) {
            intent.putExtra("PLAN", help.Plan)
            intent.putExtra("HISTORY", help.History)
        }

        // Настройки прав
        intent.putExtra("EDITABLE", activity.Doc!!.Editable())
        intent.putExtra("PRICE_EDITABLE", activity.Doc!!.Editable())
        intent.putExtra("USE_CLIENT_REST", false)
        intent.putExtra("USE_CLIENT_FACING", false)
        intent.putExtra("USE_BONUS", false)

        intent.putExtra("CLIENT_ID", activity.Doc!!.client!!.Id)
        intent.putExtra("ID_DOC", activity.Doc!!.headerTable.Name + "_" + activity.Doc!!.Number)

        val good = activity.EditRow!!.good

        // Switches the screen to order item mode: the tabs are hidden, the widget is shown and its
        // back-press callback is turned on.
        activity.isOrderItemMode = true

        activity.widgetOrderItem.set(intent)

        activity.tabHost.visibility = View.GONE
        activity.widgetOrderItem.visibility = View.VISIBLE
        activity.onBackPressedInOrderItem.isEnabled = true
        activity.setActionBarTitle(activity.getString(R.string.good))
        activity.setActionBarSubtitle(good.Descr)
        activity.supportActionBar?.setIcon(null)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Rebuilds the options menu for order item mode.
        activity.invalidateOptionsMenu()
    }
}
