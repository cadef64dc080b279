/*
 * Runs one aggregated SQLite query at construction that gathers a good's description, unit, price
 * variants, sales-help figures and a sales-channel match count for the sale order returned by
 * docSupplier, and keeps the resulting cursor for reading. Settings for label use, firm-in-rests
 * and the main storage are read from AgentSettings during the same initialisation, in declaration
 * order. Query parameters are taken from the document once, so later document changes do not reach
 * the cursor. The cursor is null when the query fails, and callers must close the adapter to
 * release it.
 */
package ru.belrorex.documents

import android.database.sqlite.SQLiteCursor
import androidx.navigation.load
import com.huawei.hms.push.AgentSettings
import java.io.Closeable
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.saleorder.SaleOrderDocument
import ru.belrorex.documents.saleorder.SaleOrderTableAdapter.ItemsFilter

/**
 * idDefaultPriceType and idPricetypeMR are not stored as properties; they are only bound as the
 * second and fifth query parameters.
 */
class GoodRowAdapter(
    val contextDrariLix: DrariLixContext,
    val docSupplier: () -> SaleOrderDocument,
    val storageInTable: Boolean,
    idDefaultPriceType: String,
    idPricetypeMR: String,
    val showMRPrice: Boolean,
    filter: ItemsFilter
) : Closeable {
    val isUseLabels: Boolean = AgentSettings.isUseMarks(contextDrariLix.db)
    /**
     * If AgentSettings returns a default storage id, that id is passed to load; when both lookups
     * give null, a Storage is built with an empty id and the contractAuto string resource as its
     * name, so mainStorage is never null.
     */
    val mainStorage: Storage = AgentSettings.getDefaultStorage(contextDrariLix.dbParams, contextDrariLix.db)?.let {
        load(contextDrariLix.dbParams, contextDrariLix.db, it)
    } ?: AgentSettings.getDefaultStorage(contextDrariLix.dbParams, contextDrariLix.db)?.let {
        load(contextDrariLix.dbParams, contextDrariLix.db, it)
    } ?: Storage(contextDrariLix.dbParams, contextDrariLix.db, "", Globals.context.getString(R.string.contractAuto))
    val isUseFirmInRests = AgentSettings.isUseFirmInRests(contextDrariLix.db)
    /**
     * Positions in this list match the numbered placeholders in the query: ?1 document price type,
     * ?2 default price type, ?3 client, ?4 contract, ?5 MR price type and ?6 the last element.
     */
    val params = listOf(
        docSupplier().priceType.Id,
        idDefaultPriceType,
        docSupplier().client.Id,
        docSupplier().contract.Id,
        idPricetypeMR,
        ""
    )

    // Выполняем запрос
    val cursor = try {
        // The outer MAX/SUM without GROUP BY collapses every row of the UNION ALL into one row;
        // MAX skips NULLs, so the good columns come from the first branch, while Channel sums to
        // the count of channel-property matches. For example, one good row (Channel 0) plus two
        // matching property rows gives SUM 2, and a good row with no match gives 0. If neither
        // branch returns rows, the result is still one row, with all columns NULL, including the
        // SUM. Price takes the client price first, then the selected price type, then the default
        // type, else 0: no client price and a selected price of 10 gives 10. Only units whose Type
        // has bit value 2 set are joined.
        contextDrariLix.db.rawQuery(
            """
            SELECT
                MAX(GoodId),
                MAX(Descr),
                MAX(UnitId),
                MAX(UnitDescr),
                MAX(UnitCoef),
                MAX(UnitWeight),
                MAX(UnitType),
                MAX(Price),
                MAX(GoodColor),
                MAX(UnitCode),
                MAX(ClientPrice),
                MAX(PriceMR),
                MAX(SalesHistory),
                MAX(SalesPlan),
                SUM(Channel),
                MAX(UnitBarCode)
            FROM (
                SELECT
                    Goods.Id AS GoodId,
                    Goods.DESCR AS Descr,
                    Units.Id AS UnitId,
                    Units.DESCR AS UnitDescr,
                    Units.Coef AS UnitCoef,
                    Units.Weight AS UnitWeight,
                    Units.Type AS UnitType,
                    COALESCE(PricesClient.Price, PricesSel.Price, PricesDef.Price, 0) AS Price,
                    Goods.Color AS GoodColor,
                    Units.Code AS UnitCode,
                    PricesClient.Price AS ClientPrice,
                    PricesPurchase.Price AS PriceMR,
                    SalesHelp.SalesHistory AS SalesHistory,
                    SalesHelp.SalesPlan AS SalesPlan,
                    0 AS Channel,
                    Units.BarCode AS UnitBarCode
                FROM Goods
                    INNER JOIN Units ON (Units.Good=Goods.Id AND Units.Type&2=2)
                    LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=?6 AND PricesSel.PriceType=?1
                    LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=?6 AND PricesDef.PriceType=?2
                    LEFT OUTER JOIN ClientPrices AS PricesClient ON PricesClient.Good=?6 AND PricesClient.Client=?3 AND PricesClient.Contract=?4
                    LEFT OUTER JOIN ClientGoods AS ClientGoods ON ClientGoods.Client=?3 AND ClientGoods.Good=?6
                    LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=?6 AND PricesPurchase.PriceType=?5
                    LEFT OUTER JOIN SalesHelp ON SalesHelp.Client=?3 AND SalesHelp.Good=?6
                WHERE Goods.Id=?6

                UNION ALL

                SELECT
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    1,
                    NULL
                FROM Properties
                WHERE
                    Properties.PropertyID='КаналСбыта'
                    AND Properties.TableID=4
                    AND Properties.ObjectID=?6
                    AND Properties.Value IN (
                        SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=1 AND ObjectID=?3
                    )
            )
        """,
            params.toTypedArray()
        ) as SQLiteCursor
    } catch (e: Exception) {
        // Any failure, including the cast to SQLiteCursor, lands here; both the exception and the
        // full query text are logged so the failing statement can be inspected.
        Log.logError(e)
        Log.logError(
            """
            SELECT
                MAX(GoodId),
                MAX(Descr),
                MAX(UnitId),
                MAX(UnitDescr),
                MAX(UnitCoef),
                MAX(UnitWeight),
                MAX(UnitType),
                MAX(Price),
                MAX(GoodColor),
                MAX(UnitCode),
                MAX(ClientPrice),
                MAX(PriceMR),
                MAX(SalesHistory),
                MAX(SalesPlan),
                SUM(Channel),
                MAX(UnitBarCode)
            FROM (
                SELECT
                    Goods.Id AS GoodId,
                    Goods.DESCR AS Descr,
                    Units.Id AS UnitId,
                    Units.DESCR AS UnitDescr,
                    Units.Coef AS UnitCoef,
                    Units.Weight AS UnitWeight,
                    Units.Type AS UnitType,
                    COALESCE(PricesClient.Price, PricesSel.Price, PricesDef.Price, 0) AS Price,
                    Goods.Color AS GoodColor,
                    Units.Code AS UnitCode,
                    PricesClient.Price AS ClientPrice,
                    PricesPurchase.Price AS PriceMR,
                    SalesHelp.SalesHistory AS SalesHistory,
                    SalesHelp.SalesPlan AS SalesPlan,
                    0 AS Channel,
                    Units.BarCode AS UnitBarCode
                FROM Goods
                    INNER JOIN Units ON (Units.Good=Goods.Id AND Units.Type&2=2)
                    LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=?6 AND PricesSel.PriceType=?1
                    LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=?6 AND PricesDef.PriceType=?2
                    LEFT OUTER JOIN ClientPrices AS PricesClient ON PricesClient.Good=?6 AND PricesClient.Client=?3 AND PricesClient.Contract=?4
                    LEFT OUTER JOIN ClientGoods AS ClientGoods ON ClientGoods.Client=?3 AND ClientGoods.Good=?6
                    LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=?6 AND PricesPurchase.PriceType=?5
                    LEFT OUTER JOIN SalesHelp ON SalesHelp.Client=?3 AND SalesHelp.Good=?6
                WHERE Goods.Id=?6

                UNION ALL

                SELECT
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    NULL,
                    1,
                    NULL
                FROM Properties
                WHERE
                    Properties.PropertyID='КаналСбыта'
                    AND Properties.TableID=4
                    AND Properties.ObjectID=?6
                    AND Properties.Value IN (
                        SELECT Value FROM Properties WHERE PropertyID='КаналСбыта' AND TableID=1 AND ObjectID=?3
                    )
            )
        """
        )
        // A null cursor is the failure signal, so readers of cursor must handle null.
        null
    }

    override fun close() {
        // The null-safe call and the isClosed check let close run after a failed query or a second
        // time without touching a closed cursor.
        cursor?.let { if (!it.isClosed) it.close() }
    }
}
