/*
 * Carries a print form's description and the number of copies chosen for it.
 */
package ru.pelsatro.documents

class DocumentActivityHelperSelectedPrintForm(val descr: String, val countCopy: Int)
