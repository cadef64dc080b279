/*
 * Answers search-suggestion queries for goods with one SQLite query. It returns _id,
 * suggest_text_1 with stock and price, suggest_text_2 with the description, and
 * suggest_intent_data with the good's id. Settings come from the object held in
 * GoodsSuggestionProvider54.listener_ref, which must either implement ProviderParams or be absent.
 * Values for ?1 to ?8 are appended to selectorArgs in index order, so each slot must be filled
 * even when its clause is left out. At most 100 goods are returned, in Goods.Sort order.
 */
package ru.belrorex.dbwidgets


import com.huawei.hms.push.AgentSettings
import android.app.SearchManager
import android.database.Cursor
import android.net.Uri

import java.util.Locale

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Storage
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54

/**
 * Предоставляет автодополнение для поиска товаров
 */
class GoodsSuggestionProvider55 : GoodsSuggestionProvider54() {

    /**
     * Adds to the inherited parameters the storage, document, firm and client used to bind ?3, ?4,
     * ?7 and ?8, plus the availability switch.
     */
    interface ProviderParams : GoodsSuggestionProvider54.ProviderParams {
        /** Если = null, то наличие выводится для хранилища по умолчанию или общее(в зав. от getStorageInTable)
         * иначе - для подобранного в getStorageId
         */
        fun getStorageId(): String?
        fun getIdDoc(): Int
        /**
         * Bound as ?7. A null becomes an empty string, which lifts the firm condition in every
         * rest and action subquery.
         */
        fun getFirmId(): String?

        /**
         * true - наличие по хранилищу по умолчанию
         * false - по подобранному в getStorageId (если не подобрано - общее)
         */
        fun getStorageInTable(): Boolean
        /**
         * When not null, client codes in ClientGoods are searched as well, and the id is bound as
         * ?8.
         */
        fun getClientId(): String?

        fun showNotAvailableForSale(): Boolean
    }

    /**
     * Returns null in three cases: for the bare suggestion path, for a parameters object of the
     * wrong type, or when the query throws.
     */
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {

        // The last path segment is the typed text. The call throws if the URI has no path
        // segments.
        val query =
            uri.lastPathSegment!!.lowercase(Locale.getDefault())
        if (query == SearchManager.SUGGEST_URI_PATH_QUERY) {
            return null
        }
        val selectorArgs = mutableListOf<String>()

        val params = GoodsSuggestionProvider54.listener_ref?.get()

        if (params != null && params !is ProviderParams) {
            Log.logError("Неверный класс параметров ProviderParams передан в GoodsSuggestionProvider")
            return null
        }
        // A null providerParams is allowed and leads to the fallback values below. In the SQL,
        // stock is divided by Units.Coef and price is multiplied by it. The Units join keeps only
        // units with Type bit 1 set and a non-zero Coef, so the division never divides by zero.
        // Both stock figures subtract the current document's actions.
        val providerParams = params as ProviderParams?

        var sql = """
            SELECT
                Goods.ROWID AS _id,
                Goods.DESCR AS suggest_text_2,
                '${Globals.context.getString(R.string.labelPresence)} '||CAST(SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0))/Units.Coef AS TEXT)||'/'||CAST(SUM(COALESCE(GoodRestsTotal.Rest, 0)-COALESCE(CurDocActions.Count, 0))/Units.Coef AS TEXT)||Units.DESCR||
                ' ${Globals.context.getString(R.string.labelPrice)} '||COALESCE(PricesSel.Price*Units.Coef,PricesDef.Price*Units.Coef,0)||'' AS suggest_text_1,
                Goods.ID AS suggest_intent_data
            FROM Goods
              INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&1=1 AND Units.Coef!=0)
              LEFT OUTER JOIN Prices AS PricesSel ON ((PricesSel.Good=Goods.ID) AND (PricesSel.PriceType=?1))
              LEFT OUTER JOIN Prices AS PricesDef ON ((PricesDef.Good=Goods.ID) AND (PricesDef.PriceType=?2))
              LEFT OUTER JOIN (
                SELECT GoodRests.Good, SUM(COALESCE(GoodRests.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0)) AS Rest
                FROM GoodRests LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions WHERE (?3='' OR Storage=?3) AND (?7='' OR Firm=?7) GROUP BY Good) AS GoodActionsTmp ON GoodRests.Good=GoodActionsTmp.Good
                WHERE (?3='' OR GoodRests.Storage=?3) AND (?7='' OR GoodRests.Firm=?7)
                GROUP BY GoodRests.Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID
              LEFT OUTER JOIN (
                SELECT GoodRestsTmp.Good, COALESCE(GoodRestsTmp.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0) AS Rest
                FROM (SELECT Good, SUM(Rest) AS Rest FROM GoodRests WHERE (?7='' OR Firm=?7) GROUP BY Good) AS GoodRestsTmp
                  LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions WHERE (?7='' OR Firm=?7) GROUP BY Good) AS GoodActionsTmp ON (GoodRestsTmp.Good=GoodActionsTmp.Good)
                ) AS GoodRestsTotal ON GoodRestsTotal.Good=Goods.ID
              LEFT OUTER JOIN (
                SELECT Good, SUM(Count) AS Count
                FROM GoodActions
                WHERE Doc=?4 AND Storage=?3  AND (?7='' OR Firm=?7)
                GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID
        """

        val defaultStorage = AgentSettings.getDefaultStorage(
            Globals.CurrentDatabase!!,
            Globals.CurrentDatabase!!.Database
        )
        if (providerParams != null) {
            selectorArgs += providerParams.getPriceType()
            selectorArgs += Globals.CurrentDatabase!!.defaultPriceType
            // When getStorageInTable is true, ?3 is the default storage. Otherwise it is the
            // chosen storage, or an empty string meaning all storages.
            if (providerParams.getStorageInTable()) {
                selectorArgs += defaultStorage ?: ""
            } else {
                selectorArgs += providerParams.getStorageId() ?: ""
            }
            // CurDocActions has no empty-string escape, so it matches only actions of document ?4
            // stored in exactly storage ?3.
            selectorArgs += providerParams.getIdDoc().toString()
        } else {
            // Without parameters, ?1, ?3 and ?4 are empty strings, and only ?2, the default price
            // type, carries a value.
            selectorArgs += ""
            selectorArgs += Globals.CurrentDatabase!!.defaultPriceType
            selectorArgs += ""
            selectorArgs += ""
        }

        // Spaces become %, so "red apple" gives "%red%apple%". The query is already lowercased by
        // this point.
        val filter = "%" + query.replace(' ', '%').lowercase(Locale.getDefault()) + "%"
        val clientId = providerParams?.getClientId()
        sql += if (clientId != null) "   LEFT OUTER JOIN ClientGoods ON ClientGoods.Client=?8 AND ClientGoods.Good=Goods.ID\n" else ""
        sql += "WHERE (Goods.Extra LIKE ?5\n"

        selectorArgs.add(filter)

        // ?6 is bound as an empty string when the ClientGoods condition is absent, so that the
        // firm still lands at position 7.
        if (clientId != null) {
            sql += "   OR ClientGoods.Code LIKE ?6\n"
            selectorArgs.add(filter)
        } else {
            selectorArgs.add("")
        }
        sql += "      )\n"

        // Goods not available for sale are hidden unless parameters exist and ask for them.
        if (providerParams?.showNotAvailableForSale() != true) {
            sql += "      AND Goods.isAvailableForSale=1\n"
        }
        // The group key includes the unit and its price, so a good with several matching units
        // yields one row per unit.
        sql += "\n            GROUP BY Goods.ROWID, Goods.DESCR, Units.Coef, Units.DESCR, COALESCE(PricesSel.Price*Units.Coef,PricesDef.Price*Units.Coef,0), Goods.ID\n            ORDER BY Goods.Sort\n            LIMIT 100\n        "

        selectorArgs.add(providerParams?.getFirmId() ?: "")
        // Клиент передаётся последним параметром (?8)
        if (clientId != null) {
            selectorArgs.add(clientId)
        }

        var c: Cursor? = null
        try {
            Log.logDebug(sql)
            Log.logDebug(selectorArgs.toString())
            // Query errors are logged, and null is returned instead of an exception.
            c = Globals.CurrentDatabase!!.Database!!.rawQuery(
                sql,
                selectorArgs.toTypedArray()
            )
        } catch (e: Exception) {
            Log.logError(e)
        }
        return c
    }
}
