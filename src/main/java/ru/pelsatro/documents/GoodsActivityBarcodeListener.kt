/*
 * Turns a scanned barcode into a selection in the goods list. The code is looked up first as a
 * barcode, then as a label, and a toast reports when neither matches. On a match, the filter
 * switches to the first good's group, updateList rebuilds the list, and the new adapter is
 * searched for that good's row. A camera scan opens the found good at once and makes the activity
 * restart the camera when the card returns; other sources only select the row and scroll to it.
 */
package ru.pelsatro.documents

import android.widget.Toast

import androidx.compose.ui.geometry.findGoodsByBarcode
import androidx.compose.ui.geometry.findGoodsByLabel

import java.util.ArrayList

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.BarcodeSource
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.dbwidgets.GoodGroupWidget

class GoodsActivityBarcodeListener(private val activity: GoodsActivity) : BarcodeListener {
    override fun onBarcodeScanned(barcode: Barcode) {

        val params = activity.dbParams
        val db = activity.db

        val databaseContext = DrariLixContext(activity, params, db)
        val value = barcode.barcode
        // The label lookup runs only when no barcode matches, and only the first result is used.
        var values = findGoodsByBarcode(databaseContext, value, true)
        if (values.isEmpty()) {
            values = findGoodsByLabel(databaseContext, ArrayList(), value, true)
        }
        if (values.isEmpty()) {
            val msg = activity.getString(R.string.msgBarcodeNotFound).format(value)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
        } else {
            val good = values[0].good
            val listFilter = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter)
            val goodId = good.Id
            val group = good.group
            listFilter.set(FilterGoodGroup(group, null))
            activity.updateList()
            val adapter = activity.listGoods.adapter as GoodsAdapter?
            if (adapter != null) {
                val totalCount = adapter.itemCount
                var i = 0
                while (i < totalCount) {
                    val row = adapter.getItem(i)
                    if (row != null) {
                        // On a match the activity is marked modified, the row is selected and
                        // scrolled to, and the loop stops. If no row matches, nothing more
                        // happens.
                        if (row.good.Id == goodId) {
                            activity.setModified(true)
                            activity.updateTitle()
                            adapter.selectedItemIndex = i
                            activity.listGoods.scrollToPosition(i)
                            val source = barcode.source
                            if (source === BarcodeSource.CAMERA) {
                                activity.onGoodClick(row)
                            } else {
                                activity.listGoods.invalidate()
                            }
                            // True only for camera scans, so onActivityResult restarts the scanner
                            // after the card opened above returns.
                            activity.startExternalBarcodeAppAfterRowChange = (source === BarcodeSource.CAMERA)
                            break
                        }
                    }
                    ++i
                }
            }
        }
    }
}
