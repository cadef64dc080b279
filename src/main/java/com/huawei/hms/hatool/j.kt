package com.huawei.hms.hatool

import ru.belrorex.documents.saleorder.SaleOrderActivity
import ru.belrorex.documents.saleorder.SaleOrderController55
import ru.belrorex.documents.saleorder.SaleOrderGoods
import ru.drarilix.multiversion.documents.GoodRow

/** App holder under an obfuscated name: the scan handler of the 5.5 sale/order goods page. */
class j {
    /**
     * Takes the row of a scanned good (see kotlin.collections.gotoBarcode) into the document of
     * the goods page [b] through its controller [a_2], when the document is editable.
     */
    class a : (GoodRow) -> Unit {
        lateinit var b: SaleOrderGoods
        lateinit var a_2: SaleOrderController55

        override fun invoke(row: GoodRow) {
            val activity = b.activity as SaleOrderActivity
            if (activity.state55.doc.Editable())
                activity.setState(a_2.onRowChanged(activity.state55, row, false, false))
        }
    }
}
