/*
 * Error whose message is the localized error_code_message string, filled with the numeric code and
 * message text.
 */
package ru.drarilix.multiversion

import android.content.Context
import ru.drarilix.catalog.huawei.R

class HttpError(context: Context, code: Int, msg: String) : Error(context.getString(R.string.error_code_message, code, msg)) {
   val code: Int = code
   val msg: String = msg
}
