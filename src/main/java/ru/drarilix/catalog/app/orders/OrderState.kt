/*
 * Keeps the order screen's saved state and writes it to and rebuilds it from a Parcel. The state
 * is a document reason, an array of order statuses and two delete-order dialog flags.
 * writeToParcel and the Parcel constructor must use the same order: reason, status count, each
 * status, then the two flags as 1 or 0 ints. Because statuses is an array, equals, hashCode and
 * toString are written out so they compare, hash and print its elements rather than the array
 * reference.
 */
package ru.drarilix.catalog.app.orders

import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.OrderStatus

/** The order screen's holder: its saved state. */
class Order {
data class State(
    val docReason: DocReason,
    val statuses: Array<OrderStatus>,
    val isShowConfirmDelOrderDlg: Boolean,
    val isShowCantDelOrderDlg: Boolean,
) : Parcelable {
    /**
     * The reason and every status must read back as non-null; a null from readParcelable makes
     * construction throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DocReason::class.java.classLoader)!!,
        // The array is written as its length followed by each status
        Array(parcel.readInt()) {
            parcel.readParcelable<OrderStatus>(OrderStatus::class.java.classLoader)!!
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and every other class, so the cast on the next line
        // cannot fail.
        if (javaClass != other?.javaClass) return false
        other as State
        if (docReason != other.docReason) return false
        if (!statuses.contentEquals(other.statuses)) return false
        if (isShowConfirmDelOrderDlg != other.isShowConfirmDelOrderDlg) return false
        return isShowCantDelOrderDlg == other.isShowCantDelOrderDlg
    }

    override fun hashCode(): Int {
        // Only docReason's Id feeds the hash, while equals compares the whole docReason.
        var result = docReason.Id.hashCode()
        result = 31 * result + statuses.contentHashCode()
        result = 31 * result + isShowConfirmDelOrderDlg.hashCode()
        result = 31 * result + isShowCantDelOrderDlg.hashCode()
        return result
    }

    override fun toString(): String {
        return "State(docReason=" + docReason + ", statuses=" + statuses.contentToString() +
            ", isShowConfirmDelOrderDlg=" + isShowConfirmDelOrderDlg +
            ", isShowCantDelOrderDlg=" + isShowCantDelOrderDlg + ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(docReason, flags)
        // Writing the length first lets the constructor size the array before it reads each
        // status.
        parcel.writeInt(statuses.size)
        statuses.forEach {
            parcel.writeParcelable(it, flags)
        }
        // The constructor reads each flag back as != 0, so any non-zero int restores true.
        parcel.writeInt(if (isShowConfirmDelOrderDlg) 1 else 0)
        parcel.writeInt(if (isShowCantDelOrderDlg) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel): State {
            return State(parcel)
        }

        override fun newArray(size: Int): Array<State?> {
            return arrayOfNulls(size)
        }
    }
}
}
