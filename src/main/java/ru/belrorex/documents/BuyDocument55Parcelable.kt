/*
 * Lets a BuyDocument55 travel through Android Parcels and gives it value equality. writeToParcel
 * writes each constructor property in declaration order. The companion CREATOR reads them back in
 * that same order to rebuild an equal object, so the two lists must always change together. equals
 * compares the same properties, while hashCode uses only the Id of six reference objects. The
 * nested Creator rebuilds PKODocument55Parcelable, PKOState55Parcelable and
 * OrderDocumentParcelable by a fixed class id, using small Parcel helpers that mirror the
 * encodings written here.
 */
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
import ru.drarilix.multiversion.documents.GoodRow
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.pko.PKOState55Parcelable
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

/**
 * Every property is passed straight to BuyDocument55 and also overridden here, so a parcel round
 * trip or an equals check works on the values this subclass holds.
 */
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
    override var firm: Firm,
    override var client: Client,
    override var contract: Contract,
    override var priceType: PriceType,
    override var discount: Discount,
    override var storage: Storage,
    override var passable: Boolean,
    override var clientAnketaForm: String,
    override var formAnswer: String,
    override var paymentType: PaymentType,
    override var bankCard: String,
    override var uniqueId: UUID,
    override val table: MutableMap<String, GoodRow>,
) : BuyDocument55(
    drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck,
    createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime,
    CreateLatitude, CreateLongitude, firm, client, contract, priceType, discount, storage, passable, clientAnketaForm,
    formAnswer, paymentType, bankCard, uniqueId, table,
), Parcelable {
    // Values are written strictly in constructor order and read back by position. Adding, removing
    // or reordering one write without the matching read shifts every later field, which garbles or
    // crashes the read. flags is passed on to each nested writeParcelable.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // writeParcelable records the nested object's class name before its contents, so
            // readParcelable on the other side can find that class's CREATOR through the given
            // class loader.
            writeParcelable(drarilixContext, flags)
            // Dates and the UUID go through Java serialization and are read back with a plain cast
            // to their type.
            writeSerializable(Date)
            writeInt(Number)
            writeString(numberSecondValue)
            writeString(ExtId)
            writeString(Comment)
            // Booleans are stored as int 1 or 0. The reader treats any non-zero int as true.
            writeInt(if (Sent) 1 else 0)
            writeInt(if (backgroundSend) 1 else 0)
            writeInt(if (Printed) 1 else 0)
            writeString(PrintedCheck)
            writeSerializable(createDate)
            // The set is written as a count followed by each element. An empty set writes only 0,
            // so the reader adds nothing.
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
            // A nullable Double gets a presence marker first. For example, 55.75 writes 1 and then
            // 55.75, while null writes only 0. The reader then skips readDouble, which keeps every
            // later field aligned.
            if (CreateLatitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The !! is needed because a mutable property cannot be smart-cast after its null
                // check.
                writeDouble(CreateLatitude!!)
            }
            if (CreateLongitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(CreateLongitude!!)
            }
            // Each reference object has to be a Parcelable. The reader uses readParcelable and
            // demands a non-null result for every one of them.
            writeParcelable(firm, flags)
            writeParcelable(client, flags)
            writeParcelable(contract, flags)
            writeParcelable(priceType, flags)
            writeParcelable(discount, flags)
            writeParcelable(storage, flags)
            writeInt(if (passable) 1 else 0)
            writeString(clientAnketaForm)
            writeString(formAnswer)
            writeParcelable(paymentType, flags)
            writeString(bankCard)
            writeSerializable(uniqueId)
            // The goods table is written as a count followed by key/row pairs, in the map's
            // iteration order.
            writeInt(table.size)
            for (entry in table.entries) {
                writeString(entry.key)
                writeParcelable(entry.value, flags)
            }
        }
    }

    // 0 declares that the written content holds no file descriptors.
    override fun describeContents(): Int = 0

    // Two documents are equal only when both are BuyDocument55Parcelable and every constructor
    // property matches. The first mismatch in the when returns false without checking the
    // remaining properties.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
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
            (firm != document.firm) -> false
            (client != document.client) -> false
            (contract != document.contract) -> false
            (priceType != document.priceType) -> false
            (discount != document.discount) -> false
            (storage != document.storage) -> false
            (passable != document.passable) -> false
            (clientAnketaForm != document.clientAnketaForm) -> false
            (formAnswer != document.formAnswer) -> false
            (paymentType != document.paymentType) -> false
            (bankCard != document.bankCard) -> false
            (uniqueId != document.uniqueId) -> false
            (table != document.table) -> false
            else -> true
        }
    }

    // Combines fields with the usual multiplier 31, in the same order as equals. For example, with
    // result r after Comment, Sent = true gives 31*r + 1231 and false gives 31*r + 1237, the same
    // constants java.lang.Boolean.hashCode uses.
    override fun hashCode(): Int {
        var result = drarilixContext.hashCode()
        result = 31 * result + Date.hashCode()
        // Int fields are added as their own value.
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
        // Only the Id of firm, client, contract, priceType, discount and storage is hashed, while
        // equals compares these objects whole. Hashes stay consistent with equals only while equal
        // objects of these types share the same Id.
        result = 31 * result + firm.Id.hashCode()
        result = 31 * result + client.Id.hashCode()
        result = 31 * result + contract.Id.hashCode()
        result = 31 * result + priceType.Id.hashCode()
        result = 31 * result + discount.Id.hashCode()
        result = 31 * result + storage.Id.hashCode()
        result = 31 * result + (if (passable) 1231 else 1237)
        result = 31 * result + clientAnketaForm.hashCode()
        result = 31 * result + formAnswer.hashCode()
        result = 31 * result + paymentType.hashCode()
        result = 31 * result + bankCard.hashCode()
        result = 31 * result + uniqueId.hashCode()
        result = 31 * result + table.hashCode()

        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BuyDocument55Parcelable> {
            // Reads values in exactly the order writeToParcel wrote them. Named arguments keep
            // each value tied to its property, and Kotlin evaluates them in the order they are
            // written here, not in parameter order.
            override fun createFromParcel(`in`: Parcel): BuyDocument55Parcelable {
                // Each !! and non-null cast throws if the parcel yields null for a non-nullable
                // property, such as a missing firm or Date.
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
                        // Reads the count written before the categories, then that many strings.
                        val size = `in`.readInt()
                        for (i in 0 until size) {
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
                    firm = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    client = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    contract = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    priceType = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    discount = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    storage = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    passable = `in`.readInt() != 0,
                    clientAnketaForm = `in`.readString()!!,
                    formAnswer = `in`.readString()!!,
                    paymentType = `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                    bankCard = `in`.readString()!!,
                    uniqueId = `in`.readSerializable() as UUID,
                    table = mutableMapOf<String, GoodRow>().apply {
                        // Rebuilds the goods table from the count and key/row pairs. mutableMapOf
                        // keeps insertion order, so the rows come back in the order they were
                        // written.
                        val size = `in`.readInt()
                        for (i in 0 until size) {
                            put(
                                `in`.readString()!!,
                                `in`.readParcelable(BuyDocument55Parcelable::class.java.classLoader)!!,
                            )
                        }
                    }
                )
            }

            // Returns an all-null array of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<BuyDocument55Parcelable?> = arrayOfNulls(size)
        }
    }

    /**
     * The Parcelable.Creator that the 5.5 cash receipt (classId 2), its screen state (3) and the
     * 5.5 order (4) share: it reads back, field by field, what their writeToParcel wrote.
     */
    class Creator<T>(private val classId: Int) : Parcelable.Creator<T> {
        /**
         * Ids 2 and 3 both start by reading a PKODocument55Parcelable. Id 3 then also reads a
         * string (null becomes empty), a serialized Throwable and a flag to build
         * PKOState55Parcelable. Any other id reads an OrderDocumentParcelable. The cast to T is
         * unchecked, so a Creator built with a mismatched T fails only where the caller uses the
         * value.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): T = (when (classId) {
            2 -> readPKO(parcel)
            3 -> PKOState55Parcelable(readPKO(parcel), parcel.readString() ?: "", parcel.readSerializable() as Throwable?, parcel.readInt() != 0)
            else -> readOrder(parcel)
        }) as T

        /**
         * Picks the element type by the same class id as createFromParcel. The cast to Array<T> is
         * not checked at run time because T is erased.
         */
        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T> = (when (classId) {
            2 -> arrayOfNulls<PKODocument55Parcelable>(size)
            3 -> arrayOfNulls<PKOState55Parcelable>(size)
            else -> arrayOfNulls<OrderDocumentParcelable>(size)
        }) as Array<T>

        /**
         * Reads a nested Parcelable with this class's class loader and casts it to the type the
         * receiving constructor parameter expects. The argument's position alone therefore decides
         * which type it must have.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <P> Parcel.obj(): P = readParcelable<Parcelable>(Creator::class.java.classLoader) as P
        /**
         * Decodes booleans stored as ints. Any non-zero value is true.
         */
        private fun Parcel.flag() = readInt() != 0
        /**
         * Reads the presence marker, and reads the double only when the marker is non-zero,
         * matching the nullable Double encoding in writeToParcel.
         */
        private fun Parcel.optDouble() = if (readInt() != 0) readDouble() else null
        /**
         * Reads a count and that many non-null strings into a HashSet. A count of 0 gives an empty
         * set.
         */
        private fun Parcel.strings() = HashSet<String>().also { set -> repeat(readInt()) { set.add(readString()!!) } }

        /**
         * Arguments are evaluated left to right, so their order in this call is the parcel layout
         * of PKODocument55Parcelable. After the four reference objects it reads a bare double with
         * no presence marker, unlike the two nullable doubles before it.
         */
        private fun readPKO(p: Parcel) = PKODocument55Parcelable(p.obj(), p.readSerializable() as Date, p.readInt(), p.readString(),
            p.readString(), p.readString()!!, p.flag(), p.flag(), p.flag(), p.readString()!!, p.readSerializable() as Date, p.strings(),
            p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(), p.readSerializable() as Date?,
            p.optDouble(), p.optDouble(), p.obj(), p.obj(), p.obj(), p.obj(), p.readDouble(), p.flag(), p.obj(), p.readString()!!,
            p.readSerializable() as UUID)

        /**
         * Reads the same leading fields as readPKO up to the two nullable doubles, then the fields
         * specific to OrderDocumentParcelable. It ends with the goods table, read as a count and
         * key/row pairs into a HashMap. That map does not keep the written row order, unlike the
         * LinkedHashMap that mutableMapOf gives CREATOR above.
         */
        private fun readOrder(p: Parcel) = OrderDocumentParcelable(p.obj(), p.readSerializable() as Date, p.readInt(), p.readString(),
            p.readString(), p.readString()!!, p.flag(), p.flag(), p.flag(), p.readString()!!, p.readSerializable() as Date, p.strings(),
            p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(), p.readSerializable() as Date?,
            p.optDouble(), p.optDouble(), p.obj(), p.obj(), p.obj(), p.obj(), p.obj(), p.flag(), p.flag(), p.readSerializable() as Date,
            p.readString(), p.readString(), p.obj(), p.readString()!!, p.obj(), p.readString()!!, p.readSerializable() as UUID,
            HashMap<String, GoodRow>().also { rows -> repeat(p.readInt()) { rows[p.readString()!!] = p.obj() } })
    }

    // Builds a one-line text form of the document for logs. The category set and goods table are
    // rendered through their own toString.
    override fun toString(): String =
        "BuyDocument55Parcelable(drarilixContext=$drarilixContext, Date=$Date, Number=$Number, " +
                "numberSecondValue=$numberSecondValue, ExtId=$ExtId, Comment=$Comment, Sent=$Sent, backgroundSend" +
                "=$backgroundSend, Printed=$Printed, PrintedCheck=$PrintedCheck, createDate=$createDate, Categories=$Categories, Requisites=$Requisites, " +
                "sentMessage=$sentMessage, TaskId=$TaskId, ReceivedNumber=$ReceivedNumber, workTimeCounter=$workTimeCounter, CreateDateTime=$CreateDateTime, " +
                "CreateLatitude=$CreateLatitude, CreateLongitude=$CreateLongitude, Firm=$Firm, Client=$Client, Contract=$Contract, PriceType=$PriceType, " +
                "Discount=$Discount, storage=$storage, Passable=$passable, ClientAnketaForm=$clientAnketaForm, FormAnswer=$formAnswer, paymentType=$paymentType, " +
                "bankCard=$bankCard, uniqueId=$uniqueId, Table=$table)"
}
