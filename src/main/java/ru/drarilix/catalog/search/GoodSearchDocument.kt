/*
 * Immutable value holding a good's namespace, id, integer score and five more text fields,
 * compared by content.
 */
package ru.drarilix.catalog.search

data class GoodSearchDocument(
    val namespace:          String,
    val id:                 String,
    val score:              Int,
    val descr:              String,
    val descrLowercase:     String,
    val fullName:           String,
    val longDescr:          String,
    val extra:              String
)
