package ru.belrorex.documents.saleorder

/**
 * Only parameters has no default, so every filter must supply it.
 */
data class QueryFilter(val where: String = "",
                       val join: String = "",
                       val order : String = "",
                       val items : Set<*>? = null,
                       val parameters: Map<*,*>)
