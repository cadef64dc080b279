/*
 * Moves an order document through an Android Parcel. The constructor passes its values up to
 * OrderDocument, writeToParcel writes the fields in a fixed order, and createFromParcel in the
 * companion reads them back by position. Booleans travel as 1 or 0, and optional coordinates carry
 * a presence flag. The category set and the row table are each preceded by their size, which the
 * two private get helpers use to know how many entries follow. The parcel holds no field names, so
 * any change to the write order must be mirrored in the read order.
 */
package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

class OrderDocumentParcelable(

    override val drarilixContext: DrariLixContext,
    override var Date: Date,
    override var Number: Int,
    override var numberSecondValue: String?,
    override var ExtId: String?,
    override var Comment: String,
    override var Sent: Boolean,
    override var backgroundSend: Boolean,
    override var Printed: Boolean,
    override var PrintedCheck: String,
    override var createDate: Date,
    override val Categories: HashSet<String>,
    override var Requisites: String,
    override var sentMessage: String,

    override var TaskId: String,
    override var ReceivedNumber: String,
    override var workTimeCounter: Int,
    override var CreateDateTime: Date?,
    override var CreateLatitude: Double?,
    override var CreateLongitude: Double?,

    override var firm: Firm,
    override var client: Client,
    override var contract: Contract,
    override var priceType: PriceType,
    override var discount: Discount,
    override var selfDeliver: Boolean,
    override var passable: Boolean,
    override var delivery: Date,
    override var clientAnketaForm: String?,
    override var formAnswer: String?,
    override var storage: Storage,
    override val paymentType: PaymentType,
    override val bankCard: String,
    override var table: MutableMap<String, GoodRow>

) : OrderDocument(
    drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck, createDate, Categories, Requisites, sentMessage,
    TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude, firm, client, contract, priceType, discount, selfDeliver, passable, delivery, storage, paymentType, bankCard, table
), Parcelable {

    // Dates go through writeSerializable and are cast back on read. Date, createDate and delivery
    // are read with as, so a null there fails on read, while CreateDateTime uses as? and may be
    // null.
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
        // The count comes first so get(parcel) knows how many strings to read. An empty set writes
        // 0, and the reader's 1..0 loop runs no times.
        out.writeInt(Categories.size)
        for (category in Categories) {
            out.writeString(category)
        }
        out.writeString(Requisites)
        out.writeString(sentMessage)
        out.writeString(TaskId)
        out.writeString(ReceivedNumber)
        out.writeInt(workTimeCounter)
        out.writeSerializable(CreateDateTime)
        // A presence flag precedes each optional coordinate
        CreateLatitude?.let { out.writeInt(1); out.writeDouble(it) } ?: out.writeInt(0)
        CreateLongitude?.let { out.writeInt(1); out.writeDouble(it) } ?: out.writeInt(0)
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
        out.writeParcelable(paymentType, flags)
        out.writeString(bankCard)
        // The size is read back in createFromParcel and handed to get(length, parcel) ahead of the
        // rows. For example, a table of 3 rows writes 3, then three key and row pairs.
        out.writeInt(table.size)

        for (item in table) {
            // Each row goes as its key and the GoodRow itself; createFromParcel reads every value
            // back as a GoodRow.
            // DetailDocument.
            out.writeString(item.key)
            out.writeParcelable(item.value, flags)
        }
    }

    // Zero reports that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDocumentParcelable> {

        /**
         * Arguments are evaluated left to right, so each read consumes the parcel in the order
         * writeToParcel wrote. A boolean flag is true only for exactly 1, and each !! throws if a
         * required string or parcelable comes back null.
         */
        override fun createFromParcel(parcel: Parcel): OrderDocumentParcelable {
            return OrderDocumentParcelable(
                parcel.readParcelable(DrariLixContext::class.java.classLoader)!!, parcel.readSerializable() as Date, parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString()!!,
                parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1, parcel.readString()!!, parcel.readSerializable() as Date, get(parcel), parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readSerializable() as? Date, if (parcel.readInt() == 1) parcel.readDouble() else null,
                if (parcel.readInt() == 1) parcel.readDouble() else null, parcel.readParcelable(Firm::class.java.classLoader)!!, parcel.readParcelable(Client::class.java.classLoader)!!,
                parcel.readParcelable(Contract::class.java.classLoader)!!, parcel.readParcelable(PriceType::class.java.classLoader)!!, parcel.readParcelable(Discount::class.java.classLoader)!!,
                parcel.readInt() == 1, parcel.readInt() == 1, parcel.readSerializable() as Date, parcel.readString(), parcel.readString(), parcel.readParcelable(Storage::class.java.classLoader)!!,
                parcel.readParcelable(PaymentType::class.java.classLoader)!!, parcel.readString()!!, get(parcel.readInt(), parcel)
            )
        }

        @SuppressWarnings("unchecked")
        private fun get(parcel: Parcel): HashSet<String> {
            // The capacity of 1 is only a starting size; the set grows as strings are added. A set
            // would merge duplicate strings, but the set that was written holds none.
            val stringList = HashSet<String>(1)
            for (i in 1..parcel.readInt()) stringList.add(parcel.readString()!!)
            return stringList
        }

        @SuppressWarnings("unchecked")
        private fun get(length: Int, parcel: Parcel): HashMap<String, GoodRow> {
            val hashMap = HashMap<String, GoodRow>()
            // The result is always a new HashMap, whatever MutableMap type was written. Keys were
            // unique in the source map, so no row overwrites another.
            for (key in 1..length) hashMap[parcel.readString()!!] = parcel.readParcelable<GoodRow>(GoodRow::class.java.classLoader)!!
            return hashMap
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<OrderDocumentParcelable?> = arrayOfNulls(size)
    }
}
