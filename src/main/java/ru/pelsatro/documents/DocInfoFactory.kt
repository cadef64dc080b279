/*
 * Maps each document class this app supports to a DocInfo, which bundles a factory for new and
 * loaded instances, the screen that edits it, a title, an export prefix, its header and line
 * tables from the database metadata, an icon and a photo prefix. fromClass picks the entry by the
 * exact Class object passed in. getAll builds the full list by calling fromClass once per document
 * type. Both depend on dbParams.metadata being present and on the named header tables existing in
 * it.
 */
package ru.pelsatro.documents

import com.huawei.hms.push.AgentSettings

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
 * The base type is written with its full package name because this class has the same simple name.
 */
open class DocInfoFactory : ru.drarilix.multiversion.documents.DocInfoFactory {
    override fun fromClass(dbParams: DatabaseParams, cls: Class<*>): DocInfo? {

        // Without metadata there is nothing to resolve tables from, so null is returned; getAll
        // turns that null into a NullPointerException through its !! calls.
        val meta = dbParams.metadata ?: return null
        val docs = meta.Tables


        // The when compares Class objects by equality, so subclasses of a listed class fall
        // through to else and get null.
        return when (cls) {
            // The plain class and its Parcelable variant share one entry, and DocClass records the
            // plain class in both cases. Header tables are required (!! throws if the key is
            // absent), while line tables are passed as nullable.
            OrderDocument::class.java, OrderDocumentParcelable::class.java ->
              DocInfo(
                DocClass = OrderDocument::class.java,
                new = OrderDocument.Companion::New,
                load = OrderDocument.Companion::Load,
                ActivityClass = SaleOrderActivity::class.java,
                Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.order),
                exportPrefix = "Request",
                HeaderTable = docs["Orders"]!!,
                TableTable = docs["OrderTables"],
                drawableId = R.drawable.doc_zayavka,
                photoPrefix = "Заказ")
            SaleDocument::class.java, SaleDocumentParcelable::class.java ->
              DocInfo(
                DocClass = SaleDocument::class.java,
                new = SaleDocument.Companion::New,
                load = SaleDocument.Companion::Load,
                ActivityClass = SaleOrderActivity::class.java,
                Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.sale),
                exportPrefix = "Invoice",
                HeaderTable = docs["Invoices"]!!,
                TableTable = docs["InvoiceTables"],
                drawableId = R.drawable.doc_prodaja,
                photoPrefix = "Продажа")
            BuyDocument54::class.java, BuyDocument54Parcelable::class.java ->
                DocInfo(
                    DocClass = BuyDocument54::class.java,
                    new = BuyDocument54.Companion::New,
                    load = BuyDocument54.Companion::Load,
                    ActivityClass = BuyActivity::class.java,
                    Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.buy),
                    exportPrefix = "ReceiptInvoice",
                    HeaderTable = docs["ReceiptInvoices"]!!,
                    TableTable = docs["ReceiptInvoiceTables"],
                    drawableId = R.drawable.doc_pokupka,
                    photoPrefix = "Покупка"
                )
            // This entry has no companion factory, so lambdas build the document from ctx instead.
            // The also { apply { ... } } chain returns the same instance that New() and Load(id)
            // ran on.
            NewClientDocument::class.java -> DocInfo(
                DocClass = NewClientDocument::class.java,
                new = { ctx ->
                    NewClientDocument(ctx).also { it.New() }
                },
                load = { ctx, id ->
                    NewClientDocument(ctx).also{ doc ->
                        doc.apply {
                            // New() runs before Load(id) on each freshly constructed instance, so
                            // every loaded document has also had New() called.
                            New()
                            Load(id)
                        }
                    }
                },
                ActivityClass = NewClientActivity::class.java,
                Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.newClient),
                exportPrefix = "NewClient",
                HeaderTable = docs["NewClients"]!!,
                TableTable = null,
                drawableId = R.drawable.new_client,
                photoPrefix = "Новый клиент"
            )
            // Unlike the order, sale and buy entries, DocClass here is the Parcelable class,
            // whichever of the two classes was requested.
            PKODocument54::class.java, PKODocument54Parcelable::class.java
                -> DocInfo(
                DocClass = PKODocument54Parcelable::class.java,
                new = PKODocument54.Companion::New,
                load = PKODocument54.Companion::Load,
                ActivityClass = PKOActivity::class.java,
                Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.pko),
                exportPrefix = "PKO",
                HeaderTable = docs["PKOs"]!!,
                TableTable = null,
                drawableId = R.drawable.doc_pko,
                photoPrefix = "ПКО"
            )
            // This entry follows the same pattern as the new-client entry: construct from ctx,
            // call New(), and for loading call Load(id) right after.
            AnketaDocument::class.java ->
                DocInfo(
                    DocClass = AnketaDocument::class.java,
                    new = { ctx ->
                        AnketaDocument(ctx).also { it.New() }
                    },
                    load = { ctx, id ->
                        AnketaDocument(ctx).also{ doc ->
                            doc.apply {
                                New()
                                Load(id)
                            }
                        }
                    },
                    ActivityClass = AnketaActivity::class.java,
                    Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.anketa),
                    exportPrefix = "Anketa",
                    HeaderTable = docs["Ankets"]!!,
                    TableTable = docs["AnketaTables"],
                    drawableId = R.drawable.doc_ankets,
                    photoPrefix = "Анкета"
                )
            // apply returns the receiver, so these lambdas return the TaskReportDocument directly
            // without the extra also wrapper.
            TaskReportDocument::class.java ->
                DocInfo(
                    DocClass = TaskReportDocument::class.java,
                    new = { ctx ->
                        TaskReportDocument(ctx).apply { New() }
                    },
                    load = { ctx, id ->
                        TaskReportDocument(ctx).apply{
                            New()
                            Load(id)
                        }
                    },
                    ActivityClass = TaskReportActivity::class.java,
                    Descr = Globals.context.getString(R.string.taskReport),
                    exportPrefix = "TaskReport",
                    HeaderTable = docs["TaskReports"]!!,
                    TableTable = docs["TaskReportPhotos"],
                    drawableId = R.drawable.doc_report,
                    photoPrefix = "Отчёт о выполнении"
                )
            // This entry uses companion New and Load references, like order and sale. Its line
            // table comes from the InventoryTables key.
            InventoryDocument::class.java ->
                DocInfo(
                    DocClass = InventoryDocument::class.java,
                    new = InventoryDocument.Companion::New,
                    load = InventoryDocument.Companion::Load,
                    ActivityClass = InventoryActivity::class.java,
                    Descr = AgentSettings.getDocumentTitle(dbParams.Database, R.string.inventory),
                    exportPrefix = "Inventory",
                    HeaderTable = docs["Inventories"]!!,
                    TableTable = docs["InventoryTables"],
                    drawableId = R.drawable.doc_inventory,
                    photoPrefix = "Наличие и цены"
                )
            else -> null
        }
    }
    /**
     * Returns eight entries in a fixed order: new client, sale, order, PKO, anketa, buy, task
     * report and inventory. This order differs from the branch order in fromClass.
     */
    override fun getAll(dbParams: DatabaseParams): Array<DocInfo> {
        // Each !! fails if fromClass returns null, which for these listed classes happens only
        // when metadata is missing. A missing header table throws earlier, inside fromClass.
        val newClientInfo = fromClass(dbParams, NewClientDocument::class.java)!!
        val saleInfo = fromClass(dbParams, SaleDocument::class.java)!!
        val orderInfo = fromClass(dbParams, OrderDocument::class.java)!!
        // Requesting the Parcelable class reaches the same branch as PKODocument54 would.
        val pkoInfo = fromClass(dbParams, PKODocument54Parcelable::class.java)!!
        val anketaInfo = fromClass(dbParams, AnketaDocument::class.java)!!
        val buyInfo = fromClass(dbParams, BuyDocument54::class.java)!!
        val taskReportInfo = fromClass(dbParams, TaskReportDocument::class.java)!!
        val inventoryInfo = fromClass(dbParams, InventoryDocument::class.java)!!

        return arrayOf(newClientInfo, saleInfo, orderInfo, pkoInfo, anketaInfo, buyInfo, taskReportInfo, inventoryInfo)
    }
}
