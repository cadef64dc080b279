/*
 * Returns one document field chosen by classId: 0 the storage, 1 the client, any other value the
 * price type.
 */
package ru.pelsatro.documents

class InventoryDocGetter(
    private val activity: InventoryActivity,
    private val classId: Int
) : Function0<Any?> {
    override operator fun invoke(): Any? {
        return when (classId) {
            0 -> activity.Doc.Storage
            1 -> activity.Doc.docClient
            else -> activity.Doc.PriceType
        }
    }
}
