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

class BuyDocument54Parcelable(
	override val drarilixContext: DrariLixContext,
	override var date: Date,
	override var number: Int,
	override var numberSecondValue: String?,
	override var extId: String?,
	override var comment: String,
	override var sent: Boolean,
	override var backgroundSend: Boolean,
	override var printed: Boolean,
	override var printedCheck: String,
	override var createDate: Date,
	override val categories: Set<String>,
	override var requisites: String,
	override var sentMessage: String,
	override var taskId: String,
	override var receivedNumber: String,
	override var workTimeCounter: Int,
	override var createDateTime: Date?,
	override var createLatitude: Double?,
	override var createLongitude: Double?,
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
	override val table: Map<String, Parcelable>
) : ru.pelsatro.documents.BuyDocument54(
	drarilixContext, date, number, numberSecondValue, extId, comment, sent, backgroundSend, printed, printedCheck, createDate, categories,
	requisites, sentMessage, taskId, receivedNumber, workTimeCounter, createDateTime, createLatitude, createLongitude,  uniqueId, firm,
	client, contract, priceType, discount, clientAnketaForm, formAnswer, paymentType, bankCard, table
), Parcelable {


	// Returning 0 declares no file descriptors among this object's own written fields.
	override fun describeContents(): Int {
		return 0
	}

	// Fields are written in exactly the order createFromParcel reads them, because a Parcel
	// carries no field names. Adding, removing or reordering a write here without the matching
	// read shifts every later value.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(drarilixContext, flags)
		parcel.writeSerializable(date)
		parcel.writeInt(number)
		parcel.writeString(numberSecondValue)
		parcel.writeString(extId)
		parcel.writeString(comment)
		// Booleans travel as ints, 1 for true and 0 for false. The reader treats any non-zero
		// value as true.
		parcel.writeInt(if(sent) 1 else 0)
		parcel.writeInt(if(backgroundSend) 1 else 0)
		parcel.writeInt(if(printed) 1 else 0)
		parcel.writeString(printedCheck)
		parcel.writeSerializable(createDate)
		// The set is written as its size followed by each element. An empty set writes just 0, and
		// the reader's loop then runs zero times.
		parcel.writeInt(categories.size)
		for (categories_i in categories) {
			parcel.writeString(categories_i as String?)
		}
		parcel.writeString(requisites)
		parcel.writeString(sentMessage)
		parcel.writeString(taskId)
		parcel.writeString(receivedNumber)
		parcel.writeInt(workTimeCounter)
		parcel.writeSerializable(createDateTime)
		// A presence flag comes before each nullable Double. 0 means null with no double
		// following, and 1 means the double comes next. The reader must consume the flag first or
		// all later positions fall out of step.
		if (createLatitude == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(createLatitude!!)
		}
		if (createLongitude == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(createLongitude!!)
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
		// Entries follow the count as key-value pairs. Values go through writeParcelable, so each
		// carries its class name and may be any Parcelable type.
		parcel.writeInt(table.size)
		for ((key, value) in table) {
			parcel.writeString(key)
			parcel.writeParcelable(value, flags)
		}
	}

	// Each step multiplies by 31 in plain Int arithmetic, so overflow wraps silently. That affects
	// only how hashes spread, not correctness. Booleans contribute 1231 and 1237, the values
	// java.lang.Boolean.hashCode uses.
	override fun hashCode(): Int {
		var value = 31 * drarilixContext.hashCode()
		value = 31 * (value + date.hashCode())
		value = 31 * (value + number)
		value = 31 * (value + (numberSecondValue?.hashCode() ?: 0))
		value = 31 * (value + (extId?.hashCode() ?: 0))
		value = 31 * (value + comment.hashCode())
		value = 31 * (value + if (sent) 1231 else 1237)
		value = 31 * (value + if(backgroundSend) 1231 else 1237)
		value = 31 * (value + if (printed) 1231 else 1237)
		value = 31 * (value + printedCheck.hashCode())
		value = 31 * (value + createDate.hashCode())
		value = 31 * (value + categories.hashCode())
		value = 31 * (value + requisites.hashCode())
		value = 31 * (value + sentMessage.hashCode())
		value = 31 * (value + taskId.hashCode())
		value = 31 * (value + receivedNumber.hashCode())
		value = 31 * (value + workTimeCounter)
		value = 31 * (value + (createDateTime?.hashCode() ?: 0))
		value = 31 * (value + (createLatitude?.hashCode() ?: 0))
		value = 31 * (value + (createLongitude?.hashCode() ?: 0))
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
		return value + table.hashCode()
	}

	// Reference objects are compared in full here, while hashCode uses only their Id. Equal
	// documents therefore hash alike as long as equal reference objects share the same Id.
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is BuyDocument54Parcelable) {
			return false
		}
		if (drarilixContext != other.drarilixContext)
			return false
		if (date != other.date)
			return false
		if (number != other.number)
			return false
		if (numberSecondValue != other.numberSecondValue)
			return false
		if (extId != other.extId)
			return false
		if (comment != other.comment)
			return false
		if (sent != other.sent)
			return false
		if (backgroundSend != other.backgroundSend)
			return false
		if (printed != other.printed)
			return false
		if (printedCheck != other.printedCheck)
			return false
		if (createDate != other.createDate)
			return false
		if (categories != other.categories)
			return false
		if (requisites != other.requisites)
			return false
		if (sentMessage != other.sentMessage)
			return false
		if (taskId != other.taskId)
			return false
		if (receivedNumber != other.receivedNumber)
			return false
		if (workTimeCounter != other.workTimeCounter)
			return false
		if (createDateTime != other.createDateTime)
			return false
		if (createLatitude != other.createLatitude)
			return false
		if (createLongitude != other.createLongitude)
			return false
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

	override fun toString(): String {
		return "BuyDocument54Parcelable(" +
				"drarilixContext=" + drarilixContext +
				", Date=" + date +
				", Number=" + number +
				", numberSecondValue=" + numberSecondValue +
				", ExtId=" + extId +
				", Comment=" + comment +
				", Sent=" + sent +
				", backgroundSend=" + backgroundSend +
				", Printed=" + printed +
				", PrintedCheck=" + printedCheck +
				", createDate=" + createDate +
				", Categories=" + categories +
				", Requisites=" + requisites +
				", sentMessage=" + sentMessage +
				", TaskId=" + taskId +
				", ReceivedNumber=" + receivedNumber +
				", workTimeCounter=" + workTimeCounter +
				", CreateDateTime=" + createDateTime +
				", CreateLatitude=" + createLatitude +
				", CreateLongitude=" + createLongitude +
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

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<BuyDocument54Parcelable> = object : Parcelable.Creator<BuyDocument54Parcelable> {
			override fun createFromParcel(parcel: Parcel): BuyDocument54Parcelable {
				// Arguments are read in writeToParcel order. Each readParcelable gets this class's
				// loader so app classes can be resolved. A cast "as String" throws if null was
				// written. Only numberSecondValue, extId and createDateTime are read as nullable.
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
						// The count is read once when the range is built, before any element is
						// read.
						for (categories_i in 0 until parcel.readInt()) {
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
					mutableMapOf<String, Parcelable>().also {
						// mutableMapOf keeps insertion order, so the rebuilt table iterates in the
						// order the entries were written.
						for (table_i in 0 until parcel.readInt()) {
							it[parcel.readString() as String] =
							parcel.readParcelable<Parcelable>(BuyDocument54Parcelable::class.java.classLoader) as Parcelable
						}
					}
				)
			}

			// Parcelable.Creator expects an array of nulls here. Callers fill the slots.
			override fun newArray(size: Int): Array<ru.pelsatro.documents.BuyDocument54Parcelable?> {
				return Array(size) { null as ru.pelsatro.documents.BuyDocument54Parcelable? }
			}
		}
	}
}
