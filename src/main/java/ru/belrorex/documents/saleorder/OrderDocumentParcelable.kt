/*
 * Carries a sale order document between Android components by flattening it into a Parcel. The
 * class takes every order field in its constructor and hands most of them on to OrderDocument.
 * writeToParcel writes them in one fixed sequence, and CREATOR builds instances back from a
 * Parcel. A Parcel is read in the order it was written, so whatever CREATOR uses must take the
 * fields in exactly the sequence writeToParcel emits them.
 */
package ru.belrorex.documents.saleorder

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow
import ru.belrorex.documents.BuyDocument55Parcelable

/**
 * Every parameter overrides an OrderDocument property. clientAnketaForm and formAnswer are the
 * only ones not passed to the super constructor, so this class alone sets them.
 */
class OrderDocumentParcelable(
        override val drarilixContext: DrariLixContext,
        override var Date: java.util.Date,
        override var Number: Int,
        override var numberSecondValue: String?,
        override var ExtId: String?,
        override var Comment: String,
        override var Sent: Boolean,
        override var backgroundSend: Boolean,
        override var Printed: Boolean,
        override var PrintedCheck: String,
        override var createDate: java.util.Date,
        override val Categories: HashSet<String>,
        override var Requisites: String,
        override var sentMessage: String,
        override var TaskId: String,
        override var ReceivedNumber: String,
        override var workTimeCounter: Int,
        override var CreateDateTime: java.util.Date?,
        override var CreateLatitude: Double?,
        override var CreateLongitude: Double?,
        override var firm: Firm,
        override var client: Client,
        override var contract: Contract,
        override var priceType: PriceType,
        override var discount: Discount,
        override var selfDeliver: Boolean,
        override var passable: Boolean,
        override var delivery: java.util.Date,
        override var clientAnketaForm: String?,
        override var formAnswer: String?,
        override var storage: Storage,
        override var idDocReason: String,
        override var paymentType: PaymentType,
        override var bankCard: String,
        override var uniqueId: UUID,
        override var table: MutableMap<String, GoodRow>) :
        OrderDocument(drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend,
                Printed, PrintedCheck, createDate, Categories, Requisites, sentMessage,
                TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude,
                firm, client, contract, priceType, discount, selfDeliver, passable, delivery, storage, idDocReason, paymentType, bankCard, uniqueId,
                table), Parcelable
{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDocumentParcelable> = BuyDocument55Parcelable.Creator(4)
    }

    // Nested documents and references such as firm, client and storage go through writeParcelable.
    // Dates and the UUID go through writeSerializable. Each Boolean is written as an int, 1 for
    // true and 0 for false.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(drarilixContext, flags)
        out.writeSerializable(Date)
        out.writeInt(Number)
        out.writeString(numberSecondValue)
        out.writeString(ExtId)
        out.writeString(Comment)
        out.writeInt(if (Sent) 1 else 0)
        out.writeInt(if (backgroundSend) 1 else 0)
        out.writeInt(if (Printed) 1 else 0)
        out.writeString(PrintedCheck)
        out.writeSerializable(createDate)
        // Categories are written as a count followed by each string. For example, {"a","b"}
        // becomes 2, "a", "b", in whatever order the HashSet iterates. A reader must take the
        // count first to know how many strings follow.
        out.writeInt(Categories.size)
        Categories.forEach { out.writeString(it) }
        out.writeString(Requisites)
        out.writeString(sentMessage)
        out.writeString(TaskId)
        out.writeString(ReceivedNumber)
        out.writeInt(workTimeCounter)
        out.writeSerializable(CreateDateTime)
        // Nullable doubles are written as a presence flag followed by the value. A null latitude
        // writes only the int 0. A latitude of 55.7 writes 1 and then 55.7. The reader must check
        // the flag before it reads a double.
        if (CreateLatitude == null)
            out.writeInt(0) // не пишем само значение, если оно null
        else {
            out.writeInt(1)
            out.writeDouble(CreateLatitude!!)
        }
        if (CreateLongitude == null)
            out.writeInt(0) // не пишем само значение, если оно null
        else {
            out.writeInt(1)
            out.writeDouble(CreateLongitude!!)
        }
        out.writeParcelable(firm, flags)
        out.writeParcelable(client, flags)
        out.writeParcelable(contract, flags)
        out.writeParcelable(priceType, flags)
        out.writeParcelable(discount, flags)
        out.writeInt(if (selfDeliver) 1 else 0)
        out.writeInt(if (passable) 1 else 0)
        out.writeSerializable(delivery)
        out.writeString(clientAnketaForm)
        out.writeString(formAnswer)
        out.writeParcelable(storage, flags)
        out.writeString(idDocReason)
        out.writeParcelable(paymentType, flags)
        out.writeString(bankCard)
        out.writeSerializable(uniqueId)
        // The goods table is written as its size followed by key/value pairs. Each GoodRow is cast
        // to Parcelable, so every row in the table must implement Parcelable for this write to
        // work.
        out.writeInt(table.size)
        table.forEach { table ->
            out.writeString(table.key as String?)
            out.writeParcelable(table.value as Parcelable?, flags)
        }
    }

    // Returns 0 because this object writes no file descriptors.
    override fun describeContents() = 0
}
