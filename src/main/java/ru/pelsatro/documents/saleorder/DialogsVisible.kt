/*
 * Bundles four visibility flags and two optional replacement values, a price type and a discount,
 * into a Parcelable so the whole set can be written to a Parcel and rebuilt from it. The secondary
 * constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.PriceType

data class DialogsVisible(
    val isVisibleBackup: Boolean,
    val isVisibleClientMessages: Boolean,
    val isVisibleRecalcPrices: Boolean,
    val priceTypeNew: PriceType?,
    val isVisibleRecalcDiscount: Boolean,
    val discountNew: Discount?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as the ints 1 or 0. A null priceTypeNew or discountNew is handled by
     * writeParcelable itself and is read back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isVisibleBackup) 1 else 0)
        out.writeInt(if (isVisibleClientMessages) 1 else 0)
        out.writeInt(if (isVisibleRecalcPrices) 1 else 0)
        out.writeParcelable(priceTypeNew, flags)
        out.writeInt(if (isVisibleRecalcDiscount) 1 else 0)
        out.writeParcelable(discountNew, flags)
    }

    companion object CREATOR : Parcelable.Creator<DialogsVisible> {
        override fun createFromParcel(parcel: Parcel): DialogsVisible {
            return DialogsVisible(parcel)
        }

        override fun newArray(size: Int): Array<DialogsVisible?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads happen in write order, and any positive int becomes true, so 1 reads back as true and
     * 0 as false.
     */
    constructor(parcel: Parcel) : this(
        isVisibleBackup = parcel.readInt() > 0,
        isVisibleClientMessages = parcel.readInt() > 0,
        isVisibleRecalcPrices = parcel.readInt() > 0,
        priceTypeNew = parcel.readParcelable(PriceType::class.java.classLoader),
        isVisibleRecalcDiscount = parcel.readInt() > 0,
        discountNew = parcel.readParcelable(Discount::class.java.classLoader)
    )
}
