package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.GoodRow

/** The goods rows of a document while it is printed, in print order (moved out of MovementActivity). */
class PrintState {
    var list: List<GoodRow> = emptyList()
}
