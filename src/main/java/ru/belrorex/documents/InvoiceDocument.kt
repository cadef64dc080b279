package ru.belrorex.documents

/**
 * A document whose rows carry marking labels (the 5.5 sale and buy invoices): the journal's label
 * scan opens it after findAndAddMark picks the row of the good the scanned label was found on.
 */
interface InvoiceDocument {
    fun findAndAddMark(idGood: String)
}
