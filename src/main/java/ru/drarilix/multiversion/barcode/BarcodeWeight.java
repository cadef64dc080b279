/*
 * Immutable pair of a good identifier and a weight, both fixed at construction.
 */
package ru.drarilix.multiversion.barcode;

public final class BarcodeWeight {
    public BarcodeWeight(String goodId, double weight) {
        this.goodId = goodId;
        this.weight = weight;
    }

    public final String goodId;
    public final double weight;
}
