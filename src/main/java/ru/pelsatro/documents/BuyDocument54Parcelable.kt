/*
 * Defines a Parcelable form of BuyDocument54, so that the whole document can be written into an
 * Android Parcel and rebuilt from it. writeToParcel and CREATOR.createFromParcel must walk the
 * fields in the same order. Any field added to one of them must be added at the same position in
 * the other, or every later read gets the wrong bytes. equals compares every constructor field.
 * hashCode mixes the same fields, but the reference objects contribute only their Id values, and
 * toString prints them all.
 */
package ru.pelsatro.documents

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
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

/**
 * Each constructor parameter overrides a superclass property. The superclass receives uniqueId
 * before firm, so its argument order differs from this constructor's.
 */
class BuyDocument54Parcelable(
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
	override var passable: Boolean,
	override var clientAnketaForm: String,
	override var formAnswer: String,
	override val paymentType: PaymentType,
	override val bankCard: String, override var uniqueId: UUID,
	override val table: MutableMap<String, GoodRow>
) : ru.pelsatro.documents.BuyDocument54(
	drarilixContext, Date, Number, numberSecondValue, ExtId, Comment, Sent, backgroundSend, Printed, PrintedCheck, createDate, Categories,
	Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude,  uniqueId, firm,
	client, contract, priceType, discount, clientAnketaForm, formAnswer, paymentType, bankCard, table
), Parcelable {


	// Returns 0 because no field is written as a file descriptor, so the CONTENTS_FILE_DESCRIPTOR
	// flag is never set.
	override fun describeContents(): Int {
		return 0
	}

	// The sequence here is the wire format. createFromParcel reads fields back positionally, with
	// no names or tags, so reordering or skipping a write breaks every read after it.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(drarilixContext, flags)
		// writeSerializable carries Date as a serialized object, and readSerializable gives it
		// back as a new instance.
		parcel.writeSerializable(Date)
		parcel.writeInt(Number)
		parcel.writeString(numberSecondValue)
		parcel.writeString(ExtId)
		parcel.writeString(Comment)
		// Booleans go out as 1 or 0, and the reader treats any nonzero int as true.
		parcel.writeInt(if(Sent) 1 else 0)
		parcel.writeInt(if(backgroundSend) 1 else 0)
		parcel.writeInt(if(Printed) 1 else 0)
		parcel.writeString(PrintedCheck)
		parcel.writeSerializable(createDate)
		// The element count is written first so that the reader knows how many strings follow. An
		// empty set writes just 0.
		parcel.writeInt(Categories.size)
		for (categories_i in Categories) {
			parcel.writeString(categories_i as String?)
		}
		parcel.writeString(Requisites)
		parcel.writeString(sentMessage)
		parcel.writeString(TaskId)
		parcel.writeString(ReceivedNumber)
		parcel.writeInt(workTimeCounter)
		// CreateDateTime may be null, and Parcel's serializable methods carry null through, so no
		// presence flag is needed here.
		parcel.writeSerializable(CreateDateTime)
		// Each nullable double gets an int presence flag, because a Parcel has no null double. For
		// example, null writes only 0, while 55.75 writes 1 and then 55.75.
		if (CreateLatitude == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			// The `!!` is needed because Kotlin cannot smart-cast an overridden var after the null
			// check.
			parcel.writeDouble(CreateLatitude!!)
		}
		if (CreateLongitude == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(CreateLongitude!!)
		}
		parcel.writeParcelable(firm, flags)
		parcel.writeParcelable(client, flags)
		parcel.writeParcelable(contract, flags)
		parcel.writeParcelable(priceType, flags)
		parcel.writeParcelable(discount, flags)
		parcel.writeInt(if(passable) 1 else 0)
		parcel.writeString(clientAnketaForm)
		parcel.writeString(formAnswer)
		parcel.writeParcelable(paymentType, flags)
		parcel.writeString(bankCard)
		parcel.writeSerializable(uniqueId)
		// The table goes out as its size followed by alternating key and GoodRow pairs.
		parcel.writeInt(table.size)
		for ((key, value) in table) {
			parcel.writeString(key)
			parcel.writeParcelable(value, flags)
		}
	}

	// Each step adds a field's hash and then multiplies by 31. Int overflow wraps silently. For
	// example, if drarilixContext hashed to 1 and Date hashed to 2, value becomes 31 and then 31 *
	// (31 + 2) = 1023. Nullable fields contribute 0 when null.
	override fun hashCode(): Int {
		var value = 31 * drarilixContext.hashCode()
		value = 31 * (value + Date.hashCode())
		value = 31 * (value + Number)
		value = 31 * (value + (numberSecondValue?.hashCode() ?: 0))
		value = 31 * (value + (ExtId?.hashCode() ?: 0))
		value = 31 * (value + Comment.hashCode())
		// The constants 1231 and 1237 match Java's Boolean.hashCode for true and false.
		value = 31 * (value + if (Sent) 1231 else 1237)
		value = 31 * (value + if(backgroundSend) 1231 else 1237)
		value = 31 * (value + if (Printed) 1231 else 1237)
		value = 31 * (value + PrintedCheck.hashCode())
		value = 31 * (value + createDate.hashCode())
		value = 31 * (value + Categories.hashCode())
		value = 31 * (value + Requisites.hashCode())
		value = 31 * (value + sentMessage.hashCode())
		value = 31 * (value + TaskId.hashCode())
		value = 31 * (value + ReceivedNumber.hashCode())
		value = 31 * (value + workTimeCounter)
		value = 31 * (value + (CreateDateTime?.hashCode() ?: 0))
		value = 31 * (value + (CreateLatitude?.hashCode() ?: 0))
		value = 31 * (value + (CreateLongitude?.hashCode() ?: 0))
		// Reference objects contribute only their identifiers
		value = 31 * (value + firm.Id.hashCode())
		value = 31 * (value + client.Id.hashCode())
		value = 31 * (value + contract.Id.hashCode())
		value = 31 * (value + priceType.Id.hashCode())
		value = 31 * (value + discount.Id.hashCode())
		value = 31 * (value + if (passable) 1231 else 1237)
		value = 31 * (value + clientAnketaForm.hashCode())
		value = 31 * (value + formAnswer.hashCode())
		value = 31 * (value + paymentType.hashCode())
		value = 31 * (value + bankCard.hashCode())
		value = 31 * (value + uniqueId.hashCode())
		// The table hash is added last without a final multiply.
		return value + table.hashCode()
	}

	// Requires the other object to be a BuyDocument54Parcelable, so a plain BuyDocument54 never
	// compares equal. Fields are checked in constructor order, and the first mismatch returns
	// false.
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is BuyDocument54Parcelable) {
			return false
		}
		if (drarilixContext != other.drarilixContext)
			return false
		if (Date != other.Date)
			return false
		if (Number != other.Number)
			return false
		if (numberSecondValue != other.numberSecondValue)
			return false
		if (ExtId != other.ExtId)
			return false
		if (Comment != other.Comment)
			return false
		if (Sent != other.Sent)
			return false
		if (backgroundSend != other.backgroundSend)
			return false
		if (Printed != other.Printed)
			return false
		if (PrintedCheck != other.PrintedCheck)
			return false
		if (createDate != other.createDate)
			return false
		if (Categories != other.Categories)
			return false
		if (Requisites != other.Requisites)
			return false
		if (sentMessage != other.sentMessage)
			return false
		if (TaskId != other.TaskId)
			return false
		if (ReceivedNumber != other.ReceivedNumber)
			return false
		if (workTimeCounter != other.workTimeCounter)
			return false
		if (CreateDateTime != other.CreateDateTime)
			return false
		// Two null coordinates compare equal. Kotlin compares the nullable Doubles with IEEE
		// rules, so a NaN never equals another NaN.
		if (CreateLatitude != other.CreateLatitude)
			return false
		if (CreateLongitude != other.CreateLongitude)
			return false
		// These compare whole reference objects with their own equals, unlike hashCode, which uses
		// only their Id.
		if (firm != other.firm)
			return false
		if (client != other.client)
			return false
		if (contract != other.contract)
			return false
		if (priceType != other.priceType)
			return false
		if (discount != other.discount)
			return false
		if (passable != other.passable)
			return false
		if (clientAnketaForm != other.clientAnketaForm)
			return false
		if (formAnswer != other.formAnswer)
			return false
		if (paymentType != other.paymentType)
			return false
		if (bankCard != other.bankCard)
			return false
		if (uniqueId != other.uniqueId)
			return false
		if (table != other.table)
			return false

		return true
	}

	// Prints every field in constructor order. Nested objects, the set and the map appear through
	// their own toString. Some labels are capitalised differently from the property names.
	override fun toString(): String {
		return "BuyDocument54Parcelable(" +
				"drarilixContext=" + drarilixContext +
				", Date=" + Date +
				", Number=" + Number +
				", numberSecondValue=" + numberSecondValue +
				", ExtId=" + ExtId +
				", Comment=" + Comment +
				", Sent=" + Sent +
				", backgroundSend=" + backgroundSend +
				", Printed=" + Printed +
				", PrintedCheck=" + PrintedCheck +
				", createDate=" + createDate +
				", Categories=" + Categories +
				", Requisites=" + Requisites +
				", sentMessage=" + sentMessage +
				", TaskId=" + TaskId +
				", ReceivedNumber=" + ReceivedNumber +
				", workTimeCounter=" + workTimeCounter +
				", CreateDateTime=" + CreateDateTime +
				", CreateLatitude=" + CreateLatitude +
				", CreateLongitude=" + CreateLongitude +
				", Firm=" + firm +
				", Client=" + client +
				", Contract=" + contract +
				", PriceType=" + priceType +
				", Discount=" + discount +
				", Passable=" + passable +
				", ClientAnketaForm=" + clientAnketaForm +
				", FormAnswer=" + formAnswer +
				", paymentType=" + paymentType +
				", bankCard=" + bankCard +
				", uniqueId=" + uniqueId +
				", Table=" + table +
				")"
	}

	// Android finds the Creator through a static CREATOR field, which is why @JvmField exposes it
	// as a plain static field.
	companion object {
		@JvmField val CREATOR: Parcelable.Creator<BuyDocument54Parcelable> = object : Parcelable.Creator<BuyDocument54Parcelable> {
			override fun createFromParcel(parcel: Parcel): BuyDocument54Parcelable {
				// Kotlin evaluates arguments left to right, so each read consumes the parcel in
				// the order writeToParcel wrote it. The class loader is passed so that nested
				// Parcelables can be resolved.
				return BuyDocument54Parcelable(
					parcel.readParcelable<DrariLixContext>(BuyDocument54Parcelable::class.java.classLoader) as DrariLixContext,
					parcel.readSerializable() as Date,
					parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString() as String,
					if (parcel.readInt() != 0) true else false,
					if (parcel.readInt() != 0) true else false,
					if (parcel.readInt() != 0) true else false,
					parcel.readString() as String,
					parcel.readSerializable() as Date,
					mutableSetOf<String>().also {
						// The count is read once, when the range is built. The loop then reads
						// exactly that many strings.
						for (categories_i in 0 until parcel.readInt()) {
							// Casting with `as String` throws if the parcel holds a null string at
							// this position.
							it += parcel.readString() as String
						}
					},
					parcel.readString() as String,
					parcel.readString() as String,
					parcel.readString() as String,
					parcel.readString() as String,
					parcel.readInt(),
					parcel.readSerializable() as Date?,
					if (parcel.readInt() == 0) null else parcel.readDouble(),
					if (parcel.readInt() == 0) null else parcel.readDouble(),
					parcel.readParcelable<Firm>(BuyDocument54Parcelable::class.java.classLoader) as Firm,
					parcel.readParcelable<Client>(BuyDocument54Parcelable::class.java.classLoader) as Client,
					parcel.readParcelable<Contract>(BuyDocument54Parcelable::class.java.classLoader) as Contract,
					parcel.readParcelable<PriceType>(BuyDocument54Parcelable::class.java.classLoader) as PriceType,
					parcel.readParcelable<Discount>(BuyDocument54Parcelable::class.java.classLoader) as Discount,
					if (parcel.readInt() != 0) true else false,
					parcel.readString() as String,
					parcel.readString() as String,
					parcel.readParcelable<PaymentType>(ru.pelsatro.documents.BuyDocument54Parcelable::class.java.classLoader) as PaymentType,
					parcel.readString() as String,
                parcel.readSerializable() as UUID,
					mutableMapOf<String, GoodRow>().also {
						// Each pass reads a key and then its GoodRow, mirroring the write loop.
						// mutableMapOf keeps the order in which entries arrive, and a repeated key
						// would keep only the last row.
						for (table_i in 0 until parcel.readInt()) {
							it[parcel.readString() as String] =
							parcel.readParcelable<GoodRow>(BuyDocument54Parcelable::class.java.classLoader) as GoodRow
						}
					}
				)
			}

			// Returns an array of nulls of the requested size, as Parcel fills typed arrays
			// itself.
			override fun newArray(size: Int): Array<ru.pelsatro.documents.BuyDocument54Parcelable?> {
				return Array(size) { null as ru.pelsatro.documents.BuyDocument54Parcelable? }
			}
		}
	}
}
