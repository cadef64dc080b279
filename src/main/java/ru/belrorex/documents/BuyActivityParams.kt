/*
 * Supplies the goods suggestion provider with the current document's number, client, firm, price
 * type and storage. It reads them either from a buy screen or from a sale order goods screen,
 * according to a branch fixed at construction. Every getter reads the live document on each call,
 * so the values follow edits made after this object was built. The hasDocReason flag answers
 * getStorageInTable for the sale order branch but showNotAvailableForSale for the buy branch.
 */
package ru.belrorex.documents

import com.huawei.hms.push.AgentSettings

import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.belrorex.dbwidgets.GoodsSuggestionProvider55.ProviderParams
import ru.belrorex.documents.saleorder.SaleOrderActivity
import ru.belrorex.documents.saleorder.SaleOrderGoods

// Goods suggestion parameters for the buy screen (classId 0) or the sale order goods (other)
class BuyActivityParams(private val classId: Int, private val target: Any, private val hasDocReason: Boolean) : ProviderParams {
    /**
     * classId 0 reads the BuyActivity document. Any other value reads the sale order document, and
     * the SaleOrderGoods activity must then be the ru.belrorex SaleOrderActivity.
     */
    override fun getIdDoc(): Int {
        return when (classId) {
            0 -> (target as BuyActivity).Doc!!.Number
            else -> ((target as SaleOrderGoods).activity as SaleOrderActivity).state55.doc.Number
        }
    }

    /**
     * A missing client yields an empty string rather than null; in branch 0, Doc!! throws if the
     * buy screen has no document yet.
     */
    override fun getClientId(): String {
        return when (classId) {
            0 -> {
                val activity = target as BuyActivity
                if (activity.Doc!!.client != null) activity.Doc!!.client.Id else ""
            }
            else -> {
                val doc: SaleOrderDocument = ((target as SaleOrderGoods).activity as SaleOrderActivity).state55.doc
                if (doc.client != null) doc.client.Id else ""
            }
        }
    }

    override fun getFirmId(): String? {
        return when (classId) {
            0 -> {
                val activity = target as BuyActivity
                // Returns null, unlike the empty string used for client and price type, when
                // AgentSettings.isUseFirmInRests is false for this database.
                if (AgentSettings.isUseFirmInRests(activity.db)) activity.Doc!!.firm!!.Id else null
            }
            else -> {
                val goods = target as SaleOrderGoods
                // In this branch the activity's db decides the setting before the cast to
                // SaleOrderActivity is made.
                if (AgentSettings.isUseFirmInRests(goods.activity.db)) (goods.activity as SaleOrderActivity).state55.doc.firm.Id else null
            }
        }
    }

    override fun getPriceType(): String {
        return when (classId) {
            0 -> {
                val activity = target as BuyActivity
                if (activity.Doc!!.priceType != null) activity.Doc!!.priceType.Id else ""
            }
            else -> {
                val doc: SaleOrderDocument = ((target as SaleOrderGoods).activity as SaleOrderActivity).state55.doc
                if (doc.priceType != null) doc.priceType.Id else ""
            }
        }
    }

    /**
     * Unlike client and price type, an absent storage gives null in both branches; in branch 0 the
     * ?. operator covers a missing storage, but the cast still requires a BuyDocument55.
     */
    override fun getStorageId(): String? {
        return when (classId) {
            0 -> ((target as BuyActivity).Doc as BuyDocument55).storage?.Id
            else -> {
                val doc: SaleOrderDocument = ((target as SaleOrderGoods).activity as SaleOrderActivity).state55.doc
                if (doc.storage != null) doc.storage.Id else null
            }
        }
    }

    /**
     * The buy screen reports its own storageInTable flag, while the sale order branch reuses the
     * constructor flag.
     */
    override fun getStorageInTable(): Boolean {
        return when (classId) {
            0 -> (target as BuyActivity).storageInTable
            else -> hasDocReason
        }
    }

    /**
     * Only the buy branch can ask for goods not available for sale to be shown; the sale order
     * branch always answers false.
     */
    override fun showNotAvailableForSale(): Boolean {
        return when (classId) {
            0 -> hasDocReason
            else -> false
        }
    }
}
