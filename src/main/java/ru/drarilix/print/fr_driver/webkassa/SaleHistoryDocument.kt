package ru.drarilix.print.fr_driver.webkassa

import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.print.PrintableDocument

/** Способен заполнять глобальные переменные для печатной формы чека продажи/возврата. */
open class SaleHistoryDocument(
    val settings: WKSettings,
    val isDuplicate: Boolean
) : PrintableDocument {

    init {
        // данные чека в документ не передаются
        throw NullPointerException("doc")
    }

    override fun getRowCount(): Int {
        throw NullPointerException()
    }

    /**
     * The empty hooks exist only to satisfy PrintableDocument; of all the variables, this class
     * fills only the header ones.
     */
    override fun onStartDocument(context: ExpressionEvaluator, docType: String?) {
        // nothing, need for override
    }

    /**
     * Header variables are grouped under "Doc" and "Firm" and named by these keys.
     */
    override fun setDocHeaderVariables(expr: ExpressionEvaluator) {
        // Boolean flags reach the template as the strings "1" and "0", and TaxPayerVAT below
        // follows the same rule.
        expr.setVariable("Doc", "IsDuplicate", if (isDuplicate) "1" else "0")
        // устанавливаются настройки ТТ (фирмы)
        expr.setVariable("Firm", "OfficialName", settings.taxPayerName)
        expr.setVariable("Firm", "INN", settings.taxPayerIN)
        expr.setVariable("Firm", "TaxPayerVAT", if (settings.taxPayerVat) "1" else "0")
        // The VAT series and number are set whether or not taxPayerVat is true.
        expr.setVariable("Firm", "TaxPayerVATSeria", settings.taxPayerVatSeria)
        expr.setVariable("Firm", "TaxPayerVATNumber", settings.taxPayerVatNumber)
        throw NullPointerException()
    }

    override fun setDocFooterVariables(expr: ExpressionEvaluator) {
        // nothing, need for override
    }

    override fun setDocRowVariables(row: Int, expr: ExpressionEvaluator) {
        throw NullPointerException()
    }

    override fun setPageHeaderVariables(expr: ExpressionEvaluator) {
        // nothing, need for override
    }

    override fun setPageFooterVariables(expr: ExpressionEvaluator) {
        // nothing, need for override
    }

    override fun onStartPage(expr: ExpressionEvaluator) {
        // nothing, need for override
    }

    override fun onComplete() {
        // nothing, need for override
    }
}
