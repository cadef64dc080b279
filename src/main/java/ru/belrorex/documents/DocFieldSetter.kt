/*
 * Writes a value into one field of the activity's Doc, picked by classId, and casts the value to
 * that field's type. Codes 0–7 select the storages, firms, price type, comment, date and
 * requisites, and any other value sets Passable.
 */
package ru.belrorex.documents

import java.util.Date
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage

class DocFieldSetter(
    private val activity: MovementActivity,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        // Each cast is to a non-null type, so a null p or a value of the wrong type throws instead
        // of being stored.
        when (classId) {
            0 -> activity.Doc.StorageDestination = p as Storage
            1 -> activity.Doc.FirmSource = p as Firm
            2 -> activity.Doc.StorageSource = p as Storage
            3 -> activity.Doc.FirmDestination = p as Firm
            4 -> activity.Doc.PriceType = p as PriceType
            5 -> activity.Doc.Comment = p as String
            6 -> activity.Doc.Date = p as Date
            7 -> activity.Doc.Requisites = p as String
            else -> activity.Doc.Passable = p as Boolean
        }
    }
}
