package ru.pelsatro.documents

import java.util.Date

import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.PriceType

/**
 * Setter callback: classId picks which Doc field takes the value, and any id above 7 writes
 * comment.
 */
internal class BuyDocSetter(private val activity: BuyActivity, private val classId: Int) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (classId) {
            // The fields are non-null, so null throws NullPointerException and leaves the field
            // as it was. A value of another type throws ClassCastException.
            0 -> activity.Doc!!.contract = p as Contract
            1 -> activity.Doc!!.Date = p as Date
            2 -> activity.Doc!!.Requisites = p as String
            3 -> activity.Doc!!.passable = p as Boolean
            4 -> activity.Doc!!.firm = p as Firm
            5 -> activity.Doc!!.client = p as Client
            6 -> activity.Doc!!.priceType = p as PriceType
            7 -> activity.Doc!!.discount = p as Discount
            else -> activity.Doc!!.Comment = p as String
        }
    }
}
