@file:JvmName("GoodsByLabelKt")
package androidx.compose.ui.geometry

import ru.drarilix.common.MessageException
import ru.drarilix.common.barcode.MarkCodeParser
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeSearchResult
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeState
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * App code under a Compose package name (its callers name it RectKt.findGoodsByLabel, geometry's
 * findGoodsByLabel and BarcodeUtils.findGoodsByLabel): the goods a scanned marking label belongs to.
 * A label the Labels table holds gives its good, unit, storage and firm; any other label is looked up
 * by the GTIN of its mark code among the units' barcodes. goods, when not empty, limits the result to
 * those goods; onlyForSale leaves out goods not available for sale. Each result counts one label.
 */
fun findGoodsByLabel(context: DrariLixContext, goods: List<Good>, label: String, onlyForSale: Boolean): List<BarcodeSearchResult> {
    val results = ArrayList<BarcodeSearchResult>()
    fun add(goodId: String, unitId: String, storage: Storage?, firm: Firm?) {
        val good = Good.load(goodId, context)
        if (good.Id.isEmpty() || (goods.isNotEmpty() && good !in goods)) return
        if (onlyForSale && !good.internalProps.isAvailableForSale) return
        val unit = GoodUnit.load(context, good.Id, unitId).takeUnless { it.isVoid } ?: good.defaultUnit
        results.add(BarcodeSearchResult(label, good, unit, storage, firm, 1.0, true))
    }
    context.db.rawQuery("SELECT Good, Unit, Storage, Firm FROM Labels WHERE ID=?", arrayOf(label)).use { c ->
        while (c.moveToNext()) add(c.getString(0) ?: "", c.getString(1) ?: "",
            c.getString(2)?.takeIf { it.isNotEmpty() }?.let { Storage.load(it, context) },
            c.getString(3)?.takeIf { it.isNotEmpty() }?.let { Firm.load(it, context) })
    }
    if (results.isEmpty()) {
        // An EAN-13 barcode is the GTIN-14 without its leading zero
        val gtin = MarkCodeParser.parseMarkCode(label).gtin ?: return results
        context.db.rawQuery("SELECT Good, ID FROM Units WHERE BarCode=? OR BarCode=?", arrayOf(gtin, gtin.removePrefix("0"))).use { c ->
            while (c.moveToNext()) add(c.getString(0) ?: "", c.getString(1) ?: "", null, null)
        }
    }
    return results
}

/**
 * The row's label state with one more label: a label scanned before is refused (MessageException).
 * The unit becomes the label's; when the labels outnumber count + bonus, the count grows to cover them.
 */
fun addLabel(context: DrariLixContext, result: BarcodeSearchResult, state: BarcodeState): BarcodeState {
    if (result.barcode in state.labels) throw MessageException("Марка уже отсканирована")
    val labels = state.labels + result.barcode
    val count = state.count + maxOf(0.0, labels.size - (state.count + state.bonus))
    return state.copy(unit = result.unit, count = count, labels = labels)
}
