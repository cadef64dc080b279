/*
 * Holds two callbacks for the orders screen: one reloads orders into shared Compose state after an
 * activity result, the other starts the QR camera scanner or flags that the permission was denied.
 */
package ru.drarilix.catalog.app.orders

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.zxing.BarcodeFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CameraActivity

/**
 * The Void? argument is ignored; each invocation starts a new coroutine in scope, so overlapping
 * calls can reload concurrently and whichever finishes last sets state.
 */
class OrdersAction(
    private val scope: CoroutineScope,
    private val contextDrariLix: DrariLixContext,
    private val state: MutableState<Orders.State>
): (Void?) -> Unit {

    override fun invoke(result: Void?) {
        scope.launch {
            reloadOrdersState(state, contextDrariLix)
        }
    }
}

// Opens the QR scanner once the camera permission is granted, otherwise marks the permission as denied
class ScanQrPermissionAction(
    private val launcher: ManagedActivityResultLauncher<Intent, *>,
    private val context: Context,
    private val permissionDenied: MutableState<Boolean>
): (Boolean) -> Unit {

    override fun invoke(isGranted: Boolean) {
        if(isGranted){
            val barcodeFormats = arrayOf<BarcodeFormat>(BarcodeFormat.QR_CODE)
            val intent = Intent(context, CameraActivity::class.java)
            intent.action = "ru.drarilix.CameraActivity.SCAN_BARCODE"
            // Formats travel as enum ordinals in an int array, so the receiver must map them back
            // with the same BarcodeFormat ordering.
            intent.putExtra(
                "BarcodeTypes",
                barcodeFormats.map { it.ordinal }.toIntArray())
            launcher.launch(intent)
        }else{
            permissionDenied.value = true
        }
    }
}
