package ru.drarilix.print.fr_driver.webkassa

/** Printable data of the sale check a return refers to: filled like a sale check. */
class ReturnSaleHistoryDocument(settings: WKSettings, isDuplicate: Boolean) : SaleHistoryDocument(settings, isDuplicate)
