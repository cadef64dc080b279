/*
 * Describes the control tape request: its API path and a JSON body carrying the token, cashbox
 * number and shift number.
 */
package ru.drarilix.print.fr_driver.webkassa

import org.json.JSONObject

class ReqControlTape(val token: String, val shiftNumber: Int, val cashbox: String) : WKRequest {
    override fun getPath() = "/api/Reports/ControlTape"

    override fun stringify(): String = JSONObject().put("Token", token)
            .put("CashboxUniqueNumber", cashbox)
            .put("ShiftNumber", shiftNumber)
            .toString()
}
