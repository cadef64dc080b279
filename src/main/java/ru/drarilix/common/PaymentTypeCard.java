package ru.drarilix.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.Globals;

/**
 * Payment type 2 (bank card; see Log.paymentTypeFromId). Its text, for a list, needs the context.
 */
public final class PaymentTypeCard extends PaymentType {
    public Context context;

    public PaymentTypeCard() {
    }

    public PaymentTypeCard(Context context) {
        this.context = context;
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public String toString() {
        return context == null ? "" : context.getString(R.string.paymentTypeBankCard);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaymentTypeCard;
    }

    @Override
    public int hashCode() {
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<PaymentTypeCard> CREATOR = new Parcelable.Creator<PaymentTypeCard>() {
        @Override
        public PaymentTypeCard createFromParcel(Parcel in) {
            return new PaymentTypeCard(Globals.context);
        }

        @Override
        public PaymentTypeCard[] newArray(int size) {
            return new PaymentTypeCard[size];
        }
    };
}
