package com.huawei.location.utils

import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The app's holder that the document-reason list calls under this name (not a Huawei SDK class).
 */
object DocReasonPayments {
    /**
     * What the unsent cash receipts (PKOs) of the client, other than the receipt idPko, have paid
     * on each reason of debts (reason Id to debt). A receipt's DocReason column lists its reasons'
     * ids (separated by \u001f); its sum pays them in that order, each up to its debt. Sent
     * receipts are left out: the debts loaded from the server already count them.
     */
    @JvmStatic
    fun getDocReasonPayments(context: DrariLixContext, client: Client, idPko: Int, debts: Map<String, Double>): Map<String, Double> {
        val paid = HashMap<String, Double>()
        context.db.rawQuery(
            "SELECT DocReason, Sum FROM PKOs WHERE (?='' OR Client=?) AND ID<>? AND IFNULL(Sent,0)=0 ORDER BY ID",
            arrayOf(client.Id, client.Id, idPko.toString())
        ).use {
            while (it.moveToNext()) {
                var rest = it.getDouble(1)
                for (id in (it.getString(0) ?: "").split('\u001f')) {
                    val debt = debts[id] ?: continue
                    val part = minOf(rest, debt - (paid[id] ?: 0.0)).coerceAtLeast(0.0)
                    paid[id] = (paid[id] ?: 0.0) + part
                    rest -= part
                }
            }
        }
        return paid
    }
}
