/*
 * Replaces a document's categories with a fixed collection, or uses that collection as a
 * membership test or list filter, as classId selects.
 */
package ru.pelsatro.documents.pko

import ru.pelsatro.documents.saleorder.SaleOrderDocument

// classId selects which of the merged lambda bodies runs
class PKOController54ChangeCategories1(val classId: Int, val categories: Collection<Any?>) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> {
                val document = it as PKODocument54
                // Clearing first leaves exactly the given categories, not a union.
                document.Categories.clear()
                document.Categories.addAll(categories as Collection<Nothing>)
                return Unit
            }
            // Cases 1 and 2 return a Boolean membership result.
            1 -> return categories.contains(it)
            2 -> return categories.contains(it)
            // Removes list items absent from categories in place; returns true if any were
            // removed.
            3 -> return (it as MutableList<Any?>).retainAll(categories)
            else -> {
                val document = it as SaleOrderDocument
                document.Categories.clear()
                document.Categories.addAll(categories as Collection<Nothing>)
                return Unit
            }
        }
    }
}
