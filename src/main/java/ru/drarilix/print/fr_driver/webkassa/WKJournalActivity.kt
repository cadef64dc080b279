/*
 * Loads the printable document for one control-tape entry, choosing the loader by its exact
 * operation-type text. Each known type runs its loader in GlobalScope on Dispatchers.IO and
 * resumes the caller with runCatching's result, so a loader exception is rethrown to the caller;
 * any other type returns null.
 */
package ru.drarilix.print.fr_driver.webkassa

import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.drarilix.print.PrintableDocument

private suspend fun loadDoc(item: ResControlTapeItem, conn: WKConnection, shiftNo: Int, settings: WKSettings): PrintableDocument? {
    val t = item.OperationTypeText
    return when (t) {
        "Продажа" -> suspendCoroutine { cont ->
            GlobalScope.launch(Dispatchers.IO) {
                cont.resumeWith(runCatching { loadSaleHistoryDocument(conn, settings, shiftNo, item.Number, true) })
            }
        }
        "Возврат продажи" -> suspendCoroutine { cont ->
            GlobalScope.launch(Dispatchers.IO) {
                cont.resumeWith(runCatching { loadReturnSaleHistoryDocument(conn, settings, shiftNo, item.Number, true) })
            }
        }
        "Внесение денег в кассу" -> suspendCoroutine { cont ->
            GlobalScope.launch(Dispatchers.IO) {
                // Cash-in and cash-out documents are built from the item alone, without conn,
                // settings or shiftNo.
                cont.resumeWith(runCatching { CashInDocument.load(item) })
            }
        }
        "Изъятие денег из кассы" -> suspendCoroutine { cont ->
            GlobalScope.launch(Dispatchers.IO) {
                cont.resumeWith(runCatching { CashOutDocument.load(item) })
            }
        }
        else -> null
    }
}
