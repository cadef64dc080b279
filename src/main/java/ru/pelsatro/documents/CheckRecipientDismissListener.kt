/*
 * Resumes a suspended coroutine when the buyer-check recipient dialog is dismissed. If the
 * dialog's status is false, it resumes with null. Otherwise it resumes with a BuyerCheckRecipient
 * built from the dialog's destination, matching contact, no-print flag and payment fields.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import ru.drarilix.common.BuyerCheckRecipient
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog

class CheckRecipientDismissListener(
    private val dlg: BuyerCheckRecipientDialog,
    private val continuation: Continuation<BuyerCheckRecipient?>,
) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (!dlg.status) {
            continuation.resume(null)
            return
        }
        // 1 - телефон, 2 - e-mail
        val destData = when (dlg.dest!!.ordinal) {
            1 ->
                dlg.phoneNumber
            2 ->
                dlg.email
            else ->
                ""
        }
        // Once status is true, dest, paymentType, paymentCard and the selected contact field must
        // be non-null, or the !! checks throw inside the dismiss callback.
        val result = BuyerCheckRecipient(
            dlg.dest!!,
            destData!!,
            dlg.dontPrintCheck,
            dlg.paymentType!!,
            dlg.paymentCard!!
        )
        continuation.resume(result)
    }
}
