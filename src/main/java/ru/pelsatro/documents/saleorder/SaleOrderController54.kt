package ru.pelsatro.documents.saleorder

/** The sale/order screen's controller, which the 5.5 edition's classes name SaleOrderController. */
typealias SaleOrderController54 = ru.belrorex.documents.SaleOrderController
