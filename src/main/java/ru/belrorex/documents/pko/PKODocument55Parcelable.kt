/*
 * Holds a PKODocument55 record as an Android Parcelable. The constructor hands every field to
 * PKODocument55 and also overrides each one. equals, hashCode and toString walk the fields in
 * declaration order. writeToParcel flattens them into a Parcel in a fixed sequence, and CREATOR
 * supplies the object that rebuilds an instance, so the writer and that reader must agree field
 * for field.
 */
package ru.belrorex.documents.pko

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.UUID
import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.BuyDocument55Parcelable

/**
 * Each parameter overrides a PKODocument55 property and is passed in the same position to its
 * constructor, so the order here must match that constructor's parameter list.
 */
class PKODocument55Parcelable(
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
    override var paymentType: PaymentType,
    override var bankCard: String,
    override var uniqueId: UUID
) : PKODocument55(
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
    sum,
    passable,
    paymentType,
    bankCard,
    uniqueId
), Parcelable {

    // Uses the 31-multiplier pattern: a null field adds 0 and a boolean adds 1231 or 1237, as
    // Boolean.hashCode does; Int arithmetic wraps on overflow.
    override fun hashCode(): Int {
        var result = drarilixContext.hashCode()
        result = 31 * result + Date.hashCode()
        // An Int is its own hash, so Number, and later workTimeCounter, is added as is.
        result = 31 * result + Number
        result = 31 * result + (numberSecondValue?.hashCode() ?: 0)
        result = 31 * result + (ExtId?.hashCode() ?: 0)
        result = 31 * result + Comment.hashCode()
        result = 31 * result + (if (Sent) 1231 else 1237)
        result = 31 * result + (if (backgroundSend) 1231 else 1237)
        result = 31 * result + (if (Printed) 1231 else 1237)
        result = 31 * result + PrintedCheck.hashCode()
        result = 31 * result + createDate.hashCode()
        result = 31 * result + Categories.hashCode()
        result = 31 * result + Requisites.hashCode()
        result = 31 * result + sentMessage.hashCode()
        result = 31 * result + TaskId.hashCode()
        result = 31 * result + ReceivedNumber.hashCode()
        result = 31 * result + workTimeCounter
        result = 31 * result + (CreateDateTime?.hashCode() ?: 0)
        result = 31 * result + (CreateLatitude?.hashCode() ?: 0)
        result = 31 * result + (CreateLongitude?.hashCode() ?: 0)
        // Only the Id of firm, client, contract and docReasons feeds the hash, so other changes
        // inside those objects leave it unchanged.
        result = 31 * result + firm.Id.hashCode()
        result = 31 * result + client.Id.hashCode()
        result = 31 * result + contract.Id.hashCode()
        result = 31 * result + (docReasons?.Id?.hashCode() ?: 0)
        // Double.hashCode works from the bit pattern, which matches the compareTo test used for
        // sum in equals.
        result = 31 * result + sum.hashCode()
        result = 31 * result + (if (passable) 1231 else 1237)
        result = 31 * result + paymentType.hashCode()
        result = 31 * result + bankCard.hashCode()
        result = 31 * result + uniqueId.hashCode()
        return result
    }

    // Only another PKODocument55Parcelable can be equal, so a plain PKODocument55 with the same
    // fields is not; fields are compared in declaration order, and the first difference returns
    // false.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PKODocument55Parcelable) return false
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
        // Set equality ignores order, so {"a","b"} equals {"b","a"}.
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
        // compareTo, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0, in line
        // with Double.hashCode.
        if (sum.compareTo(other.sum) != 0) return false
        if (passable != other.passable) return false
        if (paymentType != other.paymentType) return false
        if (bankCard != other.bankCard) return false
        if (uniqueId != other.uniqueId) return false

        return true
    }

    // Prints every field in declaration order; a null prints as "null", and firm, client, contract
    // and docReasons print through their own toString.
    override fun toString(): String =
        "PKODocument55Parcelable(drarilixContext=$drarilixContext" +
                ", Date=$Date" +
                ", Number=$Number" +
                ", numberSecondValue=$numberSecondValue" +
                ", ExtId=$ExtId" +
                ", Comment=$Comment" +
                ", Sent=$Sent" +
                ", backgroundSend=$backgroundSend" +
                ", Printed=$Printed" +
                ", PrintedCheck=$PrintedCheck" +
                ", createDate=$createDate" +
                ", Categories=$Categories" +
                ", Requisites=$Requisites" +
                ", sentMessage=$sentMessage" +
                ", TaskId=$TaskId" +
                ", ReceivedNumber=$ReceivedNumber" +
                ", workTimeCounter=$workTimeCounter" +
                ", CreateDateTime=$CreateDateTime" +
                ", CreateLatitude=$CreateLatitude" +
                ", CreateLongitude=$CreateLongitude" +
                ", firm=$firm" +
                ", client=$client" +
                ", contract=$contract" +
                ", docReasons=$docReasons" +
                ", sum=$sum" +
                ", passable=$passable" +
                ", paymentType=$paymentType" +
                ", bankCard=$bankCard" +
                ", uniqueId=$uniqueId)"

    // 0 means the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    // Fields go out in a fixed order and format; the reader must take the same types in the same
    // order, or every later field is read from the wrong position.
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeParcelable(drarilixContext, flags)
        // Date goes through Java serialization rather than as a long.
        writeSerializable(Date)
        writeInt(Number)
        writeString(numberSecondValue)
        writeString(ExtId)
        writeString(Comment)
        // A boolean is written as an Int, 1 for true and 0 for false.
        writeInt(if (Sent) 1 else 0)
        writeInt(if (backgroundSend) 1 else 0)
        writeInt(if (Printed) 1 else 0)
        writeString(PrintedCheck)
        writeSerializable(createDate)
        // The set is written as a count followed by each element in iteration order; {"a","b"}
        // becomes 2, "a", "b".
        writeInt(Categories.size)
        Categories.forEach { writeString(it) }
        writeString(Requisites)
        writeString(sentMessage)
        writeString(TaskId)
        writeString(ReceivedNumber)
        writeInt(workTimeCounter)
        // CreateDateTime may be null, and writeSerializable accepts null.
        writeSerializable(CreateDateTime)
        // A Double? has no direct Parcel write, so a 0/1 presence flag comes first: null writes
        // only 0, while 55.7 writes 1 and then 55.7. The local copy lets the var property
        // smart-cast to Double.
        val lat = CreateLatitude
        if (lat == null) writeInt(0) else {
            writeInt(1)
            writeDouble(lat)
        }
        val lon = CreateLongitude
        if (lon == null) writeInt(0) else {
            writeInt(1)
            writeDouble(lon)
        }
        // writeParcelable writes the class name and then the object, and for null docReasons it
        // writes only a null marker.
        writeParcelable(firm, flags)
        writeParcelable(client, flags)
        writeParcelable(contract, flags)
        writeParcelable(docReasons, flags)
        // sum is non-null and is written as a raw double with no flag.
        writeDouble(sum)
        writeInt(if (passable) 1 else 0)
        writeParcelable(paymentType, flags)
        writeString(bankCard)
        // UUID also goes through Java serialization.
        writeSerializable(uniqueId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PKODocument55Parcelable> = BuyDocument55Parcelable.Creator(2)
    }
}
