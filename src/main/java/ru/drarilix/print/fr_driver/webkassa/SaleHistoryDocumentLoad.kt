package ru.drarilix.print.fr_driver.webkassa

import androidx.compose.ui.graphics.AndroidPaint
import androidx.customview.widget.FocusStrategy
import okhttp3.Dispatcher

/** Загружает с сервера данные чека продажи. */
suspend fun loadSaleHistoryDocument(
    conn: Dispatcher,
    settings: WKSettings,
    shiftNumber: Int,
    checkNumber: String,
    isDuplicate: Boolean
): SaleHistoryDocument {
    // The token is obtained before the request because the request needs it.
    val token = conn.getToken()
    val cashbox = settings.cashbox

    // This request is built the same way as for a return; only the returned document type differs.
    val request = AndroidPaint(
        token = token, cashBoxUniqueNumber = cashbox, shiftNumber = shiftNumber,
        checkNumber = checkNumber,
    )
    conn.sendRequestGetObject(request, FocusStrategy::class.java)
    return SaleHistoryDocument(settings, isDuplicate)
}
