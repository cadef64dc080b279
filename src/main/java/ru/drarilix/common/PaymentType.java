/*
 * Parcelable base for payment kinds, each identified by getId.
 */
package ru.drarilix.common;

import android.os.Parcelable;

public abstract class PaymentType implements Parcelable {
    public PaymentType() {
    }

    public abstract int getId();
}
