package ru.drarilix.print.fr_driver.webkassa

import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.print.PrintableDocument

/** A cash-in or cash-out operation of the control tape as a printable document without rows. */
open class WKCashDocument(private val item: ResControlTapeItem) : PrintableDocument {
    override fun getRowCount() = 0

    override fun setDocHeaderVariables(expr: ExpressionEvaluator) {
        expr.setVariable("Doc", "OperationType", item.OperationTypeText)
        expr.setVariable("Doc", "Sum", item.Sum)
        expr.setVariable("Doc", "Date", item.Date)
        expr.setVariable("Doc", "Number", item.Number)
    }

    override fun onStartDocument(context: ExpressionEvaluator, docType: String?) {}
    override fun setDocFooterVariables(expr: ExpressionEvaluator) {}
    override fun setDocRowVariables(row: Int, expr: ExpressionEvaluator) {}
    override fun setPageHeaderVariables(expr: ExpressionEvaluator) {}
    override fun setPageFooterVariables(expr: ExpressionEvaluator) {}
    override fun onStartPage(expr: ExpressionEvaluator) {}
    override fun onComplete() {}
}
