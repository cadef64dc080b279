/*
 * Holds one good id and a quantity, collected by makeActs from table rows.
 */
package ru.belrorex.documents

public class GoodCount {
    public var idGood: String? = null
    public var count: Double = 0.0
}
