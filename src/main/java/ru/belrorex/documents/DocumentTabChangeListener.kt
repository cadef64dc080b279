/*
 * Reacts to tab switches on several document screens; the branch fixed at construction picks which
 * activity type the stored DocumentActivity is cast to. Every branch rebuilds the options menu so
 * its items can follow the visible tab. The anketa, inventory and movement screens also route
 * keyboard barcode input to their hidden scanner widget when one specific tab is shown. The sale
 * order screen instead tells each of its order fragments whether it is now visible.
 */
package ru.belrorex.documents

import android.widget.TabHost

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import ru.pelsatro.documents.AnketaActivity
import ru.pelsatro.documents.DocumentActivity
import ru.pelsatro.documents.InventoryActivity
import ru.pelsatro.documents.saleorder.SaleOrderActivity
import ru.pelsatro.documents.saleorder.SaleOrderFragment

// Shared tab change listener; classId selects which screen's handler runs
class DocumentTabChangeListener(private val activity: DocumentActivity, private val classId: Int) : TabHost.OnTabChangeListener {
    override fun onTabChanged(tabId: String?) {
        when (classId) {
            0 -> (activity as BuyActivity).invalidateOptionsMenu()
            1 -> {
                val anketa = activity as AnketaActivity
                anketa.invalidateOptionsMenu()
                // Only the tab4 id triggers interception; switching away from it makes no
                // interceptKeyboardBarcodes call here.
                if (tabId == "tab4") {
                    ru.pelsatro.documents.DocumentActivityHelper.interceptKeyboardBarcodes(
                        anketa.findViewById<HiddenScannerWidget>(R.id.layoutBarcode),
                        anketa.listenerBarcode,
                        true
                    )
                }
            }
            // This is the ru.pelsatro BuyActivity, not the one used by branch 0.
            2 -> (activity as ru.pelsatro.documents.BuyActivity).invalidateOptionsMenu()
            3 -> {
                val inventory = activity as InventoryActivity
                inventory.invalidateOptionsMenu()
                // Inventory uses tab2 as its barcode tab, unlike tab4 on the anketa screen.
                if (tabId == "tab2") {
                    ru.pelsatro.documents.DocumentActivityHelper.interceptKeyboardBarcodes(
                        inventory.findViewById<HiddenScannerWidget>(R.id.layoutBarcode),
                        inventory.listenerBarcode,
                        true
                    )
                }
            }
            4 -> {
                val saleOrder = activity as SaleOrderActivity
                // This branch uses the support library menu call, unlike the other branches.
                saleOrder.supportInvalidateOptionsMenu()
                saleOrder.supportFragmentManager.fragments.forEach {
                    // A fragment counts as visible only when it is the current one and the screen
                    // is not in order item mode, so entering that mode reports false to every
                    // order fragment.
                    if (it is SaleOrderFragment) it.onVisibilityChanged(saleOrder.isCurrentFragment(it) && !saleOrder.isOrderItemMode)
                }
            }
            else -> {
                // Any classId outside 0 to 4 lands here, so the activity must then be a
                // MovementActivity or the cast throws.
                val movement = activity as MovementActivity
                movement.invalidateOptionsMenu()
                if (tabId == "tab2") {
                    ru.pelsatro.documents.DocumentActivityHelper.interceptKeyboardBarcodes(
                        movement.findViewById<HiddenScannerWidget>(R.id.layoutBarcode),
                        movement.listenerBarcode,
                        true
                    )
                }
            }
        }
    }
}
