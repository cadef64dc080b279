/*
 * Gives the goods suggestion provider the price type id of the current screen, picked by classId.
 * For the three document branches a missing price type yields an empty string instead of null.
 */
package ru.pelsatro.documents

import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.documents.saleorder.SaleOrderGoods

internal class DocPriceTypeParams(private val classId: Int, private val target: Any) : GoodsSuggestionProvider54.ProviderParams {

    override fun getPriceType(): String? =
        when (classId) {
            0 -> {
                val activity = target as BuyActivity
                if (activity.Doc!!.priceType != null) activity.Doc!!.priceType.Id else ""
            }
            1 -> {
                val activity = target as GoodsActivity
                // GoodsActivity's price type is read without a null check.
                activity.priceType.Id
            }
            2 -> {
                val docPriceType = (target as InventoryActivity).Doc.PriceType
                if (docPriceType != null) docPriceType.Id else ""
            }
            else -> {
                val goods = target as SaleOrderGoods
                // The sale-order document is reached through the activity's state, which must be
                // non-null here.
                if (goods.activity.mState!!.doc.priceType != null) goods.activity.mState!!.doc.priceType.Id else ""
            }
        }
}
