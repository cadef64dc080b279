package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.GoodRow

/** Print order of document rows (the inventory and movement screens sort the printed rows with it): the rows' own order. */
class RowComparator : Comparator<GoodRow> {
    override fun compare(a: GoodRow, b: GoodRow): Int = a.compareTo(b)
}
