package ru.drarilix.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.Globals;

/**
 * Payment type 0 (none; see Log.paymentTypeFromId). Its text, for a list, needs the context.
 */
public final class PaymentTypeEmpty extends PaymentType {
    public Context context;

    public PaymentTypeEmpty() {
    }

    public PaymentTypeEmpty(Context context) {
        this.context = context;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String toString() {
        return context == null ? "" : context.getString(R.string.paymentTypeNone);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaymentTypeEmpty;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<PaymentTypeEmpty> CREATOR = new Parcelable.Creator<PaymentTypeEmpty>() {
        @Override
        public PaymentTypeEmpty createFromParcel(Parcel in) {
            return new PaymentTypeEmpty(Globals.context);
        }

        @Override
        public PaymentTypeEmpty[] newArray(int size) {
            return new PaymentTypeEmpty[size];
        }
    };
}
