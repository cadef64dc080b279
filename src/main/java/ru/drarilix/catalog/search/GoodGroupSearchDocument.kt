/*
 * Immutable value holding a good group's namespace, id, integer score and two description strings.
 */
package ru.drarilix.catalog.search

data class GoodGroupSearchDocument(
    val namespace:          String,
    val id:                 String,
    val score:              Int,
    val descr:              String,
    val descrLowercase:     String,
)
