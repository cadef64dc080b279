/*
 * Returns one field of BuyActivity's document chosen by classId, or for id 3 the result of hiding
 * the order item.
 */
package ru.pelsatro.documents

internal class BuyDocGetter(private val activity: BuyActivity, private val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? = when (classId) {
        0 -> activity.Doc!!.priceType
        1 -> activity.Doc!!.firm
        2 -> activity.Doc!!.client
        3 -> activity.hideOrderItem()
        else -> activity.Doc!!.discount
    }
}
