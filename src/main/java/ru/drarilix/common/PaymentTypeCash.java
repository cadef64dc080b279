package ru.drarilix.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.Globals;

/**
 * Payment type 1 (cash; see Log.paymentTypeFromId). Its text, for a list, needs the context.
 */
public final class PaymentTypeCash extends PaymentType {
    public Context context;

    public PaymentTypeCash() {
    }

    public PaymentTypeCash(Context context) {
        this.context = context;
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String toString() {
        return context == null ? "" : context.getString(R.string.paymentTypeCash);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaymentTypeCash;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<PaymentTypeCash> CREATOR = new Parcelable.Creator<PaymentTypeCash>() {
        @Override
        public PaymentTypeCash createFromParcel(Parcel in) {
            return new PaymentTypeCash(Globals.context);
        }

        @Override
        public PaymentTypeCash[] newArray(int size) {
            return new PaymentTypeCash[size];
        }
    };
}
