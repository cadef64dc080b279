package ru.belrorex.documents

import ru.belrorex.dbwidgets.GoodsSuggestionProvider55
import ru.pelsatro.documents.GoodsActivity

/**
 * The goods suggestions' parameters of the goods list (no document): the list's price type, rests of
 * the default storage or in total, no client codes, no firm, goods available for sale only.
 */
abstract class SearchParamListener(private val activity: GoodsActivity) : GoodsSuggestionProvider55.ProviderParams {
    abstract fun getExtraSearchParams(): String

    override fun getPriceType(): String = activity.priceType.Id
    override fun getStorageId(): String? = null
    override fun getIdDoc(): Int = 0
    override fun getFirmId(): String? = null
    override fun getStorageInTable(): Boolean = false
    override fun getClientId(): String? = null
    override fun showNotAvailableForSale(): Boolean = false
}
