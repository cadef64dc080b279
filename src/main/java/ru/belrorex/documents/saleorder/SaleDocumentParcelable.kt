/*
 * Carries a sale document across Android Parcels by writing each field in a fixed order and
 * reading the fields back in that same order. writeToParcel writes nested objects as Parcelables,
 * dates and the UUID as Serializables, booleans as 0/1 ints, and collections as a count followed
 * by their elements. The CREATOR in the companion object reads that sequence field by field and
 * passes the results to the constructor, which forwards most of them to SaleDocument. Parcel data
 * carries no field names and every read is positional, so any change to the write order must be
 * mirrored exactly in createFromParcel.
 */
package ru.belrorex.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import java.util.Date
import java.util.HashSet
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

/**
 * Every constructor parameter overrides a SaleDocument property. clientAnketaForm and formAnswer
 * are stored here as overrides but are not among the arguments passed on to SaleDocument.
 */
class SaleDocumentParcelable(
    override val drarilixContext: DrariLixContext, override var Date: Date, override var Number: Int, override var numberSecondValue: String?,
    override var ExtId: String?, override var Comment: String, override var Sent: Boolean, override var backgroundSend: Boolean,
    override var Printed: Boolean, override var PrintedCheck: String, override var createDate: Date, override val Categories: HashSet<String>,
    override var Requisites: String, override var sentMessage: String, override var TaskId: String, override var ReceivedNumber: String,
    override var workTimeCounter: Int, override var CreateDateTime: Date?, override var CreateLatitude: Double?, override var CreateLongitude: Double?,
    override var firm: Firm, override var client: Client, override var contract: Contract, override var priceType: PriceType,
    override var discount: Discount, override var selfDeliver: Boolean, override var passable: Boolean, override var delivery: Date,
    override var clientAnketaForm: String?, override var formAnswer: String?,
    override var storage: Storage, override var idDocReason: String, override var paymentType: PaymentType, override var bankCard: String,
    override var uniqueId: UUID, override var table: MutableMap<String, GoodRow>
) : SaleDocument(
    drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck, createDate,
    Categories, Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude,
    firm, client, contract, priceType, discount, selfDeliver, passable, delivery,
    storage, idDocReason, paymentType, bankCard, uniqueId, table
), Parcelable {
    // Returns 0, which sets no content flags such as CONTENTS_FILE_DESCRIPTOR.
    override fun describeContents(): Int {
        return 0
    }

    // The sequence of writes here is the wire format, and each write matches one read in
    // createFromParcel. flags is passed on to every nested writeParcelable.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The context goes first, and createFromParcel reads it back first using DrariLixContext's
        // class loader.
        out.writeParcelable(drarilixContext, flags)

        // Dates are written through Java serialization, and the reader restores them with
        // readSerializable and a cast back to Date.
        out.writeSerializable(Date)
        out.writeInt(Number)
        out.writeString(numberSecondValue)
        out.writeString(ExtId)
        out.writeString(Comment)
        // Booleans are stored as ints. The reader treats only 1 as true, so Sent=true writes 1 and
        // reads back as true.
        out.writeInt((if (Sent) 1 else 0))
        out.writeInt((if (backgroundSend) 1 else 0))
        out.writeInt((if (Printed) 1 else 0))
        out.writeString(PrintedCheck)
        out.writeSerializable(createDate)
        // The set is written as its size followed by each string, so {"a","b"} becomes 2, "a",
        // "b". HashSet iteration order is not fixed, but the reader rebuilds a set, so the order
        // does not matter.
        out.writeInt(Categories.size)
        for (category in Categories) {
            out.writeString(category)
        }
        out.writeString(Requisites)
        out.writeString(sentMessage)
        out.writeString(TaskId)
        out.writeString(ReceivedNumber)
        out.writeInt(workTimeCounter)

        // CreateDateTime may be null, and the reader casts the result to Date? to allow for that.
        out.writeSerializable(CreateDateTime)
        // Coordinates are written as a presence flag followed by the value
        val createLatitude = CreateLatitude
        // For CreateLatitude = 55.7 this writes 1 and then 55.7. For null it writes only 0, so the
        // next field starts directly after the flag.
        if (createLatitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(createLatitude)
        }

        val createLongitude = CreateLongitude
        if (createLongitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(createLongitude)
        }

        // These reference objects are written in the order firm, client, contract, priceType,
        // discount, which is the order the creator reads them.
        out.writeParcelable(firm, flags)
        out.writeParcelable(client, flags)
        out.writeParcelable(contract, flags)
        out.writeParcelable(priceType, flags)
        out.writeParcelable(discount, flags)
        out.writeInt((if (selfDeliver) 1 else 0))
        out.writeInt((if (passable) 1 else 0))
        out.writeSerializable(delivery)

        // These two nullable strings sit between delivery and storage. Moving them would shift
        // every later read.
        out.writeString(clientAnketaForm)
        out.writeString(formAnswer)

        out.writeParcelable(storage, flags)
        out.writeString(idDocReason)
        out.writeParcelable(paymentType, flags)
        out.writeString(bankCard)
        out.writeSerializable(uniqueId)
        // The goods table is written as its entry count followed by key/row pairs. A two-row table
        // writes 2, key1, row1, key2, row2.
        out.writeInt(table.size)
        for (entry in table.entries) {
            out.writeString(entry.key)
            out.writeParcelable(entry.value, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleDocumentParcelable> = object : Parcelable.Creator<SaleDocumentParcelable> {
            // Reads the fields strictly in the order writeToParcel wrote them, then builds a new
            // instance. Non-null properties are asserted with !!, so if the parcel holds null for
            // one of them, this throws NullPointerException.
            override fun createFromParcel(`in`: Parcel): SaleDocumentParcelable {
                val drarilixContext: DrariLixContext = `in`.readParcelable<DrariLixContext>(
                    DrariLixContext::class.java!!.getClassLoader()
                )!!
                val date = `in`.readSerializable() as Date
                val number = `in`.readInt()
                val secondValue = `in`.readString()
                val extId = `in`.readString()
                val comment = `in`.readString()
                // Any stored value other than 1 reads as false.
                val sent = `in`.readInt() == 1
                val backgroundSend = `in`.readInt() == 1
                val printed = `in`.readInt() == 1
                val printedCheck = `in`.readString()
                val createDate = `in`.readSerializable() as Date
                val countCategories = `in`.readInt()
                val categories = HashSet<String>()
                // The loop runs countCategories times, so a count of 0 yields an empty set.
                for (i in 0..<countCategories) {
                    categories.add(`in`.readString()!!)
                }
                val requisites = `in`.readString()
                val sentMessage = `in`.readString()
                val taskId = `in`.readString()
                val receivedNumber = `in`.readString()
                val workTimeCounter = `in`.readInt()

                val createDateTime = `in`.readSerializable() as Date?
                val createLatitude: Double?
                createLatitude = if (`in`.readInt() == 0) null else `in`.readDouble()
                val createLongitude: Double?
                createLongitude = if (`in`.readInt() == 0) null else `in`.readDouble()

                // Each nested object is read with its own class's class loader so the Parcel can
                // create an instance of it.
                val firm = `in`.readParcelable<Firm>(Firm::class.java!!.getClassLoader())
                val client = `in`.readParcelable<Client>(Client::class.java!!.getClassLoader())
                val contract =
                    `in`.readParcelable<Contract>(Contract::class.java!!.getClassLoader())
                val priceType =
                    `in`.readParcelable<PriceType>(PriceType::class.java!!.getClassLoader())
                val discount = `in`.readParcelable<Discount>(Discount::class.java!!.getClassLoader())
                val selfDeliver = `in`.readInt() == 1
                val passable = `in`.readInt() == 1
                val delivery = `in`.readSerializable() as Date
                val clientAnketaForm = `in`.readString()
                val formAnswer = `in`.readString()

                val storage = `in`.readParcelable<Storage>(Storage::class.java!!.getClassLoader())
                val idDocReason = `in`.readString()
                val paymentType =
                    `in`.readParcelable<PaymentType>(PaymentType::class.java!!.getClassLoader())
                val bankCard = `in`.readString()
                val uniqueId = `in`.readSerializable() as UUID
                val countTable = `in`.readInt()
                // Rows are rebuilt into a HashMap. A repeated key would make a later put replace
                // the earlier row.
                val table: MutableMap<String, GoodRow> = HashMap()
                for (i in 0..<countTable) {
                    val key = `in`.readString()
                    val `object` =
                        `in`.readParcelable<GoodRow>(GoodRow::class.java.classLoader)
                    table.put(key!!, `object`!!)
                }
                // Arguments follow the constructor's parameter order, with clientAnketaForm and
                // formAnswer placed between delivery and storage.
                val point = SaleDocumentParcelable(
                    drarilixContext,
                    date,
                    number,
                    secondValue,
                    extId,
                    comment!!,
                    sent,
                    backgroundSend,
                    printed,
                    printedCheck!!,
                    createDate,
                    categories,
                    requisites!!,
                    sentMessage!!,
                    taskId!!,
                    receivedNumber!!,
                    workTimeCounter,
                    createDateTime,
                    createLatitude,
                    createLongitude,
                    firm!!,
                    client!!,
                    contract!!,
                    priceType!!,
                    discount!!,
                    selfDeliver,
                    passable,
                    delivery,
                    clientAnketaForm,
                    formAnswer,
                    storage!!,
                    idDocReason!!,
                    paymentType!!,
                    bankCard!!,
                    uniqueId,
                    table
                )

                return point
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires when
            // typed arrays are read from a Parcel.
            override fun newArray(size: Int): Array<SaleDocumentParcelable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
