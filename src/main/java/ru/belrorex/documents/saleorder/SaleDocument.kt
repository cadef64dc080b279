/*
 * Builds and opens sale documents, which are order documents stored in the Invoices and
 * InvoiceTables metadata tables. The companion's New assembles a blank SaleDocumentParcelable from
 * database defaults and calls New() on it, and Load builds such a blank document and then calls
 * Load(id) on it. copy casts the current object to SaleDocumentParcelable, builds a new instance
 * from its field values and hands that instance to a callback. startActivity lets the parent run
 * first and then opens SaleOrderActivity with the document type and id.
 */
package ru.belrorex.documents.saleorder


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.Intent

import java.util.Date
import java.util.HashSet
import java.util.UUID

import java.util.HashMap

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
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.GoodRow

/**
 * Every constructor argument is passed unchanged to SaleOrderDocument, so the argument order here
 * must match the parent's order.
 */
abstract class SaleDocument(
    drarilixContext: DrariLixContext,
    Date: Date,
    Number: Int,
    numberSecondValue: String?,
    ExtId: String?,
    Comment: String,
    Sent: Boolean,
    backgroundSend: Boolean,
    Printed: Boolean,
    PrintedCheck: String,
    createDate: Date,
    Categories: HashSet<String>,
    Requisites: String,
    sentMessage: String,
    TaskId: String,
    ReceivedNumber: String,
    workTimeCounter: Int,
    CreateDateTime: Date?,
    CreateLatitude: Double?,
    CreateLongitude: Double?,
    Firm: Firm,
    Client: Client,
    Contract: Contract,
    PriceType: PriceType,
    Discount: Discount,
    SelfDeliver: Boolean,
    Passable: Boolean,
    Delivery: Date,
    storage: Storage,
    idDocReason: String,
    paymentType: PaymentType,
    bankCard: String,
    uniqueId: UUID,
    Table: MutableMap<String, GoodRow>
) : SaleOrderDocument(
    drarilixContext, Date, Number, numberSecondValue, ExtId, Comment,
    Sent, backgroundSend, Printed, PrintedCheck, createDate, Categories, Requisites, sentMessage,
    TaskId, ReceivedNumber, workTimeCounter, CreateDateTime, CreateLatitude, CreateLongitude,
    Firm, Client, Contract, PriceType, Discount, SelfDeliver, Passable, Delivery,
    storage, idDocReason, paymentType, bankCard, uniqueId, Table
) {
    final override val headerTable: Metadata.Table

    final override val tableTable: Metadata.Table

    /**
     * Each !! throws NullPointerException when there is no current database, no metadata, or no
     * table with that name, so construction fails before the object can be used.
     */
    init {
        headerTable = Globals.CurrentDatabase!!.metadata!!.Tables["Invoices"]!!
        tableTable = Globals.CurrentDatabase!!.metadata!!.Tables["InvoiceTables"]!!
    }

    override val nameMinSum = "МинСуммаРеализации"

    /**
     * lazy defers the factory lookup until first access and keys it on the runtime class. The !!
     * throws on that first access if the factory returns null.
     */
    override val docInfo: DocInfo by lazy { ru.belrorex.documents.DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    /**
     * The cast throws ClassCastException for any subclass that is not SaleDocumentParcelable. The
     * argument list also carries clientAnketaForm and formAnswer, which this class's constructor
     * does not take. also runs the callback on the new instance and then returns that instance.
     */
    override fun copy(function: (ru.pelsatro.documents.saleorder.SaleOrderDocument) -> Unit): ru.pelsatro.documents.saleorder.SaleOrderDocument =
        (this as SaleDocumentParcelable).let { parcelable ->
            SaleDocumentParcelable(
                parcelable.drarilixContext,
                parcelable.Date, parcelable.Number, parcelable.numberSecondValue, parcelable.ExtId, parcelable.Comment,
                parcelable.Sent, parcelable.backgroundSend, parcelable.Printed, parcelable.PrintedCheck,
                parcelable.createDate, parcelable.Categories,
                parcelable.Requisites, parcelable.sentMessage, parcelable.TaskId, parcelable.ReceivedNumber,
                parcelable.workTimeCounter,
                parcelable.CreateDateTime, parcelable.CreateLatitude, parcelable.CreateLongitude,
                parcelable.firm, parcelable.client, parcelable.contract, parcelable.priceType, parcelable.discount,
                parcelable.selfDeliver, parcelable.passable, parcelable.delivery, parcelable.clientAnketaForm,
                parcelable.formAnswer,
                parcelable.storage, parcelable.idDocReason,
                parcelable.paymentType, parcelable.bankCard,
                parcelable.uniqueId, parcelable.table
            )
        }.also(function)

    /**
     * If super.startActivity throws MessageException, the intent below is never built or started.
     */
    @Throws(MessageException::class)
    override fun startActivity(Activity: Activity, id: Int) {
        super.startActivity(Activity, id)
        val myIntent = Intent()
        // The class is bound through Globals.context rather than the calling activity, and only
        // the final call uses the activity to start it.
        myIntent.setClass(Globals.context, SaleOrderActivity::class.java)
        myIntent.action = "Open"
        myIntent.putExtra("DocType", "Sale")
        myIntent.putExtra("ID", id)
        Activity.startActivity(myIntent)
    }

    companion object {
        /**
         * The document is first filled with New's defaults, and Load(id) is then called on that
         * instance.
         */
        fun Load(drarilixContext: DrariLixContext, id: Int): SaleDocumentParcelable {
            val result = New(drarilixContext)
            result.Load(id)
            return result
        }

        // создание нового документа Sale
        fun New(drarilixContext: DrariLixContext): SaleDocumentParcelable {
            val db = drarilixContext.db
            val defaultClient = Client.getDefaultClient(db)
            val dbParams = drarilixContext.dbParams

            // When no default client exists, an empty Client is used, with its InternalProps set
            // explicitly.
            val client: Client = if (defaultClient != null) {
                Client.load(defaultClient, drarilixContext)
            } else {
                Client(dbParams, db).apply {
                    _internalProps = Client.InternalProps()
                }
            }

            var firm: Firm = Firm(dbParams, db)
            // There is no ORDER BY, so the database decides which firm is first. If Firms is
            // empty, the blank Firm built above is kept.
            val cursor = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
            if (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val descr = cursor.getString(1)
                firm = Firm(dbParams, db, id, descr)
            }
            cursor.close()

            val contract = Contract(dbParams, db).apply {
                FirmId = firm.Id
                // The client id is copied only for a non-void client, so an empty client leaves
                // the contract tied to the firm alone.
                if (!client.isVoid) ClientId = client.Id
            }

            // Defaults set here: the current date, number 1, not sent or printed, not
            // self-delivered, passable, and a Date(0L) delivery date. The two empty strings after
            // that date fill the slots that copy passes as clientAnketaForm and formAnswer.
            val doc = SaleDocumentParcelable(
                drarilixContext, Date(), 1, "", "", "",
                false, false, false, "", Date(), HashSet<String>(), "",
                "", "", "", 0,
                null, null, null,
                firm, client, contract,
                PriceType.getDefault(dbParams, db),
                Discount(dbParams, db, "", "Без скидки"), false, true, Date(0L), "", "",
                AgentSettings.getDefaultStorage(dbParams, db)?.let {
                    // If no default storage id is configured, a storage with an empty id and the
                    // contractAuto string as its name is used instead.
                    Storage.load(dbParams, db, it)
                } ?: Storage(dbParams, db, "", Globals.context.getString(R.string.contractAuto)),
                "", PaymentTypeEmpty(), "", UUID.randomUUID(), HashMap<String, GoodRow>()
            ).apply {
                // New() runs on the instance once every constructor argument has been set.
                New()
            }
            return doc
        }
    }

}
