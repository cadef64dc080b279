package ru.drarilix.multiversion.dbobjects

import ru.drarilix.multiversion.PhotoOwner

/**
 * Presents a good as a photo owner whose photo list also carries the barcodes of its units.
 */
class GoodWithBarcodePhotoOwner(good: Good, units: Array<GoodUnit>) : PhotoOwner {

    override val staticPhotos: Array<String>
    override val idPhotoOwner: String
    override val tableIdPhotoOwner: Int
    override val descrPhotoOwner: String
    override val clientIdForLocationCheck: String?

    init {
        val goodPhotos = good.staticPhotos
        // each non-blank barcode of the units is added as a "barcode://" photo entry
        staticPhotos = units.map { it._barcode.split(',') }
            .map { it.mapNotNull { item -> if (item.trim().isNotEmpty()) "barcode://${item.trim()}" else null } }
            .flatten()
            .toTypedArray()
            .let { goodPhotos.plus(it) }

        idPhotoOwner = good.Id
        tableIdPhotoOwner = good.TableId
        descrPhotoOwner = good.Descr
        clientIdForLocationCheck = good.clientIdForLocationCheck
    }

    override val directory: String
        get() = "Товары"
}
