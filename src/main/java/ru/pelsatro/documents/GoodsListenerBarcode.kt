package ru.pelsatro.documents

import android.app.Activity
import android.widget.Toast
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity

/**
 * The barcode listener a screen attaches to ExternalBarcodeSource: it hands each scanned code to
 * the work of the screen that made it (the database settings read their QR code).
 */
class GoodsListenerBarcode(private val activity: Activity) : BarcodeListener {
    override fun onBarcodeScanned(barcode: Barcode) {
        when (activity) {
            is DatabaseSettingsActivity -> try {
                val parsed = DatabaseSettingsActivity.extractSettingsFromBarcode(barcode.barcode)
                DatabaseSettingsActivity.storeSettingsFromBarcode(DatabaseParams.getParamsByName(activity.databaseName), parsed)
                activity.updateList()
            } catch (e: MessageException) {
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
