/*
 * Writes a fixed date into a given document; classId picks the target field: the PKO document's
 * Date, a sale order's delivery date, or a sale order's Date.
 */
package ru.pelsatro.documents.pko

import java.util.Date
import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId selects which of the merged lambda bodies runs
class DocDateSetter(val date: Date, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                val document = it as PKODocument54
                document.Date = date
                return Unit
            }
            // Only classId 1 touches delivery; every value above 1 sets Date.
            1 -> {
                val document = it as SaleOrderDocument
                document.delivery = date
                return Unit
            }
            else -> {
                val document = it as SaleOrderDocument
                document.Date = date
                return Unit
            }
        }
    }
}
