/*
 * A function object whose result depends on classId. Ids 0 and 1 return true for a GoodRow, and id
 * 2 returns whether the row's good has price editing switched off. Any other id casts to
 * SaleOrderDocument and returns Unit.
 */
package ru.pelsatro.documents.saleorder

import ru.drarilix.multiversion.documents.GoodRow

class SaleOrderController54SetPriceType(private val classId: Int) : Function1<Any?, Any> {

	override fun invoke(o: Any?) : Any = when(classId) {

	0 -> { o as GoodRow
		true
	} 1 -> { o as GoodRow
		true
	} 2 -> { o as GoodRow;
		!o.good.internalProps.priceEditable
	} else -> { o as SaleOrderDocument
		Unit
	}
	}
	/**
	 * There is one shared instance per classId: instance uses 0, and instanceN uses N.
	 */
	companion object {
		@JvmField val instance1 = SaleOrderController54SetPriceType(1)
		@JvmField val instance2 = SaleOrderController54SetPriceType(2)
		@JvmField val instance3 = SaleOrderController54SetPriceType(3)
		@JvmField val instance = SaleOrderController54SetPriceType(0)
	}
}
