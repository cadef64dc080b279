/*
 * Turns keyboard barcode interception off while the search action view is expanded and back on
 * when it collapses. Both callbacks return true, which lets the menu item expand or collapse.
 */
package ru.pelsatro.documents

import android.view.MenuItem

import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget

class SearchExpandListener (
    val helper: DocumentActivityHelper, val layoutBarcode:HiddenScannerWidget?,
    val listener:BarcodeListener):
        MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        DocumentActivityHelper.interceptKeyboardBarcodes(layoutBarcode!!,listener,false)
        return true
    }
    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        DocumentActivityHelper.interceptKeyboardBarcodes(layoutBarcode!!,listener,true)
        return true
    }
}
