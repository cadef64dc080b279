package com.huawei.hms.hatool

import androidx.recyclerview.widget.RecyclerView
import ru.belrorex.documents.saleorder.SaleOrderController55
import ru.belrorex.documents.saleorder.SaleOrderGoods
import ru.drarilix.multiversion.barcode.BarcodeUtils
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.documents.saleorder.SaleOrderGoodsListener

/** App holder under an obfuscated name: the scan receiver of the 5.5 sale/order goods page. */
class SaleOrderGoodsScan {
    /**
     * The receiver kotlin.collections.gotoBarcode hands a scanned good to, for the goods page [goods]
     * whose controller is [controller]: it does what the 5.4 page's receiver SaleOrderGoodsListener does
     * (the row joins an editable document through the page activity's controller, the same object
     * as [controller]; the list's filter and view).
     */
    class Receiver : BarcodeReceiver {
        lateinit var goods: SaleOrderGoods
        lateinit var controller: SaleOrderController55

        private val page get() = SaleOrderGoodsListener(goods)

        override fun startExternalBarcodeAppAfterRowChange(value: Boolean) = page.startExternalBarcodeAppAfterRowChange(value)
        override fun createRow(res: BarcodeUtils.BarcodeSearchResult?): GoodRow = page.createRow(res)
        override fun getFilter(): FilterGoodGroup? = page.getFilter()
        override fun getFilterShowOrder(): FilterGoodGroup? = page.getFilterShowOrder()
        override fun setFilter(v: FilterGoodGroup?) = page.setFilter(v)
        override fun getGoodsView(): RecyclerView? = page.getGoodsView()
        override fun disableFilter() = page.disableFilter()
    }
}
