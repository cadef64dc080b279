/*
 * Each instance is a one-argument function whose behavior is fixed by classId, with nine shared
 * instances covering ids 0 to 8; most take a GoodRow and return a Boolean, suitable as the row
 * predicates of the controller. Casts throw ClassCastException on a wrong argument type.
 */
package ru.belrorex.documents.saleorder

import ru.drarilix.multiversion.documents.GoodRow
import ru.pelsatro.documents.saleorder.SaleOrderDocument

/** Лямбды, используемые в логике [SaleOrderController55]*/
class SaleOrderLambda private constructor(val classId : Int) : (Any?)->Any?  {
    companion object{
        val INSTANCE = SaleOrderLambda(0)
        val INSTANCE1 = SaleOrderLambda(1)
        val INSTANCE2 = SaleOrderLambda(2)
        val INSTANCE3 = SaleOrderLambda(3)
        val INSTANCE4 = SaleOrderLambda(4)
        val INSTANCE5 = SaleOrderLambda(5)
        val INSTANCE6 = SaleOrderLambda(6)
        val INSTANCE7 = SaleOrderLambda(7)
        val INSTANCE8 = SaleOrderLambda(8)
    }

    override fun invoke(parameter: Any?): Any? {
        return when(classId){
            // Ids 0, 2, 4, 5 and 7 accept every row.
            0 -> {
                parameter as GoodRow
                true
            }
            1 -> {
                parameter as GoodRow;
                // True when the good's discount cannot be edited or the row already has a non-void
                // discount.
                !parameter.good.internalProps.discountEditable || !parameter.discount.isVoid
            }
            2 -> {
                parameter as GoodRow
                true
            }
            3 -> {
                parameter as GoodRow
                // True when the good allows editing of its price or its price type.
                parameter.good.internalProps.priceEditable || parameter.good.internalProps.typePriceEditable
            }
            4 -> {
                parameter as GoodRow
                true
            }
            5 -> {
                parameter as GoodRow
                true
            }
            6 -> {
                parameter as SaleOrderDocument
                // Id 6 only checks the document type and returns Unit.
                Unit
            }
            7 -> {
                parameter as GoodRow
                true
            }
            else -> {
                // Id 8 reaches this branch: a Pair whose first is x gives "?x".
                parameter as Pair<*,*>
                "?${parameter.first}"
            }
        }
    }
}
