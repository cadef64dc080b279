package ru.belrorex.documents

/** The movement screen's barcode receiver, which the scan listener BuyActivityLambda20 names MovementActivity2. */
typealias MovementActivity2 = MovementActivityCallbacks
