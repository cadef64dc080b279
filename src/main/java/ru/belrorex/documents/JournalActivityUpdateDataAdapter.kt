package ru.belrorex.documents

import ru.drarilix.multiversion.documents.GoodRow

/**
 * The value setter a RequisitesWidget writes through (its setter): classId 3 keeps the widget's
 * requisites in the document row it was made for.
 */
class JournalActivityUpdateDataAdapter(private val classId: Int, private val target: Any) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        (target as GoodRow).requisites = value as String
        return null
    }
}
