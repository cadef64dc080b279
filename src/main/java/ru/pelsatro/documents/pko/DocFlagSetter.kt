/*
 * Writes one fixed Boolean into a flag picked by classId: the PKO document's passable, a Compose
 * semantics configuration's selected state, or a sale order's Printed, passable or selfDeliver
 * field.
 */
package ru.pelsatro.documents.pko

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.selected
import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId selects which of the merged lambda bodies runs
class DocFlagSetter(val classId: Int, val passable: Boolean) : Function1<Any?, Any?> {

    /**
     * Defaults to classId 2 with true, so it marks a sale order as printed.
     */
    constructor() : this(2, true)

    override fun invoke(it: Any?): Any? {
        val value = passable
        when (classId) {
            0 -> {
                val document = it as PKODocument54
                document.passable = value
                return Unit
            }
            1 -> {
                // Sets selected through the Compose semantics property extension.
                val configuration = it as SemanticsConfiguration
                configuration.selected = value
                return Unit
            }
            2 -> {
                val document = it as SaleOrderDocument
                document.Printed = value
                return Unit
            }
            3 -> {
                val document = it as SaleOrderDocument
                document.passable = value
                return Unit
            }
            else -> {
                // Every classId above 3 lands here and sets selfDeliver.
                val document = it as SaleOrderDocument
                document.selfDeliver = value
                return Unit
            }
        }
    }
}
