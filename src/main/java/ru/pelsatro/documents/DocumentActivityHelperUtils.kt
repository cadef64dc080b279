/*
 * Runs the buyer-check printing flow for a document. First it loads the fiscal driver named in
 * preferences, and for AtollFPrint11 it may ask whether to print without a valid client INN. Next
 * it prefills a recipient dialog with the payment type, card and client contacts. After that it
 * resolves the chosen form name to a printer form index and prints. The two dialogs are awaited as
 * suspended coroutines, and every outcome is reported through onCompleted instead of being thrown.
 */
@file:JvmName("DocumentActivityHelperUtils")

package ru.pelsatro.documents

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.huawei.hms.locationSdk.AgentInfo

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.common.BuyerCheckRecipientType
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.common.PaymentTypeEmpty
import ru.drarilix.common.RunnableParametrized
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.preferences.AppPreferences
import ru.drarilix.print.BuyerCheckPrinter
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.drarilix.print.fr_driver.FRDriver
import ru.pelsatro.documents.pko.PKODocument54
import ru.pelsatro.documents.pko.PKODocument54Parcelable
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.pelsatro.documents.saleorder.SaleDocument
import ru.pelsatro.documents.saleorder.SaleOrderDocument

/**
 * Matches formName against "<buyerCheck> (<Descr>)" for PKO (index 3), sale (1), order (2) and buy
 * (4) documents, in that order; each lookup runs only if the earlier ones did not match. For
 * example, with buyerCheck "Check" and a sale Descr of "Sale", "Check (Sale)" selects form 1. The
 * activity must implement PrintableDocumentCheck.
 */
private fun printBuyerCheckForm(c: DrariLixContext, act: AppCompatActivity, recipient: BuyerCheckRecipient, formName: String) {
    val localAgentName = AgentInfo.getAgentName(c)
    val checkDocument = act as PrintableDocumentCheck
    val printer = BuyerCheckPrinter(act, localAgentName, checkDocument, recipient)
    val docInfoFac = DocInfoFactory()
    // A MessageException is rethrown unchanged; any other exception from the lookups or printing,
    // including a failed !!, is rethrown as a MessageException carrying the same message.
    var e: Exception? = null
    val context = c.context
    try {
        val dbParams = c.dbParams
        val formBuyerCheck = context.getString(R.string.buyerCheck)
        // номер формы чека для печати, 0 - форма не найдена
        var formIndex = 0
        val docInfoPKO = docInfoFac.fromClass(dbParams, PKODocument54Parcelable::class.java)!!
        if (formName == formBuyerCheck + " (" + docInfoPKO.Descr + ")")
            formIndex = 3
        else {
            val docInfoSale = docInfoFac.fromClass(dbParams, SaleDocument::class.java)!!
            if (formName == formBuyerCheck + " (" + docInfoSale.Descr + ")")
                formIndex = 1
            else {
                val docInfoOrder = docInfoFac.fromClass(dbParams, OrderDocument::class.java)!!
                if (formName == formBuyerCheck + " (" + docInfoOrder.Descr + ")") {
                    formIndex = 2
                } else {
                    val docInfoBuy = docInfoFac.fromClass(dbParams, BuyDocument54::class.java)!!
                    if (formName == "$formBuyerCheck (${docInfoBuy.Descr})")
                        formIndex = 4
                }
            }
        }
        if (formIndex != 0)
            printer.print(formIndex)
        else {
            throw MessageException(context.getString(R.string.msgInvalidPrintForm))
        }
    } catch (e1: MessageException) {
        throw e1
    } catch (e2: java.lang.Exception) {
        e = e2
    }
    if (e != null) {
        throw MessageException(e.message)
    }
}

/**
 * Отделить от строки телефон или email
 */
internal fun extractPhoneOrEmail(raw: String): String {
    val tmp = raw.trim().split(",")
    val first: String
    if (tmp.isEmpty()) {
        first = ""
    } else {
        val tmp2 = tmp[0].trim().split(":")
        first = if (tmp2.isEmpty())
            ""
        else if (tmp2.size == 1)
            tmp2[0].trim()
        else if (tmp2.size > 1)
            tmp2[1].trim()
        else
            ""
    }
    return first
}

/**
 * Печать на принтере
 */
suspend fun printBuyerCheck(
    c: DrariLixContext,
    act: AppCompatActivity,
    clientInfo: Client,
    onCompleted: RunnableParametrized<Any?>,
    document: DrariLixDocument,
    buyerCheckForm: String,
) {
    // The driver class is read from the "FRDriver" key in the "Global" preferences and built
    // through its Context constructor. A missing key, or any reflection or cast failure, which is
    // logged, leaves frDriver null, and the INN check is then skipped.
    var frDriver: FRDriver?
    val settings = c.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
    val context = c.context
    frDriver = try {
        val driverName = settings.getString("FRDriver", null)
        driverName?.let {
            Class.forName(driverName)
                .getConstructor(Context::class.java)
                .newInstance(context) as FRDriver
        }
    } catch (e: Exception) {
        Log.logError(e)
        null
    }
    if (frDriver is AtollFPrint11) {
        val inn = clientInfo.internalProps.inn
        // The INN prompt appears only when the app locale language is "ru" and Log.checkInn
        // rejects the INN. Answering "no" passes the MessageException to onCompleted and ends
        // printing.
        val result = suspendCoroutine<MessageException?> { continuation ->
            if (AppPreferences(false).locale.language != "ru") {
                continuation.resume(null)
                return@suspendCoroutine
            }
            if (Log.checkInn(inn)) {
                continuation.resume(null)
                return@suspendCoroutine
            }
            val startStopTokens = AlertDialog.Builder(act)
            startStopTokens.setMessage("ИНН клиента '$inn' задан неверно.\nЧек будет распечатан без ИНН.\nПродолжить?")
            startStopTokens.setPositiveButton(R.string.yes) { _, _ ->
                continuation.resume(null)
            }
            startStopTokens.setNegativeButton(R.string.no) { _, _ ->
                continuation.resume(MessageException("Печать отменена"))
            }
            // Without this, the dialog could close without either button, and the continuation
            // would never be resumed.
            startStopTokens.setCancelable(false)
            startStopTokens.show()
        }
        result?.let {
            onCompleted.run(it)
            return
        }
    }
    val paymentType: PaymentType
    val paymentCard: String
    // Only sale/order, buy and PKO documents supply a payment type and card; any other document
    // falls back to cash with an empty card.
    if (document is SaleOrderDocument) {
        paymentType = document.paymentType
        paymentCard = document.bankCard
    } else if (document is BuyDocument54) {
        paymentType = document.paymentType
        paymentCard = document.bankCard
    } else if (document is PKODocument54) {
        paymentType = document.paymentType
        paymentCard = document.bankCard
    } else {
        paymentType = PaymentTypeCash(c.context)
        paymentCard = ""
    }
    // An empty payment type is offered to the dialog as cash.
    val dest =
        if (paymentType is PaymentTypeEmpty) PaymentTypeCash(c.context) else paymentType

    // Contacts come from the document's client; a missing phone or email becomes an empty string
    // before extraction. The destination starts as None.
    val printInfo = document.docClient?.internalProps?.phone ?: ""
    val phoneNumber = extractPhoneOrEmail(printInfo)
    val email = extractPhoneOrEmail(document.docClient?.internalProps?.email ?: "")
    val type = BuyerCheckRecipientType.None

    val result = suspendCoroutine<BuyerCheckRecipient?> { continuation ->
        val dlg = BuyerCheckRecipientDialog(act, 0)
        dlg.phoneNumber = phoneNumber
        dlg.email = email
        dlg.dest = type
        dlg.paymentType = dest
        dlg.paymentCard = paymentCard

        // The listener resumes with null when the dialog closes with a false status, which
        // produces the "cancelled" message below.
        dlg.setOnDismissListener(CheckRecipientDismissListener(dlg, continuation))
        dlg.show()
    }

    // Each branch calls onCompleted exactly once, with a cancellation message, a print error or
    // null on success, so print failures never escape this function.
    if (result == null) {
        onCompleted.run(MessageException("Печать чека отменена"))
    } else {
        try {
            printBuyerCheckForm(c, act, result, buyerCheckForm)
        } catch (e: MessageException) {
            return onCompleted.run(e)
        } catch (e: Exception) {
            return onCompleted.run(MessageException(e.message))
        }
        onCompleted.run(null)
    }
}
