/*
 * Returns one field of the activity's Doc, picked by classId: 0–3 pick a storage or firm, and any
 * other value returns PriceType.
 */
package ru.belrorex.documents

class DocFieldGetter(
    private val activity: MovementActivity,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> activity.Doc.StorageDestination
            1 -> activity.Doc.FirmSource
            2 -> activity.Doc.StorageSource
            3 -> activity.Doc.FirmDestination
            else -> activity.Doc.PriceType
        }
    }
}
