/*
 * Gives a suspending factory that constructs a cash-in document on a GlobalScope coroutine and
 * hands it back to the caller.
 */
package ru.drarilix.print.fr_driver.webkassa

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CashInDocument(val doc: ResControlTapeItem) : WKCashDocument(doc) {
    companion object {
        suspend fun load(doc: ResControlTapeItem): CashInDocument = suspendCoroutine { continuation ->
            GlobalScope.launch {
                continuation.resume(CashInDocument(doc))
            }
        }
    }
}
