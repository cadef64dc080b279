/*
 * Builds DocInfo descriptors that tie a document class to its create and load functions, its
 * editing activity, a title, a type key, its header and line tables from database metadata, an
 * icon and a Russian display name. fromClass builds one descriptor by matching the requested
 * class. getAll calls fromClass once per supported type and returns every result in one array.
 * Both need dbParams.metadata to be set and the named tables to exist in it.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DocInfo
import ru.belrorex.documents.pko.PKOActivity
import ru.belrorex.documents.pko.PKODocument55
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.OrderDocumentParcelable
import ru.belrorex.documents.saleorder.SaleDocument
import ru.belrorex.documents.saleorder.SaleDocumentParcelable
import ru.belrorex.documents.saleorder.SaleOrderActivity

/**
 * Overrides fromClass and getAll from ru.pelsatro.documents.DocInfoFactory.
 */
class DocInfoFactory : ru.pelsatro.documents.DocInfoFactory() {

    /**
     * Returns null when metadata is missing or when cls matches no branch. For orders, sales, buys
     * and PKO, the plain class and its Parcelable form give the same descriptor.
     */
    override fun fromClass(dbParams: DatabaseParams, cls: Class<*>): DocInfo? {
        // When metadata is null, this block is skipped and control falls through to the final
        // return null.
        dbParams.metadata?.let {
            var docInfo: DocInfo? = null
            // title has no initializer. Each branch assigns it exactly once, which satisfies
            // Kotlin's definite-assignment rule for a val.
            val title: String

            // For example, passing OrderDocumentParcelable::class.java gives a descriptor whose
            // document class is OrderDocument::class.java, not the Parcelable one.
            if (cls == OrderDocument::class.java || cls == OrderDocumentParcelable::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.order)
                // The `!!` on the header table throws NullPointerException if the metadata has no
                // "Orders" entry. The line table is nullable and is passed as it is.
                docInfo = DocInfo(OrderDocument::class.java, OrderDocument.Companion::New, OrderDocument.Companion::Load, SaleOrderActivity::class.java, title, "Request", it.Tables["Orders"]!!, it.Tables["OrderTables"], R.drawable.doc_zayavka, "Заказ")
            } else if (cls == SaleDocument::class.java || cls == SaleDocumentParcelable::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.sale)
                docInfo = DocInfo(SaleDocument::class.java, SaleDocument.Companion::New, SaleDocument.Companion::Load, SaleOrderActivity::class.java, title, "Invoice", it.Tables["Invoices"]!!, it.Tables["InvoiceTables"], R.drawable.doc_prodaja, "Продажа")

            } else if (cls == BuyDocument55::class.java || cls == BuyDocument55Parcelable::class.java) {
                // The buy, new-client, anketa, task-report, inventory, movement, load and unload
                // classes are not imported here, so they resolve from this package,
                // ru.belrorex.documents.
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.buy)
                docInfo = DocInfo(BuyDocument55::class.java, BuyDocument55.Companion::New, BuyDocument55.Companion::Load, BuyActivity::class.java, title, "ReceiptInvoice", it.Tables["ReceiptInvoices"]!!, it.Tables["ReceiptInvoiceTables"], R.drawable.doc_pokupka, "Покупка")

            } else if (cls == NewClientDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.newClient)
                // This type has no companion New/Load references, so lambdas take their place. The
                // create lambda builds the document and calls New(). The load lambda also calls
                // New() before Load(id) on the same instance.
                docInfo = DocInfo(NewClientDocument::class.java, { context ->
                    NewClientDocument(context).also { document -> document.New() }
                }, { context, id ->
                    NewClientDocument(context).also { document ->
                        document.New()
                        // Load(id) runs only after New() has set up the instance.
                        document.Load(id)
                    }
                }, NewClientActivity::class.java, title, "NewClient", it.Tables["NewClients"]!!, null, R.drawable.new_client, "Новый клиент")

            } else if (cls == PKODocument55::class.java || cls == PKODocument55Parcelable::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.pko)
                // Unlike the other branches, this descriptor records the Parcelable class rather
                // than the plain one. Its line table is null because only a header table is given.
                docInfo = DocInfo(PKODocument55Parcelable::class.java, PKODocument55.Companion::New, PKODocument55.Companion::Load, PKOActivity::class.java, title, "PKO", it.Tables["PKOs"]!!, null, R.drawable.doc_pko, "ПКО")

            } else if (cls == AnketaDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.anketa)
                // Uses the same create/load lambda pattern as NewClientDocument, with both a
                // header table and a line table.
                docInfo = DocInfo(AnketaDocument::class.java, { context ->
                    AnketaDocument(context).also { document -> document.New() }
                }, { context, id ->
                    AnketaDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, AnketaActivity::class.java, title, "Anketa", it.Tables["Ankets"]!!, it.Tables["AnketaTables"], R.drawable.doc_ankets, "Анкета")

            } else if (cls == TaskReportDocument::class.java) {
                // The title comes straight from a string resource on Globals.context, not from
                // AgentSettings.getDocumentTitle, so it does not depend on dbParams.Database.
                title = Globals.context.getString(R.string.taskReport)
                docInfo = DocInfo(TaskReportDocument::class.java, { context ->
                    TaskReportDocument(context).also { document -> document.New() }
                }, { context, id ->
                    TaskReportDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, TaskReportActivity::class.java, title!!, "TaskReport", it.Tables["TaskReports"]!!, it.Tables["TaskReportPhotos"], R.drawable.doc_report, "Отчёт о выполнении")

            } else if (cls == InventoryDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.inventory)
                // Follows the same New-then-Load lambda pattern, here with the inventory tables.
                docInfo = DocInfo(InventoryDocument::class.java, { context ->
                    InventoryDocument(context).also { document -> document.New() }
                }, { context, id ->
                    InventoryDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, InventoryActivity::class.java, title, "Inventory", it.Tables["Inventories"]!!, it.Tables["InventoryTables"], R.drawable.doc_inventory, "Наличие и цены")

            } else if (cls == MovementDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.movement)
                // Follows the same New-then-Load lambda pattern, here with the movement tables.
                docInfo = DocInfo(MovementDocument::class.java, { context ->
                    MovementDocument(context).also { document -> document.New() }
                }, { context, id ->
                    MovementDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, MovementActivity::class.java, title, "Movement", it.Tables["Movements"]!!, it.Tables["MovementTables"], R.drawable.doc_movement, "Перемещение")

            } else if (cls == LoadDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.load)
                // Follows the same New-then-Load lambda pattern, here with the load tables.
                docInfo = DocInfo(LoadDocument::class.java, { context ->
                    LoadDocument(context).also { document -> document.New() }
                }, { context, id ->
                    LoadDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, LoadActivity::class.java, title, "Load", it.Tables["Loads"]!!, it.Tables["LoadTables"], R.drawable.doc_load, "Загрузка")

            } else if (cls == UnloadDocument::class.java) {
                title = AgentSettings.getDocumentTitle(dbParams.Database, R.string.unload)
                // Follows the same New-then-Load lambda pattern, here with the unload tables.
                docInfo = DocInfo(UnloadDocument::class.java, { context ->
                    UnloadDocument(context).also { document -> document.New() }
                }, { context, id ->
                    UnloadDocument(context).also { document ->
                        document.New()
                        document.Load(id)
                    }
                }, UnloadActivity::class.java, title, "Unload", it.Tables["Unloads"]!!, it.Tables["UnloadTables"], R.drawable.doc_unload, "Разгрузка")
            }

            // docInfo is still null here when no branch matched cls.
            return docInfo
        }

        return null

    }

    /**
     * Each entry is forced with `!!`. If metadata is null, the first call returns null and throws,
     * so a partial array is never returned. The array order is fixed by this list, not by the
     * branch order in fromClass. PKO is requested through its Parcelable class, which the PKO
     * branch accepts.
     */
    override fun getAll(dbParams: DatabaseParams): Array<DocInfo> =
            arrayOf(
                    fromClass(dbParams, NewClientDocument::class.java)!!,
                    fromClass(dbParams, SaleDocument::class.java)!!,
                    fromClass(dbParams, OrderDocument::class.java)!!,
                    fromClass(dbParams, PKODocument55Parcelable::class.java)!!,
                    fromClass(dbParams, AnketaDocument::class.java)!!,
                    fromClass(dbParams, BuyDocument55::class.java)!!,
                    fromClass(dbParams, TaskReportDocument::class.java)!!,
                    fromClass(dbParams, InventoryDocument::class.java)!!,
                    fromClass(dbParams, MovementDocument::class.java)!!,
                    fromClass(dbParams, LoadDocument::class.java)!!,
                    fromClass(dbParams, UnloadDocument::class.java)!!
            )

}
