/*
 * Runs the two steps that follow a client change, chosen by classId. Step 0 shows client messages
 * and passes step 1 to them as the completion. Step 1 updates the sales help, picks the price type
 * and refreshes the photo carousel.
 */
package ru.pelsatro.documents

import android.view.View
import kotlin.getDefault
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget

class InventoryClientChangedRunnable(
    private val callback: InventoryActivityCallback,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            // Branch 0 shows client messages only for a non-null, non-void client, with branch 1
            // as their completion. With no such client, branch 1 is run directly from here.
            0 -> {
                val client: Client? = callback.activity.Doc.docClient
                val onComplete = InventoryClientChangedRunnable(callback, 1)
                if (client != null && !client.isVoid) {
                    callback.activity.helper.showClientMessages(client, 0, onComplete)
                } else {
                    onComplete.run()
                }
            }

            else -> {
                callback.activity.updateSalesHelp()
                run {
                    val priceTypeWidget =
                        callback.activity.findViewById<View>(R.id.widgetPriceType) as PriceTypeWidget
                    val priceTypePrev: DbObject? = callback.activity.Doc.PriceType
                    // The client's price type wins, and a missing or void one falls back to
                    // getDefault for the current database.
                    var priceType: DbObject? = callback.activity.Doc.docClient?.priceType
                    if (priceType == null || priceType.isVoid) {
                        priceType =
                            getDefault(callback.activity.dbParams, callback.activity.db)
                    }
                    priceTypeWidget.set(priceType)
                    // OnPriceTypeChanged is called only on a real switch: a null previous price
                    // type, or an equal one, does not trigger it.
                    if (priceTypePrev != null && !priceTypePrev.equals(priceType)) {
                        callback.activity.OnPriceTypeChanged()
                    }
                }
                (callback.activity.findViewById<View>(R.id.viewPhotos) as CarouselPhotosWidget)
                    .set(callback.activity.Doc)
            }
        }
    }
}
