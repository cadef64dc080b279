/*
 * Creates sale-order documents and opens them for editing. The companion builds every new or
 * loaded order as an OrderDocumentParcelable, with defaults read from the database. New picks the
 * default client, the first firm row, a contract bound to both, the default price type and the
 * default storage, then calls New on the document. Load runs that whole default setup first and
 * then fills the document from the stored id. copy rebuilds the same concrete type from the
 * current fields, and startActivity opens SaleOrderActivity for a saved document id.
 */
package ru.pelsatro.documents.saleorder


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.Intent

import java.util.Date
import java.util.HashSet

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.documents.DocInfoFactory
import ru.drarilix.multiversion.documents.DrariLixContext

abstract class OrderDocument(
    drarilixContext: DrariLixContext,
    date: Date,
    number: Int,
    numberSecondValue: String?,
    extId: String?,
    comment: String,
    sent: Boolean,
    backgroundSend: Boolean,
    printed: Boolean,
    printedCheck: String,
    createDate: Date,
    categories: HashSet<String>,
    requisites: String,
    sentMessage: String,
    taskId: String,
    receivedNumber: String,
    workTimeCounter: Int,
    createDateTime: Date?,
    createLatitude: Double?,
    createLongitude: Double?,
    firm: Firm,
    client: Client,
    contract: Contract,
    priceType: PriceType,
    discount: Discount,
    selfDeliver: Boolean,
    passable: Boolean,
    delivery: Date,
    storage: Storage,
    paymentType: PaymentType,
    bankCard: String,
    table: MutableMap<String, GoodRow>
): SaleOrderDocument(
    drarilixContext,
    date,
    number,
    numberSecondValue,
    extId,
    comment,
    sent,
    backgroundSend,
    printed,
    printedCheck,
    createDate,
    categories,
    requisites,
    sentMessage,
    taskId,
    receivedNumber,
    workTimeCounter,
    createDateTime,
    createLatitude,
    createLongitude,
    firm,
    client,
    contract,
    priceType,
    discount,
    delivery,
    storage,
    paymentType,
    bankCard,
    table
) {

    companion object {
        /**
         * The document is fully defaulted before Load(id) runs, so any field that Load(id) does
         * not set keeps its value from New.
         */
        fun Load(drarilixContext: DrariLixContext, id: Int): OrderDocumentParcelable {
            val result = New(drarilixContext)
            result.Load(id)
            return result
        }

        fun New(drarilixContext: DrariLixContext): OrderDocumentParcelable {
            val db = drarilixContext.db
            // getDefaultClient yields an id or null. On null the document gets a blank Client with
            // fresh InternalProps instead of a loaded one.
            val clientIdValue = Client.getDefaultClient(db)
            val dbParams = drarilixContext.dbParams
            val client: Client = if (clientIdValue != null) {
                Client.load(clientIdValue, drarilixContext)
            } else {
                Client(dbParams, db).apply { _internalProps = Client.InternalProps() }
            }
            // the first firm found becomes the document's firm
            var firm = Firm(dbParams, db)
            // If Firms has no rows, the blank Firm(dbParams, db) created above stays in place. The
            // cursor is closed whether or not a row was read.
            val f = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            if (f.moveToNext()) {
                firm = Firm(dbParams, db, f.getString(0), f.getString(1))
            }
            f.close()
            val contract: Contract = Contract(dbParams, db).apply {
                FirmId = firm.Id
                // With a void client only FirmId is set, so the contract stays unbound to any
                // client.
                if (!client.isVoid) ClientId = client.Id
            }
            val date = Date()
            val createDate = Date()
            val categories: HashSet<String> = hashSetOf()
            val priceType: PriceType = PriceType.getDefault(dbParams, db)
            val discount: Discount = Discount(dbParams, db, "", "Без скидки")
            val delivery = Date(0)
            val clientAnketaForm = ""
            val formAnswer = ""
            // When no default storage is configured, a placeholder Storage with an empty id and a
            // localized description is used.
            val storageId: String? = AgentSettings.getDefaultStorage(dbParams, db)
            val storage: Storage = if (storageId != null) {
                Storage.load(dbParams, db, storageId)
            } else {
                Storage(dbParams, db, "", Globals.context.getString(R.string.contractAuto))
            }
            val paymentType: PaymentType =
                PaymentTypeEmpty(drarilixContext.context)
            val bankCard = ""
            // The positional values give number 1 and leave sent, backgroundSend and printed
            // false. They also set workTimeCounter to 0, leave creation time and coordinates null,
            // set selfDeliver false and passable true, and start with an empty goods table.
            val document = OrderDocumentParcelable(drarilixContext,
                date, 1, "", "", "", false, false, false, "", createDate, categories,
                "", "", "", "", 0, null, null, null, firm, client, contract, priceType,
                discount, false, true, delivery, clientAnketaForm, formAnswer, storage,
                paymentType, bankCard, hashMapOf())
            // New runs only after construction, so it acts on a document that already holds all
            // the defaults chosen above.
            document.New()
            return document
        }
    }

    /**
     * The cast requires the runtime object to be an OrderDocumentParcelable, otherwise it throws
     * ClassCastException. The callback receives the new instance and may change it before copy
     * returns it.
     */
    final override fun copy(f: (SaleOrderDocument) -> Unit): SaleOrderDocument
            = with(this as OrderDocumentParcelable) {
        OrderDocumentParcelable(drarilixContext, Date, Number, numberSecondValue, ExtId, Comment,
            Sent, backgroundSend, Printed, PrintedCheck, createDate, Categories, Requisites,
            sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude,
            CreateLongitude, firm, client, contract, priceType, discount,
            selfDeliver, passable, delivery, clientAnketaForm, formAnswer, storage,
            paymentType, bankCard, table).also { f(it) }
    }

    /**
     * Both tables are looked up during construction. If there is no current database, no metadata,
     * or no Orders or OrderTables entry, the !! operators throw and construction fails.
     */
    final override val headerTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["Orders"]!!

    final override val tableTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["OrderTables"]!!

    /**
     * Resolved on first access from the runtime class, so each concrete subclass gets its own
     * DocInfo. The !! throws if the factory finds none.
     */
    final override val docInfo: DocInfo by lazy { DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    final override val nameMinSum = "МинСуммаЗаказа"

    @Throws(MessageException::class)
    final override fun startActivity(activity: Activity, id: Int) {
        // The base call runs first. If it throws MessageException, no intent is launched.
        super.startActivity(activity, id)

        // SaleOrderActivity gets the "Open" action, DocType "Order" and the document id as extras.
        val intent = Intent().apply {
            setClass(Globals.context, SaleOrderActivity::class.java)
            action = "Open"
            putExtra("DocType", "Order")
            putExtra("ID", id)
        }

        activity.startActivity(intent)

    }
}
