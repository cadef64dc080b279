package ru.pelsatro.documents.saleorder

/** The sale/order screen's controller, which the 5.5 edition's classes name BuyActivityController. */
typealias SaleOrderController54 = ru.belrorex.documents.BuyActivityController
