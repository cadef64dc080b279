package ru.drarilix.multiversion.barcode

/** Where a barcode came from: the external (Bluetooth) scanner or the camera. */
enum class BarcodeSource { SCANNER, CAMERA }
