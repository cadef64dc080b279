/*
 * Immutable snapshot of external-scanner settings, FNC1 key events, and the outcome of checking a
 * scanned barcode against the expected string.
 */
package ru.drarilix.multiversion.preferences

import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeChar

data class SettingsState(
    val isUseExternalBarcodeScanner: Boolean,
    val currentDeviceName: String,
    val currentDeviceAddress: String,

    val keyEventsFnc1: Array<BarcodeChar>,


    val barcodeExpected: String,
    val barcodeScanned: Barcode?,
    val isCheckFailed: Boolean,
    val checkResult: String?
)
