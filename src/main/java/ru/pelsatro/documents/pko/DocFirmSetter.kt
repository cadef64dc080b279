/*
 * Assigns a fixed firm to whichever document kind classId names, returning Unit.
 */
package ru.pelsatro.documents.pko

import ru.drarilix.multiversion.dbobjects.Firm
import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId 0 updates a PKO document, any other value a sale order
class DocFirmSetter(val firm: Firm, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                // Passing a sale order while classId is 0, or the reverse, makes the cast throw.
                val document = it as PKODocument54
                document.firm = firm
                return Unit
            }
            else -> {
                val document = it as SaleOrderDocument
                document.firm = firm
                return Unit
            }
        }
    }
}
