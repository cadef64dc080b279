package ru.drarilix.catalog.app

import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * Загрузка страницы данных раздела каталога
 */
suspend fun loadGoodsPage(
    contextDrariLix: DrariLixContext,
    nodeId: String,
    search: String,
    isFilterHistory: Boolean,
    sortType: DbModel.SortType,
    priceTypeSale: PriceType,
    percDiscount: Double,
    goodsKey: DbModel.GoodsKey?,
    pageLimit: Int
) = (contextDrariLix.dbModel as DbModel).loadGoodsPage(
    nodeId,
    search,
    isFilterHistory,
    sortType,
    priceTypeSale,
    percDiscount,
    goodsKey,
    pageLimit
)
