/*
 * Serializable payload pairing a seller with an array of table names, with value equality over the
 * array contents.
 */
package ru.drarilix.multiversion.push

import kotlinx.serialization.Serializable

@Serializable
class PushUpdateTables {
    val seller: String
    val tables: Array<String>

    constructor(seller: String, tables: Array<String>) {
        this.seller = seller
        this.tables = tables
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushUpdateTables) return false

        if (seller != other.seller) return false
        // Arrays compare by reference with !=, so contentEquals is needed for equal table lists to
        // match.
        if (!tables.contentEquals(other.tables)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = seller.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + tables.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PushUpdateTables(seller=$seller, tables=${tables.contentToString()})"
    }
}
