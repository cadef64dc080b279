/*
 * Stores a sale or order document in the tables named by headerTable and tableTable: doSave writes
 * them, doLoad reads them back, doSerialize turns the saved rows into tab-separated, CRLF-ended
 * text for sending, and doImproveDoc parses that same layout into the document. Saving runs in a
 * single transaction that rewrites the rows, the categories and the GoodActions stock movements
 * (through makeActs), then writes a doc reason record. The protocol version selects the doc reason
 * tables: DocReasons, or DocReasonTables with DocReasons67. A non-empty idDocReason makes Save and
 * doSave return without writing. A cancelled save stores the document under its negated number.
 */
package ru.belrorex.documents.saleorder



import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import android.app.Activity
import android.content.ContentValues
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils

import com.huawei.hms.push.AgentSettings
import com.huawei.hms.push.utils.JsonUtil
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Date
import java.util.UUID

import kotlin.math.abs
import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.common.ui.checkSaleGoodsPresent
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.multiversion.preferences.UserSettings.ProtocolVersion

/**
 * Four constructor parameters (passable, backgroundSend, idDocReason and uniqueId) are not
 * forwarded to the superclass constructor; the rest are passed through in order.
 */
abstract class SaleOrderDocument(
	drarilixContext: DrariLixContext,
	date: Date,
	number: Int,
	extId: String?,
	numberSecondValue: String?,
	comment: String,
	selfDeliver: Boolean,
	sent: Boolean,
	printed: Boolean,
	printedCheck: String,
	createDate: Date,
	categories: HashSet<String>,
	requisites: String,
	sentMessage: String,
	taskId: String,
	receivedNumber: String,
	workTimeCounterMills: Int,
	sentDate: Date?,
	baseSum: Double?,
	baseBonus: Double?,
	firm: Firm,
	client: Client,
	contract: Contract,
	priceType: PriceType,
	discount: Discount,
	passable: Boolean,
	backgroundSend: Boolean,
	delivery: Date,
	storage: Storage,
	idDocReason: String,
	paymentType: PaymentType,
	bankCard: String,
	uniqueId: UUID,
	table: MutableMap<String, GoodRow>
):
	ru.pelsatro.documents.saleorder.SaleOrderDocument(drarilixContext, date, number, extId, numberSecondValue, comment, selfDeliver, sent, printed, printedCheck, createDate, categories, requisites, sentMessage, taskId, receivedNumber, workTimeCounterMills, sentDate, baseSum, baseBonus, firm, client, contract, priceType, discount, delivery, storage, paymentType, bankCard, table) {

	/**
	 * Editable tests this with isBlank, while Save and doSave test it with isEmpty, so a
	 * whitespace-only value blocks editing but still lets the document save.
	 */
	abstract var idDocReason: String

	/**
	 * Deletes in the superclass first, then removes the doc reason record, choosing the tables
	 * with the same protocol test that doSave and onDocumentSent use.
	 */
	override fun Delete(cancel: Boolean) {
		super.Delete(cancel)
		if(AgentSettings.getProtocolVersion(drarilixContext.db) >= ProtocolVersion(5, 5, 67)) {
			// Same key as saveDocReason67: ExtId when present, otherwise the internal id. The
			// internal-id form is deleted as well, so a record written before ExtId was set is
			// also removed.
			val idReason = if(ExtId.isNullOrEmpty()) "DrariLixInternalId_" + headerTable.Id + "_" + Number else ExtId
			drarilixContext.db.execSQL("DELETE FROM DocReasonTables WHERE Doc='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
			drarilixContext.db.execSQL("DELETE FROM DocReasonTables WHERE Doc=?", arrayOf(idReason))
			drarilixContext.db.execSQL("DELETE FROM DocReasons67 WHERE ID='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
			drarilixContext.db.execSQL("DELETE FROM DocReasons67 WHERE ID=?", arrayOf(idReason))
		} else {
			// Older protocols keep only the internal-id key, in DocReasons, as saveDocReason
			// writes it.
			drarilixContext.db.execSQL("DELETE FROM DocReasons WHERE ID='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
		}
	}

	override fun Editable() = super.Editable() && idDocReason.isBlank()

	override fun Save(cancel: Boolean) {
		// Skips the superclass save as well, so a document tied to a doc reason is not written
		// through this path; doSave makes the same check.
		if(!idDocReason.isEmpty()) return
		super.Save(cancel)
	}

	/**
	 * Works on this same instance, which is also what it returns: it clears each row's series,
	 * sets the payment type to PaymentTypeEmpty and empties the bank card.
	 */
	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		super.clone()
		for(row in table.values) row.series = arrayOf()
		paymentType = PaymentTypeEmpty()
		bankCard = ""
		return this
	}

	/**
	 * These properties are declared abstract again here, so each subclass supplies their storage;
	 * the code below reads and writes them through it.
	 */
	abstract override var numberSecondValue: String?

	abstract override var uniqueId: UUID

	abstract override var bankCard: String

	abstract override var paymentType: PaymentType

	abstract override var storage: Storage

	/** The recipient's payment type and card go into the document, as the buy document takes them. */
	override var recipient: BuyerCheckRecipient? = null
		set(value) {
			field = value
			// Only a non-null recipient overwrites the payment type and card; setting null leaves
			// both unchanged.
			if(value != null) { paymentType = value.paymentType; bankCard = value.paymentCard }
		}

	/** Fills a new document from an archived doc reason, as DocReasonsActivity55.onEnterSale does. */
	fun loadSaleOrder(mcnt: DrariLixContext, reason: DocReason) {
		TaskId = reason.Id
		firm = Firm.load(reason.internalProps.firmId, mcnt)
		client = Client.load(reason.internalProps.clientId, mcnt)
		contract = Contract.load(mcnt, reason.internalProps.clientId, reason.internalProps.contractId, reason.internalProps.firmId)
		passable = true
		Comment = reason.internalProps.comment
		priceType = PriceType.load(reason.internalProps.priceTypeId, mcnt)
		discount = Discount.load(reason.internalProps.discountId, mcnt)
		storage = Storage.load(reason.internalProps.storageId, mcnt)
		// Each row takes the good's position i in reason.goods as its index. Goods with a null
		// GoodId or not available for sale are skipped, so indexes can have gaps. A good listed
		// twice keeps only its last row.
		for((i, g) in reason.goods.withIndex()) {
			val goodId = g.GoodId ?: continue
			val good = Good.load(goodId, mcnt)
			if(!good.internalProps.isAvailableForSale) continue
			val row = GoodRow(mcnt.dbParams, mcnt.db, i)
			row.good = good
			row.count = g.Count
			// UnitId, PriceTypeId, StorageId and DiscountId are asserted non-null; a null value
			// throws and leaves the document partly filled.
			row.unit = GoodUnit.load(mcnt, goodId, g.UnitId!!)
			// The unit price comes from the line total, e.g. Sum 150.0 with Count 3.0 gives 50.0.
			// A zero Count gives an infinite or NaN price.
			row.price = g.Sum / g.Count
			row.priceType = PriceType.load(g.PriceTypeId!!, mcnt)
			row.storage = Storage.load(g.StorageId!!, mcnt)
			row.discount = Discount.load(g.DiscountId!!, mcnt)
			table[good.Id] = row
		}
	}

	/**
	 * Reads fields at the same positions doSerialize writes them. The first line is the header,
	 * the second (categories) is ignored, and each later line is one goods row.
	 */
	override fun doImproveDoc(activity: Activity, docString: String) {
		try {
			if(docString.isEmpty()) return
			// Trailing empty pieces are dropped, so the blank lines that end the serialized text
			// do not become rows.
			val lines = docString.split("\r\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			if(lines.isEmpty()) return

			val protocolVersion = AgentSettings.getProtocolVersion(drarilixContext.db)

			// headerTable
			var elements = lines[0].split("\t".toRegex()).toTypedArray()
			// Header fields are read by fixed tab position. A header with fewer than 19 fields
			// throws, and the catch below wraps that error in a MessageException.
			firm = Firm.load(elements[3], drarilixContext)
			client = Client.load(elements[4], drarilixContext)
			// Takes its ids from the client and firm loaded just above, so those two must be set
			// first.
			contract = Contract.load(drarilixContext, client.Id, elements[5], firm.Id)
			storage = ru.drarilix.multiversion.dbobjects.Storage.load(elements[6], drarilixContext)
			// Flags are true only for the exact text "1"; any other value gives false.
			selfDeliver = elements[7] == "1"
			Comment = elements[8]
			priceType = PriceType.load(elements[9], drarilixContext)
			passable = elements[10] == "1"
			// An empty delivery field keeps the current delivery date.
			if(elements[12].isNotEmpty()) delivery = Log.ServerDateToDateTime(elements[12])
			discount = Discount.load(elements[13], drarilixContext)
			Requisites = elements[18].replace("", "\r\n").replace('\u001F', '\t')

			// tableTable
			table.clear()
			for(i in 2 until lines.size) {
				// Trailing empty fields are dropped here, so the optional fields at positions 15
				// and 16 are read only after the size checks below confirm that they exist.
				elements = lines[i].split("\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				val good = Good.load(elements[0], drarilixContext)
				// An unknown good id or unit id stops parsing with a specific message.
				if(good.isVoid) throw MessageException(Globals.context, R.string.msgInvalidGoodId)
				// Indexes start at 1, because the first goods line is the third line of the text;
				// doLoad numbers rows from 0.
				val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, i - 1)
				row.good = good
				row.count = elements[1].toDouble()
				val unit = GoodUnit.load(drarilixContext, good.Id, elements[2])
				if(unit.isVoid) throw MessageException(Globals.context, R.string.msgInvalidUnitId)
				row.unit = unit
				row.storage = ru.drarilix.multiversion.dbobjects.Storage.load(elements[4], drarilixContext)
				row.price = elements[5].toDouble()
				row.bonus = elements[10].toDouble()
				// Empty client rest and facing fields become null, and doSerialize writes null
				// back as an empty field.
				row.clientRest = if(elements[7].isEmpty()) null else elements[7].toDouble()
				row.clientFacing = if(elements[11].isEmpty()) null else elements[11].toDouble()
				row.requisites = elements[12].replace("", "\r\n").replace('\u001F', '\t')
				// Discount and discount sum are read only when the stored protocol version reaches
				// this threshold; below it, these row fields are not set here.
				if(protocolVersion.toInt() >= 5050060) {
					row.discount = Discount.load(elements[13], drarilixContext)
					row.discountSum = elements[14].toDouble()
				}
				if(protocolVersion.toInt() >= 5050060 && elements.size >= 16)
					// Each series value is URL-decoded as UTF-8, which reverses the encoding
					// doSerialize applies.
					row.series = elements[15]
						.split(*charArrayOf())
						.map { URLDecoder.decode(it, "UTF-8") }
						.toTypedArray()
				if(protocolVersion.toInt() >= 5050068 && elements.size >= 17)
					row.priceType = PriceType.load(elements[16], drarilixContext)
				table[good.Id] = row
			}
		} catch(e: MessageException) {
			throw e
		} catch(e: Exception) {
			throw MessageException(e)
		}
	}

	override fun doLoad(number: Int) {
		// A new map replaces the table, so no rows from an earlier load remain.
		this.table = hashMapOf()
		// Columns are read by their position in this SELECT list. Reordering the list shifts every
		// cursor index used below.
		val cursor = drarilixContext.db.rawQuery("""
            SELECT Date,Firm,Client,Contract,Sum,SelfDeliv,Comment,Sent,
                Printed,PriceType,Passable,Delivery,Discount,
                Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage,Task,
                ExtId, ReceivedNumber, Storage, WorkTime, PrintedCheck, 
                CreateDateTime, CreateLatitude, CreateLongitude, 
                NumberSecond, 
                PaymentType, BankCard, UniqueId
            FROM ${headerTable.Name}
            WHERE ID=$number
        """, null)
		// If there is no header row, the header fields keep their current values and only rows and
		// categories are loaded.
		if(cursor.moveToFirst()) {
			// Number is kept positive even when the document was saved cancelled, under its
			// negated id.
			this.Number = abs(number)
			this.Date = Date(cursor.getLong(0))
			this.firm = Firm.load(cursor.getString(1), drarilixContext)
			this.client = Client.load(cursor.getString(2), drarilixContext)
			// Passes the client, contract and firm columns in that order, matching the
			// Contract.load argument order used in loadSaleOrder.
			this.contract = Contract.load(drarilixContext, cursor.getString(2), cursor.getString(3), cursor.getString(1))
			this.selfDeliver = cursor.getInt(5) > 0
			// Non-breaking spaces become newlines again, reversing what getHeaderValues does when
			// saving.
			this.Comment = cursor.getString(6).replace('\u00a0', '\n')
			this.Sent = cursor.getInt(7) > 0
			this.Printed = cursor.getInt(8) > 0
			this.PrintedCheck = cursor.getString(24)
			this.priceType = PriceType.load(cursor.getString(9), drarilixContext)
			this.passable = cursor.getInt(10) > 0
			this.delivery = Date(cursor.getLong(11))
			this.discount = Discount.load(cursor.getString(12), drarilixContext)
			this.clientAnketaForm = cursor.getString(13)
			this.formAnswer = cursor.getString(14)
			this.Requisites = cursor.getString(15)
			this.createDate = Date(cursor.getLong(16))
			this.backgroundSend = cursor.getInt(17) > 0
			this.sentMessage = cursor.getString(18)
			this.TaskId = cursor.getString(19)
			this.ExtId = cursor.getString(20)
			this.ReceivedNumber = cursor.getString(21)
			this.storage = ru.drarilix.multiversion.dbobjects.Storage.load(cursor.getString(22), drarilixContext)
			this.workTimeCounter = cursor.getInt(23)
			setBaseValues(cursor.getLong(25), cursor.getDouble(26), cursor.getDouble(27))
			this.numberSecondValue = cursor.getString(28)
			this.paymentType = Log.paymentTypeFromId(cursor.getInt(29))
			this.bankCard = cursor.getString(30)
			// UUID.fromString throws if UniqueId is null or not a valid UUID string.
			this.uniqueId = UUID.fromString(cursor.getString(31))
		}
		cursor.close()
		// Selects the price joined as PurchasePrice, which ends up in each row's priceMinRec: the
		// MR price type when AgentSettings has one, otherwise the database default.
		val priceType = AgentSettings.getMRPriceType(drarilixContext.db) ?: drarilixContext.dbParams.defaultPriceType
		val cursorTable = drarilixContext.db.rawQuery("""
            SELECT
                ${tableTable!!.Name}.Good,
                Storage,
                Count,
                Unit,
                BasePrice,
                Sum,
                ClientRest,
                Form,
                FormAnswer,
                Bonus,
                Facing,
                Requisites,
                PricesPurchase.Price AS PurchasePrice,
                Discount,
                Series,
                PriceTypeGood,
                DiscountSum
            FROM ${tableTable!!.Name}
                LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=${tableTable!!.Name}.Good AND PricesPurchase.PriceType=?
            WHERE Doc=$number
            ORDER BY [Index]""", arrayOf(priceType)
		)
		// Rows are renumbered from 0 in [Index] order, whatever index values were stored.
		var index = 0
		while(cursorTable.moveToNext()) {
			val row = GoodRow(drarilixContext.dbParams, drarilixContext.db, index++)
			row.good = Good.load(cursorTable.getString(0)!!, drarilixContext)
			row.storage = ru.drarilix.multiversion.dbobjects.Storage.load(cursorTable.getString(1)!!, drarilixContext)
			row.count = cursorTable.getDouble(2)
			row.unit = GoodUnit.load(drarilixContext, cursorTable.getString(0), cursorTable.getString(3))
			row.priceType = PriceType.load(cursorTable.getString(15), drarilixContext)
			row.price = cursorTable.getDouble(4)
			row.bonus = cursorTable.getDouble(9)
			row.clientRest = if(cursorTable.isNull(6)) null else cursorTable.getDouble(6)
			row.clientFacing = if(cursorTable.isNull(10)) null else cursorTable.getDouble(10)
			row.requisites = cursorTable.getString(11)
			row.priceMinRec = cursorTable.getDouble(12)
			row.discount = Discount.load(cursorTable.getString(13), drarilixContext)
			row.series = cursorTable.getString(14)?.split(*charArrayOf())?.filterNot { it.isBlank() }?.toTypedArray() ?: arrayOf()
			row.discountSum = cursorTable.getDouble(16)
			row.discountSum = cursorTable.getDouble(16)
			// Rows are keyed by good id, so a later row for the same good replaces the earlier
			// one.
			table[cursorTable.getString(0)!!] = row
		}
		cursorTable.close()
		// Categories are added to the existing set without clearing it first.
		val cursorCategories = drarilixContext.db.rawQuery("""SELECT PropertyID
                FROM Properties
                WHERE TableID=${headerTable.Id} AND ObjectID='$number'"""
			, null)
		while(cursorCategories.moveToNext()) Categories.add(cursorCategories.getString(0))
		cursorCategories.close()
		// Refreshes rests for the loaded rows. Storage is passed only when it is kept in the
		// header, and firm only when AgentSettings.isUseFirmInRests is set.
		JsonUtil.updateSaleOrderRests(drarilixContext, if(isStorageInTable) null else storage,
			if(AgentSettings.isUseFirmInRests(drarilixContext.db)) firm else null, fullId, isStorageInTable, table.values)
	}

	@Throws(MessageException::class)
	override fun doSave(cancel: Boolean) {
		if(!idDocReason.isEmpty()) return
		// A cancelled save writes the header, rows and properties under -Number, skips validation,
		// and skips the stock-movement and doc reason steps.
		var number = Number
		if(cancel) number = -number else {
			if(client.Id.isEmpty()) throw MessageException(Globals.context, R.string.msgClientEmpty)
			// A delivery time of 0 counts as unset and is not checked. Otherwise a document that
			// is not self-delivered is rejected when its delivery comes before the document date.
			if(selfDeliver == false && delivery.time != 0L && delivery.time < Date.time)
				throw MessageException("Дата доставки меньше даты документа")
		}
		// A row counts as content if it has a positive count or bonus, a non-null facing or rest,
		// or non-empty requisites. A non-cancel save with no such row fails.
		val notEmpty = table.values.any {
			(it.count > 0) or false || it.bonus > 0 || it.clientFacing != null || it.clientRest != null || it.requisites.isNotEmpty()
		}
		if(!cancel && !notEmpty) throw MessageException(Globals.context, R.string.msgDocumentEmpty)
		// Read once, so the header and every row are written with the same storage placement.
		val saveStorageInTable = isStorageInTable
		// All writes below form one transaction. Any exception is wrapped, and endTransaction
		// without setTransactionSuccessful rolls every write back.
		drarilixContext.db.beginTransaction()
		try {
			// Removes this document's existing GoodActions rows before the rows table is
			// rewritten.
			if(!cancel) makeActs(true)
			val cv: ContentValues = getHeaderValues(number, saveStorageInTable).apply { putAll(getBaseValues()) }
			// replace overwrites any header row that has the same ID. A -1 result is only logged
			// and does not stop the save.
			if(drarilixContext.db.replace(headerTable.Name, null, cv) == -1L)
				Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
			// Rows are deleted and then inserted again, so goods removed from the table disappear.
			// insertOrThrow aborts the whole transaction if an insert fails.
			drarilixContext.db.execSQL("DELETE FROM ${tableTable!!.Name} WHERE Doc=$number")
			for(row in table.values) {
				val cvR = getRowValues(row, number, saveStorageInTable)
				drarilixContext.db.insertOrThrow(tableTable!!.Name, null, cvR)
			}
			// Categories are replaced the same way, keyed by the number as text and the header
			// table id.
			drarilixContext.db.execSQL("DELETE FROM Properties WHERE ObjectID='$number' AND TableID=${headerTable.Id}")
			for(category in Categories) {
				val cvP = ContentValues()
				cvP.put("PropertyID", category)
				cvP.put("TableID", headerTable.Id)
				cvP.put("ObjectID", number.toString())
				cvP.put("Value", "")
				drarilixContext.db.insertOrThrow("Properties", null, cvP)
			}
			if(!cancel) {
				// Runs only after the rows are inserted, because makeActs reads the quantities
				// back from the rows table.
				makeActs(false)
				// The doc reason tables are chosen by protocol version, with the same test that
				// Delete and onDocumentSent use.
				if(AgentSettings.getProtocolVersion(drarilixContext.db) >= ProtocolVersion(5, 5, 67))
					saveDocReason67()
				else
					saveDocReason()
			}
			// ReceivedNumber is set only once. Since the header was already stored without it, it
			// is written back with a separate UPDATE inside the same transaction.
			if(ReceivedNumber.isEmpty()) {
				ReceivedNumber = formatDocNumber(false)
				if(ReceivedNumber.isNotEmpty()) drarilixContext.db.execSQL("UPDATE ${headerTable.Name} SET ReceivedNumber=?1 WHERE ID=?2", arrayOf(ReceivedNumber, number))
			}
			drarilixContext.db.setTransactionSuccessful()
		} catch(e: Exception) {
			throw MessageException(e)
		} finally {
			drarilixContext.db.endTransaction()
		}
	}

	@Throws(MessageException::class)
	override fun doSerialize(): String {
		if(client.Id.startsWith("")) throw MessageException(Globals.context, R.string.msgClientNotSent)
		// When AgentSettings requires rests, checkClientRests runs before anything is serialized.
		if(AgentSettings.isRestsMustBeTaken(drarilixContext.db)) checkClientRests()
		// For a SaleDocument, an excess or a shortage of marking codes reported by checkLabels
		// stops sending with that message.
		if(this is SaleDocument) {
			val d = this as SaleDocument
			val msg = checkLabels(d.drarilixContext, d.table.values)
			if(msg.isExcessOfMarks || msg.isInsufficientOfMarks) throw MessageException(msg.message)
		}
		//check min sum
		val warnings = ArrayList<Warning>()
		// Only warnings marked cantSend stop sending; the other warnings are collected and then
		// ignored here.
		warnings.addAll(checkMinDocSum(drarilixContext, client, sum, nameMinSum))
		warnings.addAll(drarilixContext.checkSaleGoodsPresent(this))
		for(warning in warnings) if(warning.cantSend) throw MessageException(warning.text)

		val protocolVersion = AgentSettings.getProtocolVersion(drarilixContext.db)
		val buf = StringBuilder()
		// Reads the saved header rather than the fields in memory, so unsaved edits are not sent.
		// If no row is found, the header line is left out entirely.
		var cursor = drarilixContext.db.rawQuery("""
            SELECT
                Date, ID,
                Firm, Client, Contract,
                Storage,
                SelfDeliv,
                Comment,
                PriceType,
                Passable,
                PKOSum,
                Delivery,
                Discount,
                Form, FormAnswer,
                CreateDate,WorkTime,
                Requisites,
                Task,
                Storage,
                CreateDateTime, CreateLatitude, CreateLongitude,
                PaymentType, BankCard, UniqueId
            FROM ${headerTable.Name}
            WHERE ID='$Number'""", null)
		// Header fields are written in the order doImproveDoc reads them: document number at
		// position 2, firm at 3, up to requisites at 18, then task, photos, locations, payment
		// type and card.
		if(cursor.moveToNext()) {
			buf.append(Log.DateTimeToServerString(Date(cursor.getLong(0))))
			buf.append("\t").append(cursor.getInt(1)).append("\t")
			buf.append(formatDocNumber(false)).append("\t")
			buf.append(cursor.getString(2)).append("\t")
			buf.append(cursor.getString(3)).append("\t")
			buf.append(cursor.getString(4)).append("\t")
			buf.append(cursor.getString(5)).append("\t")
			buf.append(cursor.getInt(6)).append("\t")
			buf.append(cursor.getString(7)).append("\t")
			buf.append(cursor.getString(8)).append("\t")
			buf.append(cursor.getInt(9)).append("\t")
			buf.append(cursor.getDouble(10)).append("\t") //PKO
			buf.append(Log.DateTimeToServerString(Date(cursor.getLong(11)))).append("\t")
			buf.append(cursor.getString(12)).append("\t")
			buf.append(cursor.getString(13)).append("\t") //ankVid
			// CRLF pairs are removed and tabs become U+001F, so text fields cannot break the line
			// or field layout; doImproveDoc turns U+001F back into tabs.
			buf.append(cursor.getString(14)!!.replace("\r\n", "").replace('\t', '\u001F')).append("\t")
			buf.append(Log.DateTimeToServerString(Date(cursor.getLong(15)))).append("\t")
			buf.append(cursor.getInt(16)).append("\t")
			buf.append(cursor.getString(17).replace("\r\n", "").replace('\t', '\u001F')).append("\t")

			//ref to task
			buf.append(cursor.getString(18)).append("\t")

			//ids of photo
			buf.append(TextUtils.join("", photos))

			//location
			buf.append(serializeCreateAndSendLocations(cursor.getLong(20), cursor.getDouble(21), cursor.getDouble(22)))

			//payment type
			buf.append("\t").append(cursor.getInt(23))

			//bank card
			buf.append("\t").append(cursor.getString(24))
			// UniqueId is added only from this protocol threshold on, after the bank card field.
			if(protocolVersion.toInt() >= 5050090) {
				buf.append("\t").append(cursor.getString(25))
			}
			buf.append("\r\n")
		}
		cursor.close()
		// The second line lists category ids separated by tabs; it is empty when there are none.
		cursor = drarilixContext.db.rawQuery("""SELECT PropertyID
                FROM Properties
                WHERE TableID=${headerTable.Id} AND ObjectID='$Number'"""
			, null)
		var first = true
		while(cursor.moveToNext()) {
			if(!first) buf.append('\t')
			buf.append(cursor.getString(0))
			first = false
		}
		cursor.close()
		buf.append("\r\n")

		// goods table
		cursor = drarilixContext.db.rawQuery("""
            SELECT Good,Count,Unit,Coef,Storage,BasePrice,Sum,ClientRest,${tableTable!!.Name}.Form,FormAnswer,Bonus,Facing,Requisites, Discount, DiscountSum, Series, PriceTypeGood 
            FROM ${tableTable!!.Name} INNER JOIN Goods  ON (Goods.ID=${tableTable!!.Name}.Good) 
            WHERE Doc='$Number' 
            ORDER BY [Index]
        """, null)
		while(cursor.moveToNext()) {
			buf.append(cursor.getString(0)).append("\t") //Good
			buf.append(Log.formatDoubleToServer(cursor.getDouble(1))).append("\t") //Count
			buf.append(cursor.getString(2)).append("\t") //Unit
			buf.append(Log.formatDoubleToServer(cursor.getDouble(3))).append("\t") //Coef
			buf.append(cursor.getString(4)).append("\t") //Storage
			// Sends the net price per base unit, (Sum − DiscountSum) / (Count × Coef). For
			// example, Sum 120, DiscountSum 20, Count 2 and Coef 5 give 10.0. When Count × Coef is
			// not positive, BasePrice adjusted by Log.applyDiscount is sent instead.
			buf.append(
				if(cursor.getDouble(1) * cursor.getDouble(3) > 0)
				    (cursor.getDouble(6) - cursor.getDouble(14)) / (cursor.getDouble(1) * cursor.getDouble(3))
				else {
					// discount percent of the row's discount, 0 if not found
					var discountValue = 0.0
					val cursorDiscount = drarilixContext.db.rawQuery("SELECT Discount\rFROM Discounts WHERE ID=?", arrayOf(cursor.getString(13)))
					if(cursorDiscount.moveToNext()) discountValue = cursorDiscount.getDouble(0)
					cursorDiscount.close()
					Log.applyDiscount(cursor.getDouble(5), discountValue)
				}
			).append("\t") //Price
			// Sum is sent net of DiscountSum.
			buf.append(Log.formatDoubleToServer(cursor.getDouble(6) - cursor.getDouble(14))).append("\t") //Sum
			// A null client rest or facing produces an empty field, keeping the positions of the
			// fields after it.
			if(!cursor.isNull(7))
				buf.append(Log.formatDoubleToServer(cursor.getDouble(7)))
			buf.append("\t")
			buf.append(cursor.getString(8)).append("\t")
			buf.append(cursor.getString(9)).append("\t")
			buf.append(Log.formatDoubleToServer(cursor.getDouble(10))).append("\t")
			if(!cursor.isNull(11))
				buf.append(Log.formatDoubleToServer(cursor.getDouble(11)))
			buf.append("\t")
			buf.append(cursor.getString(12).replace("\r\n", "").replace('\t', '\u001F'))
			// The optional row fields (discount value and sum, series, price type) are appended in
			// order, each only from its protocol threshold on.
			if(protocolVersion.toInt() >= 5050055) {
				buf.append("\t").append(Log.formatDoubleToServer(Discount.load(cursor.getString(13), drarilixContext).discount))
				buf.append("\t").append(Log.formatDoubleToServer(cursor.getDouble(14)))
			}
			if(protocolVersion.toInt() >= 5050060) {
				// Each label is URL-encoded as UTF-8 before the labels are joined.
				buf.append("\t").append(labelsFromDocTableString(cursor.getString(15)).joinToString("") { URLEncoder.encode(it, "UTF-8") })
			}
			if(protocolVersion.toInt() >= 5050068)
				buf.append("\t").append(cursor.getString(16))
			buf.append("\r\n")
		}
		cursor.close()
		// An empty final line ends the text; doImproveDoc drops it when splitting.
		buf.append("\r\n")
		return buf.toString()
	}

	fun getHeaderValues(number: Int, storageInTable: Boolean): ContentValues {
		// Adds up row.getSum() the same way the sum property does.
		var sum = 0.0
		for(row in table.values) sum += row.getSum()
		return ContentValues().apply {
			put("ID", number)
			put("Date", Date.time)
			put("ExtId", ExtId)
			put("Firm", firm.Id)
			put("Client", client.Id)
			put("Contract", contract.Id)
			// The header storage is left blank when storage is kept per row.
			put("Storage", if(storageInTable) "" else storage.Id)
			put("PriceType", priceType.Id)
			put("Sum", sum)
			put("SelfDeliv", selfDeliver)
			put("Sent", Sent)
			put("Printed", Printed)
			put("PrintedCheck", PrintedCheck)
			// Newlines become non-breaking spaces and tabs become spaces, keeping the comment on
			// one line; doLoad restores only the newlines.
			put("Comment", Comment.replace('\n', '\u00a0').replace('\t', ' '))
			put("Passable", passable)
			put("Delivery", delivery.time)
			put("Discount", discount.Id)
			put("Form", clientAnketaForm)
			put("FormAnswer", formAnswer)
			put("Requisites", Requisites)
			put("CreateDate", createDate.time)
			put("WorkTime", workTimeCounter)
			put("BackgroundSend", backgroundSend)
			put("SentMessage", sentMessage)
			put("Task", TaskId)
			put("ReceivedNumber", ReceivedNumber)
			put("NumberSecond", numberSecondValue)
			put("PaymentType", paymentType.id)
			put("BankCard", bankCard)
			put("NumberSecond", numberSecondValue)
			put("UniqueId", uniqueId.toString())
		}
	}

	fun getRowValues(row: GoodRow, number: Int, storageInTable: Boolean): ContentValues {
		return ContentValues().apply{
			put("[Index]", row.index)
			put("Doc", number)
			put("Good", row.good.Id)
			// With storage kept per row, each row's own storage is saved; otherwise every row gets
			// the header storage.
			put("Storage", if(storageInTable) row.storage.Id else storage.Id)
			put("Count", row.count)
			put("Unit", row.unit.Id)
			put("PriceTypeGood", row.priceType.Id)
			put("Coef", row.unit._coef)
			put("BasePrice", row.price)
			// The stored Sum is count × base price, e.g. 3 × 12.5 = 37.5. The discount stays
			// separate in DiscountSum, and doSerialize subtracts it.
			put("Sum", row.count * row.price)
			put("ClientRest", row.clientRest)
			put("Form", "")
			put("FormAnswer", "")
			put("Bonus", row.bonus)
			put("Facing", row.clientFacing)
			put("Requisites", row.requisites)
			put("Discount", row.discount.Id)
			put("DiscountSum", row.discountSum)
			// Series are joined with newlines in a single column.
			put("Series", row.series.joinToString(separator = "\n"))
		}
	}

	override val sum: Double
		get() {
			var s = 0.0
			for(row in table.values) {
				s += row.getSum()
			}
			return s
		}

	/**
	 * isStorageInHead is always the negation of isStorageInTable. A SaleDocument uses the
	 * sale-table setting; any other subclass uses the order-table setting.
	 */
	override val isStorageInHead: Boolean
		get() = if(this is SaleDocument) !AgentSettings.hasStorageInSaleTable(this.drarilixContext.db) else !AgentSettings.hasStorageInOrderTable(drarilixContext.db)

	override val isStorageInTable: Boolean
		get() = if(this is SaleDocument) AgentSettings.hasStorageInSaleTable(this.drarilixContext.db) else AgentSettings.hasStorageInOrderTable(drarilixContext.db)

	override fun makeActs(deleteOnly: Boolean) {
		// Only van selling with a SaleDocument produces stock movements; for any other document,
		// makeActs does nothing.
		if(!AgentSettings.isVanSelling(drarilixContext.db)) return
		if(this !is SaleDocument) return
		val d = this as SaleDocument
		val dbParams = d.drarilixContext.dbParams
		val db = d.drarilixContext.db
		// Without a default storage, nothing is deleted or written.
		val storage = AgentSettings.getDefaultStorage(dbParams, db) ?: return
		val docId = headerTable.Name + "_" + d.Number
		// Old movements for this document are always removed first; with deleteOnly set, the
		// method stops there.
		db.execSQL("DELETE FROM GoodActions WHERE Doc=?", arrayOf(docId))
		if(deleteOnly) return

		//товары:
		val counts: MutableList<GoodCount> = ArrayList()
		// Counts only rows saved at the default storage. The quantity is (Count + Bonus) × Coef in
		// base units, e.g. (2 + 1) × 6 = 18. Rows are matched under the positive Number.
		db.rawQuery("SELECT Good, (Count+Bonus)*Coef FROM " + tableTable!!.Name + " WHERE Doc=?1 AND Storage=?2",
			arrayOf(d.Number.toString(), storage)
		).use { cursor ->
			while(cursor.moveToNext()) {
				val g = GoodCount()
				g.idGood = cursor.getString(0)
				g.count = cursor.getDouble(1)
				counts.add(g)
			}
		}
		// With no matching rows, no statement is compiled.
		if(counts.size == 0) return

		// Doc, Storage and Firm are bound once; only Good and Count are rebound for each execute.
		val statement: SQLiteStatement = db.compileStatement("INSERT INTO GoodActions(Doc, Good, Storage, Firm, Count) VALUES(?1, ?2, ?3, ?4, ?5)")
		statement.bindString(1, docId)
		statement.bindString(3, storage)
		statement.bindString(4, firm.Id)
		for(g in counts) {
			statement.bindString(2, g.idGood)
			//расход - минус
			statement.bindDouble(5, -g.count)
			statement.execute()
		}
	}

	/**
	 * After the superclass handles the answer, rewrites the doc reason record. Under van selling,
	 * it also removes the stock movements when AgentSettings.getBooleanSetting returns true.
	 */
	@Throws(MessageException::class)
	override fun onDocumentSent(answer: String) {
		super.onDocumentSent(answer)
		if(AgentSettings.getProtocolVersion(drarilixContext.db) >= ProtocolVersion(5, 5, 67)) {
			saveDocReason67()
		} else {
			saveDocReason()
		}
		if(AgentSettings.isVanSelling(drarilixContext.db) && AgentSettings.getBooleanSetting(drarilixContext.db, "")) {
			makeActs(true)
		}
	}

	fun saveDocReason() {
		// Writes one DocReasons row under the internal id, with all goods flattened into a single
		// text field.
		var sumTotal = 0.0
		for(row in table.values) sumTotal += row.getSum()
		val goods = StringBuilder()
		for(row in table.values) {
			if(goods.isNotEmpty()) goods.append("")
			// The VAT rate is 0 when the firm does not use VAT.
			val vatRate = if(firm.internalProps.useVAT) row.good.internalProps.vatRate else 0.0
			val rowSum = row.getSum()
			// Each entry holds the full name, the GTD and country when not blank, then count, row
			// sum, VAT rate and VAT amount. The amount is rowSum × rate / (100 + rate) rounded to
			// cents, e.g. 120 at 20 gives 20.0.
			goods.append(((if(row.good.internalProps.gtd.trim { it <= ' ' }.isEmpty()) row.good.internalProps.fullName
				else row.good.internalProps.fullName + "" + row.good.internalProps.gtd) + if(row.good.internalProps.country.trim { it <= ' ' }.isEmpty()) "" else ", Страна " + row.good.internalProps.country) + ""
				+ row.count + ""
				+ rowSum + ""
				+ vatRate + ""
				+ (rowSum * 100 * vatRate / (100 + vatRate)).roundToInt() / 100.0
			)
		}
		// Deleting before inserting lets a repeated save replace the record instead of colliding
		// with it.
		drarilixContext.db.execSQL("DELETE FROM DocReasons WHERE ID='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
		val cv = ContentValues()
		cv.put("ID", "DrariLixInternalId_" + headerTable.Id + "_" + Number)
		cv.put("TableID", 18)
		cv.put("DESCR", docInfo.Descr + "" + Number + "" + Log.formatDate(drarilixContext.context, Date))
		cv.put("Firm", firm.Id)
		cv.put("Client", client.Id)
		cv.put("Contract", contract.Id)
		cv.put("Info", Comment)
		cv.put("Sum", sumTotal)
		cv.put("Extra", "")
		cv.put("Sort", Date.time)
		cv.put("Goods", goods.toString())
		cv.put("CreditShipment", 1)
		cv.put("DateShipment", Log.formatDate(Globals.context, Date))
		drarilixContext.db.insertOrThrow("DocReasons", null, cv)
	}

	fun saveDocReason67() {
		// The record is keyed by ExtId once it is set, otherwise by the internal id. Rows under
		// both keys are deleted first, so changing the key leaves no stale rows.
		val idReason = if(ExtId.isNullOrEmpty()) "DrariLixInternalId_" + headerTable.Id + "_" + Number else ExtId
		drarilixContext.db.execSQL("DELETE FROM DocReasonTables WHERE Doc='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
		drarilixContext.db.execSQL("DELETE FROM DocReasonTables WHERE Doc=?", arrayOf(idReason))
		var sumTotal = 0.0
		// Each row stores its own getSum(), and the total of those values becomes both Sum and
		// Debt of the header.
		for(row in table.values) {
			val cv = ContentValues().apply {
				put("Doc", idReason)
				put("[Index]", row.index)
				put("Good", row.good.Id)
				put("Storage", row.storage.Id)
				put("Count", row.count)
				put("Unit", row.unit.Id)
				put("PriceType", row.priceType.Id)
				put("Coef", row.unit._coef)
				put("Sum", row.getSum())
				put("Discount", row.discount.Id)
				put("DiscountSum", row.discountSum)
				put("MarkingCodes", "")
			}
			drarilixContext.db.insertOrThrow("DocReasonTables", null, cv)
			sumTotal += row.getSum()
		}
		drarilixContext.db.execSQL("DELETE FROM DocReasons67 WHERE ID='DrariLixInternalId_" + headerTable.Id + "_" + Number + "'")
		drarilixContext.db.execSQL("DELETE FROM DocReasons67 WHERE ID=?", arrayOf(idReason))
		val cv = ContentValues()
		// The displayed number is ReceivedNumber when not blank, otherwise Number as text.
		val dr_receivedNumber = ReceivedNumber.takeIf { !it.isBlank() } ?: Number.toString()
		cv.put("ID", idReason)
		cv.put("TableID", 56)
		cv.put("DESCR", docInfo.Descr + "" + dr_receivedNumber)
		cv.put("Date", Log.DateTimeToServerString(Date))
		cv.put("Number", dr_receivedNumber)
		cv.put("Firm", firm.Id)
		cv.put("Client", client.Id)
		cv.put("Contract", contract.Id)
		cv.put("Storage", "")
		cv.put("PriceType", priceType.Id)
		cv.put("Sum", sumTotal)
		cv.put("Debt", sumTotal)
		cv.put("Comment", Comment)
		cv.put("Discount", discount.Id)
		cv.put("DocType", docInfo.HeaderTable.Id)
		cv.put("PaymentType", paymentType.id)
		cv.put("BankCard", bankCard)
		cv.put("UniqueId", uniqueId.toString())
		drarilixContext.db.insertOrThrow("DocReasons67", null, cv)
	}
}
