/*
 * Writes a value into one document field chosen by classId: comment, storage, client, price type,
 * requisites, or the date for any classId above 4. The value is cast to the field's type, so a
 * null or wrong-typed value throws.
 */
package ru.pelsatro.documents

import kotlin.Unit
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import java.util.Date

class InventoryDocSetter(
    private val activity: InventoryActivity,
    private val classId: Int
) : (Any?) -> Unit {
    override operator fun invoke(value: Any?) {
        when (classId) {
            0 -> activity.Doc.Comment = value as String
            1 -> activity.Doc.Storage = value as Storage
            2 -> activity.Doc.docClient = value as Client
            3 -> activity.Doc.PriceType = value as PriceType
            4 -> activity.Doc.Requisites = value as String
            else -> activity.Doc.Date = value as Date
        }
        return Unit
    }
}
