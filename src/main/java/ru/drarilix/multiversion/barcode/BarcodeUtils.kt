/*
 * Groups two value holders for barcode lookups. BarcodeSearchResult ties a code to its good, unit,
 * optional storage and firm, count and label flag. BarcodeState keeps a unit's count, bonus,
 * target and labels.
 */
package ru.drarilix.multiversion.barcode

import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage

class BarcodeUtils {
    data class BarcodeSearchResult(val barcode: String, val good: Good, val unit: GoodUnit, val storage: Storage?, val firm: Firm?, val count: Double, val isLabel: Boolean)
    data class BarcodeState(val unit: GoodUnit, val count: Double, val bonus: Double, val countTarget: Double, val labels: Array<String>)
}
