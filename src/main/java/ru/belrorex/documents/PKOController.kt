package ru.belrorex.documents

import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.Firm
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.pko.PKOState54

/**
 * Controller of the 5.4 cash receipt (PKO) screen;
 * the 5.5 one extends it (PKOController55). Each change gives a new state from the old one:
 * firm, client, contract, the document reasons paid, the sum, categories and requisites; the
 * client's debt and address show as "about client".
 */
open class PKOController(@JvmField val activity: PKOActivity) {
    val host: PKOActivity get() = activity

    open fun changeFirm(state: PKOState54, firm: Firm): PKOState54 =
        state.copy(doc = state.doc.copy { it.firm = firm }, isModified = true)

    open fun changeClient(state: PKOState54, client: Client): PKOState54 =
        updateClientInfo(state.copy(doc = state.doc.copy { it.client = client }, isModified = true))

    open fun changeContract(state: PKOState54, contract: Contract?): PKOState54 =
        state.copy(doc = state.doc.copy { if (contract != null) it.contract = contract }, isModified = true)

    open fun changeCategories(state: PKOState54, categories: Collection<String>): PKOState54 =
        state.copy(doc = state.doc.copy { it.Categories.clear(); it.Categories.addAll(categories) }, isModified = true)

    open fun changeReq(state: PKOState54, requisites: String): PKOState54 =
        state.copy(doc = state.doc.copy { it.Requisites = requisites }, isModified = true)

    fun changeSum(state: PKOState54, sum: Double): PKOState54 = Companion.changeSum(state, sum)

    /** The reasons paid; with reasons that have a debt, asks whether the sum is to be that debt. */
    open suspend fun changeDocReason(state: PKOState54, docReasons: DocReasons?): PKOState54 {
        val newState = state.copy(doc = state.doc.copy { it.docReasons = docReasons }, isModified = true)
        val debt = docReasons?.docReasons?.sumOf { it.internalProps.debt } ?: 0.0
        if (debt <= 0.0 || debt == newState.doc.sum) return newState
        return suspendCoroutine { cont ->
            AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.labelDebt) + " " + debt)
                .setPositiveButton(R.string.yes) { _, _ -> cont.resume(changeSum(newState, max(0.0, debt))) }
                .setNegativeButton(R.string.no) { _, _ -> cont.resume(newState) }
                .setOnCancelListener { cont.resume(newState) }
                .show()
        }
    }

    /**
     * Reasons belong to a firm, client and contract: when the change gave others, the chosen
     * reasons no longer apply and are dropped.
     */
    open suspend fun checkDocReasons(state: PKOState54, newState: PKOState54): PKOState54 {
        val old = state.doc
        val new = newState.doc
        if (new.docReasons == null || (old.firm.Id == new.firm.Id && old.client.Id == new.client.Id &&
                old.contract.Id == new.contract.Id))
            return newState
        return newState.copy(doc = new.copy { it.docReasons = null })
    }

    /** "About client": the client's debt and address from the Clients table. */
    open fun updateClientInfo(state: PKOState54): PKOState54 {
        var about = ""
        Globals.CurrentDatabase?.Database?.rawQuery(
            "SELECT Debt,Address FROM Clients WHERE ID=?", arrayOf(state.doc.client.Id)
        )?.use { c ->
            if (c.moveToFirst()) about = "<p>${c.getString(0) ?: ""}</p>${c.getString(1) ?: ""}"
        }
        return state.copy(aboutClient = about)
    }

    companion object {
        /** The sum received; a sum not above zero is an error shown at the sum field. */
        fun changeSum(state: PKOState54, sum: Double): PKOState54 = state.copy(
            doc = state.doc.copy { it.sum = sum },
            errorSum = if (sum > 0.0) null else MessageException(Globals.context, R.string.msgSumMustBePositive),
            isModified = true
        )
    }
}
