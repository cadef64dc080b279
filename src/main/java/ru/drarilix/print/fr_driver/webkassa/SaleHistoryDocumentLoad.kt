/*
 * Sends a check-history request for the given shift and check number with the current token and
 * cashbox. It runs check() on the reply, then builds a SaleHistoryDocument from settings.
 */
package ru.drarilix.print.fr_driver.webkassa


/** Загружает с сервера данные чека продажи. */
suspend fun loadSaleHistoryDocument(
    conn: WKConnection,
    settings: WKSettings,
    shiftNumber: Int,
    checkNumber: String,
    isDuplicate: Boolean
): SaleHistoryDocument {
    val token = conn.getToken()
    val cashbox = settings.cashbox

    val request = ReqCheckHistory(
        token = token, cashBoxUniqueNumber = cashbox, shiftNumber = shiftNumber,
        checkNumber = checkNumber,
    )
    conn.sendRequestGetObject(request, WKResponse::class.java).check()
    return SaleHistoryDocument(settings, isDuplicate)
}
