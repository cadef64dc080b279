/*
 * Requests one check's history by shift and check number, using a fresh token and the configured
 * cashbox. It then builds a ReturnSaleHistoryDocument from the settings and duplicate flag.
 */
package ru.drarilix.print.fr_driver.webkassa


/** Загружает с сервера данные об исходном чеке продажи, который будет возвращен. */
suspend fun loadReturnSaleHistoryDocument(
    conn: WKConnection,
    settings: WKSettings,
    shiftNumber: Int,
    checkNumber: String,
    isDuplicate: Boolean
): ReturnSaleHistoryDocument {
    val token = conn.getToken()
    val cashbox = settings.cashbox

    val request = ReqCheckHistory(
        token = token, cashBoxUniqueNumber = cashbox, shiftNumber = shiftNumber,
        checkNumber = checkNumber,
    )
    // The parsed response only goes through check(), and its body is not passed on.
    conn.sendRequestGetObject(request, WKResponse::class.java).check()
    return ReturnSaleHistoryDocument(settings, isDuplicate)
}
