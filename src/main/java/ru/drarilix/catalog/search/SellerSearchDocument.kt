/*
 * Immutable value holding a seller's namespace, id, integer score, two name strings, description,
 * address and site.
 */
package ru.drarilix.catalog.search

data class SellerSearchDocument(
    val namespace:          String,
    val id:                 String,
    val score:              Int,
    val name:               String,
    val nameLowercase:      String,
    val descr:              String,
    val address:            String,
    val site:               String,
)
