package ru.belrorex.documents

import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.PrintableDocument
import ru.pelsatro.documents.DocItem
import ru.pelsatro.documents.DocumentsAdapter
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.saleorder.OrderDocument
import ru.belrorex.documents.saleorder.SaleDocument

/**
 * A printer of the register of documents (the app's form res/raw/journal.xml) over the documents the
 * 5.5 journal lists: one row each (number, type, date, sent mark, client, sum) and the sale, order,
 * buy and cash receipt totals.
 */
fun RegisterOfDocumentsPrinter(context: DrariLixContext): DocumentPrinter =
    DocumentPrinter(context.context as CommonMaterialActivity, RegisterOfDocuments(context))

/** Prints the register of a RegisterOfDocumentsPrinter; docs null: the documents the journal shows now. The register lists every type (docType NONE). */
fun DocumentPrinter.print(docType: DrariLixDocument.DocType, docs: List<DocItem>?) {
    val register = doc as RegisterOfDocuments
    register.rows = docs ?: ((register.context.context as JournalActivity).findViewById<RecyclerView>(R.id.listJournal).adapter as DocumentsAdapter?)?.items ?: emptyList()
    print(register.context.context.getString(R.string.registerOfDocuments),
        register.context.context.resources.openRawResource(R.raw.journal).bufferedReader().use { it.readText() })
}

/** The printed side of the register of documents. */
class RegisterOfDocuments(val context: DrariLixContext) : PrintableDocument {
    var rows: List<DocItem> = emptyList()
    private val totals = HashMap<String, Double>()

    override fun getRowCount() = rows.size

    override fun onStartDocument(ee: ExpressionEvaluator, title: String?) {
        totals.clear()
        context.db.rawQuery("SELECT DESCR FROM Agents WHERE ID=?", arrayOf(Globals.CurrentDatabase!!.agentCode)).use {
            if (it.moveToNext()) ee.setVariable("Agent", "Descr", it.getString(0))
        }
    }

    override fun setDocRowVariables(row: Int, ee: ExpressionEvaluator) {
        val item = rows[row]
        totals[item.docInfo.Descr] = (totals[item.docInfo.Descr] ?: 0.0) + item.sum
        ee.setVariable(row + 1, "Form", "NumPos")
        ee.setVariable("Doc", "Type", item.docInfo.Descr)
        ee.setVariable("Doc", "Date", item.date?.let { Formatter.formatDate(context.context, it) } ?: "")
        ee.setVariable("Doc", "Sent", if (item.sent) "V" else "")
        ee.setVariable("Doc", "ClientDescr", item.client ?: "")
        ee.setVariable("Doc", "Sum", Log.formatSum(context.locale, context.currency, item.sum, false, false))
    }

    override fun setDocFooterVariables(ee: ExpressionEvaluator) {
        val factory = DocInfoFactory()
        for ((name, cls) in listOf("TotalSale" to SaleDocument::class.java, "TotalOrder" to OrderDocument::class.java,
                "TotalBuy" to BuyDocument55::class.java, "TotalPKO" to PKODocument55Parcelable::class.java))
            ee.setVariable("Form", name, totals[factory.fromClass(context.dbParams, cls)?.Descr] ?: 0.0)
    }

    override fun setPageHeaderVariables(ee: ExpressionEvaluator) = Unit
    override fun setPageFooterVariables(ee: ExpressionEvaluator) = Unit
    override fun onStartPage(ee: ExpressionEvaluator) = Unit
    override fun setDocHeaderVariables(ee: ExpressionEvaluator) = Unit
    override fun onComplete() = Unit
}
