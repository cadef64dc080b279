/*
 * Carries a list of documents paired with their order status across a Parcel, with value equality
 * over the contents. State writes the item count and then each DocReasonAndStatus in turn. Its
 * CREATOR reads the count and calls the item CREATOR that many times, so both sides must keep the
 * same order. Each item stores its DocReason and OrderStatus as nested parcelables.
 */
package ru.drarilix.catalog.app.orders

import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.OrderStatus

class Orders {
    /**
     * Arrays use identity for equals and hashCode, so these overrides compare and hash the
     * elements instead; two States holding equal items in the same order are equal.
     */
    class State(
        val orders: Array<DocReasonAndStatus>
    ) : Parcelable {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as State

            if (!orders.contentEquals(other.orders)) return false

            return true
        }

        override fun hashCode(): Int {
            return orders.contentHashCode()
        }

        override fun toString(): String {
            return "State(orders=${orders.contentToString()})"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(orders.size)
            for (item in orders) {
                item.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    // A zero count yields an empty array; a negative count throws
                    // NegativeArraySizeException.
                    val orders = Array(parcel.readInt()) {
                        DocReasonAndStatus.CREATOR.createFromParcel(parcel)
                    }
                    return State(
                        orders = orders
                    )
                }

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }

    class DocReasonAndStatus(
        val doc: DocReason,
        val status: OrderStatus,
    ) : Parcelable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DocReasonAndStatus

            if (doc != other.doc) return false
            if (status != other.status) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash uses only the Id of each part: with a doc Id hash of 5 and a status Id hash
            // of 2 it is 31 * 5 + 2 = 157.
            var result = doc.Id.hashCode()
            result = 31 * result + status.Id.hashCode()
            return result
        }

        override fun toString(): String {
            return "DocReasonAndStatus(doc=$doc, status=$status)"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable stores the class name before the data, and the reader resolves that
            // name with the matching class loader.
            dest.writeParcelable(doc, flags)
            dest.writeParcelable(status, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DocReasonAndStatus> = object : Parcelable.Creator<DocReasonAndStatus> {
                override fun createFromParcel(parcel: Parcel): DocReasonAndStatus {
                    // A null read for either part fails the !! with a NullPointerException.
                    return DocReasonAndStatus(
                        doc = parcel.readParcelable<DocReason>(DocReason::class.java.classLoader)!!,
                        status = parcel.readParcelable<OrderStatus>(OrderStatus::class.java.classLoader)!!
                    )
                }

                override fun newArray(size: Int): Array<DocReasonAndStatus?> = arrayOfNulls(size)
            }
        }
    }
}
