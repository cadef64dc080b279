/*
 * Turns a chosen DocReason task into a prefilled document and opens the activity that edits it.
 * createAdapter builds the list adapter from the saved activity state and routes its actions. A
 * plain click picks the document kind from the task's workType, while the explicit open and create
 * listeners call the handlers directly. Each handler copies the task Id, firm, client, contract
 * and comment into a new document. For goods-based kinds it also builds one GoodRow per task good,
 * then starts the activity with the document in the "Doc" extra. Every handler except the PKO one
 * runs only when the protocol version is at least 5.5.67.
 */
package ru.belrorex.dbwidgets.docreason









import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbobjects.Client
import android.content.Intent

import androidx.fragment.app.FragmentManager
import com.huawei.hms.push.AgentSettings
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.preferences.UserSettings.ProtocolVersion
import ru.pelsatro.dbwidgets.docreason.DocReasonActivityState
import ru.pelsatro.dbwidgets.docreason.DocReasonsActivity
import ru.belrorex.documents.BuyActivity
import ru.belrorex.documents.BuyDocument55
import ru.belrorex.documents.pko.PKOActivity
import ru.belrorex.documents.pko.PKODocument55
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.SaleDocument
import ru.belrorex.documents.saleorder.SaleOrderActivity

/**
 * Overrides the base screen's handlers and adapter factory; contextDrarilix comes from
 * DocReasonsActivity.
 */
class DocReasonsActivity55 : DocReasonsActivity() {

    /**
     * Opens the existing task in SaleOrderActivity by passing only its Id, with DocType
     * "DocReason", and sets no action. Below protocol 5.5.67 the call does nothing.
     */
    override fun onOpenDocReason(docReason: DocReason) {
        val db = contextDrarilix.db
        if (AgentSettings.getProtocolVersion(db) >= ProtocolVersion(5, 5, 67)) {
            val docIntent = Intent()
            docIntent.setClass(this, SaleOrderActivity::class.java)

            docIntent.putExtra("DocType", "DocReason")
            docIntent.putExtra("DocReasonId", docReason.Id)

            startActivity(docIntent)
        }
    }

    /**
     * Builds a cash receipt for the task's outstanding debt. Unlike the other handlers it has no
     * protocol version check, so it runs on any version.
     */
    override fun onEnterPKO(docReason: DocReason) {
        val drariLixContext = contextDrarilix

        val doc: PKODocument55Parcelable

        // The run block only groups the setup. doc is a val assigned exactly once inside it, so it
        // is initialized before the intent is built.
        run {
            // The document gets a new DrariLixContext built from this activity and the current
            // context's dbParams and db.
            doc = PKODocument55.New(DrariLixContext(this, drariLixContext.dbParams, drariLixContext.db))
            doc.New()

            // TaskId ties the receipt to the task it was created from.
            doc.TaskId = docReason.Id
            doc.firm = Firm.load(docReason.internalProps.firmId, drariLixContext)
            doc.client = Client.load(docReason.internalProps.clientId, drariLixContext)
            // The contract lookup takes the client, contract and firm ids together, in that order
            // after the context.
            doc.contract = Contract.load(
                drariLixContext,
                docReason.internalProps.clientId,
                docReason.internalProps.contractId,
                docReason.internalProps.firmId
            )

            // Добавим ссылку на задание
            doc.docReasons = DocReasons.load(docReason.Id, drariLixContext)
            // The receipt amount starts at the full debt, so a debt of 1500 gives a sum of 1500.
            doc.sum = docReason.internalProps.debt
            doc.passable = true
            doc.Comment = docReason.internalProps.comment
        }

        val docIntent = Intent(this, PKOActivity::class.java)
        // The receiving activity gets the prepared document as the "Doc" extra under the "Import"
        // action.
        docIntent.action = "Import"

        docIntent.putExtra("Doc", doc)
        startActivity(docIntent)
    }

    /**
     * Builds a sale from the task. Header fields come from internalProps, then one row is added
     * for each task good that has a GoodId and is available for sale.
     */
    override fun onEnterSale(docReason: DocReason) {
        val db = contextDrarilix.db
        if (AgentSettings.getProtocolVersion(db) >= ProtocolVersion(5, 5, 67)) {
            val saleDocument =
                SaleDocument.New(DrariLixContext(this, contextDrarilix.dbParams, contextDrarilix.db))

            saleDocument.TaskId = docReason.Id
            saleDocument.firm = Firm.load(docReason.internalProps.firmId, contextDrarilix)
            saleDocument.client = Client.load(docReason.internalProps.clientId, contextDrarilix)
            saleDocument.contract = Contract.load(
                contextDrarilix,
                docReason.internalProps.clientId,
                docReason.internalProps.contractId,
                docReason.internalProps.firmId
            )
            saleDocument.passable = true
            saleDocument.Comment = docReason.internalProps.comment
            saleDocument.priceType = PriceType.load(docReason.internalProps.priceTypeId, contextDrarilix)
            saleDocument.discount = Discount.load(docReason.internalProps.discountId, contextDrarilix)
            saleDocument.storage = Storage.load(docReason.internalProps.storageId, contextDrarilix)
            // i is the position in docReason.goods, not in the table, so a skipped good leaves a
            // gap. With goods 0 and 2 kept and good 1 skipped, the rows get indices 0 and 2.
            for ((i, docReasonGood) in docReason.goods.withIndex()) {
                val s = docReasonGood.GoodId
                if (s != null) {
                    val good = Good.load(s, contextDrarilix)
                    // Goods not available for sale are dropped without notice, so the document can
                    // hold fewer rows than the task.
                    if (!good.internalProps.isAvailableForSale) {
                        continue
                    }
                    val row = GoodRow(contextDrarilix.dbParams, contextDrarilix.db, i)
                    row.good = good
                    row.count = docReasonGood.Count

                    // Each kept good must carry UnitId, PriceTypeId, StorageId and DiscountId; the
                    // !! operators throw if any of them is null.
                    row.unit = GoodUnit.load(contextDrarilix, s, docReasonGood.UnitId!!)
                    // The unit price is derived from the line total: Sum 300 and Count 4 give a
                    // price of 75.
                    row.price = docReasonGood.Sum / docReasonGood.Count
                    row.priceType = PriceType.load(docReasonGood.PriceTypeId!!, contextDrarilix)
                    row.storage = Storage.load(docReasonGood.StorageId!!, contextDrarilix)
                    row.discount = Discount.load(docReasonGood.DiscountId!!, contextDrarilix)

                    // Rows are keyed by good Id. If the task lists the same good twice, the later
                    // row replaces the earlier one.
                    saleDocument.table[row.good.Id] = row
                }
            }

            val docIntent = Intent(this, SaleOrderActivity::class.java)
            docIntent.action = "Import"
            // Sales and orders both open SaleOrderActivity, so DocType tells the two apart.
            docIntent.putExtra("DocType", "Sale")

            docIntent.putExtra("Doc", saleDocument)
            startActivity(docIntent)
        }
    }

    /**
     * Builds a purchase with the same row logic as a sale. Availability for sale is not checked
     * and no document-level storage is set. It opens BuyActivity and sends no DocType.
     */
    override fun onEnterBuy(docReason: DocReason) {
        val db = contextDrarilix.db
        if (AgentSettings.getProtocolVersion(db) >= ProtocolVersion(5, 5, 67)) {
            // The purchase is created from the current contextDrarilix directly, not from a new
            // DrariLixContext.
            val buyDocument =
                BuyDocument55.New(contextDrarilix)
            buyDocument.TaskId = docReason.Id
            buyDocument.firm = Firm.load(docReason.internalProps.firmId, contextDrarilix)
            buyDocument.client = Client.load(docReason.internalProps.clientId, contextDrarilix)
            buyDocument.contract = Contract.load(
                contextDrarilix,
                docReason.internalProps.clientId,
                docReason.internalProps.contractId,
                docReason.internalProps.firmId
            )
            buyDocument.passable = true
            buyDocument.Comment = docReason.internalProps.comment
            buyDocument.priceType = PriceType.load(docReason.internalProps.priceTypeId, contextDrarilix)
            buyDocument.discount = Discount.load(docReason.internalProps.discountId, contextDrarilix)
            for ((i, docReasonGood) in docReason.goods.withIndex()) {
                val s = docReasonGood.GoodId
                if (s != null) {
                    val good = Good.load(s, contextDrarilix)

                    val row = GoodRow(contextDrarilix.dbParams, contextDrarilix.db, i)
                    row.good = good
                    row.count = docReasonGood.Count

                    row.unit = GoodUnit.load(contextDrarilix, s, docReasonGood.UnitId!!)
                    row.price = docReasonGood.Sum / docReasonGood.Count
                    row.priceType = PriceType.load(docReasonGood.PriceTypeId!!, contextDrarilix)
                    row.storage = Storage.load(docReasonGood.StorageId!!, contextDrarilix)
                    row.discount = Discount.load(docReasonGood.DiscountId!!, contextDrarilix)

                    buyDocument.table[row.good.Id] = row
                }
            }

            val docIntent = Intent(this, BuyActivity::class.java)
            docIntent.action = "Import"

            docIntent.putExtra("Doc", buyDocument)
            startActivity(docIntent)
        }
    }

    /**
     * Builds an order with the same row logic and availability filter as a sale. It calls New() on
     * the document first, sets no document-level storage and sends DocType "Order".
     */
    override fun onEnterOrder(docReason: DocReason) {
        val db = contextDrarilix.db
        if (AgentSettings.getProtocolVersion(db) >= ProtocolVersion(5, 5, 67)) {
            val orderDocument =
                OrderDocument.New(DrariLixContext(this, contextDrarilix.dbParams, contextDrarilix.db))
            orderDocument.New()
            orderDocument.TaskId = docReason.Id
            orderDocument.firm = Firm.load(docReason.internalProps.firmId, contextDrarilix)
            orderDocument.client = Client.load(docReason.internalProps.clientId, contextDrarilix)
            orderDocument.contract = Contract.load(
                contextDrarilix,
                docReason.internalProps.clientId,
                docReason.internalProps.contractId,
                docReason.internalProps.firmId
            )
            orderDocument.passable = true
            orderDocument.Comment = docReason.internalProps.comment
            orderDocument.priceType = PriceType.load(docReason.internalProps.priceTypeId, contextDrarilix)
            orderDocument.discount = Discount.load(docReason.internalProps.discountId, contextDrarilix)
            for ((i, docReasonGood) in docReason.goods.withIndex()) {
                val s = docReasonGood.GoodId
                if (s != null) {
                    val good = Good.load(s, contextDrarilix)
                    if (!good.internalProps.isAvailableForSale) {
                        continue
                    }
                    val row = GoodRow(contextDrarilix.dbParams, contextDrarilix.db, i)
                    row.good = good
                    row.count = docReasonGood.Count

                    row.unit = GoodUnit.load(contextDrarilix, s, docReasonGood.UnitId!!)
                    row.price = docReasonGood.Sum / docReasonGood.Count
                    row.priceType = PriceType.load(docReasonGood.PriceTypeId!!, contextDrarilix)
                    row.storage = Storage.load(docReasonGood.StorageId!!, contextDrarilix)
                    row.discount = Discount.load(docReasonGood.DiscountId!!, contextDrarilix)

                    orderDocument.table[row.good.Id] = row
                }
            }

            val docIntent = Intent(this, SaleOrderActivity::class.java)
            docIntent.action = "Import"
            docIntent.putExtra("DocType", "Order")

            docIntent.putExtra("Doc", orderDocument)
            startActivity(docIntent)
        }
    }

    /**
     * Builds the list adapter from the saved state and wires every list action to the handlers
     * above.
     */
    override fun createAdapter(
        stateNew: DocReasonActivityState,
        isVisited: Boolean
    ): ru.pelsatro.dbwidgets.docreason.DocReasonsAdapter {
        val contextDrarilix = contextDrarilix
        val clientId = stateNew.client
        val contractId = stateNew.contract
        val firmId = stateNew.firm
        val typeReasonId = stateNew.typeReason
        val pkoId = stateNew.idPko
        val docDate = stateNew.date

        // The state values are passed by position, with pkoId and docDate ahead of client,
        // contract and firm, so the order must match the adapter's constructor.
        val adapter = DocReasonsAdapter(
            contextDrarilix,
            pkoId,
            docDate,
            clientId,
            contractId,
            firmId,
            typeReasonId,
            isVisited
        )

        // A plain click chooses the document from workType: 3 opens a receipt only when debt is
        // above zero, 4 a purchase, 5 a sale and 6 an order. Any other workType, or workType 3
        // with a debt of 0, matches no branch and the click does nothing.
        adapter.listenerClick = { _, docReason ->
            when {
                (docReason.internalProps.debt > 0) && (docReason.internalProps.workType == 3) -> {
                    // Есть долг, можно принять платеж
                    onEnterPKO(docReason)
                }
                (docReason.internalProps.workType == 4) -> {
                    onEnterBuy(docReason)
                }
                (docReason.internalProps.workType == 5) -> {
                    // рассматривается как задание на продажу
                    onEnterSale(docReason)
                }
                (docReason.internalProps.workType == 6) -> {
                    // рассматривается как задание на заказ, открывать документ и подставлять значение taskId
                    onEnterOrder(docReason)
                }
            }
        }

        // The explicit open and create actions skip the workType and debt checks and call the
        // handlers directly. This means a receipt can be created from them even when the debt is
        // zero.
        adapter.listenerOpenDoc = this::onOpenDocReason

        adapter.listenerCreatePKO = this::onEnterPKO

        adapter.listenerCreateSale = this::onEnterSale

        adapter.listenerCreateBuy = this::onEnterBuy

        adapter.listenerCreateOrder = this::onEnterOrder

        // Restores the selection marks kept in stateNew.selected onto the new adapter.
        adapter.setMarks(stateNew.selected)

        return adapter
    }
}
