/*
 * Defines the sale variant of a sale-order document: its header and row tables, minimum-sum
 * setting name, defaults for a new document, copying and opening in the editor screen. The
 * companion's New gathers defaults from the database (client, first firm, contract, price type,
 * discount, storage) and builds a SaleDocumentParcelable. Load starts from those same defaults
 * before calling Load(id). copy and startActivity both expect this instance to be a
 * SaleDocumentParcelable.
 */
package ru.pelsatro.documents.saleorder


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.Intent
import java.util.Date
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
import ru.pelsatro.documents.DocInfoFactory

abstract class SaleDocument(
        drarilixContext: DrariLixContext,
        Date: Date,
        number: Int,
        numberSecondValue: String?,
        extId: String?,
        Comment: String,
        sent: Boolean,
        backgroundSend: Boolean,
        printed: Boolean,
        PrintedCheck: String,
        createDate: Date,
        Categories: HashSet<String>,
        Requisites: String,
        sentMessage: String,
        TaskId: String,
        ReceivedNumber: String,
        workTimeCounter: Int,
        createDateTime: Date?,
        createLatitude: Double?,
        createLongitude: Double?,
        Firm: Firm,
        Client: Client,
        Contract: Contract,
        PriceType: PriceType,
        Discount: Discount,
        selfDeliver: Boolean,
        passable: Boolean,
        Delivery: Date,
        storage: Storage,
        paymentType: PaymentType,
        bankCard: String,
        Table: MutableMap<String, GoodRow>
) : SaleOrderDocument(
        drarilixContext, Date, number, numberSecondValue, extId, Comment, sent, backgroundSend, printed, PrintedCheck,
        createDate, Categories, Requisites, sentMessage, TaskId, ReceivedNumber, workTimeCounter, createDateTime,
        createLatitude, createLongitude, Firm, Client, Contract, PriceType, Discount, Delivery,
        storage, paymentType, bankCard, Table) {

    /**
     * Resolved when each instance is constructed; the !! calls throw NullPointerException if no
     * database is open or either table is absent from its metadata.
     */
    override val headerTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["Invoices"]!!
    override val tableTable: Metadata.Table = Globals.CurrentDatabase!!.metadata!!.Tables["InvoiceTables"]!!
    /**
     * Returns a constant name distinguishing the sale document's minimum-sum setting from other
     * sale-order variants.
     */
    override val nameMinSum: String
        get() = "МинСуммаРеализации"

    companion object {
        fun Load(drarilixContext: DrariLixContext, id: Int): SaleDocumentParcelable {
            // The instance is first filled with New's defaults, so Load(id) runs on a fully
            // constructed document.
            val result = New(drarilixContext)
            result.Load(id)
            return result
        }

        fun New(drarilixContext: DrariLixContext): SaleDocumentParcelable {
            val db = drarilixContext.db
            val dbParams = drarilixContext.dbParams

            val defaultClient = Client.getDefaultClient(db)
            // With no default client id, an empty Client is built and given fresh InternalProps.
            val client = if (defaultClient != null) Client.load(defaultClient, drarilixContext)
            else Client(dbParams, db).apply { _internalProps = Client.InternalProps() }

            var firm = Firm(dbParams, db)
            (db.rawQuery("SELECT ID,DESCR FROM Firms", null)).run {
                if (moveToNext())
                    firm = Firm(dbParams, db, getString(0), getString(1))
                close()
            }

            val contract = Contract(dbParams, db)
            contract.FirmId = firm.Id
            // A void client leaves ClientId unset, so the contract is bound only to the firm.
            if (!client.isVoid) contract.ClientId = client.Id

            val date = Date()
            val createDate = Date()
            val categories = HashSet<String>()
            val priceType = PriceType.getDefault(dbParams, db)
            val discount = Discount(dbParams, db, "", "Без скидки")
            // Date(0) is the epoch, used here as the "no delivery date yet" value.
            val delivery = Date(0)

            val defaultStorage = AgentSettings.getDefaultStorage(dbParams, db)
            val storage =
                    if (defaultStorage != null) Storage.load(dbParams, db, defaultStorage)
                    else Storage(dbParams, db, "", Globals.context.getString(R.string.contractAuto))

            val paymentType = PaymentTypeEmpty(drarilixContext.context)

            val obj = HashMap<String, GoodRow>()
            // Arguments are positional: number is 1, selfDeliver false, passable true, and the two
            // empty strings before storage fill clientAnketaForm and formAnswer, matching copy.
            val newObj = SaleDocumentParcelable(drarilixContext, date, 1, "", "", "", false, false,
                    false, "", createDate, categories, "", "", "", "", 0,
                    null, null, null,
                    firm, client, contract, priceType, discount, false, true, delivery, "", "", storage, paymentType, "", obj)
            // Called only after construction, so it sees all the defaults passed in.
            newObj.New()
            return newObj
        }
    }

    /**
     * Computed once, on first access; throws if the factory finds no DocInfo for this class.
     */
    override val docInfo: DocInfo by lazy { DocInfoFactory().fromClass(drarilixContext.dbParams, this::class.java)!! }

    override fun copy(_func: (SaleOrderDocument) -> Unit): SaleOrderDocument {
        // A cast that throws ClassCastException unless the runtime object is a
        // SaleDocumentParcelable.
        val data = this as SaleDocumentParcelable
        val new = SaleDocumentParcelable(
                data.drarilixContext, data.Date, data.Number, data.numberSecondValue,
                data.ExtId, data.Comment, data.Sent, data.backgroundSend, data.Printed,
                data.PrintedCheck, data.createDate, data.Categories, data.Requisites,
                data.sentMessage, data.TaskId,
                data.ReceivedNumber, data.workTimeCounter, data.CreateDateTime,
                data.CreateLatitude, data.CreateLongitude, data.firm, data.client, data.contract,
                data.priceType, data.discount, data.selfDeliver, data.passable, data.delivery,
                data.clientAnketaForm, data.formAnswer, data.storage,
                PaymentTypeEmpty(data.drarilixContext.context), "", data.table)
        // The callback can adjust the new document before it is returned.
        _func(new)
        return new
    }

    @Throws(MessageException::class)
    override fun startActivity(Activity: Activity, DocId: Int) {
        // The superclass step runs first; if it throws MessageException, no activity is started.
        super.startActivity(Activity, DocId)

        val intent = Intent()
        intent.setClass(Globals.context, SaleOrderActivity::class.java)
        intent.action = "Open"
        // The "Open" action, "Sale" DocType and ID extras tell SaleOrderActivity which kind of
        // document to open and which record.
        intent.putExtra("DocType", "Sale")
        intent.putExtra("ID", DocId)
        Activity.startActivity(intent)
    }

}
