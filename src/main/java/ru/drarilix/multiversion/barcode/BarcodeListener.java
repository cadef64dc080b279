/*
 * Callback handed a Barcode when a scan yields one.
 */
package ru.drarilix.multiversion.barcode;

public interface BarcodeListener {
    void onBarcodeScanned(Barcode barcode);
}
