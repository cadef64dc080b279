/*
 * Defines an abstract order document that can open itself in SaleOrderActivity, build a blank
 * order from database defaults, load a saved order by id, and copy itself. Loading first builds a
 * fully populated blank document through New and then fills it with Load(id), so loading depends
 * on the defaults being created first. Header and row table metadata come from the current
 * database's metadata when an instance is constructed.
 */
package ru.belrorex.documents.saleorder


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.Intent

import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

/**
 * Every constructor argument goes to SaleOrderDocument unchanged; the subclass adds only activity
 * launching, creation, loading, copying and the metadata overrides below.
 */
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
    firm: Firm, client: Client, contract: Contract, priceType: PriceType, discount: Discount,
    selfDeliver: Boolean, passable: Boolean, delivery: Date,
    storage: Storage,
    idDocReason: String,
    paymentType: PaymentType,
    bankCard: String,
    uniqueId: UUID,
    table: MutableMap<String, GoodRow>
) : SaleOrderDocument(drarilixContext, date, number, numberSecondValue, extId, comment, sent, backgroundSend, printed, printedCheck, createDate, categories, requisites, sentMessage, taskId, receivedNumber,
    workTimeCounter, createDateTime, createLatitude, createLongitude,
    firm, client, contract, priceType, discount, selfDeliver, passable, delivery,
    storage,
    idDocReason,
    paymentType,
    bankCard,
    uniqueId, table) {
    @Throws(MessageException::class)
    override fun startActivity(activity: Activity, id: Int) {
        // The superclass call runs first, so if it throws MessageException no intent is sent.
        super.startActivity(activity, id)
        val it = Intent();
        it.setClass(Globals.context, SaleOrderActivity::class.java)
        it.action = "Open"
        // The extras carry the document type and the id that was passed in.
        it.putExtra("DocType", "Order")
        it.putExtra("ID", id)
        activity.startActivity(it)
    }


    companion object {
        /**
         * The client is the stored default client when Client.getDefaultClient returns an id.
         * Otherwise it is an empty Client with fresh InternalProps.
         */
        fun New(drarilixContext: DrariLixContext): OrderDocumentParcelable {
            val db = drarilixContext.db
            var client: Client
            val defId = Client.getDefaultClient(db)
            val params = drarilixContext.dbParams
            client = if (defId != null) {
                Client.load(defId, drarilixContext)
            } else {
                Client(params, db).apply {
                    _internalProps = Client.InternalProps()
                }
            }

            var firm = Firm(params, db)
            // the first firm found becomes the document's firm
            var cur = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            // Only the first row is read. With no firms in the table, the firm stays the empty
            // Firm(params, db) built above.
            if (cur.moveToNext()) {
                val id = cur.getString(0)
                val description = cur.getString(1)
                firm = Firm(params, db, id, description)
            }
            cur.close()

            var contract: Contract = Contract(params, db)
            contract.FirmId = firm.Id
            // ClientId is set only for a real client, so a blank client leaves a contract bound
            // only to the firm.
            if (!client.isVoid) contract.ClientId = client.Id

            val date = Date()

            val createDate = Date()

            val idDocReason = ""

            val categories = HashSet<String>()

            val priceType = PriceType.getDefault(params, db)

            // The discount has an empty id and a fixed description.
            val discount = Discount(params, db, "", "Без скидки")

            // Delivery starts at epoch time 0 ms, not at the creation time.
            val delivery = Date(0)

            // The storage falls back to one with an empty id, named from the contractAuto string
            // resource, when no default storage id is stored.
            val defId1 = AgentSettings.getDefaultStorage(params, db)
            val storage: Storage
            storage =
                if (defId1 != null) Storage.load(params, db, defId1)
                else Storage(params, db, "", Globals.context.getString(R.string.contractAuto))

            val paymentType = PaymentTypeEmpty()

            // Each call gets a new random UUID.
            val uniqueId = UUID.randomUUID()
            val result = OrderDocumentParcelable(drarilixContext, date, 1, "",
                 "",  "",  false, false, false, "",  createDate,
                categories,  "", "", "", "",  0, null, null, null,
                firm, client, contract, priceType, discount, false, true, delivery, "", "",
                storage, idDocReason,  paymentType,  "", uniqueId, HashMap<String, GoodRow>()
            )
            // New() is called on the built object before it is handed out, so callers always
            // receive an initialized document.
            result.New()
            return result
        }

        /**
         * Builds the defaults with New, then Load(id) fills the document; an id must be given even
         * for the default path.
         */
        fun Load(drarilixContext: DrariLixContext, id: Int): OrderDocumentParcelable {
            val result = New(drarilixContext)
            result.Load(id)
            return result
        }
    }

    override val nameMinSum = "МинСуммаЗаказа"

    /**
     * These initializers run on construction. A null database, null metadata or a missing "Orders"
     * table throws here, while tableTable may be null.
     */
    override val headerTable = Globals.CurrentDatabase!!.metadata!!.Tables["Orders"]!!
    /**
     * Unlike headerTable, a missing "OrderTables" entry leaves this null instead of throwing.
     */
    override val tableTable = Globals.CurrentDatabase!!.metadata!!.Tables["OrderTables"]

    /**
     * Resolved on first access, not at construction. The !! throws if the factory finds no DocInfo
     * for the runtime class.
     */
    override val docInfo: DocInfo by lazy { ru.belrorex.documents.DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    /**
     * Builds an OrderDocumentParcelable from this document's current field values, runs callback c
     * on it so the caller can adjust it, and returns it.
     */
    override fun copy(c: (ru.pelsatro.documents.saleorder.SaleOrderDocument) -> Unit): ru.pelsatro.documents.saleorder.SaleOrderDocument {
        var res = OrderDocumentParcelable(drarilixContext,
            Date, Number, numberSecondValue, ExtId, Comment, Sent,
            backgroundSend, Printed, PrintedCheck, createDate, Categories,
            Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude,
            firm, client, contract, priceType, discount, selfDeliver, passable, delivery, clientAnketaForm, formAnswer,  storage, idDocReason,  paymentType, bankCard,uniqueId, table)
        c(res)
        return res
    }

}
