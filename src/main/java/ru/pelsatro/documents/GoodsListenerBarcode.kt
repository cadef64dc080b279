package ru.pelsatro.documents

import android.app.Activity
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose
import ru.pelsatro.documents.orderitem.OrderItemUtils

/**
 * The scan listener a screen creates with itself and attaches to ExternalBarcodeSource. For the
 * database settings a scanned QR code replaces the database's connection settings (a single scan
 * is expected, so it detaches itself); a code that fails the checks is shown and changes nothing.
 */
class GoodsListenerBarcode(private val activity: Activity) : BarcodeListener {
    override fun onBarcodeScanned(barcode: Barcode) {
        val owner = activity
        // The order-line editor takes the scanned code as a label of its row
        if (owner is OrderItemActivityCompose)
            OrderItemUtils.addScannedLabels(DrariLixContext(owner, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!),
                owner.state, arrayOf(barcode.barcode))
        if (owner is DatabaseSettingsActivity) {
            ExternalBarcodeSource.detachBarcodeListener(this)
            try {
                val parsed = DatabaseSettingsActivity.extractSettingsFromBarcode(barcode.barcode)
                DatabaseSettingsActivity.storeSettingsFromBarcode(DatabaseParams.getParamsByName(owner.databaseName), parsed)
                owner.updateList()
            } catch (e: MessageException) {
                Log.alertError(owner, e)
            }
        }
    }
}
