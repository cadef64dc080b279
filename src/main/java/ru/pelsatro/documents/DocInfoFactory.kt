package ru.pelsatro.documents

import com.huawei.hms.push.r

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DocInfo
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.pko.PKODocument54
import ru.pelsatro.documents.pko.PKODocument54Parcelable
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.OrderDocumentParcelable
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleDocumentParcelable
import ru.pelsatro.documents.saleorder.SaleOrderActivity

/**
 * Maps each document class to the DocInfo that describes how to create, load, show and store it.
 */
class DocInfoFactory : ru.drarilix.multiversion.documents.DocInfoFactory {
    override fun fromClass(dbParams: DatabaseParams, cls: Class<*>): DocInfo? {

        // Without metadata no class is described, so this returns null for every class, and
        // getAll's non-null assertions then throw.
        val meta = dbParams.metadata ?: return null
        val docs = meta.Tables


        // A document and its Parcelable form resolve to the same DocInfo, so either class can be
        // used for the lookup.
        return when (cls) {
            // The header table is required and throws NullPointerException if it is absent from
            // the metadata. The item table may be absent and then stays null.
            OrderDocument::class.java, OrderDocumentParcelable::class.java ->
              DocInfo(
                DocClass = OrderDocument::class.java,
                CreateDoc = OrderDocument::New,
                LoadDoc = OrderDocument::Load,
                ActivityClass = SaleOrderActivity::class.java,
                Title = r.getDocumentTitle(dbParams.Database, R.string.order),
                Prefix = "Request",
                TableHeaders = docs["Orders"]!!,
                TableItems = docs["OrderTables"],
                CaptionResId = R.drawable.doc_zayavka,
                legacyJournalCaption = "Заказ")
            SaleDocument::class.java, SaleDocumentParcelable::class.java ->
              DocInfo(
                DocClass = SaleDocument::class.java,
                CreateDoc = SaleDocument::New,
                LoadDoc = SaleDocument::Load,
                ActivityClass = SaleOrderActivity::class.java,
                Title = r.getDocumentTitle(dbParams.Database, R.string.sale),
                Prefix = "Invoice",
                TableHeaders = docs["Invoices"]!!,
                TableItems = docs["InvoiceTables"],
                CaptionResId = R.drawable.doc_prodaja,
                legacyJournalCaption = "Продажа")
            BuyDocument54::class.java, BuyDocument54Parcelable::class.java ->
                DocInfo(
                    DocClass = BuyDocument54::class.java,
                    CreateDoc = BuyDocument54::New,
                    LoadDoc = BuyDocument54::Load,
                    ActivityClass = BuyActivity::class.java,
                    Title = r.getDocumentTitle(dbParams.Database, R.string.buy),
                    Prefix = "ReceiptInvoice",
                    TableHeaders = docs["ReceiptInvoices"]!!,
                    TableItems = docs["ReceiptInvoiceTables"],
                    CaptionResId = R.drawable.doc_pokupka,
                    legacyJournalCaption = "Покупка"
                )
            // Both paths call New() first, so Load(id) starts from a document that New() has
            // already initialised.
            NewClientDocument::class.java -> DocInfo(
                DocClass = NewClientDocument::class.java,
                CreateDoc = { ctx ->
                    NewClientDocument(ctx).also { it.New() }
                },
                LoadDoc = { ctx, id ->
                    NewClientDocument(ctx).also{ doc ->
                        doc.apply {
                            // New() runs before Load(id). The loaded values are applied over what
                            // New() set.
                            New()
                            Load(id)
                        }
                    }
                },
                ActivityClass = NewClientActivity::class.java,
                Title = r.getDocumentTitle(dbParams.Database, R.string.newClient),
                Prefix = "NewClient",
                TableHeaders = docs["NewClients"]!!,
                TableItems = null,
                CaptionResId = R.drawable.new_client,
                legacyJournalCaption = "Новый клиент"
            )
            // Unlike the other entries, DocClass here is the Parcelable class, not the base
            // document class.
            PKODocument54::class.java, PKODocument54Parcelable::class.java
                -> DocInfo(
                DocClass = PKODocument54Parcelable::class.java,
                CreateDoc = PKODocument54::New,
                LoadDoc = PKODocument54::Load,
                ActivityClass = PKOActivity::class.java,
                Title = r.getDocumentTitle(dbParams.Database, R.string.pko),
                Prefix = "PKO",
                TableHeaders = docs["PKOs"]!!,
                TableItems = null,
                CaptionResId = R.drawable.doc_pko,
                legacyJournalCaption = "ПКО"
            )
            // Created and loaded the same way as NewClientDocument: New() first, then Load(id)
            // when loading.
            AnketaDocument::class.java ->
                DocInfo(
                    DocClass = AnketaDocument::class.java,
                    CreateDoc = { ctx ->
                        AnketaDocument(ctx).also { it.New() }
                    },
                    LoadDoc = { ctx, id ->
                        AnketaDocument(ctx).also{ doc ->
                            doc.apply {
                                New()
                                Load(id)
                            }
                        }
                    },
                    ActivityClass = AnketaActivity::class.java,
                    Title = r.getDocumentTitle(dbParams.Database, R.string.anketa),
                    Prefix = "Anketa",
                    TableHeaders = docs["Ankets"]!!,
                    TableItems = docs["AnketaTables"],
                    CaptionResId = R.drawable.doc_ankets,
                    legacyJournalCaption = "Анкета"
                )
            // apply returns the document itself, so both lambdas yield the TaskReportDocument,
            // just as also does in the entries above.
            TaskReportDocument::class.java ->
                DocInfo(
                    DocClass = TaskReportDocument::class.java,
                    CreateDoc = { ctx ->
                        TaskReportDocument(ctx).apply { New() }
                    },
                    LoadDoc = { ctx, id ->
                        TaskReportDocument(ctx).apply{
                            New()
                            Load(id)
                        }
                    },
                    ActivityClass = TaskReportActivity::class.java,
                    Title = Globals.context.getString(R.string.taskReport),
                    Prefix = "TaskReport",
                    TableHeaders = docs["TaskReports"]!!,
                    TableItems = docs["TaskReportPhotos"],
                    CaptionResId = R.drawable.doc_report,
                    legacyJournalCaption = "Отчёт о выполнении"
                )
            InventoryDocument::class.java ->
                DocInfo(
                    DocClass = InventoryDocument::class.java,
                    CreateDoc = InventoryDocument::New,
                    LoadDoc = InventoryDocument::Load,
                    ActivityClass = InventoryActivity::class.java,
                    Title = r.getDocumentTitle(dbParams.Database, R.string.inventory),
                    Prefix = "Inventory",
                    TableHeaders = docs["Inventories"]!!,
                    TableItems = docs["InventoryTables"],
                    CaptionResId = R.drawable.doc_inventory,
                    legacyJournalCaption = "Наличие и цены"
                )
            else -> null
        }
    }
    /**
     * The array order here is the order callers receive. Every entry must resolve, so missing
     * metadata or a missing header table throws instead of returning a shorter array.
     */
    override fun getAll(dbParams: DatabaseParams): Array<DocInfo> {
        val newClientInfo = fromClass(dbParams, NewClientDocument::class.java)!!
        val saleInfo = fromClass(dbParams, SaleDocument::class.java)!!
        val orderInfo = fromClass(dbParams, OrderDocument::class.java)!!
        // The Parcelable class is passed here; it resolves to the same entry as PKODocument54.
        val pkoInfo = fromClass(dbParams, PKODocument54Parcelable::class.java)!!
        val anketaInfo = fromClass(dbParams, AnketaDocument::class.java)!!
        val buyInfo = fromClass(dbParams, BuyDocument54::class.java)!!
        val taskReportInfo = fromClass(dbParams, TaskReportDocument::class.java)!!
        val inventoryInfo = fromClass(dbParams, InventoryDocument::class.java)!!

        return arrayOf(newClientInfo, saleInfo, orderInfo, pkoInfo, anketaInfo, buyInfo, taskReportInfo, inventoryInfo)
    }
}
