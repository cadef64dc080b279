package ru.drarilix.print.fr_driver.webkassa

import android.content.Context
import ru.drarilix.common.MessageException

/**
 * A session with the WebKassa online cash service: direct HTTP(S) requests, or the WebKassa
 * ApiService app when the settings ask for it. The three fields keep the names its extension
 * functions read: executorServiceOrNull is the Context, runningSyncCalls the bound
 * ApiServiceConnection, readyAsyncCalls the WKSettings. The token from Authorize is kept for the
 * session.
 */
class WKConnection(context: Context, settings: WKSettings) {
    val executorServiceOrNull: Any = context
    var runningSyncCalls: Any? = null
    val readyAsyncCalls: Any = settings
    private var token: String? = null

    suspend fun getToken(): String {
        token?.let { return it }
        val settings = readyAsyncCalls as WKSettings
        if (settings.useApiService && runningSyncCalls == null) {
            val connection = ApiServiceConnection()
            connectApiService(connection)
            runningSyncCalls = connection
        }
        val res = sendRequestGetObject(ReqAuthorize(settings.username, settings.password), ResAuthorize::class.java)
        res.check()
        return res.Data!!.Token.also { token = it }
    }

    /** The operations of a shift of the cash box named in the settings. */
    suspend fun loadControlTape(shiftNumber: Int): Array<ResControlTapeItem> {
        val res = sendRequestGetObject(ReqControlTape(getToken(), shiftNumber, (readyAsyncCalls as WKSettings).cashbox), ResControlTape::class.java)
        res.check()
        return res.Data ?: emptyArray()
    }
}

/** Body of a service answer: Data, or Errors with a code and a text each. */
open class WKResponse {
    val Errors: Array<WKError>? = null

    class WKError(val Code: Int, val Text: String)

    /** An answer with errors becomes a MessageException with their texts. */
    fun check() {
        val errors = Errors
        if (!errors.isNullOrEmpty()) throw MessageException(errors.joinToString("\n") { it.Text })
    }
}

class ResAuthorize(val Data: AuthData?) : WKResponse() {
    class AuthData(val Token: String)
}

class ResControlTape(val Data: Array<ResControlTapeItem>?) : WKResponse()

class ReqAuthorize(val login: String, val password: String) : WKRequest {
    override fun getPath() = "/api/Authorize"

    override fun stringify(): String = org.json.JSONObject().put("Login", login).put("Password", password).toString()
}

/** The history request for one check of a shift (sale or return). */
class ReqCheckHistory(
    val token: String,
    val cashBoxUniqueNumber: String,
    val shiftNumber: Int,
    val checkNumber: String,
) : WKRequest {
    override fun getPath() = "/api/Check/HistoryByNumber"

    override fun stringify(): String = org.json.JSONObject().put("Token", token)
        .put("CashboxUniqueNumber", cashBoxUniqueNumber)
        .put("ShiftNumber", shiftNumber)
        .put("Number", checkNumber)
        .toString()
}
