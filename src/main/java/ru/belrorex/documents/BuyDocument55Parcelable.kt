package ru.belrorex.documents

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.UUID
import ru.drarilix.common.PaymentType
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

class BuyDocument55Parcelable(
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
    override var Firm: Firm,
    override var Client: Client,
    override var Contract: Contract,
    override var PriceType: PriceType,
    override var Discount: Discount,
    var storage: Storage,
    override var Passable: Boolean,
    override var ClientAnketaForm: String,
    override var FormAnswer: String,
    override var paymentType: PaymentType,
    override var bankCard: String,
    override var uniqueId: UUID,
    override val Table: MutableMap<String, Parcelable>,
) : BuyDocument55(
    drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck,
    createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime,
    CreateLatitude, CreateLongitude, Firm, Client, Contract, PriceType, Discount, storage, Passable, ClientAnketaForm,
    FormAnswer, paymentType, bankCard, uniqueId, Table,
), Parcelable {
    // Parcel stores values by position only, so this write order must match the argument order in
    // createFromParcel exactly; adding, removing or moving one field shifts every later read.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeParcelable(drarilixContext, flags)
            writeSerializable(Date)
            writeInt(Number)
            writeString(numberSecondValue)
            writeString(ExtId)
            writeString(Comment)
            writeInt(if (Sent) 1 else 0)
            writeInt(if (backgroundSend) 1 else 0)
            writeInt(if (Printed) 1 else 0)
            writeString(PrintedCheck)
            writeSerializable(createDate)
            // The size goes first so the reader knows how many strings follow, e.g. {"a","b"}
            // writes 2, "a", "b"; an empty set writes only 0.
            writeInt(Categories.size)
            for (category in Categories) {
                writeString(category)
            }
            writeString(Requisites)
            writeString(sentMessage)
            writeString(TaskId)
            writeString(ReceivedNumber)
            writeInt(workTimeCounter)
            writeSerializable(CreateDateTime)
            // A nullable Double is written as an int presence flag followed by the value only when
            // present, e.g. null gives [0] and 55.0 gives [1, 55.0]; the reader checks the flag
            // before reading a double.
            if (CreateLatitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // CreateLatitude is an overridden var, so Kotlin cannot smart-cast it after the
                // null check and needs the explicit assertion.
                writeDouble(CreateLatitude!!)
            }
            if (CreateLongitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(CreateLongitude!!)
            }
            writeParcelable(Firm, flags)
            writeParcelable(Client, flags)
            writeParcelable(Contract, flags)
            writeParcelable(PriceType, flags)
            writeParcelable(Discount, flags)
            writeParcelable(storage, flags)
            writeInt(if (Passable) 1 else 0)
            writeString(ClientAnketaForm)
            writeString(FormAnswer)
            writeParcelable(paymentType, flags)
            writeString(bankCard)
            writeSerializable(uniqueId)
            // Each entry is written as a key followed by its value, and the reader consumes them
            // in that same pair order.
            writeInt(Table.size)
            for (entry: MutableMap.MutableEntry<String, Parcelable> in Table.entries) {
                writeString(entry.key)
                writeParcelable(entry.value, flags)
            }
        }
    }

    // Zero means no file descriptors are written into the parcel.
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An instance of another BuyDocument55 subclass is never equal to this one.
        if (other !is BuyDocument55Parcelable) {
            return false
        }
        val document = other
        return when {
            (drarilixContext != document.drarilixContext) -> false
            (Date != document.Date) -> false
            (Number != document.Number) -> false
            (numberSecondValue != document.numberSecondValue) -> false
            (ExtId != document.ExtId) -> false
            (Comment != document.Comment) -> false
            (Sent != document.Sent) -> false
            (backgroundSend != document.backgroundSend) -> false
            (Printed != document.Printed) -> false
            (PrintedCheck != document.PrintedCheck) -> false
            (createDate != document.createDate) -> false
            (Categories != document.Categories) -> false
            (Requisites != document.Requisites) -> false
            (sentMessage != document.sentMessage) -> false
            (TaskId != document.TaskId) -> false
            (ReceivedNumber != document.ReceivedNumber) -> false
            (workTimeCounter != document.workTimeCounter) -> false
            (CreateDateTime != document.CreateDateTime) -> false
            (CreateLatitude != document.CreateLatitude) -> false
            (CreateLongitude != document.CreateLongitude) -> false
            (Firm != ru.drarilix.multiversion.dbobjects.Firm) -> false
            (Client != ru.drarilix.multiversion.dbobjects.Client) -> false
            (Contract != ru.drarilix.multiversion.dbobjects.Contract) -> false
            (PriceType != ru.drarilix.multiversion.dbobjects.PriceType) -> false
            (Discount != ru.drarilix.multiversion.dbobjects.Discount) -> false
            (storage != document.storage) -> false
            (Passable != document.Passable) -> false
            (ClientAnketaForm != document.ClientAnketaForm) -> false
            (FormAnswer != document.FormAnswer) -> false
            (paymentType != document.paymentType) -> false
            (bankCard != document.bankCard) -> false
            (uniqueId != document.uniqueId) -> false
            (Table != document.Table) -> false
            else -> true
        }
    }

    // Each step multiplies by 31 and adds the next field, and Int overflow simply wraps.
    override fun hashCode(): Int {
        var result = drarilixContext.hashCode()
        result = 31 * result + Date.hashCode()
        result = 31 * result + Number
        result = 31 * result + (numberSecondValue?.hashCode() ?: 0)
        result = 31 * result + (ExtId?.hashCode() ?: 0)
        result = 31 * result + Comment.hashCode()
        // 1231 and 1237 are the values java.lang.Boolean.hashCode uses for true and false.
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
        // Referenced entities contribute only their Id, so two documents pointing at objects with
        // the same Id hash the same even if other fields differ.
        result = 31 * result + Firm.Id.hashCode()
        result = 31 * result + Client.Id.hashCode()
        result = 31 * result + Contract.Id.hashCode()
        result = 31 * result + PriceType.Id.hashCode()
        result = 31 * result + Discount.Id.hashCode()
        result = 31 * result + storage.Id.hashCode()
        result = 31 * result + (if (Passable) 1231 else 1237)
        result = 31 * result + ClientAnketaForm.hashCode()
        result = 31 * result + FormAnswer.hashCode()
        result = 31 * result + paymentType.hashCode()
        result = 31 * result + bankCard.hashCode()
        result = 31 * result + uniqueId.hashCode()
        result = 31 * result + Table.hashCode()

        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BuyDocument55Parcelable> {
            override fun createFromParcel(`in`: Parcel): BuyDocument55Parcelable {
                return BuyDocument55Parcelable(
                    drarilixContext = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    Date = `in`.readSerializable() as Date,
                    Number = `in`.readInt(),
                    numberSecondValue = `in`.readString(),
                    ExtId = `in`.readString(),
                    Comment = `in`.readString()!!,
                    Sent = `in`.readInt() != 0,
                    backgroundSend = `in`.readInt() != 0,
                    Printed = `in`.readInt() != 0,
                    PrintedCheck = `in`.readString()!!,
                    createDate = `in`.readSerializable() as Date,
                    Categories = mutableSetOf<String>().apply {
                        val size = `in`.readInt()
                        for (i in 0 until size) {
                            // Category strings must be non-null, or this assertion throws.
                            add(`in`.readString()!!)
                        }
                    },
                    Requisites = `in`.readString()!!,
                    sentMessage = `in`.readString()!!,
                    TaskId = `in`.readString()!!,
                    ReceivedNumber = `in`.readString()!!,
                    workTimeCounter = `in`.readInt(),
                    CreateDateTime = `in`.readSerializable() as Date?,
                    CreateLatitude = if (`in`.readInt() != 0) `in`.readDouble() else null,
                    CreateLongitude = if (`in`.readInt() != 0) `in`.readDouble() else null,
                    Firm = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    Client = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    Contract = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    PriceType = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    Discount = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    storage = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    Passable = `in`.readInt() != 0,
                    ClientAnketaForm = `in`.readString()!!,
                    FormAnswer = `in`.readString()!!,
                    paymentType = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    bankCard = `in`.readString()!!,
                    uniqueId = `in`.readSerializable() as UUID,
                    Table = mutableMapOf<String, Parcelable>().apply {
                        val size = `in`.readInt()
                        for (i in 0 until size) {
                            // A key is read before its value, matching writeToParcel; a repeated
                            // key would overwrite the earlier value.
                            put(
                                `in`.readString()!!,
                                `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                            )
                        }
                    }
                )
            }

            // Returns an array of nulls for the Parcelable framework to fill.
            override fun newArray(size: Int): Array<BuyDocument55Parcelable?> = arrayOfNulls(size)
        }
    }

    override fun toString(): String =
        "BuyDocument55Parcelable(drarilixContext=$drarilixContext, Date=$Date, Number=$Number, " +
                "numberSecondValue=$numberSecondValue, ExtId=$ExtId, Comment=$Comment, Sent=$Sent, backgroundSend" +
                "=$backgroundSend, Printed=$Printed, PrintedCheck=$PrintedCheck, createDate=$createDate, Categories=$Categories, Requisites=$Requisites, " +
                "sentMessage=$sentMessage, TaskId=$TaskId, ReceivedNumber=$ReceivedNumber, workTimeCounter=$workTimeCounter, CreateDateTime=$CreateDateTime, " +
                "CreateLatitude=$CreateLatitude, CreateLongitude=$CreateLongitude, Firm=$Firm, Client=$Client, Contract=$Contract, PriceType=$PriceType, " +
                "Discount=$Discount, storage=$storage, Passable=$Passable, ClientAnketaForm=$ClientAnketaForm, FormAnswer=$FormAnswer, paymentType=$paymentType, " +
                "bankCard=$bankCard, uniqueId=$uniqueId, Table=$Table)"
}
