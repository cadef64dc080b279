/*
 * Implements a callback that takes a Shtrih-M `classic_interface` driver object and prints one
 * fiscal document for a `PrintableDocumentCheck`. It returns the value from `printSaleOrder` or
 * the number read by `ShtrihM.getDocNumber`. The two self-built branches fill an
 * `ExpressionEvaluator` through the document's callbacks in a fixed order: start document, doc
 * header, start page, page header, one call per row, page footer, doc footer. They read Client,
 * Doc and Row variables from it and register each row through `shtrihM.itemAction`, passing a
 * `RunningSum` from call to call within that row. Totals go through `ShtrihM.setTotals`, then the
 * check is closed and the code waits for printing.
 */
package ru.drarilix.print.fr_driver

import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.MoneyUtils
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.print.PrintableDocumentCheck
import ru.talrevo.fr_drv_ng.classic_interface.classic_interface

/**
 * Prints a sale document on a Shtrih-M fiscal register.
 *
 * [variant]: 0 and 1 print the sale order (with and without the flag passed to printSaleOrder),
 * 2 prints a sale check, any other value prints a return check.
 */
class SaleNumberCheck(
    private val shtrihM: ShtrihM,
    private val doc: PrintableDocumentCheck,
    private val recipient: BuyerCheckRecipient,
    private val variant: Int
) : (Any?) -> Any? {
    /**
     * Every branch casts `p1` to `classic_interface`, so a non-null argument of any other type
     * throws `ClassCastException` before anything is printed.
     */
    override fun invoke(p1: Any?): Any? {

        when (variant) {
            0 -> {
                val printer = p1 as classic_interface
                return ShtrihM.printSaleOrder(shtrihM, printer, doc, true, recipient)
            }
            1 -> {
                val printer = p1 as classic_interface
                return ShtrihM.printSaleOrder(shtrihM, printer, doc, false, recipient)
            }
            2 -> {
                val printer = p1 as classic_interface
                val context = shtrihM.context
                // These three values are computed before the check is opened; the row sum later
                // caps `debtSum` and feeds the `remainder` formula.
                val docRowSum = getDocRowSum(context, doc)
                val docAdvanceSum = getDocAdvanceSum(context, doc)
                val bAdvance = isAdvance(context, doc, docRowSum)
                printer.Set_Password(shtrihM.settings.password)
                // This branch opens with check type 0, while the return branch below uses 2.
                printer.Set_CheckType(0)
                ShtrihM.checkResult(printer.OpenCheck())
                val vars = ExpressionEvaluator(context)
                // "Page/Number" is set to 1 after `onStartDocument` so the doc header variables
                // see page 1; it is set again after `onStartPage` below.
                doc.onStartDocument(vars, null)
                vars.setVariable(1, "Page", "Number")
                doc.setDocHeaderVariables(vars)
                // Trimming drops spaces and control characters (anything <= ' '), so a blank
                // address sends no e-mail request to the register.
                val email = recipient.address.trim { it <= ' ' }
                if (email.isNotEmpty()) {
                    printer.Set_CustomerEmail(email)
                    printer.FNSendCustomerEmail()
                }
                val customerINN = vars.getStringVariable("Client", "INN")
                val customerName = vars.getStringVariable("Client", "OfficialName")
                shtrihM.setClientInfo(printer, customerName, customerINN)
                val docSum = vars.getDoubleVariable("Doc", "Sum")
                // `DebtDocReason` is clamped into 0..`docRowSum`. For example, 1500 with a row sum
                // of 1000 gives 1000, and -20 gives 0.
                val debtSum = Math.min(docRowSum, Math.max(0.0, vars.getDoubleVariable("Doc", "DebtDocReason")))
                val docDescr = vars.getStringVariable("Doc", "Descr")
                val docNumber = vars.getStringVariable("Doc", "Number")
                // Descr "Sale" with Number "15" gives "Sale №15". An empty number leaves "Sale "
                // with a trailing space.
                val headerText = (docDescr + " ") + if (docNumber.isNotEmpty()) "№$docNumber" else ""
                doc.onStartPage(vars)
                vars.setVariable(1, "Page", "Number")
                doc.setPageHeaderVariables(vars)
                // With wrapping on, a long header is wrapped by the register in one `PrintString`
                // call, whereas the return branch sends it through `printLong`.
                printer.Set_WrapStrings(true)
                printer.Set_StringForPrinting(headerText)
                printer.PrintString()
                val paymentType = recipient.paymentType
                val isCard = paymentType is PaymentTypeCard
                // The card line is printed only for a card payment with a non-blank card value.
                if (isCard) {
                    val paymentCard = recipient.paymentCard
                    if (paymentCard.trim { it <= ' ' }.isNotEmpty()) {
                        printer.Set_StringForPrinting("Банковская карта: $paymentCard")
                        printer.PrintString()
                    }
                }
                val docReason = vars.getStringVariable("Doc", "DocReason")
                if (docReason.isNotEmpty()) {
                    // `printLong` is used here because the reason text can be of any length.
                    ShtrihM.printLong(printer, "Основание: $docReason")
                }
                val useVat = vars.getIntVariable("Firm", "UseVat") == 1
                val numberOfRows = doc.rowCount

                // A document without rows is printed as a single advance item for the whole
                // document sum (else branch).
                if (numberOfRows > 0) {
                    for (i in 0 until numberOfRows) {
                        vars.setVariable(i + 1, "Row", "Number")
                        doc.setDocRowVariables(i, vars)
                        // Leading and trailing '-' are stripped, so a GTD of "-" becomes empty.
                        val gtd = vars.getStringVariable("Row", "GTD").trim { it == '-' }
                        val countryCode = vars.getStringVariable("Row", "CountryCode")
                        val goodName = vars.getStringVariable("Row", "GoodFullName")
                        val country = vars.getStringVariable("Row", "Country")
                        val goodFullName = goodName.getGoodFullName(gtd, country)
                        val unitDescr = vars.getStringVariable("Row", "UnitDescr")
                        val unitCode = vars.getStringVariable("Row", "UnitCode")
                        val fractional = vars.getIntVariable("Row", "GoodFract") != 0
                        var count = vars.getDoubleVariable("Row", "Count")
                        var bonus = vars.getDoubleVariable("Row", "Bonus")
                        vars.getDoubleVariable("Row", "Price")
                        // The unit price is derived from the row total, e.g. Sum 300 and Count 3
                        // give 100.0, so the total stays tied to the Sum variable rather than to
                        // Price.
                        val price = vars.getDoubleVariable("Row", "Sum") / count
                        val vatValue = vars.getDoubleVariable("Row", "VatValue").roundToInt()
                        val typeDoc = vars.getIntVariable("Row", "typeDoc")
                        val labelsText = vars.getStringVariable("Row", "Labels")
                        // Labels arrive as one string joined by ", ", e.g. "A, B" becomes [A, B].
                        // An empty string gives no labels.
                        val labels: MutableList<String> =
                            if (labelsText.isNotEmpty()) labelsText.split(", ").toMutableList() else ArrayList()
                        // The calculation method depends on the row's `typeDoc` and name, unlike
                        // the return branch, which always passes 4.
                        val calcMethod = getCalcMethod(typeDoc, goodFullName)
                        var sum = MoneyUtils.RunningSum(0.0, 0.0)
                        // Each marking label is registered as a separate item of quantity 1
                        while (count > 0.0 && labels.isNotEmpty()) {
                            sum = shtrihM.itemAction(printer, 1, calcMethod, goodFullName, unitDescr, unitCode,
                                fractional, 1.0, price, useVat, vatValue, gtd, countryCode, labels.removeFirst(), sum)
                            count -= 1.0
                        }
                        // Whatever count is left, fractional included (e.g. 2.5 with one label
                        // leaves 1.5), goes as one unlabeled item at the same unit price.
                        if (count > 0.0) {
                            sum = shtrihM.itemAction(printer, 1, calcMethod, goodFullName, unitDescr, unitCode,
                                fractional, count, price, useVat, vatValue, gtd, countryCode, null, sum)
                        }
                        // Bonus goods are registered with a zero price
                        while (bonus > 0.0 && labels.isNotEmpty()) {
                            sum = shtrihM.itemAction(printer, 1, calcMethod, goodFullName, unitDescr, unitCode,
                                fractional, 1.0, 0.0, useVat, vatValue, gtd, countryCode, labels.removeFirst(), sum)
                            bonus -= 1.0
                        }
                        if (bonus > 0.0) {
                            // The returned `RunningSum` is not stored because this is the last
                            // call for the row and `sum` is recreated for the next row.
                            shtrihM.itemAction(printer, 1, calcMethod, goodFullName, unitDescr, unitCode,
                                fractional, bonus, 0.0, useVat, vatValue, gtd, countryCode, null, sum)
                        }
                    }
                    // Footer variables are set only after every row has been pushed through the
                    // evaluator.
                    doc.setPageFooterVariables(vars)
                    doc.setDocFooterVariables(vars)
                } else {
                    doc.setPageFooterVariables(vars)
                    doc.setDocFooterVariables(vars)
                    // The single item uses calculation method 3, VAT value 20 and quantity 1.0
                    // priced at the document's "Doc/Sum". Footer variables are set before it here.
                    shtrihM.itemAction(printer, 1, 3, "Аванс", "", "", false, 1.0,
                        docSum, useVat, 20, "", "", null, MoneyUtils.RunningSum(0.0, 0.0))
                }
                // In the advance case there is no remainder. Otherwise a row sum of 1000, advance
                // 200 and debt 300 give 500.0, rounded to two decimals and floored at 0.
                val remainder = if (bAdvance) {
                    0.0
                } else {
                    val diff = docRowSum - docAdvanceSum - debtSum
                    // Only finite differences are rounded via cents, e.g. 0.105 becomes 11 cents
                    // and then 0.11. Non-finite values pass through unchanged.
                    val rounded = if (!diff.isInfinite() && !diff.isNaN()) (diff * 100).roundToInt() / 100.0 else diff
                    Math.max(0.0, rounded)
                }
                // A debt of 1000 against a document sum of 800 reports 200 as debt. The advance
                // case reports none.
                val debt = if (bAdvance) 0.0 else Math.max(0.0, debtSum - docSum)
                // Cash and card both take the full "Doc/Sum". A payment type that is neither
                // passes 0 for both.
                val cash = if (paymentType is PaymentTypeCash) vars.getDoubleVariable("Doc", "Sum") else 0.0
                ShtrihM.setTotals(printer, cash, if (isCard) vars.getDoubleVariable("Doc", "Sum") else 0.0, debt, remainder)
                printer.Set_StringForPrinting("")
                ShtrihM.checkResult(printer.FNCloseCheckEx())
                // The code waits for printing to finish before asking the register for the
                // document number.
                ShtrihM.checkResult(printer.WaitForPrinting())
                return ShtrihM.getDocNumber(printer)
            }
            else -> {
                val printer = p1 as classic_interface
                val context = shtrihM.context
                val vars = ExpressionEvaluator(context)
                // Here the variables are prepared before the check is opened, the reverse of the
                // sale branch.
                doc.onStartDocument(vars, null)
                vars.setVariable(1, "Page", "Number")
                doc.setDocHeaderVariables(vars)

                printer.Set_Password(shtrihM.settings.password)
                // Check type 2 marks this check as the return kind described in the class comment.
                printer.Set_CheckType(2)
                ShtrihM.checkResult(printer.OpenCheck())
                val email = recipient.address.trim { it <= ' ' }
                if (email.isNotEmpty()) {
                    printer.Set_CustomerEmail(email)
                    printer.FNSendCustomerEmail()
                }
                val customerINN = vars.getStringVariable("Client", "INN")
                val customerName = vars.getStringVariable("Client", "OfficialName")
                shtrihM.setClientInfo(printer, customerName, customerINN)
                val docDescr = vars.getStringVariable("Doc", "Descr")
                val docNumber = vars.getStringVariable("Doc", "Number")
                val headerText = (docDescr + " ") + if (docNumber.isNotEmpty()) "№$docNumber" else ""
                doc.onStartPage(vars)
                vars.setVariable(1, "Page", "Number")
                doc.setPageHeaderVariables(vars)
                printer.Set_WrapStrings(true)
                ShtrihM.printLong(printer, headerText)
                // The buyer line uses the localized `R.string.buyer` label followed by the
                // client's official name.
                ShtrihM.printLong(printer,
                    context.resources.getString(R.string.buyer) + ": " + vars.getStringVariable("Client", "OfficialName"))
                val paymentType = recipient.paymentType
                val isCard = paymentType is PaymentTypeCard
                if (isCard) {
                    val paymentCard = recipient.paymentCard
                    if (paymentCard.trim { it <= ' ' }.isNotEmpty()) {
                        printer.Set_StringForPrinting("Банковская карта: $paymentCard")
                        printer.PrintString()
                    }
                }
                val useVat = vars.getIntVariable("Firm", "UseVat") == 1
                val numberOfRows = doc.rowCount

                // With zero rows this loop does nothing. No advance item is added, unlike in the
                // sale branch.
                for (i in 0 until numberOfRows) {
                    vars.setVariable(i + 1, "Row", "Number")
                    doc.setDocRowVariables(i, vars)
                    val gtd = vars.getStringVariable("Row", "GTD").trim { it == '-' }
                    val countryCode = vars.getStringVariable("Row", "CountryCode")
                    val goodName = vars.getStringVariable("Row", "GoodFullName")
                    val country = vars.getStringVariable("Row", "Country")
                    val goodFullName = goodName.getGoodFullName(gtd, country)
                    val unitDescr = vars.getStringVariable("Row", "UnitDescr")
                    val unitCode = vars.getStringVariable("Row", "UnitCode")
                    val fractional = vars.getIntVariable("Row", "GoodFract") != 0
                    var count = vars.getDoubleVariable("Row", "Count")
                    var bonus = vars.getDoubleVariable("Row", "Bonus")
                    val rowSum = vars.getDoubleVariable("Row", "Sum")
                    vars.getDoubleVariable("Row", "Price")
                    // The unit price is the row sum over the count, as in the sale branch.
                    val price = rowSum / count
                    val vatValue = vars.getDoubleVariable("Row", "VatValue").roundToInt()
                    val labelsText = vars.getStringVariable("Row", "Labels")
                    val labels: MutableList<String> =
                        if (labelsText.isNotEmpty()) labelsText.split(", ").toMutableList() else ArrayList()
                    var sum = MoneyUtils.RunningSum(0.0, 0.0)
                    // Each marking label is registered as a separate item of quantity 1
                    while (count > 0.0 && labels.isNotEmpty()) {
                        // Every return item is registered with the fixed arguments 2 and 4. The
                        // label-per-unit splitting works the same as in the sale branch.
                        sum = shtrihM.itemAction(printer, 2, 4, goodFullName, unitDescr, unitCode,
                            fractional, 1.0, price, useVat, vatValue, gtd, countryCode, labels.removeFirst(), sum)
                        count -= 1.0
                    }
                    // Any count left after the labels, fractional included, is registered as one
                    // unlabeled item.
                    if (count > 0.0) {
                        sum = shtrihM.itemAction(printer, 2, 4, goodFullName, unitDescr, unitCode,
                            fractional, count, price, useVat, vatValue, gtd, countryCode, null, sum)
                    }
                    // Bonus goods are registered with a zero price
                    while (bonus > 0.0 && labels.isNotEmpty()) {
                        sum = shtrihM.itemAction(printer, 2, 4, goodFullName, unitDescr, unitCode,
                            fractional, 1.0, 0.0, useVat, vatValue, gtd, countryCode, labels.removeFirst(), sum)
                        bonus -= 1.0
                    }
                    if (bonus > 0.0) {
                        shtrihM.itemAction(printer, 2, 4, goodFullName, unitDescr, unitCode,
                            fractional, bonus, 0.0, useVat, vatValue, gtd, countryCode, null, sum)
                    }
                }
                doc.setPageFooterVariables(vars)
                doc.setDocFooterVariables(vars)
                // Returns pass 0.0 for both debt and remainder. Only the cash or card amount,
                // taken from "Doc/Sum", is set.
                ShtrihM.setTotals(printer,
                    if (paymentType is PaymentTypeCash) vars.getDoubleVariable("Doc", "Sum") else 0.0,
                    if (isCard) vars.getDoubleVariable("Doc", "Sum") else 0.0, 0.0, 0.0)
                printer.Set_StringForPrinting("")
                ShtrihM.checkResult(printer.FNCloseCheckEx())
                ShtrihM.checkResult(printer.WaitForPrinting())
                // The register's document number is the return value of the callback.
                return ShtrihM.getDocNumber(printer)
            }
        }
    }
}
