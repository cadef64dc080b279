package ru.belrorex.documents.saleorder

/**
 * Only parameters has no default, so every filter must supply it.
 */
data class QueryFilter(val where: String = "",
                       val join: String = "",
                       val order : String = "",
                       val items : Set<*>? = null,
                       val parameters: Map<*,*>)

/** Joins two parts of a query with the separator; an empty part adds nothing ("a" and "" give "a"). */
fun concatQueryParts(first: String, separator: String, second: String): String =
    if (first.isEmpty()) second else if (second.isEmpty()) first else first + separator + second
