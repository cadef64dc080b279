/*
 * Assigns a fixed client to the document passed in, so one function type can update either
 * document kind.
 */
package ru.pelsatro.documents.pko

import ru.drarilix.multiversion.dbobjects.Client
import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId 0 updates a PKO document, any other value a sale order
class DocClientSetter(val client: Client, val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                // Any other argument type makes the cast throw ClassCastException.
                val document = it as PKODocument54
                document.client = client
                return Unit
            }
            else -> {
                // Every nonzero classId expects a sale order here.
                val document = it as SaleOrderDocument
                document.client = client
                return Unit
            }
        }
    }
}
