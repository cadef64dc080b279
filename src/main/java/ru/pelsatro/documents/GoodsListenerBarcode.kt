package ru.pelsatro.documents

import android.app.Activity
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity

/**
 * The scan listener a screen creates with itself and attaches to ExternalBarcodeSource. For the
 * database settings a scanned QR code replaces the database's connection settings (a single scan
 * is expected, so it detaches itself); a code that fails the checks is shown and changes nothing.
 */
class GoodsListenerBarcode(private val activity: Activity) : BarcodeListener {
    override fun onBarcodeScanned(barcode: Barcode) {
        val owner = activity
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
