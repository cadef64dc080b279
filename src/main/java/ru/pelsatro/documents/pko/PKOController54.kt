package ru.pelsatro.documents.pko

/** The cash receipt screen's controller, which its helper classes name PKOController. */
typealias PKOController54 = ru.belrorex.documents.PKOController
