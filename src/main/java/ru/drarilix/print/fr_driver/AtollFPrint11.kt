/*
 * Drives a fiscal register through the native Fptr library. Receipt, cash and report operations
 * run through executeSafely, which opens a connection with the shared settings string, logs the
 * operator in, cancels any open receipt, runs a lambda and then closes the handle. Sale, Order,
 * Return and Payment read document, client and row values from an ExpressionEvaluator that
 * PrintableDocumentCheck fills, then register rows through itemAction, which splits marked units
 * one per code and passes a running money total between calls. The settings string is loaded by
 * init, replaced by onSettingsIntentResult and written by save, so init should run before any
 * device call.
 */
package ru.drarilix.print.fr_driver

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.math.min
import kotlin.math.roundToInt
import okhttp3.ConnectionPool
import ru.obvonex.drivers10.fptr.Fptr
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.MoneyUtils
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.io.PrinterInterface

/**
 * Adapter between the FRDriver contract and Fptr handles. Device calls create, use and destroy
 * their own Fptr, so no connection survives from one call to the next.
 */
class AtollFPrint11(context: Context) : FRDriver() {
    /**
     * Carries the "[code] description" text built by checkError and checkReturnCode. connectDriver
     * turns it into a MessageException, and executeSafely wraps it when a processor throws it.
     */
    class DriverException(message: String) : Exception(message) {}

    val context: Context = context

    /**
     * Cancellation flag for the OfdExchange polling loop. stop() can set it from another thread,
     * hence volatile, and connectDriver and OfdExchange reset it to false before their work.
     */
    @Volatile
    var stop = false
    /**
     * Device settings string passed to setSettings on each connection; null is sent as an empty
     * string. init fills it from the stored preference or the library defaults,
     * onSettingsIntentResult replaces it and save persists it.
     */
    var settings: String? = null

    /**
     * Returns an opened, logged-in Fptr or throws MessageException. The steps run in a fixed
     * order: apply settings, open, confirm the handle is open, set parameter 1021 to userAndPwd,
     * then operatorLogin. Each failure point raises DriverException through checkError or
     * checkReturnCode. Only DriverException is caught, so exceptions from the Fptr constructor or
     * setSettings propagate unchanged. The caller owns the returned handle and must close and
     * destroy it.
     */
    fun connectDriver(userAndPwd: String): Fptr {
        // Clearing the flag here keeps a stop() issued before this connection from affecting later
        // work.
        stop = false

        var fptr: Fptr? = null
        try {
            fptr = Fptr(context)
            val settings = settings
            if (settings == null) {
                fptr.fptrNative.setSettings(fptr.nativePtr, "")
            } else {
                fptr.fptrNative.setSettings(fptr.nativePtr, settings)
            }

            // A negative return from open goes through checkError, which throws only when the
            // library reports an error code above zero; otherwise execution falls through to the
            // isOpened test.
            if (fptr.fptrNative.open(fptr.nativePtr) < 0) {
                checkError(fptr)
            }

            if (!fptr.fptrNative.isOpened(fptr.nativePtr)) {
                checkError(fptr)
            }
            // 1021 — кассир
            fptr.setParam(1021, userAndPwd)
            // A login failure raises DriverException, and the catch below releases the handle
            // before rethrowing.
            checkReturnCode(fptr, fptr.fptrNative.operatorLogin(fptr.nativePtr))

            return fptr
        } catch (e: DriverException) {
            if (fptr != null) {
                fptr.close()
                fptr.destroy()
            }
            // Joins the driver's display name from toString and the bracketed device error into
            // one user-facing message.
            throw MessageException(
                "Не удалось установить соединение с драйвером " + this.toString() + ": " + e.message
            )
        }
    }

    /**
     * Runs processor against a fresh logged-in handle and returns its string, usually a check
     * number. The sequence is connectDriver, cancelReceipt, processor, then close and destroy. On
     * any failure the open receipt is cancelled, the handle is released with all cleanup errors
     * swallowed, and a MessageException is rethrown, so callers only ever see that type. The call
     * blocks the current thread for the whole device exchange.
     */
    fun executeSafely(userAndPwd: String, processor: (Fptr) -> String): String {
        var fptr: Fptr? = null
        try {
            fptr = connectDriver(userAndPwd)
            // Drops any receipt left open on the device before the processor starts. The return
            // code is not checked, so a failed cancel does not stop the operation.
            fptr.fptrNative.cancelReceipt(fptr.nativePtr)

            // Anything thrown here goes to the catch blocks below. That includes DriverException
            // from checkReturnCode and the exception that Sale, Order and Return throw in
            // debuggable builds.
            val result = processor(fptr)
            // Cleanup errors after a successful processor are swallowed, so the result is still
            // returned.
            try {
                fptr.close()
                fptr.destroy()
            } catch (e: Throwable) {
            }

            return result

        } catch (e: MessageException) {
            // Catches MessageException from connectDriver, where fptr is still null because
            // connectDriver already released its handle. It also catches MessageException from the
            // processor, such as a marking-code validation timeout in itemAction.
            Log.logError(e)

            if (fptr != null) {
                try {
                    fptr.fptrNative.cancelReceipt(fptr.nativePtr)
                } catch (e: Throwable) {
                }
            }

            if (fptr != null) {
                try {
                    fptr.close()
                    fptr.destroy()
                } catch (e: Throwable) {
                }
            }

            // Keeps the original exception as the cause; the generic branch below keeps only the
            // message.
            throw MessageException(e.message, e)

        } catch (e: Throwable) {
            // DriverException, runtime errors and interruptions of Thread.sleep end here. After
            // the receipt is cancelled and the handle released, only the message survives in the
            // new MessageException.
            if (fptr != null) {
                try {
                    fptr.fptrNative.cancelReceipt(fptr.nativePtr)
                } catch (e: Throwable) {
                }
            }
            Log.logError(e)

            if (fptr != null) {
                try {
                    fptr.close()
                    fptr.destroy()
                } catch (e: Throwable) {
                }
            }

            throw MessageException(e.message)
        }
    }

    /**
     * Asks the fiscal storage for the number of unsent documents and reports progress until that
     * number reaches zero or stop() is called, sleeping one second between polls. Unlike
     * executeSafely, it opens the device without an operator login and without cancelling a
     * receipt. It returns true both on completion and on cancellation. Any exception is logged and
     * rethrown as MessageException, and once created the handle is closed and destroyed in
     * finally.
     */
    override fun OfdExchange(
        ifs: PrinterInterface,
        agentName: String,
        progressUi: ConnectionPool?
    ): Boolean {
        var fptr: Fptr? = null
        try {
            fptr = Fptr(context)
            val settings = settings
            if (settings == null) {
                fptr.fptrNative.setSettings(fptr.nativePtr, "")
            } else {
                fptr.fptrNative.setSettings(fptr.nativePtr, settings)
            }

            if (fptr.fptrNative.open(fptr.nativePtr) < 0) {
                checkError(fptr)
            }

            if (!fptr.fptrNative.isOpened(fptr.nativePtr)) {
                checkError(fptr)
            }

            // Reset after the device is open. A stop() that arrives while the device is opening is
            // therefore discarded, while one that arrives during the loop ends it at the next
            // check.
            stop = false
            // Declared outside the loop so the code after it can tell an empty queue (0) from a
            // loop that stop() ended with documents still pending.
            var unsentCount = 0L
            while (!stop) {
                // Selector 1 yields the count read from 65625, and selector 11 below yields the
                // details for the progress text. Each selector is set right before its own
                // fnQueryData call.
                fptr.setParam(65622, 1)
                checkReturnCode(fptr, fptr.fptrNative.fnQueryData(fptr.nativePtr))

                // количество неотправленных документов
                unsentCount = fptr.getParamInt(65625)

                // Breaking here skips the sleep, so an already empty queue finishes at once.
                if (unsentCount == 0L) break;

                fptr.setParam(65622, 11)
                checkReturnCode(fptr, fptr.fptrNative.fnQueryData(fptr.nativePtr))

                // Each of the three strings is read only when its matching flag parameter is
                // non-zero. Otherwise the entry is empty and the filter below drops it.
                val documentInfo =
                    arrayOf(
                        if (fptr.getParamInt(65663) != 0L) fptr.getParamString(65698) else "",
                        if (fptr.getParamInt(65664) != 0L) fptr.getParamString(65700) else "",
                        if (fptr.getParamInt(65665) != 0L) fptr.getParamString(65699) else ""
                    )

                // Example: with 3 unsent documents and only the first string present, the text is
                // the count line followed by that one string. With all three strings empty, the
                // text ends in a bare newline.
                val messageText = java.lang.String.format(
                    "Осталось отправить документов: %d\n%s",
                    unsentCount,
                    documentInfo.filter { it.isNotEmpty() }.joinToString("\n")
                )
                progressUi.onProgressChanged(messageText)
                // Blocks the calling thread for one second per poll.
                Thread.sleep(1000)
            }

            // The count is non-zero here only when stop() ended the loop, and in that case no
            // final message is shown.
            if (unsentCount == 0L) {
                progressUi.onProgressChanged("Все документы отправлены")
                Thread.sleep(1000)
            }

            return true
        } catch (e: Exception) {
            Log.logError(e)
            throw MessageException(e.message)
        } finally {
            // Runs on success, on error and after cancellation alike.
            if (fptr != null) {
                fptr.close()
                fptr.destroy()
            }
        }
    }

    /**
     * Builds and closes one sale receipt from doc. fullPayment selects the settlement method for
     * every row: Sale passes true and Order passes false. The order of work is: header variables,
     * buyer contact and client tags, openReceipt, a printed title line, an optional card line, one
     * or more registrations per row, footer variables, and closeReceipt. The buyer contact and
     * client tags are set before openReceipt, and rows are registered only after it.
     */
    private fun printSaleOrder(
        fptr: Fptr,
        doc: PrintableDocumentCheck,
        fullPayment: Boolean,
        recipient: BuyerCheckRecipient
    ) {
        // A fresh evaluator is created for each receipt. doc writes its variables into it, and the
        // code reads them back by group and name.
        val subExp = ExpressionEvaluator(context)
        doc.onStartDocument(subExp, null)
        subExp.setVariable(1, "Page", "Number")
        doc.setDocHeaderVariables(subExp)

        // Trims every character at or below a space, so control characters are removed as well. A
        // blank address is sent as a single space rather than an empty string, so parameter 1008
        // is set on every receipt.
        val address = recipient.address.trim { it <= ' ' }
        // 1008 — телефон или адрес электронной почты покупателя
        fptr.setParam(1008, if (address.isEmpty()) " " else address)

        // Flag 65572 is set only when true. Nothing here resets it to false, and each call works
        // on a new handle.
        if (recipient.isElectronicCheckOnly) {
            fptr.fptrNative.setParamBool(fptr.nativePtr, 65572, true)
        }

        // setClientInfo adds the client name and INN only if both are present and the INN passes
        // Log.checkInn.
        val clientInn = subExp.getStringVariable("Client", "INN")
        val clientName = subExp.getStringVariable("Client", "OfficialName")
        setClientInfo(fptr, clientName, clientInn)

        // тип чека
        fptr.setParam(65545, 1)
        checkReturnCode(fptr, fptr.fptrNative.openReceipt(fptr.nativePtr))

        // Builds the printed title "<Descr> №<Number>". Parameters 65537 and 65538 are set before
        // the text and printText.
        val docDescr = subExp.getStringVariable("Doc", "Descr")
        val docNumber = subExp.getStringVariable("Doc", "Number")
        fptr.setParam(65537, 1)
        fptr.setParam(65538, 0)
        fptr.setParam(65536, docDescr + " №" + docNumber)
        checkReturnCode(fptr, fptr.printText())

        doc.onStartPage(subExp)

        // Only a PaymentTypeCard payment prints the masked card line and sends 1 as the payment
        // method at closeReceipt; any other payment type sends 0.
        val byCard = recipient.paymentType is PaymentTypeCard
        if (byCard) {
            val docPaymentCard = recipient.paymentCard
            if (docPaymentCard.trim { it <= ' ' }.isNotEmpty()) {
                fptr.setParam(65537, 1)
                fptr.setParam(65536, String.format("Банковская карта: *%s", docPaymentCard))
                checkReturnCode(fptr, fptr.printText())
            }
        }

        // Resets the page number to 1 after onStartPage and before the page header variables are
        // filled.
        subExp.setVariable(1, "Page", "Number")
        doc.setPageHeaderVariables(subExp)
        val useVat = subExp.getIntVariable("Firm", "UseVat") == 1

        // getVersionFfd returns 1.05f, 1.1f, 1.2f or 0f. Comparing the Float 1.2f with the Double
        // 1.2 widens 1.2f to a value just above 1.2, so a device that reports 120 passes this
        // test.
        val docVersion = getVersionFfd(fptr)
        // Clears any pending marking-code validation and its stored result once per receipt,
        // before rows are registered, so each validation in itemAction starts from a clean state.
        if (docVersion >= 1.2) {
            fptr.fptrNative.cancelMarkingCodeValidation(fptr.nativePtr)
            fptr.fptrNative.clearMarkingCodeValidationResult(fptr.nativePtr)
        }

        val rowCount = doc.getRowCount()
        for (i in 0 until rowCount) {
            subExp.setVariable(i + 1, "Row", "Number")
            doc.setDocRowVariables(i, subExp)

            // Strips dashes at both ends only. "-" becomes empty, so no customs number is sent for
            // that row, while "10/01-2" keeps its inner dash.
            val unwrapping = subExp.getStringVariable("Row", "GTD").trim { it == '-' }

            val wCountryCode = subExp.getStringVariable("Row", "CountryCode")
            val wName = subExp.getStringVariable("Row", "GoodFullName")
            val wCountry = subExp.getStringVariable("Row", "Country")
            // getGoodFullName is an extension that takes the customs number and the country.
            // Payment uses the raw name instead.
            val name = wName.getGoodFullName(unwrapping, wCountry)
            val wMeasureName = subExp.getStringVariable("Row", "UnitDescr")
            val wUnitCode = subExp.getStringVariable("Row", "UnitCode")
            // Any non-zero GoodFract marks the good as fractional for the unit-code lookup in
            // itemAction.
            val wFract = subExp.getIntVariable("Row", "GoodFract") != 0
            var count = subExp.getDoubleVariable("Row", "Count")
            val wSum = subExp.getDoubleVariable("Row", "Sum")
            var restBonus = subExp.getDoubleVariable("Row", "Bonus")
            val wPrice = subExp.getDoubleVariable("Row", "Price")
            // Effective price of one unit after the row total is spread over Count; for example,
            // Sum 270 and Count 3 give 90. With Count 0 the quotient is not finite, but in that
            // case only the bonus branches run, and they pass 0.0 instead.
            val wUnitSum = wSum / count

            val wLabels = subExp.getStringVariable("Row", "Labels")
            // Codes are separated by exactly ", ". The emptiness check is needed because splitting
            // "" would yield one empty code.
            val markingCodes =
                if (wLabels.isNotEmpty()) wLabels.split(", ").toMutableList() else java.util.ArrayList<String>()
            // VatValue is rounded to a whole percent before itemAction maps it to a device tax
            // code; for example, 9.6 becomes 10.
            val vatRate = subExp.getDoubleVariable("Row", "VatValue").roundToInt()

            // способ расчёта: 4 — полный расчёт, 1 — предоплата 100%
            val type = if (fullPayment) 4 else 1

            // Running total for this row only. Each itemAction call returns the updated value,
            // which is passed into the next call for the same row.
            var total = MoneyUtils.RunningSum(0.0, 0.0)
            // Marked units are registered one per code with quantity 1. Example: Count 3, Bonus 1
            // and Labels "A, B" register A and B singly, then the remaining quantity 1 without a
            // code, then the bonus unit also without a code, because the list is empty by then.
            while (markingCodes.isNotEmpty() && count > 0.0) {
                val label = markingCodes.removeFirst()
                total = itemAction(
                    fptr, docVersion, type, name, wMeasureName, wUnitCode, wFract, 1.0, wPrice, wUnitSum,
                    useVat, vatRate, unwrapping, wCountryCode, label, total
                )
                count -= 1.0
            }
            // Any quantity left over goes into one unmarked registration, including a fraction;
            // for example, Count 2.5 with two codes leaves 0.5.
            if (count > 0.0) {
                total = itemAction(
                    fptr, docVersion, type, name, wMeasureName, wUnitCode, wFract, count, wPrice, wUnitSum,
                    useVat, vatRate, unwrapping, wCountryCode, null, total
                )
            }
            // Bonus units take the codes left over after the sold units and pass a unit sum of
            // 0.0, so their price difference equals the full Price.
            while (markingCodes.isNotEmpty() && restBonus > 0.0) {
                val label = markingCodes.removeFirst()
                total = itemAction(
                    fptr, docVersion, type, name, wMeasureName, wUnitCode, wFract, 1.0, wPrice, 0.0,
                    useVat, vatRate, unwrapping, wCountryCode, label, total
                )
                restBonus -= 1.0
            }
            if (restBonus > 0.0) {
                itemAction(
                    fptr, docVersion, type, name, wMeasureName, wUnitCode, wFract, restBonus, wPrice, 0.0,
                    useVat, vatRate, unwrapping, wCountryCode, null, total
                )
            }
        }

        // Footer variables are filled after all rows and before the receipt is closed.
        doc.setPageFooterVariables(subExp)
        doc.setDocFooterVariables(subExp)
        // способ оплаты
        fptr.setParam(65564, if (byCard) 1 else 0)
        // Closing is the only step here that sends the payment method; Sale and Order receipts
        // make no separate payment call.
        checkReturnCode(fptr, fptr.fptrNative.closeReceipt(fptr.nativePtr))
    }

    /**
     * Prints a receipt through printSaleOrder with fullPayment false, so rows use settlement
     * method 1, then reads the fiscal document number with getCheckNumber.
     */
    override fun Order(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        val number = executeSafely(
            agentName,
            { fptr ->
                printSaleOrder(fptr, doc, false, recipient);

                // In a debuggable build this throws after the receipt is already closed.
                // executeSafely then reports a MessageException, and onCheckNumber is not posted.
                if (isDebugMode(context)) {
                    throw Exception("Всё хорошо")
                }

                return@executeSafely getCheckNumber(fptr)
            }
        )
        // Delivers the number asynchronously on the main looper, after this method has returned.
        Handler(Looper.getMainLooper()).post {
            doc.onCheckNumber(number)
        }
    }

    /**
     * Builds a settlement receipt for doc. Rows are registered as in a sale, but the settlement
     * method is chosen per row, and the payment is split over up to three payment calls. amount is
     * the row total, advance is the prepaid part, and realAmount is the debt-reason part capped to
     * the range from 0 to amount. When isAdvance is true, only the document sum is paid. With no
     * rows, a single advance position for the whole document sum is registered.
     */
    override fun Payment(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        val number = executeSafely(
            agentName,
            { fptr ->
                val amount = getDocRowSum(context, doc)
                val advance = getDocAdvanceSum(context, doc)
                val isAdvance = isAdvance(context, doc, amount)

                val subExp = ExpressionEvaluator(context)
                doc.onStartDocument(subExp, null)

                subExp.setVariable(1, "Page", "Number")
                doc.setDocHeaderVariables(subExp)

                val address = recipient.address.trim { it <= ' ' }
                // 1008 — телефон или адрес электронной почты покупателя
                fptr.setParam(1008, if (address.isEmpty()) " " else address)

                if (recipient.isElectronicCheckOnly) {
                    fptr.fptrNative.setParamBool(fptr.nativePtr, 65572, true)
                }

                val clientInn = subExp.getStringVariable("Client", "INN")
                val clientName = subExp.getStringVariable("Client", "OfficialName")
                setClientInfo(fptr, clientName, clientInn)

                // тип чека
                fptr.setParam(65545, 1)
                checkReturnCode(fptr, fptr.fptrNative.openReceipt(fptr.nativePtr))

                val docSum = subExp.getDoubleVariable("Doc", "Sum")
                // A negative DebtDocReason is treated as zero and then capped at amount. For
                // example, with amount 1000, a DebtDocReason of 1500 gives 1000 and -50 gives 0.
                var realAmount = subExp.getDoubleVariable("Doc", "DebtDocReason");
                if (realAmount < 0) realAmount = 0.0;
                realAmount = min(amount, realAmount)

                val docDescr = subExp.getStringVariable("Doc", "Descr")
                val docNumber = subExp.getStringVariable("Doc", "Number")

                fptr.setParam(65538, 0)
                fptr.setParam(65537, 1)
                fptr.setParam(65536, docDescr + " №" + docNumber)
                checkReturnCode(fptr, fptr.printText())

                doc.onStartPage(subExp)
                subExp.setVariable(1, "Page", "Number")
                doc.setPageHeaderVariables(subExp)

                // Unlike the sale receipt, every Payment receipt prints a buyer line "<label>:
                // <OfficialName>", even when the name is empty.
                fptr.setParam(65537, 1)
                fptr.setParam(
                    65536,
                    String.format("%s: %s", context.resources.getString(R.string.buyer), subExp.getStringVariable("Client", "OfficialName"))
                )
                checkReturnCode(fptr, fptr.printText())

                val byCard = recipient.paymentType is PaymentTypeCard
                if (byCard) {
                    val docPaymentCard = recipient.paymentCard
                    if (docPaymentCard.trim { it <= ' ' }.isNotEmpty()) {
                        fptr.setParam(65537, 1)
                        fptr.setParam(65536, String.format("Банковская карта: *%s", docPaymentCard))
                        checkReturnCode(fptr, fptr.printText())
                    }
                }
                // The basis line is printed only when DocReason is non-empty.
                val docReason = subExp.getStringVariable("Doc", "DocReason")
                if (docReason.isNotEmpty()) {
                    fptr.setParam(65537, 1)
                    fptr.setParam(65536, String.format("Основание: %s", docReason))
                    checkReturnCode(fptr, fptr.printText())
                }

                val useVat = subExp.getIntVariable("Firm", "UseVat") == 1

                val documentFormatVersion = getVersionFfd(fptr)

                val rowCount = doc.getRowCount()
                for (i in 0 until rowCount) {
                    subExp.setVariable(i + 1, "Row", "Number")
                    doc.setDocRowVariables(i, subExp)

                    val unwrapping = subExp.getStringVariable("Row", "GTD").trim { it == '-' }

                    val wCountryCode = subExp.getStringVariable("Row", "CountryCode")
                    // The name is taken raw, without getGoodFullName, and the check below compares
                    // it with the advance label.
                    val name = subExp.getStringVariable("Row", "GoodFullName")
                    val wMeasureName = subExp.getStringVariable("Row", "UnitDescr")
                    val wUnitCode = subExp.getStringVariable("Row", "UnitCode")
                    val wFract = subExp.getIntVariable("Row", "GoodFract") != 0
                    var count = subExp.getDoubleVariable("Row", "Count")
                    val bonus = subExp.getDoubleVariable("Row", "Bonus")
                    val wPrice = subExp.getDoubleVariable("Row", "Price")
                    // Unit sum is computed the same way as in printSaleOrder; with Count 0 only
                    // the bonus branches, which pass 0.0, use a price.
                    val wUnitSum = subExp.getDoubleVariable("Row", "Sum") / count
                    val vatRate = subExp.getDoubleVariable("Row", "VatValue").roundToInt()
                    val typeDoc = subExp.getIntVariable("Row", "typeDoc")

                    val wLabels = subExp.getStringVariable("Row", "Labels")
                    val wMarkingCodes =
                        if (wLabels.isEmpty()) java.util.ArrayList<String>() else wLabels.split(", ")
                            .toMutableList()

                    // A case-insensitive match on the row name selects method 3. Otherwise typeDoc
                    // 14 gives 1, and any other value, including 12, gives 4.
                    val type = if (name.lowercase() == "аванс") {
                        3 // способ расчёта — аванс
                    } else
                        if (typeDoc == 12)
                            4 // способ расчёта — полный расчёт
                        else if (typeDoc == 14) {
                            1 // способ расчёта — предоплата 100%
                        } else
                            4 // способ расчёта — полный расчёт

                    var total = MoneyUtils.RunningSum(0.0, 0.0)
                    // Splits units one code per unit, as in printSaleOrder, and passes the same
                    // running total from call to call.
                    while (count > 0.0 && wMarkingCodes.isNotEmpty()) {
                        val label = wMarkingCodes.removeFirst()
                        val res = total.let {
                            itemAction(
                                fptr,
                                documentFormatVersion,
                                type,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                1.0,
                                wPrice,
                                wUnitSum,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                label,
                                it
                            )
                        }
                        total = res
                        count -= 1.0
                    }
                    if (count > 0.0) {
                        val res = total.let {
                            itemAction(
                                fptr,
                                documentFormatVersion,
                                type,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                count,
                                wPrice,
                                wUnitSum,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                null,
                                it
                            )
                        }
                        total = res
                    }

                    // Bonus units use the codes left over after the sold units, then any remainder
                    // goes into one unmarked registration with a unit sum of 0.0.
                    var restBonus = bonus
                    while (restBonus > 0.0 && !wMarkingCodes.isEmpty()) {
                        val label = wMarkingCodes.removeFirst()
                        val res = total.let {
                            itemAction(
                                fptr,
                                documentFormatVersion,
                                type,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                1.0,
                                wPrice,
                                0.0,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                label,
                                it
                            )
                        }
                        total = res
                        restBonus--
                    }
                    if (restBonus > 0.0) {
                        val res = total.let {
                            itemAction(
                                fptr,
                                documentFormatVersion,
                                type,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                restBonus,
                                wPrice,
                                0.0,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                null,
                                it
                            )
                        }
                        total = res
                    }
                }

                doc.setPageFooterVariables(subExp)
                doc.setDocFooterVariables(subExp)

                // With no rows, the receipt gets one position named "Аванс" at method 3 and
                // quantity 1, with price and unit sum both equal to docSum, so the price
                // difference is 0. The rate of 20 maps to code 7 when useVat is true, and to 6
                // otherwise.
                if (rowCount <= 0) {
                    itemAction(
                        fptr, documentFormatVersion,
                        3,
                        "Аванс",
                        "",
                        "",
                        false,
                        1.0,
                        docSum,
                        docSum,
                        useVat,
                        20,
                        "",
                        "",
                        null,
                        MoneyUtils.RunningSum(0.0, 0.0)
                    )
                }
                // 65564 — способ оплаты, 65565 — сумма оплаты
                fptr.setParam(65564, if (byCard) 1 else 0)
                // The first payment is the full document sum, by card (1) or otherwise (0).
                fptr.setParam(65565, docSum)
                checkReturnCode(fptr, fptr.fptrNative.payment(fptr.nativePtr))

                // Example: amount 1000, advance 200, realAmount 300 and docSum 100. money is 500,
                // so a method-2 payment of 500 is made. Then realAmount minus docSum is 200, so a
                // method-3 payment of 200 follows. Each payment is skipped when its amount is not
                // above 0.005.
                if (!isAdvance) {
                    var money = amount - advance - realAmount
                    // roundToInt throws on NaN, so non-finite values skip rounding. For example,
                    // 499.996 becomes 500.0.
                    if (!(money.isInfinite() || money.isNaN()))
                        money = (money * 100).roundToInt() / 100.0
                    if (money > 0.005) {
                        fptr.setParam(65564, 2)
                        fptr.setParam(65565, money)
                        checkReturnCode(fptr, fptr.fptrNative.payment(fptr.nativePtr))
                    }


                    // This second amount is not rounded before the 0.005 check.
                    money = realAmount - docSum

                    if (money > 0.005) {
                        fptr.setParam(65564, 3)
                        fptr.setParam(65565, money)
                        checkReturnCode(fptr, fptr.fptrNative.payment(fptr.nativePtr))
                    }
                }

                // Closed after all payment calls, so the receipt carries every payment made above.
                checkReturnCode(fptr, fptr.fptrNative.closeReceipt(fptr.nativePtr))
                return@executeSafely getCheckNumber(fptr)
            }
        )
        Handler(Looper.getMainLooper()).post {
            doc.onCheckNumber(number)
        }
    }

    /**
     * Builds a return receipt: type 2 at openReceipt, every row at settlement method 4, and the
     * Firm group's name and INN passed to setClientInfo instead of the client's. Rows, marking
     * codes, bonuses and the closing payment method follow the same rules as printSaleOrder.
     */
    override fun Return(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        val number = executeSafely(
            agentName,
            { fptr ->
                val subExp = ExpressionEvaluator(context)
                doc.onStartDocument(subExp, null)
                subExp.setVariable(1, "Page", "Number")
                doc.setDocHeaderVariables(subExp)

                // 1008 — телефон или адрес электронной почты покупателя
                fptr.setParam(1008,
                if (recipient.address.trim { it <= ' ' }.isEmpty()) " " else recipient.address.trim { it <= ' ' })

                if (recipient.isElectronicCheckOnly) {
                    fptr.fptrNative.setParamBool(fptr.nativePtr, 65572, true);
                }

                val curUserInn = subExp.getStringVariable("Firm", "INN")
                val curUserName = subExp.getStringVariable("Firm", "OfficialName")
                setClientInfo(fptr, curUserName, curUserInn);

                // тип чека — возврат
                fptr.setParam(65545, 2)
                checkReturnCode(fptr, fptr.fptrNative.openReceipt(fptr.nativePtr))

                val docDescr = subExp.getStringVariable("Doc", "Descr")
                val docNumber = subExp.getStringVariable("Doc", "Number")
                fptr.setParam(65538, 0)
                fptr.setParam(65536, docDescr + " №" + docNumber)
                fptr.setParam(65537, 1)
                checkReturnCode(fptr, fptr.printText())

                doc.onStartPage(subExp)
                subExp.setVariable(1, "Page", "Number")
                doc.setPageHeaderVariables(subExp)
                val useVat = subExp.getIntVariable("Firm", "UseVat") == 1

                val docVersion = getVersionFfd(fptr)
                if (docVersion >= 1.2) {
                    fptr.fptrNative.cancelMarkingCodeValidation(fptr.nativePtr)
                    fptr.fptrNative.clearMarkingCodeValidationResult(fptr.nativePtr)
                }

                val byCard = recipient.paymentType is PaymentTypeCard
                if (byCard) {
                    val docPaymentCard = recipient.paymentCard
                    if (docPaymentCard.trim { it <= ' ' }.isNotEmpty()) {
                        fptr.setParam(65537, 1)
                        fptr.setParam(65536, String.format("Банковская карта: *%s", docPaymentCard))
                        checkReturnCode(fptr, fptr.printText())
                    }
                }

                for (i in 0 until doc.getRowCount()) {
                    subExp.setVariable(i + 1, "Row", "Number")
                    doc.setDocRowVariables(i, subExp)

                    val unwrapping = subExp.getStringVariable("Row", "GTD").trim { it == '-' }

                    val wCountryCode = subExp.getStringVariable("Row", "CountryCode")
                    val goodFullName = subExp.getStringVariable("Row", "GoodFullName")
                    val wName = goodFullName
                    val wCountry = subExp.getStringVariable("Row", "Country")
                    val name = wName.getGoodFullName(unwrapping, wCountry)
                    val wMeasureName = subExp.getStringVariable("Row", "UnitDescr")
                    val wUnitCode = subExp.getStringVariable("Row", "UnitCode")
                    var wFract = (subExp.getIntVariable("Row", "GoodFract")) != 0
                    var count = subExp.getDoubleVariable("Row", "Count")
                    val bonus = subExp.getDoubleVariable("Row", "Bonus")
                    val wSum = subExp.getDoubleVariable("Row", "Sum")
                    val wPrice = subExp.getDoubleVariable("Row", "Price")
                    // As in the sale, Count 0 leaves only the bonus branches, which pass 0.0
                    // instead of this quotient.
                    val wUnitSum = wSum / count
                    val vatRate = subExp.getDoubleVariable("Row", "VatValue").roundToInt()
                    var total = MoneyUtils.RunningSum(0.0, 0.0)
                    val wLabels = subExp.getStringVariable("Row", "Labels")
                    var markingCodes = if (wLabels.isEmpty()) java.util.ArrayList<String>()
                    else wLabels.split(", ").toMutableList()
                    var restBonus = bonus
                    while (markingCodes.isNotEmpty() && count > 0.0) {
                        val label = markingCodes.removeFirst()
                        val res = total.let {
                            itemAction(
                                fptr,
                                docVersion,
                                4,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                1.0,
                                wPrice,
                                wUnitSum,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                label,
                                it
                            )
                        }
                        total = res
                        count -= 1.0
                    }
                    if (count > 0.0) {
                        val res = total.let {
                            itemAction(
                                fptr,
                                docVersion,
                                4, // способ расчёта — полный расчёт
                                name, wMeasureName, wUnitCode, wFract, count, wPrice, wUnitSum,
                                useVat, vatRate, unwrapping, wCountryCode, null, it
                            )
                        }
                        total = res
                    }

                    while (markingCodes.isNotEmpty() && restBonus > 0.0) {
                        val label = markingCodes.removeFirst()
                        val res = total.let {
                            itemAction(
                                fptr,
                                docVersion,
                                4,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                1.0,
                                wPrice,
                                0.0,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                label,
                                it
                            )
                        }
                        total = res
                        restBonus--
                    }
                    if (restBonus > 0.0) {
                        val res = total.let {
                            itemAction(
                                fptr, docVersion,
                                4,
                                name,
                                wMeasureName,
                                wUnitCode,
                                wFract,
                                restBonus,
                                wPrice,
                                0.0,
                                useVat,
                                vatRate,
                                unwrapping,
                                wCountryCode,
                                null,
                                it
                            )
                        }
                        total = res
                    }
                }

                doc.setPageFooterVariables(subExp)
                doc.setDocFooterVariables(subExp)
                // способ оплаты
                fptr.setParam(65564, if (byCard) 1 else 0)
                checkReturnCode(fptr, fptr.fptrNative.closeReceipt(fptr.nativePtr))

                // In a debuggable build this throws after the return receipt is closed, so no
                // number reaches onCheckNumber.
                if (isDebugMode(context)) {
                    throw Exception("Всё хорошо")
                }

                return@executeSafely getCheckNumber(fptr)
            }
        )
        Handler(Looper.getMainLooper()).post {
            doc.onCheckNumber(number)
        }
    }

    /**
     * Prints a receipt through printSaleOrder with fullPayment true, so every row goes at method
     * 4, and posts the resulting document number to doc on the main thread.
     */
    override fun Sale(
        ifs: PrinterInterface,
        doc: PrintableDocumentCheck,
        agentName: String,
        recipient: BuyerCheckRecipient
    ) {
        val number = executeSafely(
            agentName,
            { fptr ->
                printSaleOrder(fptr, doc, true, recipient);
                if (isDebugMode(context)) {
                    throw Exception("Всё хорошо")
                }
                return@executeSafely getCheckNumber(fptr)
            }
        )
        Handler(Looper.getMainLooper()).post {
            doc.onCheckNumber(number)
        }
    }

    /**
     * Deposits sum into the register and returns the document number from getCheckNumber.
     */
    override fun cashIn(ifs: PrinterInterface, sum: Double, agentName: String): String {
        // Rounds to two decimals: 12.345678 becomes 1234.5678, rounds to 1235, and gives 12.35.
        // Non-finite sums are passed unchanged because roundToInt throws on NaN. roundToInt also
        // clamps values whose cent amount exceeds the Int range.
        val number = executeSafely(agentName, { fptr ->
            val correctSum =
                if (sum.isInfinite() || sum.isNaN()) sum else (sum * 100).roundToInt() / 100.0
            // сумма внесения
            fptr.setParam(65613, correctSum)
            checkReturnCode(fptr, fptr.fptrNative.cashIncome(fptr.nativePtr))
            return@executeSafely getCheckNumber(fptr)
        })
        return number
    }

    /**
     * Same flow and rounding as cashIn, with the same parameter 65613 but cashOutcome.
     */
    override fun cashOut(ifs: PrinterInterface, sum: Double, agentName: String): String {

        val number = executeSafely(agentName, { fptr ->
            val correctSum =
                if (sum.isInfinite() || sum.isNaN()) sum else (sum * 100).roundToInt() / 100.0
            // сумма выплаты
            fptr.setParam(65613, correctSum)
            checkReturnCode(fptr, fptr.fptrNative.cashOutcome(fptr.nativePtr))
            return@executeSafely getCheckNumber(fptr)
        })
        return number

    }

    /**
     * Connects, logs in and cancels any open receipt. CANCEL_RECEIPT then issues a second cancel,
     * and its empty result is dropped.
     */
    override fun closeRegistration(ifs: PrinterInterface, agentName: String) {
        executeSafely(agentName, CANCEL_RECEIPT)
    }

    /**
     * On Android 12 (API level S) and later, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be
     * granted. If either is missing, this shows the rationale dialog or requests the permissions
     * with REQUEST_BLUETOOTH_PERMISSIONS and returns null, so the caller has to ask again after
     * the grant. Otherwise it returns an intent for the library's settings activity, carrying the
     * current or default settings under "DEVICE_SETTINGS".
     */
    override fun getSettingsIntent(
        activity: FRSettingsActivity,
        ifs: PrinterInterface
    ): Intent? {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if ((ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                // A rationale for either permission shows the explanatory dialog, whose OK button
                // requests both permissions; with no rationale, the request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                ) {
                    //alert dialog
                    showBluetoothRequiredDialog(activity)
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                ) {
                    //alert dialog
                    showBluetoothRequiredDialog(activity)
                } else {
                    val permissions =
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        )
                    ActivityCompat.requestPermissions(
                        activity as Activity,
                        permissions,
                        (REQUEST_BLUETOOTH_PERMISSIONS)
                    )
                }
                // null tells the caller that no settings screen was opened this time.
                return null
            }
        }

        var settings = settings
        // A null or empty string is replaced by library defaults, read from a temporary handle
        // that is destroyed without being opened.
        if (settings == null || settings == "") {
            val fptr = Fptr(activity)
            settings = fptr.fptrNative.getSettings(fptr.nativePtr)
            fptr.destroy()
        }

        // The ATOL settings screen (ru.obvonex.drivers10.fptr.settings) is named by class name.
        val intent = Intent().setClassName(activity, "ru.obvonex.drivers10.fptr.settings.SettingsActivity")
        // onSettingsIntentResult reads the edited string back under the same key.
        intent.putExtra("DEVICE_SETTINGS", settings)
        return intent
    }

    /**
     * Загрузка настроек драйвера из глобальных настроек приложения
     */
    override fun init(
        c: Activity,
        ifs: PrinterInterface,
        preferences: PrintAppPreferences?
    ) {
        // Example key: "FRDriverSettings_class ru.drarilix.print.fr_driver.AtollFPrint11", because
        // Class.toString adds the "class " prefix. A missing preference, or null preferences,
        // falls back to library defaults. Unlike in getSettingsIntent, a stored empty string is
        // kept here.
        val key = "FRDriverSettings_" + this::class.java.toString()
        val getStr = preferences?.globalPreferences?.getString(key, null)

        settings = getStr
        if (settings == null) {
            val fptr = Fptr(c)
            settings = fptr.fptrNative.getSettings(fptr.nativePtr)
            fptr.destroy()
        }
    }

    override fun onSettingsIntentResult(
        c: FRSettingsActivity,
        ifs: PrinterInterface,
        requestCode: Int,
        data: Intent
    ) {
        // Missing extras throw NullPointerException through !!. A missing key sets settings to
        // null, which later connections send as an empty string.
        settings = data.getExtras()!!.getString("DEVICE_SETTINGS")
    }

    /**
     * Prints a copy of a document through report type LIBFPTR_RT_DOCUMENT_COPY inside
     * executeSafely; the number it reads afterwards is not used.
     */
    override fun repeatDocument(ifs: PrinterInterface, doc: PrintableDocumentCheck, agentName: String) {

        executeSafely(agentName, {fptr ->
            doc.getBodyHeader()

            // тип отчёта
            fptr.setParam(
                65546,
                Fptr.LIBFPTR_RT_DOCUMENT_COPY
            )
            checkReturnCode(fptr, fptr.fptrNative.report(fptr.nativePtr))

            doc.getBodyFooter()

            return@executeSafely getCheckNumber(fptr)
        })

    }

    /**
     * pm must be non-null. The driver is registered even when settings is null, but the settings
     * themselves are written only when present.
     */
    override fun save(pm: PrintAppPreferences?) {
        pm!!.setFRDriver(this)
        settings?.let { pm.setFRDriverSettings(it, this::class.java) }
    }

    override fun setupFr(ifs: PrinterInterface, agentName: String, preferences: PrintAppPreferences?):Boolean {
        // SETUP_FR does nothing, so this only proves that the device opens and the operator logs
        // in. Failure arrives as MessageException, and success returns true.
        executeSafely(agentName, SETUP_FR)
        return true;
    }

    /**
     * The OfdExchange loop reads this flag at its next iteration; setting it does not interrupt a
     * device call or a sleep already in progress.
     */
    override fun stop() {
        stop = true;
    }

    /**
     * Localized driver name, also embedded in the error message from connectDriver.
     */
    override fun toString(): String {
        return context.getString(R.string.atol)
    }

    /**
     * Runs report type 1. Only a negative return code is checked, through checkError, and the
     * empty string result is ignored.
     */
    override fun xReport(ifs: PrinterInterface, agentName: String) {
        executeSafely(agentName, fun(fptr: Fptr): String {
            // тип отчёта — X-отчёт
            fptr.setParam(65546, 1)
            if (fptr.fptrNative.report(fptr.nativePtr) < 0) {
                checkError(fptr)
            }
            return ""
        })
    }

    /**
     * Same flow as xReport with report type 0. Errors reach the caller as MessageException through
     * executeSafely.
     */
    override fun zReport(ifs: PrinterInterface, agentName: String) {
        executeSafely(agentName, fun(fptr: Fptr): String {
            // тип отчёта — закрытие смены
            fptr.setParam(65546, 0)
            if (fptr.fptrNative.report(fptr.nativePtr) < 0) {
                checkError(fptr)
            }

            return ""
        })
    }

    companion object {
        /**
         * Throws DriverException formatted as "[code] description" when the last error code is
         * positive. A zero code returns silently, so the caller continues.
         */
        fun checkError(fptr: Fptr) {
            val code = fptr.fptrNative.errorCode(fptr.nativePtr)
            if (code > 0) {
                val mess = fptr.fptrNative.errorDescription(fptr.nativePtr)
                throw DriverException(java.lang.String.format("[%d] %s", code, mess))
            }
        }

        /**
         * Non-negative return codes pass without querying the device. A negative code throws only
         * when errorCode is positive; for example, a retcode of -1 with errorCode 0 returns
         * normally.
         */
        fun checkReturnCode(fptr: Fptr, retcode: Int) {
            if (retcode >= 0) {
                return
            }
            val code = fptr.fptrNative.errorCode(fptr.nativePtr)
            if (code > 0) {
                val mess = fptr.fptrNative.errorDescription(fptr.nativePtr)
                throw DriverException(java.lang.String.format("[%d] %s", code, mess))
            }
        }

        /**
         * Tests the FLAG_DEBUGGABLE bit of the application's flags.
         */
        private fun isDebugMode(context: Context): Boolean {
            return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) > 0
        }

        /**
         * Cancels without checking the return code; the empty string becomes the executeSafely
         * result.
         */
        private val CANCEL_RECEIPT = { fptr: Fptr -> fptr.fptrNative.cancelReceipt(fptr.nativePtr); "" }
        private val SETUP_FR = { fptr: Fptr -> ""}

        /**
         * The dialog cannot be dismissed without choosing a button. Cancel only closes it, so the
         * permissions stay missing and getSettingsIntent keeps returning null.
         */
        fun showBluetoothRequiredDialog(activity: FRSettingsActivity) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.bluetoothRequiredForPrinting)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, id ->
                    val permissions =
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        )
                    dialog.dismiss()
                    ActivityCompat.requestPermissions(
                        activity as Activity,
                        permissions,
                        (REQUEST_BLUETOOTH_PERMISSIONS)
                    )
                }
                .setNegativeButton(R.string.cancel) { dialog, id ->
                    dialog.dismiss()
                }
                .show()
        }

        /**
         * Queries selector 5, reads 65598 as a Long and returns it in decimal. Callers invoke it
         * after closeReceipt, a cash operation or a report.
         */
        private fun getCheckNumber(fptr: Fptr): String {
            // тип запрашиваемых данных ФН
            fptr.setParam(65622, 5)
            checkReturnCode(
                fptr,
                fptr.fptrNative.fnQueryData(fptr.nativePtr)
            )
            val docNumber = fptr.getParamInt(65598)
            return docNumber.toString()
        }

        /**
         * Registers one receipt position and returns the updated running total. With a marking
         * code, it first sends the code bytes. On format 1.2 it also runs an on-device validation,
         * polled every 100 ms for up to 300 tries (about 30 s), accepts the code, and then sets
         * the code parameters again. After that it sets the tax code, name, price difference,
         * quantity, unit sum, position sum, settlement method, subject, optional customs and
         * country values and the measure code, then calls registration.
         */
        fun itemAction(
            fptr: Fptr,
            version: Float,
            type: Int,
            name: String,
            wMeasureName: String,
            wUnitCode: String,
            wFract: Boolean,
            count: Double,
            price: Double,
            unitSum: Double,
            useVat: Boolean,
            vatRate: Int,
            wrapping: String,
            wCountryCode: String,
            markingCode: String?,
            total: MoneyUtils.RunningSum
        ): MoneyUtils.RunningSum {

            if (markingCode != null) {
                fptr.setParam(65826, 0)

                val labelContent = AtollFPrint11.getLabelBytes(markingCode)

                // код маркировки
                fptr.fptrNative.setParamByteArray(
                    fptr.nativePtr,
                    65760,
                    labelContent
                )

                if (version >= 1.2) {
                    // Start validation
                    fptr.setParam(65826, 0x100);
                    fptr.setParam(65846, 255);
                    fptr.setParam(65852, 0);
                    fptr.setParam(65633, null as String?);
                    fptr.fptrNative.setParamBool(
                        fptr.nativePtr,
                        65845,
                        true
                    )

                    checkReturnCode(
                        fptr,
                        fptr.fptrNative.beginMarkingCodeValidation(fptr.nativePtr)
                    );

                    // Wait for validation to complete:
                    var validationReady: Boolean = false
                    // Each poll sleeps first, so every marked unit costs at least 100 ms. A failed
                    // status query throws DriverException and leaves the loop.
                    for (i in 0 until 300) {
                        Thread.sleep(100)
                        checkReturnCode(
                            fptr,
                            fptr.fptrNative.getMarkingCodeValidationStatus(fptr.nativePtr)
                        )
                        if (fptr.fptrNative.getParamBool(
                                fptr.nativePtr,
                                65850
                            )
                        ) {
                            // Handle validation result:
                            val validationResult: Long =
                                fptr.getParamInt(65849)
                            // A non-zero result is only logged with its description; the code is
                            // still accepted and registered.
                            if (validationResult != 0L) {
                                Log.logError(
                                    "Ошибка проверки кода маркировки " + markingCode + ": " + "(" + validationResult.toString() + ") " +
                                            fptr.getParamString(65887)
                                )
                            }
                            // The status read here is written back into 65886 after acceptance, so
                            // the registration carries the same value.
                            val validationStatus: Int =
                                fptr.getParamInt(65886).toInt()
                            checkReturnCode(
                                fptr,
                                fptr.fptrNative.acceptMarkingCode(fptr.nativePtr)
                            )

                            fptr.setParam(
                                65886,
                                validationStatus
                            )

                            // The code bytes and the two parameters are set again after
                            // acceptMarkingCode, with the same values used at the start of
                            // validation.
                            fptr.fptrNative.setParamByteArray(
                                fptr.nativePtr, 65760, labelContent
                            )
                            fptr.setParam(
                                65826,
                                0x100
                            )
                            fptr.setParam(
                                65846,
                                255
                            )
                            fptr.setParam(
                                65852,
                                0
                            )

                            validationReady = true
                            break;
                        }
                    }
                    // After 300 polls without the ready flag, the validation is cancelled and a
                    // MessageException is thrown, which executeSafely turns into a cancelled
                    // receipt.
                    if (!validationReady) {
                        fptr.fptrNative
                            .cancelMarkingCodeValidation(fptr.nativePtr);
                        throw MessageException("Не удалось дождаться завершения проверки кода маркировки");
                    }
                }
            }


            // Rates are matched against narrow bands. Because vatRate is a whole number, only 20,
            // 18, 10 and 0 fall into a band, and every other rate gets the same code as 20.
            // Without VAT, every position gets code 6.
            if (useVat) {
                when (vatRate.toDouble()) {
                    in 19.9..20.1 -> fptr.setParam(65569, 7)
                    in 17.9..18.1 -> fptr.setParam(65569, 1)
                    in 9.9..10.1 -> fptr.setParam(65569, 2)
                    in 0.0..0.1 -> fptr.setParam(65569, 5)
                    else -> fptr.setParam(65569, 7)
                }
            } else {
                fptr.setParam(65569, 6)
            }

            fptr.setParam(
                65631,
                name
            )
            // Price difference sent to the device: Price 100 with a unit sum of 90 gives 10. For
            // bonus positions unitSum is 0.0, so the whole price is sent.
            fptr.setParam(
                65562,
                Log.roundMoney(price - unitSum)
            )
            fptr.setParam( 
                65633,
                count
            )
            // count × unitSum is passed with the row's running total to Log.correctRunningSum. The
            // first value of the returned pair is the position sum sent below, and the second
            // becomes the running total for the next call.
            val wUnitRunningSum = (count * unitSum).let { Log.correctRunningSum(it, total) }
            fptr.setParam(
                65632,
                unitSum
            )
            fptr.setParam( 
                65634, wUnitRunningSum.first
            )
            // 1214 — способ расчёта
            fptr.setParam(
                1214,
                type
            )
            // 1212 — предмет расчёта (товар)
            fptr.setParam(
                1212, 1
            )
            if (!wrapping.isBlank()) {
                // 1231 — номер таможенной декларации
                fptr.setParam(
                    1231,
                    wrapping
                )
            }
            // The country code is padded or cut to exactly three characters: "RU" becomes "RU ",
            // and longer values keep their first three characters.
            if (!wCountryCode.isBlank()) {
                // 1230 — код страны происхождения товара
                fptr.setParam(
                    1230,
                    (wCountryCode + "   ").substring(0, 3)
                )
            }
            // 2108 — мера количества
            fptr.setParam(
                2108,
                wMeasureName.getUnitCode(wUnitCode, wFract).toInt()
            )
            checkReturnCode(fptr, fptr.fptrNative.registration(fptr.nativePtr))
            // Callers assign this value to total before the next itemAction call for the same row.
            return wUnitRunningSum.second
        }

        /**
         * Adds buyer name and INN tags to the next receipt. It returns silently when either value
         * is blank or when Log.checkInn rejects the untrimmed INN. On format 1.2, tags 1227 and
         * 1228 are packed by utilFormTlv into a byte array read from 65624 and written as tag
         * 1256. Older formats keep them as separate parameters. Any exception is logged and
         * swallowed, so the receipt is printed without the tags.
         */
        fun setClientInfo(fptr: Fptr, curUserName: String, curUserInn: String) {
            val curUserNameTrimmed = curUserName.trim()
            val curUserInnTrimmed = curUserInn.trim()
            if (curUserNameTrimmed.isBlank() || curUserInnTrimmed.isBlank()) {
                return
            } else if (!Log.checkInn(curUserInn)) {
                return
            }
            val docVersion = getVersionFfd(fptr)
            try {
                if (docVersion >= 1.2) {
                    // 1227 — наименование покупателя, 1228 — ИНН покупателя
                    fptr.setParam(1227, curUserNameTrimmed)
                    fptr.setParam(1228, curUserInnTrimmed)
                    fptr.fptrNative.utilFormTlv(fptr.nativePtr);
                    val receiptRecipientConstructed = fptr.fptrNative
                        .getParamByteArray(fptr.nativePtr, 65624)
                    fptr.fptrNative.setParamByteArray(fptr.nativePtr,
                        1256, receiptRecipientConstructed);
                } else {
                    fptr.setParam(1227, curUserNameTrimmed)
                    fptr.setParam(
                        1228,
                        curUserInnTrimmed.padEnd(0)
                    )
                }
            } catch (t: Throwable) {
                Log.logError(t)
            }
        }

        /**
         * Queries selector 7, but the return code of fnQueryData is ignored, so on failure the
         * mapping uses whatever value 65629 holds. Unknown codes map to 0f, which fails every >=
         * 1.2 test and skips marking-code validation.
         */
        fun getVersionFfd(fptr: Fptr): Float {
            // тип запрашиваемых данных ФН
            fptr.setParam(65622, 7)
            fptr.fptrNative.fnQueryData(fptr.nativePtr)
            return when (fptr.getParamInt(65629).toInt()) {
                105 -> 1.05f
                110 -> 1.1f
                120 -> 1.2f
                else -> 0f
            }
        }

        /**
         * Request code passed with the Bluetooth permission request; the activity's
         * permission-result callback receives this value.
         */
        private val REQUEST_BLUETOOTH_PERMISSIONS: Int = 2

        fun getLabelBytes(label: String): ByteArray {
            var _label = label
            return if (_label.isEmpty()) {
                byteArrayOf()
            } else {
                if (_label.startsWith("\u001d")) {
                    _label = _label.substring(1)
                }
                _label.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * This driver reports that it has no printer interface of its own.
     */
    override val hasPrinterInterface: Boolean
        get() = false
}
