/*
 * Adds the sum field and the discount and storage selectors, which OrderItemActivity fills in
 * initBinding and reads through casts.
 */
package ru.belrorex.documents

import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.documents.OrderItemBinding54

class OrderItemBinding55 : OrderItemBinding54() {
	
	public lateinit var editSum : OutlinedTextWidget
	public lateinit var widgetDiscount : DiscountWidget
	public lateinit var widgetStorage : StorageWidget
	
}
