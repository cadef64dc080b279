/*
 * Sets a SaleOrderDocument's table to the given row map: classId 0, 1 or 2 store that same map,
 * and any other value stores a copy of it.
 */
package ru.pelsatro.documents.saleorder

class DocTableSetter(private val tableNew: MutableMap<String, ru.drarilix.multiversion.documents.GoodRow>, private val classId: Int) : Function1<Any?, Unit> {

	override fun invoke(o: Any?) : Unit = when(classId) {

	0 -> { o as SaleOrderDocument
		o.table = tableNew
	} 1 -> { o as SaleOrderDocument
		o.table = tableNew
	} 2 -> { o as SaleOrderDocument
		o.table = tableNew
	} else -> { o as SaleOrderDocument
		o.table = tableNew.toMutableMap()
	}
	}}
