/*
 * Assigns a fixed contract to the given document, so one callable can update a PKO document or a
 * sale order.
 */
package ru.pelsatro.documents.pko

import ru.drarilix.multiversion.dbobjects.Contract
import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId 0 updates a PKO document, any other value a sale order
class DocContractSetter(val contract: Contract, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                // The argument type must match classId, or the cast throws.
                val document = it as PKODocument54
                document.contract = contract
                // Always yields Unit.
                return Unit
            }
            else -> {
                val document = it as SaleOrderDocument
                document.contract = contract
                return Unit
            }
        }
    }
}
