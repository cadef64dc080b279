package ru.belrorex.documents

import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.PrintableDocument

/** A printer of a journal print form (PrnForms with ObjectId -1): it has no rows of its own. */
fun PrnFormPrinter(context: DrariLixContext, form: PrnForm): DocumentPrinter =
    DocumentPrinter(context.context as CommonMaterialActivity, PrnFormDocument(form))

/** Prints the form of a PrnFormPrinter; the form reads the values (e.g. PeriodStart, PeriodEnd) as Doc variables. */
fun DocumentPrinter.print(values: Map<String?, String?>) {
    val document = doc as PrnFormDocument
    document.values = values
    print(document.form.descr, document.form.body)
}

/** The printed side of a journal print form: the print parameters, no rows. */
class PrnFormDocument(val form: PrnForm) : PrintableDocument {
    var values: Map<String?, String?> = emptyMap()

    override fun getRowCount() = 0
    override fun setDocHeaderVariables(ee: ExpressionEvaluator) {
        for ((name, value) in values) if (name != null) ee.setVariable("Doc", name, value)
    }
    override fun setPageHeaderVariables(ee: ExpressionEvaluator) = Unit
    override fun setPageFooterVariables(ee: ExpressionEvaluator) = Unit
    override fun setDocFooterVariables(ee: ExpressionEvaluator) = Unit
    override fun setDocRowVariables(row: Int, ee: ExpressionEvaluator) = Unit
    override fun onStartPage(ee: ExpressionEvaluator) = Unit
    override fun onStartDocument(ee: ExpressionEvaluator, title: String?) = Unit
    override fun onComplete() = Unit
}
