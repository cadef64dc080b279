package ru.pelsatro.documents.pko

/** The cash receipt screen's controller, which its helper classes name BuyActivity2. */
typealias PKOController54 = ru.belrorex.documents.BuyActivity2
