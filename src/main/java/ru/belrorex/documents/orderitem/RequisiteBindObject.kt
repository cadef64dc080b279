/*
 * Pairs a good with one of its units as a single value.
 */
package ru.belrorex.documents.orderitem

import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit

data class RequisiteBindObject(val Good: Good, val Unit: GoodUnit)
