/*
 * Holds one scanned code with its optional key events and source.
 */
package ru.drarilix.multiversion.barcode

data class Barcode(val barcode: String, val keyEvents: Array<BarcodeChar>?, val source: BarcodeSource)
