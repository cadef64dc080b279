package com.huawei.hms.push

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.BarcodeSource

/**
 * Receives barcodes sent to ExternalBarcodeSource's messenger: a message with what 3 carries the
 * text under "Barcode" and its origin under "Source" (1 camera, else the external scanner). The
 * barcode goes to the listener while it lives.
 */
class ScannedBarcodeHandler(private val listener: WeakReference<BarcodeListener>) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        if (msg.what != 3) return
        val barcode = msg.data.getString("Barcode") ?: return
        val source = if (msg.data.getInt("Source", 0) == 1) BarcodeSource.CAMERA else BarcodeSource.SCANNER
        listener.get()?.onBarcodeScanned(Barcode(barcode, null, source))
    }
}
