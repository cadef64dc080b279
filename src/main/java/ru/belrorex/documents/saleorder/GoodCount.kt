/*
 * Holds one good id and a stock quantity, as makeActs collects them.
 */
package ru.belrorex.documents.saleorder

class GoodCount {

	@JvmField
	var idGood: String? = null

	@JvmField
	var count: Double = 0.0

}
