/*
 * Maps a DocReason to its Descr text, for display or joining.
 */
package ru.drarilix.multiversion.dbobjects

val DocReasonDescr: (DocReason) -> String = { it.Descr }
