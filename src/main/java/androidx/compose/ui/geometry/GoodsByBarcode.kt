@file:JvmName("GoodsByBarcodeKt")
package androidx.compose.ui.geometry

import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeSearchResult
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * App code under a Compose package name (its callers import it from here): the goods whose unit
 * carries the scanned barcode, one result per unit, a scan counting one of that unit. With
 * onlyForSale, goods that are not available for sale are left out.
 */
fun findGoodsByBarcode(context: DrariLixContext, barcode: String, onlyForSale: Boolean): List<BarcodeSearchResult> {
    val results = ArrayList<BarcodeSearchResult>()
    context.db.rawQuery("SELECT Good, ID FROM Units WHERE BarCode=?", arrayOf(barcode)).use { c ->
        while (c.moveToNext()) {
            val good = Good.load(c.getString(0), context)
            if (onlyForSale && !good.internalProps.isAvailableForSale) continue
            val unit = GoodUnit.load(context, good.Id, c.getString(1))
            results.add(BarcodeSearchResult(barcode, good, unit, null, null, 1.0, false))
        }
    }
    return results
}
