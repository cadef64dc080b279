package ru.drarilix.common.ui

import com.huawei.hms.push.AgentSettings
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderDocument

/**
 * A sale from the van (van selling) ships goods that must be in stock: one blocking warning for
 * each row whose count and bonus exceed the row's rest. Orders and other sales give none.
 */
fun DrariLixContext.checkSaleGoodsPresent(doc: SaleOrderDocument): List<Warning> {
    if (doc !is SaleDocument && doc !is ru.belrorex.documents.saleorder.SaleDocument) return emptyList()
    if (!AgentSettings.isVanSelling(db)) return emptyList()
    return doc.table.values.filter { it.isNotValidCount() }.map {
        Warning(context.getString(R.string.msgSaleGoodsNotPresent, it.good.Descr), true, true, true)
    }
}
