/*
 * Wraps a PKODocument54 so it can be passed as an Android Parcel. Every constructor property
 * overrides a superclass member, and most of them are handed up to the PKODocument54 constructor;
 * sum and passable are not among those arguments. writeToParcel flattens the properties in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR is the hook
 * Android uses to reach that constructor. equals, hashCode and toString cover every property, so
 * two copies made through a parcel round trip can be compared directly.
 */
package ru.pelsatro.documents.pko

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The Parcel constructor passes arguments from createDate onward by position, so reordering these
 * parameters silently shifts which value lands in which property.
 */
class PKODocument54Parcelable(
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
    override val Categories: MutableSet<String>,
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
    override var docReasons: DocReasons?,
    override var sum: Double,
    override var passable: Boolean,
    override val paymentType: PaymentType,
    override val bankCard: String,
): PKODocument54(
    drarilixContext,
    Date,
    Number,
    numberSecondValue,
    ExtId,
    Comment,
    Sent,
    backgroundSend,
    Printed,
    PrintedCheck,
    createDate,
    Categories,
    Requisites,
    sentMessage,
    TaskId,
    ReceivedNumber,
    workTimeCounter,
    CreateDateTime,
    CreateLatitude,
    CreateLongitude,
    firm,
    client,
    contract,
    docReasons,
    paymentType,
    bankCard,
), Parcelable {
    // Reads fields in exactly the order writeToParcel writes them. Arguments after PrintedCheck
    // are positional, so they also rely on parameter order. Null strings for non-null fields come
    // back as "". A null Date at either non-null position, or a null Parcelable other than
    // docReasons, makes the cast or
    // !! throw.
    constructor(parcel: Parcel) : this(
        drarilixContext = parcel.readParcelable<DrariLixContext>(DrariLixContext::class.java.classLoader)!!,
        Date = parcel.readSerializable() as Date,
        Number = parcel.readInt(),
        numberSecondValue = parcel.readString(),
        ExtId = parcel.readString(),
        Comment = parcel.readString() ?: "",
        Sent = parcel.readInt() > 0,
        backgroundSend = parcel.readInt() > 0,
        Printed = parcel.readInt() > 0,
        PrintedCheck = parcel.readString() ?: "",
        parcel.readSerializable() as Date,
        LinkedHashSet<String>().apply { repeat(parcel.readInt()) { add(parcel.readString() ?: "") } },
        Requisites = parcel.readString() ?: "",
        sentMessage = parcel.readString() ?: "",
        TaskId = parcel.readString() ?: "",
        ReceivedNumber = parcel.readString() ?: "",
        workTimeCounter = parcel.readInt(),
        parcel.readSerializable() as Date?,
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readParcelable<Firm>(Firm::class.java.classLoader)!!,
        parcel.readParcelable<Client>(Client::class.java.classLoader)!!,
        parcel.readParcelable<Contract>(Contract::class.java.classLoader)!!,
        parcel.readParcelable<DocReasons>(DocReasons::class.java.classLoader),
        parcel.readDouble(),
        parcel.readInt() > 0,
        parcel.readParcelable<PaymentType>(PaymentType::class.java.classLoader)!!,
        parcel.readString() ?: "",
    )

    // The sequence of writes here is the wire format. A new field needs its write and its matching
    // read placed at the same position in both methods. Booleans go out as 1 or 0, and the reader
    // maps any value above zero to true.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(drarilixContext, flags)
        // Date and createDate are written with writeSerializable. The reader casts each one back
        // to a non-null Date.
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
        // The count goes first so the reader knows how many strings to consume. For example, {"a",
        // "b"} writes 2, "a", "b". The reader refills a LinkedHashSet, which keeps this iteration
        // order.
        out.writeInt(Categories.size)
        for (category in Categories) out.writeString(category)
        out.writeString(Requisites)
        out.writeString(sentMessage)
        out.writeString(TaskId)
        out.writeString(ReceivedNumber)
        out.writeInt(workTimeCounter)
        // CreateDateTime may be null. It is read back with a cast to Date?, so null survives the
        // round trip.
        out.writeSerializable(CreateDateTime)
        // nullable doubles: presence flag, then the value
        CreateLatitude?.let { out.writeInt(1); out.writeDouble(it) } ?: out.writeInt(0)
        // The lambda ends with writeDouble, which returns Unit, not null. The ?: branch therefore
        // runs only when the coordinate itself is null, so exactly one flag and at most one double
        // are written.
        CreateLongitude?.let { out.writeInt(1); out.writeDouble(it) } ?: out.writeInt(0)
        out.writeParcelable(firm, flags)
        out.writeParcelable(client, flags)
        out.writeParcelable(contract, flags)
        // docReasons may be null here. The reader leaves out the !! for this field alone, so a
        // null is rebuilt as null.
        out.writeParcelable(docReasons, flags)
        // sum and passable have no presence flag. They are always written, as a raw double and as
        // 1 or 0.
        out.writeDouble(sum)
        out.writeInt(if (passable) 1 else 0)
        out.writeParcelable(paymentType, flags)
        out.writeString(bankCard)
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Compares every property. firm, client, contract, docReasons and paymentType are compared
    // with their own equals, while sum is compared through compareTo.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PKODocument54Parcelable) return false

        if (drarilixContext != other.drarilixContext) return false
        if (Date != other.Date) return false
        if (Number != other.Number) return false
        if (numberSecondValue != other.numberSecondValue) return false
        if (ExtId != other.ExtId) return false
        if (Comment != other.Comment) return false
        if (Sent != other.Sent) return false
        if (backgroundSend != other.backgroundSend) return false
        if (Printed != other.Printed) return false
        if (PrintedCheck != other.PrintedCheck) return false
        if (createDate != other.createDate) return false
        if (Categories != other.Categories) return false
        if (Requisites != other.Requisites) return false
        if (sentMessage != other.sentMessage) return false
        if (TaskId != other.TaskId) return false
        if (ReceivedNumber != other.ReceivedNumber) return false
        if (workTimeCounter != other.workTimeCounter) return false
        if (CreateDateTime != other.CreateDateTime) return false
        if (CreateLatitude != other.CreateLatitude) return false
        if (CreateLongitude != other.CreateLongitude) return false
        if (firm != other.firm) return false
        if (client != other.client) return false
        if (contract != other.contract) return false
        if (docReasons != other.docReasons) return false
        if (sum.compareTo(other.sum) != 0) return false
        if (passable != other.passable) return false
        if (paymentType != other.paymentType) return false
        if (bankCard != other.bankCard) return false

        return true
    }

    // Each step multiplies the running value by 31 and adds the next property's hash, and Int
    // overflow simply wraps. For example, if result is 7 before Number and Number is 5, the step
    // gives 7 * 31 + 5 = 222. Nullable properties add 0 when null.
    override fun hashCode(): Int {
        var result = drarilixContext.hashCode()
        result = result * 31 + Date.hashCode()
        result = result * 31 + Number
        result = result * 31 + (numberSecondValue?.hashCode() ?: 0)
        result = result * 31 + (ExtId?.hashCode() ?: 0)
        result = result * 31 + Comment.hashCode()
        result = result * 31 + Sent.hashCode()
        result = result * 31 + backgroundSend.hashCode()
        result = result * 31 + Printed.hashCode()
        result = result * 31 + PrintedCheck.hashCode()
        result = result * 31 + createDate.hashCode()
        result = result * 31 + Categories.hashCode()
        result = result * 31 + Requisites.hashCode()
        result = result * 31 + sentMessage.hashCode()
        result = result * 31 + TaskId.hashCode()
        result = result * 31 + ReceivedNumber.hashCode()
        result = result * 31 + workTimeCounter
        result = result * 31 + (CreateDateTime?.hashCode() ?: 0)
        result = result * 31 + (CreateLatitude?.hashCode() ?: 0)
        result = result * 31 + (CreateLongitude?.hashCode() ?: 0)
        // firm, client, contract and docReasons feed in only the hash of their Id, not the hash of
        // the whole object. docReasons adds 0 when it, or its Id, is null.
        result = result * 31 + firm.Id.hashCode()
        result = result * 31 + client.Id.hashCode()
        result = result * 31 + contract.Id.hashCode()
        result = result * 31 + (docReasons?.Id?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false, and the same applies to the
        // other flags above.
        result = result * 31 + sum.hashCode()
        result = result * 31 + passable.hashCode()
        result = result * 31 + paymentType.hashCode()
        result = result * 31 + bankCard.hashCode()
        return result
    }

    // Prints every property in declaration order, using each nested object's own toString.
    override fun toString(): String {
        return "PKODocument54Parcelable(drarilixContext=$drarilixContext, Date=$Date, Number=$Number, " +
            "numberSecondValue=$numberSecondValue, ExtId=$ExtId, Comment=$Comment, Sent=$Sent, " +
            "backgroundSend=$backgroundSend, Printed=$Printed, PrintedCheck=$PrintedCheck, " +
            "createDate=$createDate, Categories=$Categories, Requisites=$Requisites, " +
            "sentMessage=$sentMessage, TaskId=$TaskId, ReceivedNumber=$ReceivedNumber, " +
            "workTimeCounter=$workTimeCounter, CreateDateTime=$CreateDateTime, " +
            "CreateLatitude=$CreateLatitude, CreateLongitude=$CreateLongitude, firm=$firm, " +
            "client=$client, contract=$contract, docReasons=$docReasons, sum=$sum, " +
            "passable=$passable, paymentType=$paymentType, bankCard=$bankCard)"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PKODocument54Parcelable> =
            object : Parcelable.Creator<PKODocument54Parcelable> {
                override fun createFromParcel(parcel: Parcel) = PKODocument54Parcelable(parcel)

                // Android uses newArray when it needs a typed array. Its slots start as null until
                // it fills them.
                override fun newArray(size: Int) = arrayOfNulls<PKODocument54Parcelable>(size)
            }
    }
}
