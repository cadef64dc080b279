/*
 * Lets a sale document travel through an Android Parcel: writeToParcel flattens every field in one
 * fixed sequence, and CREATOR.createFromParcel reads them back in exactly that sequence to build a
 * new instance. Booleans travel as ints, nullable doubles carry a presence flag, collections go as
 * a count followed by their elements, dates go as Serializable, and related database objects go as
 * nested Parcelables. Any field added, removed or moved on one side must be mirrored on the other,
 * otherwise every later read consumes the wrong data.
 */
package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import java.util.Date
import java.util.HashSet

import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

class SaleDocumentParcelable(
    override val drarilixContext: DrariLixContext, override var Date: Date, override var Number: Int, override var numberSecondValue: String?,
    override var ExtId: String?, override var Comment: String, override var Sent: Boolean, override var backgroundSend: Boolean, override var Printed: Boolean,
    override var PrintedCheck: String, override var createDate: Date, override val Categories: HashSet<String>, override var Requisites: String,
    override var sentMessage: String, override var TaskId: String, override var ReceivedNumber: String, override var workTimeCounter: Int,
    override var CreateDateTime: Date?, override var CreateLatitude: Double?, override var CreateLongitude: Double?, override var firm: Firm,
    override var client: Client, override var contract: Contract, override var priceType: PriceType, override var discount: Discount,
    override var selfDeliver: Boolean, override var passable: Boolean, override var delivery: Date, override var clientAnketaForm: String?,
    override var formAnswer: String?, override var storage: Storage, override val paymentType: PaymentType, override val bankCard: String,
    override var table: MutableMap<String, GoodRow>
    ) : SaleDocument(
        drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed,
        PrintedCheck, createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber,
        workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude, firm, client, contract,
        priceType, discount, selfDeliver, passable, delivery, storage,
        paymentType, bankCard, table), Parcelable {

    // Returns 0 because the flattened content declares no special objects such as file
    // descriptors.
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(drarilixContext, flags)
        dest.writeSerializable(Date)
        dest.writeInt(Number)
        dest.writeString(numberSecondValue)
        dest.writeString(ExtId)
        dest.writeString(Comment)
        // Booleans are written as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(if (Sent) 1 else 0)
        dest.writeInt(if (backgroundSend) 1 else 0)
        dest.writeInt(if (Printed) 1 else 0)
        dest.writeString(PrintedCheck)
        dest.writeSerializable(createDate)
        // The category set is written as its size followed by each string, so the reader knows how
        // many strings to consume; the set's iteration order does not matter because it is rebuilt
        // as a set.
        val catCount = Categories.size
        dest.writeInt(catCount)
        for (cat in Categories) dest.writeString(cat)
        dest.writeString(Requisites)
        dest.writeString(sentMessage)
        dest.writeString(TaskId)
        dest.writeString(ReceivedNumber)
        dest.writeInt(workTimeCounter)
        // CreateDateTime may be null; the reader casts it back to Date? so a missing value is kept
        // as null.
        dest.writeSerializable(CreateDateTime)
        // A nullable double is written as a flag and then the value only if present, e.g. 55.75
        // gives 1 then 55.75, while null gives just 0; the reader checks the flag before calling
        // readDouble.
        if (CreateLatitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(CreateLatitude!!)
        }
        if (CreateLongitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(CreateLongitude!!)
        }
        dest.writeParcelable(firm, flags)
        dest.writeParcelable(client, flags)
        dest.writeParcelable(contract, flags)
        dest.writeParcelable(priceType, flags)
        dest.writeParcelable(discount, flags)
        dest.writeInt(if (selfDeliver) 1 else 0)
        dest.writeInt(if (passable) 1 else 0)
        dest.writeSerializable(delivery)
        dest.writeString(clientAnketaForm)
        dest.writeString(formAnswer)
        dest.writeParcelable(storage, flags)
        dest.writeParcelable(paymentType, flags)
        dest.writeString(bankCard)
        // The goods table is written as its entry count and then key/row pairs in the map's
        // iteration order.
        val tableSize = table.size
        dest.writeInt(tableSize)
        for (item in table.entries) {
            dest.writeString(item.key)
            dest.writeParcelable(item.value, flags)
        }
    }

    companion object {
        // Reads the fields back in the order written by writeToParcel
        @JvmField
        val CREATOR: Parcelable.Creator<SaleDocumentParcelable> = object : Parcelable.Creator<SaleDocumentParcelable> {
            override fun createFromParcel(source: Parcel): SaleDocumentParcelable {
                // The class's own loader is passed to each readParcelable so nested Parcelable
                // types of the app can be resolved.
                val loader = SaleDocumentParcelable::class.java.classLoader
                // Fields that are non-null in the constructor use !!, so a null read here throws
                // NullPointerException instead of building a half-filled document.
                val drarilixContext = source.readParcelable<DrariLixContext>(loader)!!
                val date = source.readSerializable() as Date
                val number = source.readInt()
                val numberSecondValue = source.readString()
                val extId = source.readString()
                val comment = source.readString()!!
                val sent = source.readInt() != 0
                val backgroundSend = source.readInt() != 0
                val printed = source.readInt() != 0
                val printedCheck = source.readString()!!
                val createDate = source.readSerializable() as Date
                val catCount = source.readInt()
                // Capacity is sized from the written count; the strings came from a set, so no
                // duplicates are expected.
                val categories = HashSet<String>(catCount)
                repeat(catCount) { categories.add(source.readString()!!) }
                val requisites = source.readString()!!
                val sentMessage = source.readString()!!
                val taskId = source.readString()!!
                val receivedNumber = source.readString()!!
                val workTimeCounter = source.readInt()
                // The two coordinates below are read as flag-then-value, matching the writer: a 0
                // flag yields null and no double is consumed.
                val createDateTime = source.readSerializable() as Date?
                val createLatitude = if (source.readInt() == 0) null else source.readDouble()
                val createLongitude = if (source.readInt() == 0) null else source.readDouble()
                val firm = source.readParcelable<Firm>(loader)!!
                val client = source.readParcelable<Client>(loader)!!
                val contract = source.readParcelable<Contract>(loader)!!
                val priceType = source.readParcelable<PriceType>(loader)!!
                val discount = source.readParcelable<Discount>(loader)!!
                val selfDeliver = source.readInt() != 0
                val passable = source.readInt() != 0
                val delivery = source.readSerializable() as Date
                val clientAnketaForm = source.readString()
                val formAnswer = source.readString()
                val storage = source.readParcelable<Storage>(loader)!!
                val paymentType = source.readParcelable<PaymentType>(loader)!!
                val bankCard = source.readString()!!
                val tableSize = source.readInt()
                // LinkedHashMap keeps the rows in the order they were written, which is the source
                // table's iteration order.
                val table = LinkedHashMap<String, GoodRow>(tableSize)
                // In the indexed assignment the key expression is evaluated before the value,
                // matching the writer's key-then-row order.
                repeat(tableSize) { table[source.readString()!!] = source.readParcelable<GoodRow>(loader)!! }
                return SaleDocumentParcelable(
                    drarilixContext, date, number, numberSecondValue, extId, comment, sent, backgroundSend, printed,
                    printedCheck, createDate, categories, requisites, sentMessage, taskId, receivedNumber,
                    workTimeCounter, createDateTime, createLatitude, createLongitude, firm, client, contract,
                    priceType, discount, selfDeliver, passable, delivery, clientAnketaForm, formAnswer, storage,
                    paymentType, bankCard, table)
            }

            // Required by Parcelable.Creator; it returns an array of the requested size filled
            // with nulls.
            override fun newArray(size: Int) = arrayOfNulls<SaleDocumentParcelable>(size)
        }
    }
}
