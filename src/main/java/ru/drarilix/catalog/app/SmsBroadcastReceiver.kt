package ru.drarilix.catalog.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Receives the text of the confirmation SMS (broadcast [ACTION] with the extra [EXTRA_MESSAGE],
 * as an SMS-reading service hands it on) and passes the code in it to [flowSmsCode], which the
 * phone screen collects.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION) return
        val message = intent.getStringExtra(EXTRA_MESSAGE) ?: return
        codeFromMessage(message)?.let { smsCodes.tryEmit(it) }
    }

    companion object {
        const val ACTION = "ru.drarilix.catalog.huawei.SMS_CODE"
        const val EXTRA_MESSAGE = "message"

        private val smsCodes = MutableSharedFlow<String>(extraBufferCapacity = 4)
        val flowSmsCode: SharedFlow<String> = smsCodes

        /** The first group of 4 to 6 digits in the message, e.g. "Код: 1234" gives "1234". */
        fun codeFromMessage(message: String): String? = Regex("(?<!\\d)\\d{4,6}(?!\\d)").find(message)?.value
    }
}
