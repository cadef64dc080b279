/*
 * Routes a scanned barcode to the document screen chosen by classId. BuyActivity and
 * SaleOrderGoods handle it themselves. InventoryActivity and MovementActivity pass their table
 * rows to gotoBarcode with a row callback. The AnketaActivity branch does the lookup inline.
 */
package ru.pelsatro.documents

import android.widget.Toast

import androidx.compose.ui.geometry.findGoodsByBarcode

import kotlin.collections.gotoBarcode

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.BarcodeSource
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.documents.saleorder.SaleOrderGoods
import ru.belrorex.documents.MovementActivity
import ru.belrorex.documents.MovementActivityCallbacks

internal class DocumentScanListener(private val classId: Int, private val target: Any) : BarcodeListener {

    override fun onBarcodeScanned(barcode: Barcode) {
        when (classId) {
            0 -> (target as BuyActivity).goToBarcode(barcode)
            1 -> {
                val activity = target as AnketaActivity
                val adapter = activity.GoodsView.adapter as GoodsTableAdapter?
                if (adapter != null) {
                    val context = DrariLixContext(activity, activity.dbParams, activity.db)
                    val text = barcode.barcode
                    // Looks up goods for the scanned text. Only the first match is used, and with
                    // no match a long toast shows the text in the msgBarcodeNotFound format.
                    val goods = findGoodsByBarcode(context, text, true)
                    if (goods.isNotEmpty()) {
                        val good = goods[0]
                        val widget = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter)
                        val goodsId = good.good.Id
                        // The filter switches to the matched good's group and the list reloads, so
                        // the rows searched next belong to that group.
                        widget.set(FilterGoodGroup(good.good.group, null))
                        activity.updateGoods()
                        val count = adapter.itemCount
                        // Linear search for the row holding the same good id. If no row matches,
                        // the scan ends silently.
                        var i = 0
                        while (i < count) {
                            val item = adapter.getItem(i)
                            if (item == null || item.good.Id != goodsId) {
                                i++
                                continue
                            }
                            // The row item is put in the document table under the good id, then
                            // selected and scrolled into view.
                            activity.Doc.Table.put(goodsId, item)
                            adapter.selectedItemIndex = i
                            activity.GoodsView.scrollToPosition(i)
                            // A camera scan opens the row as if clicked, and other sources only
                            // redraw the list. The flag set next records whether the scan came
                            // from the camera.
                            if (barcode.source == BarcodeSource.CAMERA) {
                                adapter.onRowClick(i)
                            } else {
                                activity.GoodsView.invalidate()
                            }
                            activity.startExternalBarcodeAppAfterRowChange = barcode.source == BarcodeSource.CAMERA
                            break
                        }
                    } else Toast.makeText(activity, String.format(activity.getString(R.string.msgBarcodeNotFound), text), Toast.LENGTH_LONG).show()
                }
            }
            2 -> {
                val activity = target as InventoryActivity
                gotoBarcode(DrariLixContext(activity, activity.dbParams, activity.db), activity.Doc.Table.values, barcode, true, InventoryScanRowCallback(activity))
            }
            3 -> (target as SaleOrderGoods).goToBarcode(barcode)
            else -> {
                val activity = target as MovementActivity
                gotoBarcode(DrariLixContext(activity, activity.dbParams, activity.db), activity.Doc.Table.values, barcode, true, MovementActivityCallbacks(activity))
            }
        }
    }
}
