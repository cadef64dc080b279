@file:JvmName("DocBarcodesKt")
package kotlin.collections

import android.widget.Toast
import androidx.compose.ui.geometry.findGoodsByBarcode
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeSource
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeSearchResult
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BarcodeReceiver
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter

/*
 * App code under a stdlib package name (its callers import it from here): a scanned barcode
 * goes to the document screen's goods. The first good found counts; none shows a toast.
 */
private fun findScanned(context: DrariLixContext, barcode: Barcode, onlyForSale: Boolean): BarcodeSearchResult? {
    val found = findGoodsByBarcode(context, barcode.barcode, onlyForSale)
    if (found.isEmpty()) {
        Toast.makeText(context.context, String.format(context.context.getString(R.string.msgBarcodeNotFound), barcode.barcode), Toast.LENGTH_LONG).show()
        return null
    }
    return found[0]
}

/**
 * The document row of the scanned good (a new row, priced at the default price type, if the
 * document has none) moves to the scanned unit and gains the scanned count; onRow takes it.
 * For example, 2 boxes of 12 scanned as 1 piece give 25 pieces.
 */
fun gotoBarcode(context: DrariLixContext, rows: Collection<GoodRow?>, barcode: Barcode, onlyForSale: Boolean, onRow: (GoodRow) -> Unit) {
    val result = findScanned(context, barcode, onlyForSale) ?: return
    val row = rows.firstOrNull { it?.good?.Id == result.good.Id } ?: GoodRow(context.dbParams, context.db, -1).apply {
        good = result.good
        unit = result.unit
        price = result.good.getBasePrice(context.dbParams.defaultPriceType) * result.unit._coef
    }
    val units = row.count * row.unit._coef
    val basePrice = row.price / row.unit._coef
    row.unit = result.unit
    row.count = units / result.unit._coef + result.count
    row.price = basePrice * result.unit._coef
    onRow(row)
}

/**
 * The receiver makes or updates the row; the goods list then selects it, switching to the good's
 * group first when the current filter hides it. A camera scan opens the row as if clicked.
 */
fun gotoBarcode(context: DrariLixContext, rows: Collection<GoodRow?>, barcode: Barcode, onlyForSale: Boolean, receiver: BarcodeReceiver) {
    val result = findScanned(context, barcode, onlyForSale) ?: return
    val row = receiver.createRow(result)
    val camera = barcode.source == BarcodeSource.CAMERA
    val view = receiver.goodsView ?: return
    var pos = (view.adapter as GoodsTableAdapter?)?.getItemPos(row.good.Id) ?: -1
    if (pos < 0) {
        receiver.disableFilter()
        receiver.filter = FilterGoodGroup(row.good.group, null)
        pos = (view.adapter as GoodsTableAdapter?)?.getItemPos(row.good.Id) ?: -1
    }
    val adapter = view.adapter as GoodsTableAdapter?
    if (pos >= 0 && adapter != null) {
        adapter.selectedItemIndex = pos
        view.scrollToPosition(pos)
        if (camera) adapter.onRowClick(pos) else view.invalidate()
    }
    receiver.startExternalBarcodeAppAfterRowChange(camera)
}
