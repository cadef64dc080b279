package ru.belrorex.app

/**
 * The shared callback under the name the 5.4 buy screen's filter button (BuyActivity4, id 22) and
 * the document print helper (id 23, the buyer-check error) give it: the same class as
 * [MainFormCallback3].
 */
typealias MainFormLambda3 = MainFormCallback3
